package com.syvolor.jmanhunt.compass;

import java.util.UUID;

import org.bukkit.Location;

/**
 * A player the compass may point at, with where they are and how far from the holder.
 *
 * @param id       target id
 * @param name     target name
 * @param location target location when it was sampled
 * @param distance distance from the holder in blocks
 */
public record CompassCandidate(UUID id, String name, Location location, double distance) {
}
