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
        // Sized to the list so yaw and pitch land at 4 and 5; slot 3 (the world) is never written
        // and stays 0.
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
        // The world must be a non-blank single item; the coordinates above are all checked first,
        // so a bad number is reported before the world.
        Optional<String> world = CommandPlaceholders.parsePickItem(items.get(3));
        if (world.isEmpty() || world.get().isBlank()) {
            return Optional.empty();
        }
        // Only the six-item shape carries rotation; a four-item loc leaves yaw and pitch null
        // rather than 0.
        Float yaw = items.size() == 6 ? (float) values[4] : null;
        Float pitch = items.size() == 6 ? (float) values[5] : null;
        return Optional.of(new TeleportRequest(world.get().strip(), values[0], values[1], values[2], yaw, pitch));
    }

    /**
     * {@code <tp:player,loc>} teleports an online player; empty text when done, {@code null} when
     * the loc is malformed or the player is offline.
     */
    static String teleport(String tag, String args, TagContext context) {
        // A missing argument list counts as empty, so it fails the two-part check below instead of
        // throwing.
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        if (parts.size() != 2) {
            context.scope().warn("Tag <tp> needs a player and a loc like <tp:Steve,[0, 64, 0, world]>: " + tag);
            // Failures yield the text "null", not a Java null, so the tag is still replaced with
            // something.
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
        // Checked after parsing, so a malformed tag warns about its shape even outside a match.
        if (context.playerSinks() == null) {
            context.scope().warn("Tag <tp> needs a live match to teleport: " + tag);
            return "null";
        }
        // A false result means no online player had that name.
        if (context.playerSinks().teleport(player.get().strip(), to.get())) {
            return "";
        }
        context.scope().warn("Tag <tp> player '" + player.get().strip() + "' is offline: " + tag);
        return "null";
    }

    /**
     * A loc written as in a vanilla command: three coordinates, then an optional world. A coordinate
     * is a number, {@code ~n} (n blocks from the line's executor) or, for all three at once,
     * {@code ^left ^up ^forward} along where the executor looks. Without a world the loc is in the
     * executor's world, the overworld for the console. Warns and yields empty when it cannot be read.
     */
    static Optional<TeleportRequest> commandLoc(String tag, String op, List<String> items, TagContext context) {
        if (items.size() != 3 && items.size() != 4) {
            context.scope().warn("Tag <" + op + "> needs a loc like 0 64 0 or [0, 64, 0, world]: " + tag);
            return Optional.empty();
        }
        double[] offsets = new double[3];
        boolean[] relative = new boolean[3];
        // The first item decides local (^) mode; the check below then rejects any word that does
        // not match it, so ^ and ~ or plain numbers never mix.
        boolean local = items.get(0).strip().startsWith("^");
        for (int index = 0; index < 3; index++) {
            String word = CommandPlaceholders.parsePickItem(items.get(index)).orElse("").strip();
            relative[index] = word.startsWith("~") || word.startsWith("^");
            // A bare ~ or ^ means an offset of 0.
            Optional<Double> value = relative[index] && word.length() == 1 ? Optional.of(0.0)
                    : TagVectors.parse(relative[index] ? word.substring(1) : word);
            if (value.isEmpty() || word.startsWith("^") != local) {
                context.scope().warn("Tag <" + op + "> needs coordinates like 0, ~2 or ^1 (^ on all three), got '"
                        + word + "': " + tag);
                return Optional.empty();
            }
            offsets[index] = value.get();
        }
        String executor = context.scope().executorName();
        // Without an executor or roster there is no origin, which is fine as long as every
        // coordinate is absolute.
        Optional<TeleportRequest> from = executor == null || context.roster() == null ? Optional.empty()
                : context.roster().locationOf(executor);
        if (from.isEmpty() && (relative[0] || relative[1] || relative[2])) {
            context.scope().warn("Tag <" + op + "> counts ~ and ^ from an online executor: " + tag);
            return Optional.empty();
        }
        // A written world wins; otherwise the executor's world, or "overworld" when there is no
        // origin.
        String world = items.size() == 4 ? CommandPlaceholders.parsePickItem(items.get(3)).orElse("").strip()
                : from.map(TeleportRequest::worldRef).orElse("overworld");
        // No origin here means all three coordinates are absolute, so they are used as given.
        if (from.isEmpty()) {
            return Optional.of(new TeleportRequest(world, offsets[0], offsets[1], offsets[2], null, null));
        }
        TeleportRequest at = from.get();
        double[] origin = {at.x(), at.y(), at.z()};
        double[] spot = new double[3];
        if (local) {
            // A missing rotation counts as yaw 0 and pitch 0.
            float yaw = at.yaw() == null ? 0 : at.yaw();
            float pitch = at.pitch() == null ? 0 : at.pitch();
            double[] forward = TagRaycast.facing(yaw, pitch);
            // Up is the view direction turned 90 degrees higher.
            double[] up = TagRaycast.facing(yaw, pitch - 90);
            // Left is the cross product up × forward. Reversing the operands gives right instead
            // of left.
            double[] left = {up[1] * forward[2] - up[2] * forward[1], up[2] * forward[0] - up[0] * forward[2],
                    up[0] * forward[1] - up[1] * forward[0]};
            for (int axis = 0; axis < 3; axis++) {
                spot[axis] = origin[axis] + left[axis] * offsets[0] + up[axis] * offsets[1]
                        + forward[axis] * offsets[2];
            }
        } else {
            for (int axis = 0; axis < 3; axis++) {
                // With ~, only the marked axes are offset from the origin; plain numbers stay
                // absolute.
                spot[axis] = relative[axis] ? origin[axis] + offsets[axis] : offsets[axis];
            }
        }
        // Rounding drops the float noise of a turn, so ^ along a straight axis stays in its column.
        for (int axis = 0; axis < 3; axis++) {
            // Keeps nine decimal places, e.g. 2.0000000000000004 becomes 2.0.
            spot[axis] = Math.round(spot[axis] * 1e9) / 1e9;
        }
        // The result carries no rotation.
        return Optional.of(new TeleportRequest(world, spot[0], spot[1], spot[2], null, null));
    }

    /** A location as a six-item loc, {@code [x, y, z, world, yaw, pitch]}. */
    public static String formatLocation(Location loc) {
        return TagLists.format(List.of(TagMath.formatNumber(loc.getX()), TagMath.formatNumber(loc.getY()),
                TagMath.formatNumber(loc.getZ()), worldName(loc), TagMath.formatNumber(loc.getYaw()),
                TagMath.formatNumber(loc.getPitch())));
    }

    /** The centre of the block a location stands in, as a four-item loc. */
    public static String formatBlockCenter(Location loc) {
        // Block coordinates are floored, so x = -0.3 is in block -1, and the centre is -0.5.
        return TagLists.format(List.of(TagMath.formatNumber(loc.getBlockX() + 0.5),
                TagMath.formatNumber(loc.getBlockY() + 0.5), TagMath.formatNumber(loc.getBlockZ() + 0.5),
                worldName(loc)));
    }

    private static String worldName(Location loc) {
        // An unset world is written as the text "null".
        return loc.getWorld() == null ? "null" : loc.getWorld().getName();
    }
}
