/*
 * Holds one immutable sample of a player for a poll: role, current and previous position and
 * dimension, idle state, heading, biome and chunk. PollScorer reads it for distance, proximity and
 * exploration, and derives the segment length from the two positions.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;

import java.util.UUID;

public record PositionSnapshot(
        UUID playerId,
        String playerName,
        Role role,
        String world,
        double x,
        double y,
        double z,
        String dim,
        double prevX,
        double prevY,
        double prevZ,
        String prevDim,
        boolean hasPrev,
        boolean idle,
        double headingX,
        double headingZ,
        boolean headingKnown,
        String biome,
        String chunkKey,
        int chunkX,
        int chunkZ,
        long timestamp
) {
    public double segmentLength() {
        if (!this.hasPrev) {
            return 0.0d;
        }
        double dx = this.x - this.prevX;
        double dy = this.y - this.prevY;
        double dz = this.z - this.prevZ;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * dim must be non-null whenever hasPrev is true, because equals is called on it.
     */
    public boolean dimChanged() {
        return this.hasPrev && !this.dim.equals(this.prevDim);
    }
}
