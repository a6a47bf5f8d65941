package com.syvolor.jmanhunt.match.prestart;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

/**
 * One side's headstart hold within a match: whether it is armed, the point each held player is
 * returned to, and the shared anchor that, when set, replaces every personal point.
 */
public final class HeadstartState {
    private boolean armed;
    private Location sharedAnchor;
    private double radius;
    /**
     * Insertion-ordered; the map is handed out live and callers add or remove entries directly.
     */
    private final Map<UUID, Location> returnPoints = new LinkedHashMap<>();

    /** Whether the hold is running. */
    public boolean armed() {
        return armed;
    }

    /** The shared return anchor, or null when each player keeps a personal point. */
    public Location sharedAnchor() {
        return sharedAnchor;
    }

    /** The per-player return points; only players listed here are held. */
    public Map<UUID, Location> returnPoints() {
        // The live map, not a copy: changes here change who is held.
        return returnPoints;
    }

    /** How far a held player may move from their point; 0 or less does not restrict movement. */
    public double radius() {
        return radius;
    }

    /**
     * Arms the hold around the given shared anchor (null for personal points), letting held players
     * move up to {@code radius} blocks from their point.
     */
    public void arm(Location anchor, double radius) {
        this.armed = true;
        // A copy, so moving the caller's location later does not move the anchor.
        this.sharedAnchor = anchor == null ? null : anchor.clone();
        this.radius = radius;
    }

    /** Releases the hold and forgets every return point. */
    public void release() {
        armed = false;
        sharedAnchor = null;
        radius = 0.0;
        // Clearing the points also ends isHeld-style checks that look players up in this map.
        returnPoints.clear();
    }
}
