/*
 * Bit mask over three ray-hit layers: block 1, player 2 and liquid 4, with ALL as 7 covering every
 * layer. The accessors test for any overlap with a layer bit. parse accepts names joined by '+' or
 * '|', case-insensitively, and ORs them together.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.Locale;
import java.util.Optional;

public record RayMask(int bits) {

    public static final RayMask BLOCK = new RayMask(1);
    public static final RayMask PLAYER = new RayMask(2);
    public static final RayMask LIQUID = new RayMask(4);
    public static final RayMask ALL = new RayMask(7);

    public boolean blocks() {
        return (bits & BLOCK.bits) != 0;
    }

    public boolean players() {
        return (bits & PLAYER.bits) != 0;
    }

    public boolean liquids() {
        return (bits & LIQUID.bits) != 0;
    }

    public RayMask or(RayMask other) {
        return new RayMask(bits | other.bits);
    }

    public static Optional<RayMask> parse(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        int mask = 0;
        // The -1 limit keeps trailing empty parts, so "BLOCK+" yields an empty part that fails
        // single and rejects the whole value. Example: "block|Liquid" gives 1 | 4 = 5.
        for (String part : value.split("[+|]", -1)) {
            Optional<RayMask> layer = single(part.strip());
            if (layer.isEmpty()) {
                return Optional.empty();
            }
            mask |= layer.get().bits;
        }
        return Optional.of(new RayMask(mask));
    }

    private static Optional<RayMask> single(String token) {
        return switch (token.toUpperCase(Locale.ROOT)) {
            case "BLOCK" -> Optional.of(BLOCK);
            case "PLAYER" -> Optional.of(PLAYER);
            case "LIQUID" -> Optional.of(LIQUID);
            case "ALL" -> Optional.of(ALL);
            default -> Optional.empty();
        };
    }
}
