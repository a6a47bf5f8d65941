/*
 * Defines the points added or taken for kills, plus the thresholds that decide which extras a kill
 * earns: time windows, distances, an enemy count and a health level. Okaeri maps each field to its
 * @CustomKey and writes the @Comment text beside it, and Lombok supplies the accessors. The point
 * values are stored unchecked. validate runs every threshold and the streak cap through
 * ScoreValidation and writes the returned values back.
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
public class ScoreKillConfig extends OkaeriConfig {

    @CustomKey("non-final-kill")
    @Comment("Enemy kill that does not eliminate.")
    private int nonFinalKill = 35;

    /**
     * With the defaults, an eliminating enemy kill pays 80 and any other enemy kill pays 35, never
     * 35 + 80.
     */
    @CustomKey("elimination")
    @Comment("Enemy elimination (pays instead of the non-final kill).")
    private int elimination = 80;

    @CustomKey("runner-kills-hunter")
    @Comment("Extra for a speedrunner killing a hunter.")
    private int runnerKillsHunter = 20;

    @CustomKey("first-blood")
    @Comment("First enemy kill of the match.")
    private int firstBlood = 50;

    /**
     * By the annotated rules, kills two through six of one streak earn 5 × 10 = 50, which meets
     * the default cap. Later kills still raise the counter but add no further streak bonus.
     */
    @CustomKey("streak-per-kill")
    @Comment("Per kill after the first without dying.")
    private int streakPerKill = 10;

    @CustomKey("streak-bonus-cap")
    @Comment("Max bonus paid out of one streak (counter still grows).")
    private int streakBonusCap = 50;

    /**
     * For example, three kills inside one window are two extras, worth 2 × 25 = 50 with the
     * defaults.
     */
    @CustomKey("multi-kill-per-extra")
    @Comment("Per extra kill inside the multi-kill window.")
    private int multiKillPerExtra = 25;

    @CustomKey("multi-kill-window-seconds")
    @Comment("Rolling seconds for multi-kill chains.")
    private long multiKillWindowSeconds = 20;

    @CustomKey("clutch")
    @Comment("Kill at or below the clutch health.")
    private int clutch = 25;

    @CustomKey("clutch-max-health")
    @Comment("Clutch health in HP (6.0 is three hearts).")
    private double clutchMaxHealth = 6.0;

    @CustomKey("outnumbered")
    @Comment("Kill while outnumbered.")
    private int outnumbered = 30;

    /**
     * Held as an int that validate requires to be positive, with 2 as the fallback.
     */
    @CustomKey("outnumbered-enemies")
    @Comment("Live enemies within range for outnumbered.")
    private int outnumberedEnemies = 2;

    /**
     * The three radii are doubles in meters. validate keeps each one non-negative, so 0 is an
     * accepted setting.
     */
    @CustomKey("outnumbered-meters")
    @Comment("Outnumbered radius in meters (3D, killer-centered).")
    private double outnumberedMeters = 14.0;

    @CustomKey("long-range")
    @Comment("Kill at long range.")
    private int longRange = 20;

    @CustomKey("long-range-meters")
    @Comment("Long range distance in meters (3D).")
    private double longRangeMeters = 15.0;

    @CustomKey("flawless")
    @Comment("Kill without recent damage from the victim.")
    private int flawless = 80;

    @CustomKey("flawless-window-seconds")
    @Comment("Flawless lookback in seconds.")
    private long flawlessWindowSeconds = 8;

    @CustomKey("cherry-pick")
    @Comment("Kill on an isolated victim, no teammate near.")
    private int cherryPick = 25;

    @CustomKey("cherry-meters")
    @Comment("Teammate radius in meters (3D, victim-centered).")
    private double cherryMeters = 40.0;

    @CustomKey("assist")
    @Comment("Teammate damage shortly before the kill.")
    private int assist = 10;

    @CustomKey("assist-window-seconds")
    @Comment("Assist lookback in seconds.")
    private long assistWindowSeconds = 10;

    /**
     * Mirrors the non-final-kill and elimination pair for same-side kills, with the elimination
     * case costing twice as much by default: -120 against -60.
     */
    @CustomKey("friendly-kill")
    @Comment("Same-side kill that does not eliminate.")
    private int friendlyKill = -60;

    @CustomKey("friendly-elim")
    @Comment("Same-side kill that eliminates.")
    private int friendlyElim = -120;

    /**
     * Covers the streak cap plus every window, distance, health and enemy-count threshold in this
     * class. The values are passed in field order, and each takes the field's initializer as its
     * fallback and its config key as the label passed with warn.
     */
    void validate(Consumer<String> warn) {
        streakBonusCap = ScoreValidation.nonNegativeInt(streakBonusCap, 50, "streak-bonus-cap", warn);
        multiKillWindowSeconds = ScoreValidation.nonNegativeLong(multiKillWindowSeconds, 20L, "multi-kill-window-seconds", warn);
        clutchMaxHealth = ScoreValidation.nonNegativeDouble(clutchMaxHealth, 6.0, "clutch-max-health", warn);
        outnumberedEnemies = ScoreValidation.positiveInt(outnumberedEnemies, 2, "outnumbered-enemies", warn);
        outnumberedMeters = ScoreValidation.nonNegativeDouble(outnumberedMeters, 14.0, "outnumbered-meters", warn);
        longRangeMeters = ScoreValidation.nonNegativeDouble(longRangeMeters, 15.0, "long-range-meters", warn);
        flawlessWindowSeconds = ScoreValidation.nonNegativeLong(flawlessWindowSeconds, 8L, "flawless-window-seconds", warn);
        cherryMeters = ScoreValidation.nonNegativeDouble(cherryMeters, 40.0, "cherry-meters", warn);
        assistWindowSeconds = ScoreValidation.nonNegativeLong(assistWindowSeconds, 10L, "assist-window-seconds", warn);
    }
}
