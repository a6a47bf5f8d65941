package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The relative roots of every cosmetic visual: where each cosmetic sits around the target, as
 * {x, y, z} offsets relative to the target's body position.
 */
@Getter
@Setter
public class TracingRoots extends OkaeriConfig {

    /**
     * Field defaults come from the same table forSlot falls back to, so a fresh config and a
     * healed one match. The trail key maps to the FOOTSTEPS slot.
     */
    @CustomKey("floor") private TracingRoot floor = root(CosmeticSlot.FLOOR);
    @CustomKey("aura") private TracingRoot aura = root(CosmeticSlot.AURA);
    @CustomKey("wings") private TracingRoot wings = root(CosmeticSlot.WINGS);
    @CustomKey("trail") private TracingRoot trail = root(CosmeticSlot.FOOTSTEPS);
    @CustomKey("hand") private TracingRoot hand = root(CosmeticSlot.COMPASS_HAND);
    @CustomKey("analysis") private TracingRoot analysis = root(CosmeticSlot.COMPASS_ANALYSIS);
    @CustomKey("refresh") private TracingRoot refresh = root(CosmeticSlot.COMPASS_REFRESH);

    /**
     * Restores the default root for every field left null, for example by a config file that lacks it.
     */
    public void heal() {
        if (floor == null) floor = root(CosmeticSlot.FLOOR);
        if (aura == null) aura = root(CosmeticSlot.AURA);
        if (wings == null) wings = root(CosmeticSlot.WINGS);
        if (trail == null) trail = root(CosmeticSlot.FOOTSTEPS);
        if (hand == null) hand = root(CosmeticSlot.COMPASS_HAND);
        if (analysis == null) analysis = root(CosmeticSlot.COMPASS_ANALYSIS);
        if (refresh == null) refresh = root(CosmeticSlot.COMPASS_REFRESH);
    }

    /**
     * The configured root for {@code slot}, as {x, y, z} in target-body space. A missing root or a
     * non-finite component falls back to the slot's default.
     */
    public double[] forSlot(CosmeticSlot slot) {
        // The fallback is computed first because each component is checked on its own. A root of
        // {NaN, 3, 0} on WINGS yields {0, 3, 0}.
        double[] fallback = fallbackFor(slot);
        TracingRoot root = rootFor(slot);
        if (root == null) return fallback;
        return new double[]{
                finiteOr(root.getX(), fallback[0]),
                finiteOr(root.getY(), fallback[1]),
                finiteOr(root.getZ(), fallback[2])
        };
    }

    /**
     * A null slot or one without a field returns null, which makes forSlot use fallbackFor's
     * values.
     */
    private TracingRoot rootFor(CosmeticSlot slot) {
        if (slot == null) return null;
        return switch (slot) {
            case FLOOR -> floor;
            case AURA -> aura;
            case WINGS -> wings;
            case FOOTSTEPS -> trail;
            case COMPASS_HAND -> hand;
            case COMPASS_ANALYSIS -> analysis;
            case COMPASS_REFRESH -> refresh;
            default -> null;
        };
    }

    private static TracingRoot root(CosmeticSlot slot) {
        double[] root = fallbackFor(slot);
        return new TracingRoot(root[0], root[1], root[2]);
    }

    /**
     * A null slot and any slot not listed get {0, 1.2, 0}. Each call returns a new array, so
     * callers may change it.
     */
    private static double[] fallbackFor(CosmeticSlot slot) {
        if (slot == null) return new double[]{0, 1.2, 0};
        return switch (slot) {
            case FLOOR, FOOTSTEPS -> new double[]{0, 0.1, 0};
            case AURA, COMPASS_HAND -> new double[]{0, 2.4, 0};
            case WINGS -> new double[]{0, 1.2, 0.2};
            default -> new double[]{0, 1.2, 0};
        };
    }

    private static double finiteOr(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }
}
