package com.syvolor.jmanhunt.raycast;

import com.syvolor.jmhvalidator.core.script.RayMask;

/**
 * One ray trace result: whether it hit, the distance along the ray and the kind of thing hit.
 *
 * @param hit      whether anything was hit
 * @param distance distance to the hit, infinite on a miss
 * @param kind     what was hit ({@link RayMask#BLOCK}, {@link RayMask#LIQUID} or
 *                 {@link RayMask#PLAYER}), null on a miss
 */
public record RayHit(boolean hit, double distance, RayMask kind) {

    /** A trace that hit nothing. */
    public static RayHit miss() {
        // The infinite distance puts a miss after every real hit when distances are compared, so
        // picking the nearest trace needs no special case.
        return new RayHit(false, Double.POSITIVE_INFINITY, null);
    }

    /** A trace that hit {@code kind} at {@code distance}. */
    public static RayHit hit(double distance, RayMask kind) {
        return new RayHit(true, distance, kind);
    }
}
