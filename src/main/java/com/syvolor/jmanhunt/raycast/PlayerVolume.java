package com.syvolor.jmanhunt.raycast;

import java.util.UUID;

/**
 * A player's body as a sweep target: an AABB in world coordinates plus the name it
 * reports, so a hit can answer with the hit player identity at no extra cost.
 */
public record PlayerVolume(UUID id, String name, double minX, double minY, double minZ,
                           double maxX, double maxY, double maxZ) {
    /** Standing body box, in blocks. */
    public static final double WIDTH = 0.6;
    public static final double HEIGHT = 1.8;

    /** The standing body box anchored at a location. */
    public static PlayerVolume around(UUID id, String name, double x, double y, double z) {
        // The box is centred on x and z and starts at y as the feet; an anchor at x = 10 spans 9.7
        // to 10.3.
        double half = WIDTH / 2;
        return new PlayerVolume(id, name, x - half, y, z - half, x + half, y + HEIGHT, z + half);
    }
}
