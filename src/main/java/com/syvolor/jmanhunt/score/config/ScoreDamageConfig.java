/*
 * Sets damage-side scoring in four groups. Per-step rates cover damage dealt, taken,
 * shield-blocked and friendly fire, counted in half hearts. A save award is tied to a doom window
 * that starts below a health threshold. Revenge awards cover killing your own or a teammate's
 * previous killer, and per-role credit is given for each distinct enemy hitter within an expiry
 * window. validate() checks only the step sizes, the shield ceiling and the time and health
 * limits.
 */
package com.syvolor.jmanhunt.score.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/** Damage rates, save, revenge, and the pair-uniqueness window. */
@Getter
@Setter
public class ScoreDamageConfig extends OkaeriConfig {

    @CustomKey("dealt-points")
    @Comment("Points per dealt half hearts.")
    private int dealtPoints = 1;

    @CustomKey("dealt-per-half-hearts")
    @Comment("Dealt half hearts per point step.")
    private double dealtPerHalfHearts = 6.0;

    /**
     * Negative by default, so taken damage costs points; if paid through ScoreSteps.capped, a zero
     * or negative award comes back unchanged.
     */
    @CustomKey("taken-points")
    @Comment("Points per taken half hearts.")
    private int takenPoints = -1;

    @CustomKey("taken-per-half-hearts")
    @Comment("Taken half hearts per point step.")
    private double takenPerHalfHearts = 12.0;

    @CustomKey("shield-points")
    @Comment("Points per shield-blocked half hearts.")
    private int shieldPoints = 2;

    @CustomKey("shield-per-half-hearts")
    @Comment("Blocked half hearts per point step.")
    private double shieldPerHalfHearts = 11.0;

    @CustomKey("shield-max")
    @Comment("Max shield points per match.")
    private int shieldMax = 150;

    /**
     * Per half heart this is -4 / 2.0 = -2 points, against 1 / 6.0 ≈ 0.17 points per half heart
     * dealt at the defaults.
     */
    @CustomKey("friendly-points")
    @Comment("Points per friendly-fire half hearts.")
    private int friendlyPoints = -4;

    @CustomKey("friendly-per-half-hearts")
    @Comment("Friendly half hearts per point step.")
    private double friendlyPerHalfHearts = 2.0;

    @CustomKey("save")
    @Comment("Killing the doomer of a living teammate.")
    private int save = 60;

    /**
     * Measured in HP, while the rate fields count half hearts; validate() allows 0 here.
     */
    @CustomKey("doom-threshold-health")
    @Comment("Doom threshold in HP (below this marks doom).")
    private double doomThresholdHealth = 6.0;

    @CustomKey("doom-seconds")
    @Comment("Doom duration in seconds (never clears on heal).")
    private long doomSeconds = 15L;

    @CustomKey("revenge-self")
    @Comment("Killing your previous killer (not died in-between).")
    private int revengeSelf = 100;

    @CustomKey("revenge-teammate")
    @Comment("Killing a teammate's previous killer (not died in-between).")
    private int revengeTeammate = 50;

    @CustomKey("unique-hunter")
    @Comment("Unique enemy hitter credit when self is hunter.")
    private int uniqueHunter = 3;

    @CustomKey("unique-runner")
    @Comment("Unique enemy hitter credit when self is speedrunner.")
    private int uniqueRunner = 6;

    @CustomKey("unique-expiry-seconds")
    @Comment("Pair uniqueness expiry in seconds.")
    private long uniqueExpirySeconds = 10L;

    /**
     * Step sizes must be positive, since ScoreSteps.steps gives no steps for a step of 0 or less.
     * The health threshold and both windows may be 0. Point, save, revenge and unique values are
     * not checked, so negative values there stand as configured.
     */
    void validate(Consumer<String> warn) {
        dealtPerHalfHearts = ScoreValidation.positiveDouble(dealtPerHalfHearts, 6.0, "dealt-per-half-hearts", warn);
        takenPerHalfHearts = ScoreValidation.positiveDouble(takenPerHalfHearts, 12.0, "taken-per-half-hearts", warn);
        shieldPerHalfHearts = ScoreValidation.positiveDouble(shieldPerHalfHearts, 11.0, "shield-per-half-hearts", warn);
        shieldMax = ScoreValidation.nonNegativeInt(shieldMax, 150, "shield-max", warn);
        friendlyPerHalfHearts = ScoreValidation.positiveDouble(friendlyPerHalfHearts, 2.0, "friendly-per-half-hearts", warn);
        doomThresholdHealth = ScoreValidation.nonNegativeDouble(doomThresholdHealth, 6.0, "doom-threshold-health", warn);
        doomSeconds = ScoreValidation.nonNegativeLong(doomSeconds, 15L, "doom-seconds", warn);
        uniqueExpirySeconds = ScoreValidation.nonNegativeLong(uniqueExpirySeconds, 10L, "unique-expiry-seconds", warn);
    }
}
