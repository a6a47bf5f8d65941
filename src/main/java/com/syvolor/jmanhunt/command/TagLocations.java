package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.List;
import java.util.Optional;

import org.bukkit.Location;

/**
 * Location values in tags: {@code [x, y, z, world]}, or six items with yaw and pitch after the
 * world, the shape the validator's {@code TagSinks.teleportLocationError} accepts.
 */
public final class TagLocations {

    private TagLocations() {
    }

    /**
     * A parsed location.
     *
     * @param worldRef the world name or alias as written
     * @param yaw      the yaw, or {@code null} when the loc has no rotation
     * @param pitch    the pitch, or {@code null} when the loc has no rotation
     */
    public record TeleportRequest(String worldRef, double x, double y, double z, Float yaw, Float pitch) {
    }

    /**
     * Parses a {@code [x, y, z, world]} or {@code [x, y, z, world, yaw, pitch]} loc; empty on any
     * other shape, a value that is not a finite number, or a blank world.
     */
    public static Optional<TeleportRequest> parseTeleport(String raw) {
        if (!TagLists.isList(raw)) {
            return Optional.empty();
        }
        List<String> items = TagLists.parse(raw);
        if (items.size() != 4 && items.size() != 6) {
            return Optional.empty();
        }
        double[] values = new double[items.size()];
        for (int index = 0; index < items.size(); index++) {
            // Index 3 is the world; every other item is a coordinate or an angle.
            if (index == 3) {
                continue;
            }
            Optional<Double> value = TagVectors.parse(items.get(index));
            if (value.isEmpty()) {
                return Optional.empty();
            }
            values[index] = value.get();
        }
        Optional<String> world = CommandPlaceholders.parsePickItem(items.get(3));
        if (world.isEmpty() || world.get().isBlank()) {
            return Optional.empty();
        }
        Float yaw = items.size() == 6 ? (float) values[4] : null;
        Float pitch = items.size() == 6 ? (float) values[5] : null;
        return Optional.of(new TeleportRequest(world.get().strip(), values[0], values[1], values[2], yaw, pitch));
    }

    /**
     * {@code <tp:player,loc>} teleports an online player; empty text when done, {@code null} when
     * the loc is malformed or the player is offline.
     */
    static String teleport(String tag, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        if (parts.size() != 2) {
            context.scope().warn("Tag <tp> needs a player and a loc like <tp:Steve,[0, 64, 0, world]>: " + tag);
            return "null";
        }
        Optional<String> player = CommandPlaceholders.parsePickItem(parts.get(0));
        if (player.isEmpty() || player.get().isBlank()) {
            context.scope().warn("Tag <tp> needs a player like <tp:Steve,[0, 64, 0, world]>: " + tag);
            return "null";
        }
        Optional<TeleportRequest> to = parseTeleport(parts.get(1));
        if (to.isEmpty()) {
            context.scope().warn("Tag <tp> needs a loc like [0, 64, 0, world]: " + tag);
            return "null";
        }
        if (context.playerSinks() == null) {
            context.scope().warn("Tag <tp> needs a live match to teleport: " + tag);
            return "null";
        }
        if (context.playerSinks().teleport(player.get().strip(), to.get())) {
            return "";
        }
        context.scope().warn("Tag <tp> player '" + player.get().strip() + "' is offline: " + tag);
        return "null";
    }

    /** A location as a six-item loc, {@code [x, y, z, world, yaw, pitch]}. */
    public static String formatLocation(Location loc) {
        return TagLists.format(List.of(TagMath.formatNumber(loc.getX()), TagMath.formatNumber(loc.getY()),
                TagMath.formatNumber(loc.getZ()), worldName(loc), TagMath.formatNumber(loc.getYaw()),
                TagMath.formatNumber(loc.getPitch())));
    }

    /** The centre of the block a location stands in, as a four-item loc. */
    public static String formatBlockCenter(Location loc) {
        return TagLists.format(List.of(TagMath.formatNumber(loc.getBlockX() + 0.5),
                TagMath.formatNumber(loc.getBlockY() + 0.5), TagMath.formatNumber(loc.getBlockZ() + 0.5),
                worldName(loc)));
    }

    private static String worldName(Location loc) {
        return loc.getWorld() == null ? "null" : loc.getWorld().getName();
    }
}
