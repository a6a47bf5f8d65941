/*
 * Holds the point values, time steps, radii and caps for the periodic scoring poll, each mapped to
 * a config key with a file comment, with Lombok accessors. validate runs the step lengths, radii,
 * the two max caps, the invert threshold and the structure lookup cap through ScoreValidation and
 * stores the results. Every per-step or per-award points value is left as loaded, so it may be
 * zero or negative.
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
public class ScorePollConfig extends OkaeriConfig {

    @CustomKey("distance-points")
    @Comment("Points per travelled distance step.")
    private int distancePoints = 1;

    /**
     * Checked as positive in validate, while distance-points just above it is not checked at all.
     */
    @CustomKey("distance-per-meters")
    @Comment("Travelled meters (3D) per point step.")
    private double distancePerMeters = 300;

    @CustomKey("bravery-near-points")
    @Comment("Points per near-enemy time step.")
    private int braveryNearPoints = 1;

    /**
     * The 50 m in the comment is the default of bravery-near-meters; this field sets only the
     * seconds per step.
     */
    @CustomKey("bravery-near-per-seconds")
    @Comment("Seconds under 50m 3D from an enemy per step.")
    private long braveryNearPerSeconds = 12;

    @CustomKey("bravery-near-meters")
    @Comment("Near-enemy radius in meters (3D).")
    private double braveryNearMeters = 50;

    @CustomKey("bravery-medium-points")
    @Comment("Points per medium-range time step.")
    private int braveryMediumPoints = 1;

    @CustomKey("bravery-medium-per-seconds")
    @Comment("Seconds in the medium band per step.")
    private long braveryMediumPerSeconds = 50;

    /**
     * The two medium band edges are checked as non-negative one at a time, so validate does not
     * require the inner edge to lie below the outer one; the defaults give a band from 50 to 200
     * m.
     */
    @CustomKey("bravery-medium-min-meters")
    @Comment("Medium band inner edge in meters (2D).")
    private double braveryMediumMinMeters = 50;

    @CustomKey("bravery-medium-max-meters")
    @Comment("Medium band outer edge in meters (2D).")
    private double braveryMediumMaxMeters = 200;

    /**
     * idle-points defaults to -1 and is skipped by validate, so a value of either sign is kept.
     */
    @CustomKey("idle-points")
    @Comment("Points per idle time step.")
    private int idlePoints = -1;

    @CustomKey("idle-per-seconds")
    @Comment("Idle seconds per step.")
    private long idlePerSeconds = 40;

    @CustomKey("survival-runner-points")
    @Comment("Points per speedrunner survival step.")
    private int survivalRunnerPoints = 1;

    @CustomKey("survival-runner-per-seconds")
    @Comment("Alive seconds per survival step (speedrunners).")
    private long survivalRunnerPerSeconds = 46;

    @CustomKey("stay-seconds")
    @Comment("Consecutive teammate seconds per stay award.")
    private long staySeconds = 120;

    @CustomKey("stay-meters")
    @Comment("Teammate radius in meters (3D).")
    private double stayMeters = 26;

    @CustomKey("stay-points")
    @Comment("Points per completed stay window.")
    private int stayPoints = 15;

    /**
     * stay-max uses the non-negative check, so 0 passes validate, while stay-points above it is
     * never checked.
     */
    @CustomKey("stay-max")
    @Comment("Max stay points per match.")
    private int stayMax = 90;

    @CustomKey("lone-wolf-points")
    @Comment("Points per lone time step.")
    private int loneWolfPoints = 1;

    @CustomKey("lone-wolf-per-seconds")
    @Comment("Lone seconds per step.")
    private long loneWolfPerSeconds = 20;

    @CustomKey("lone-wolf-meters")
    @Comment("Lone radius in meters (2D from any player).")
    private double loneWolfMeters = 100;

    /**
     * Must pass positiveInt in validate, unlike lone-wolf-points, which is kept as loaded.
     */
    @CustomKey("lone-wolf-invert-at")
    @Comment("Bonus that inverts to its negative and caps.")
    private int loneWolfInvertAt = 50;

    @CustomKey("escape-points")
    @Comment("Damage-free minute after an enemy hit.")
    private int escapePoints = 40;

    @CustomKey("escape-seconds")
    @Comment("Damage-free seconds per escape award.")
    private long escapeSeconds = 60;

    @CustomKey("combat-points")
    @Comment("Points per in-combat time step.")
    private int combatPoints = 1;

    @CustomKey("combat-per-seconds")
    @Comment("In-combat seconds per step.")
    private long combatPerSeconds = 5;

    /**
     * combat-max, like stay-max, uses the non-negative check, so 0 passes.
     */
    @CustomKey("combat-max")
    @Comment("Max in-combat points per match.")
    private int combatMax = 200;

    @CustomKey("biome-points")
    @Comment("Points per unique biome visited.")
    private int biomePoints = 10;

    @CustomKey("structure-points")
    @Comment("Points per unique structure id visited.")
    private int structurePoints = 15;

    /**
     * Uses the non-negative check, so a cap of 0 passes validate.
     */
    @CustomKey("structure-poll-cap")
    @Comment("Max structure lookups per poll tick.")
    private int structurePollCap = 20;

    /**
     * Package-private. Each line hands a field, a default equal to its initializer, its key and
     * warn to a ScoreValidation helper and writes the result back. The lines are independent of
     * one another.
     */
    void validate(Consumer<String> warn) {
        distancePerMeters = ScoreValidation.positiveDouble(distancePerMeters, 300, "distance-per-meters", warn);
        braveryNearPerSeconds = ScoreValidation.positiveLong(braveryNearPerSeconds, 12, "bravery-near-per-seconds", warn);
        braveryNearMeters = ScoreValidation.nonNegativeDouble(braveryNearMeters, 50, "bravery-near-meters", warn);
        braveryMediumPerSeconds = ScoreValidation.positiveLong(braveryMediumPerSeconds, 50, "bravery-medium-per-seconds", warn);
        braveryMediumMinMeters = ScoreValidation.nonNegativeDouble(braveryMediumMinMeters, 50, "bravery-medium-min-meters", warn);
        braveryMediumMaxMeters = ScoreValidation.nonNegativeDouble(braveryMediumMaxMeters, 200, "bravery-medium-max-meters", warn);
        idlePerSeconds = ScoreValidation.positiveLong(idlePerSeconds, 40, "idle-per-seconds", warn);
        survivalRunnerPerSeconds = ScoreValidation.positiveLong(survivalRunnerPerSeconds, 46, "survival-runner-per-seconds", warn);
        staySeconds = ScoreValidation.positiveLong(staySeconds, 120, "stay-seconds", warn);
        stayMeters = ScoreValidation.nonNegativeDouble(stayMeters, 26, "stay-meters", warn);
        stayMax = ScoreValidation.nonNegativeInt(stayMax, 90, "stay-max", warn);
        loneWolfPerSeconds = ScoreValidation.positiveLong(loneWolfPerSeconds, 20, "lone-wolf-per-seconds", warn);
        loneWolfMeters = ScoreValidation.nonNegativeDouble(loneWolfMeters, 100, "lone-wolf-meters", warn);
        loneWolfInvertAt = ScoreValidation.positiveInt(loneWolfInvertAt, 50, "lone-wolf-invert-at", warn);
        escapeSeconds = ScoreValidation.positiveLong(escapeSeconds, 60, "escape-seconds", warn);
        combatPerSeconds = ScoreValidation.positiveLong(combatPerSeconds, 5, "combat-per-seconds", warn);
        combatMax = ScoreValidation.nonNegativeInt(combatMax, 200, "combat-max", warn);
        structurePollCap = ScoreValidation.nonNegativeInt(structurePollCap, 20, "structure-poll-cap", warn);
    }
}
