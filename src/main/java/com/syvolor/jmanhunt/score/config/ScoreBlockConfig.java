/*
 * Sets block scoring: two rate ladders, hardness mined and blocks placed, each with points per
 * step, the amount needed for one step and a per-match ceiling. It also sets flat per-block values
 * for three ores. validate() checks only the ladders' step sizes and ceilings; point values,
 * including the ore ones, are kept as written.
 */
package com.syvolor.jmanhunt.score.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/** Block budgets + point values for hardness mined, blocks placed, and ores. */
@Getter
@Setter
public class ScoreBlockConfig extends OkaeriConfig {

    @CustomKey("hardness-points")
    @Comment("Points per mined hardness.")
    private int hardnessPoints = 1;

    /**
     * Under ScoreSteps.steps, which rounds down, 30 mined hardness at the default 12.0 per step
     * makes 2 steps, and 11.9 makes none.
     */
    @CustomKey("hardness-per")
    @Comment("Mined hardness per point step.")
    private double hardnessPer = 12.0;

    /**
     * Read through ScoreSteps.capped, this is headroom for the whole match: with 124 already paid,
     * an award of 3 is cut to 1, and any positive award after 125 becomes 0.
     */
    @CustomKey("hardness-max")
    @Comment("Max hardness points per match.")
    private int hardnessMax = 125;

    @CustomKey("placed-points")
    @Comment("Points per placed blocks.")
    private int placedPoints = 1;

    @CustomKey("placed-per")
    @Comment("Placed blocks per point step.")
    private int placedPer = 17;

    @CustomKey("placed-max")
    @Comment("Max placed-block points per match.")
    private int placedMax = 125;

    @CustomKey("diamond-ore")
    @Comment("Diamond ore mined, per block.")
    private int diamondOre = 5;

    @CustomKey("iron-ore")
    @Comment("Iron ore mined, per block.")
    private int ironOre = 1;

    @CustomKey("ancient-debris")
    @Comment("Ancient debris mined, per block.")
    private int ancientDebris = 15;

    /**
     * Each line sets the field to the helper's result and passes that key's default and key name
     * for the warning. Step sizes must be positive, because a step of 0 or less gives no steps in
     * ScoreSteps.steps. Ceilings only need to be non-negative, and a ceiling of 0 makes capped
     * return 0 for every positive award.
     */
    void validate(Consumer<String> warn) {
        hardnessPer = ScoreValidation.positiveDouble(hardnessPer, 12.0, "hardness-per", warn);
        hardnessMax = ScoreValidation.nonNegativeInt(hardnessMax, 125, "hardness-max", warn);
        placedPer = ScoreValidation.positiveInt(placedPer, 17, "placed-per", warn);
        placedMax = ScoreValidation.nonNegativeInt(placedMax, 125, "placed-max", warn);
    }
}
