/*
 * Gathers the match-level score settings that belong to no single kill or death: the late-join
 * share, quit penalties, win modifiers, spawn-camp points, team-chat rewards and end-of-match
 * inactivity penalties. Okaeri maps each field to the key in its @CustomKey and writes the
 * @Comment text beside it, and Lombok supplies the accessors. validate runs only the percent, the
 * ratio and the chat cap through ScoreValidation; the point values are kept as written.
 */
package com.syvolor.jmanhunt.score.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScoreFlowConfig extends OkaeriConfig {

    /**
     * A whole percent that validate holds to the range 0 to 100, with 40 as the fallback.
     */
    @CustomKey("late-join-percent")
    @Comment("Percent of the team average granted to late joiners.")
    private int lateJoinPercent = 40;

    @CustomKey("disconnected-once")
    @Comment("Any quit during a begun match, once per match.")
    private int disconnectedOnce = -30;

    @CustomKey("rage-quit")
    @Comment("Roster removal or quit without return, once per match.")
    private int rageQuit = -85;

    @CustomKey("role-won")
    @Comment("Own role won the match.")
    private int roleWon = 80;

    /**
     * A double ratio that validate requires to be positive. For example, peak sizes of 8 and 5
     * give 8 / 5 = 1.6, which equals the default.
     */
    @CustomKey("op-factor")
    @Comment("Peak size ratio that counts as overpowered.")
    private double opFactor = 1.6;

    @CustomKey("op-penalty")
    @Comment("Won while overpowered.")
    private int opPenalty = -30;

    @CustomKey("underdog-bonus")
    @Comment("Won while underpowered.")
    private int underdogBonus = 80;

    @CustomKey("spawn-camp")
    @Comment("Reached the spawn camp restriction, once per match.")
    private int spawnCamp = -300;

    @CustomKey("spawn-camp-target")
    @Comment("Compensation for the camped player, once per match.")
    private int spawnCampTarget = 90;

    @CustomKey("communicator-points")
    @Comment("Points per team chat message.")
    private int communicatorPoints = 3;

    /**
     * At the default of 3 points per message, the default cap of 18 is reached after 6 messages.
     * validate keeps the cap non-negative.
     */
    @CustomKey("communicator-max")
    @Comment("Max communicator points per match.")
    private int communicatorMax = 18;

    @CustomKey("no-enemy-damage")
    @Comment("Dealt no damage to any enemy all match.")
    private int noEnemyDamage = -150;

    @CustomKey("no-player-damage")
    @Comment("Took no player damage all match.")
    private int noPlayerDamage = -80;

    @CustomKey("no-kills")
    @Comment("Killed no enemy all match.")
    private int noKills = -60;

    @CustomKey("no-kills-assisted")
    @Comment("Killed no enemy but assisted all match.")
    private int noKillsAssisted = -30;

    /**
     * Each checked value is replaced by whatever ScoreValidation returns. The field's initializer
     * is passed as the fallback and the config key as the label that goes with warn.
     */
    void validate(Consumer<String> warn) {
        lateJoinPercent = ScoreValidation.rangeInt(lateJoinPercent, 0, 100, 40, "late-join-percent", warn);
        opFactor = ScoreValidation.positiveDouble(opFactor, 1.6, "op-factor", warn);
        communicatorMax = ScoreValidation.nonNegativeInt(communicatorMax, 18, "communicator-max", warn);
    }
}
