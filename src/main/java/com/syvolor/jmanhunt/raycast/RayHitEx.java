package com.syvolor.jmanhunt.raycast;

import com.syvolor.jmhvalidator.core.script.RayMask;

/**
 * A {@link RayHit} that also names the player hit.
 *
 * @param hit        whether anything was hit
 * @param distance   distance to the hit, infinite on a miss
 * @param kind       what was hit, null on a miss
 * @param playerName the hit player's name, null unless a player was hit
 */
public record RayHitEx(boolean hit, double distance, RayMask kind, String playerName) {

    /** A trace that hit nothing. */
    public static RayHitEx miss() {
        // The infinite distance puts a miss after every real hit when distances are compared. Kind
        // and player name are both null.
        return new RayHitEx(false, Double.POSITIVE_INFINITY, null, null);
    }

    /** A trace that hit {@code kind} at {@code distance}; {@code playerName} for player hits. */
    public static RayHitEx hit(double distance, RayMask kind, String playerName) {
        // The player name is passed through as given; it is meant to be null for block and liquid
        // hits.
        return new RayHitEx(true, distance, kind, playerName);
    }
}
