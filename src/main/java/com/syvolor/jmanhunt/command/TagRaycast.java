package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.raycast.BukkitWorldQuery;
import com.syvolor.jmanhunt.raycast.PlayerVolume;
import com.syvolor.jmanhunt.raycast.RaycastCore;
import com.syvolor.jmhvalidator.core.script.RayMask;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Point and argument reading shared by the tags that aim at a spot: a point is {@code [x, y, z]},
 * {@code [x, y, z, world]} or the six-item {@code [x, y, z, world, yaw, pitch]} that the raycast
 * tags and the location values use.
 */
public final class TagRaycast {

    /** How far above the feet a standing player's eyes are, in blocks. */
    static final double EYE_HEIGHT = 1.62;

    private TagRaycast() {
    }

    /** Reads one point; warns and yields empty on a bad shape or a coordinate that is no number. */
    public static Optional<TagParticles.PointRef> point(String tag, String op, String raw, TagContext context) {
        if (!TagLists.isList(raw)) {
            context.scope().warn("Tag <" + op + "> needs a point like [x, y, z, world]: " + tag);
            return Optional.empty();
        }
        List<String> items = TagLists.parse(raw);
        if (items.size() != 3 && items.size() != 4 && items.size() != 6) {
            context.scope().warn("Tag <" + op + "> needs a point like [x, y, z, world]: " + tag);
            return Optional.empty();
        }
        Optional<double[]> coords = TagVectors.numbers(tag, op, items.subList(0, 3), context);
        if (coords.isEmpty()) {
            return Optional.empty();
        }
        String world = null;
        if (items.size() > 3) {
            Optional<String> named = CommandPlaceholders.parsePickItem(items.get(3));
            // A blank world leaves the point without one, for the sink to default.
            if (named.isPresent() && !named.get().isBlank()) {
                world = named.get().strip();
            }
        }
        return Optional.of(new TagParticles.PointRef(coords.get(), world));
    }

    /**
     * Unquotes every segment; a blank segment reads as empty text. Warns and yields empty when a
     * segment mixes quotes.
     */
    public static Optional<List<String>> quoted(String tag, String op, List<String> segments, TagContext context) {
        List<String> items = new ArrayList<>(segments.size());
        for (String segment : segments) {
            Optional<String> item = CommandPlaceholders.parsePickItem(segment);
            if (item.isEmpty() && !segment.isBlank()) {
                context.scope().warn("Tag <" + op + "> mixes quotes: " + tag);
                return Optional.empty();
            }
            items.add(item.orElse(""));
        }
        return Optional.of(items);
    }

    /** True for the line-of-sight tags. */
    static boolean isSightTag(String name) {
        return name.equals("plos") || name.equals("rlos") || name.equals("glos");
    }

    /**
     * {@code <plos:player,target[,maxdist[,maxangle]]>}: {@code true} when the player sees the
     * target, a player (aimed at the body centre, as the raycast cone aims) or a point: it is in the
     * same world, within {@code maxdist} blocks of the eyes (default {@link RaycastCore#MAX_REACH}),
     * within {@code maxangle} degrees of where the player looks (clamped to 0..180, default 180),
     * and no block stands between. {@code <rlos:role,..>} and {@code <glos:..>} yield one value per
     * player in scope, as a list. An offline player reads {@code null}.
     */
    static String lineOfSight(String tag, String name, String args, TagContext context) {
        if (name.equals("plos")) {
            List<String> parts = TagSelectors.splitArgs(args);
            String player = parts.isEmpty() ? "" : CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip();
            if (player.isEmpty()) {
                context.scope().warn("Tag <plos> needs a player like "
                        + com.syvolor.jmhvalidator.core.script.TagPlos.example("plos") + ": " + tag);
                return "null";
            }
            return sees(tag, name, player, parts.subList(1, parts.size()), context);
        }
        return TagSelectors.fanOut(tag, context, name, args, true,
                (member, tail) -> sees(tag, name, member, TagLists.splitTopLevel(tail), context));
    }

    /** Whether {@code viewer} sees the target of {@code rest}: target, then the optional limits. */
    private static String sees(String tag, String name, String viewer, List<String> rest, TagContext context) {
        if (rest.isEmpty() || rest.size() > 3) {
            context.scope().warn("Tag <" + name + "> needs a target like "
                    + com.syvolor.jmhvalidator.core.script.TagPlos.example(name) + ": " + tag);
            return "null";
        }
        Player player = Bukkit.getPlayerExact(viewer);
        if (player == null) {
            context.scope().warn("Tag <" + name + "> player '" + viewer + "' is offline: " + tag);
            return "null";
        }
        double maxDist = RaycastCore.MAX_REACH;
        double maxAngle = 180;
        if (rest.size() > 1) {
            Optional<Double> dist = TagVectors.scalar(tag, name, rest.get(1), context);
            if (dist.isEmpty() || dist.get() <= 0) {
                if (dist.isPresent()) {
                    context.scope().warn("Tag <" + name + "> needs a positive maxdist: " + tag);
                }
                return "null";
            }
            maxDist = dist.get();
        }
        if (rest.size() > 2) {
            Optional<Double> angle = TagVectors.scalar(tag, name, rest.get(2), context);
            if (angle.isEmpty()) {
                return "null";
            }
            maxAngle = Math.max(0, Math.min(180, angle.get()));
        }
        Location at = player.getLocation();
        World world = at.getWorld();
        Optional<double[]> target = target(tag, name, rest.get(0), world, context);
        if (target.isEmpty()) {
            return "null";
        }
        if (target.get().length == 0) {
            return "false";
        }
        double[] eye = {at.getX(), at.getY() + EYE_HEIGHT, at.getZ()};
        double dx = target.get()[0] - eye[0];
        double dy = target.get()[1] - eye[1];
        double dz = target.get()[2] - eye[2];
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > maxDist) {
            return "false";
        }
        if (dist > 0) {
            double yaw = Math.toRadians(at.getYaw());
            double pitch = Math.toRadians(at.getPitch());
            double along = (-Math.sin(yaw) * Math.cos(pitch) * dx - Math.sin(pitch) * dy
                    + Math.cos(yaw) * Math.cos(pitch) * dz) / dist;
            if (Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, along)))) > maxAngle) {
                return "false";
            }
        }
        BukkitWorldQuery query = new BukkitWorldQuery(world, List::of);
        return Boolean.toString(!RaycastCore.castPoints(eye, target.get(), dist, RayMask.BLOCK, query, Set.of()).hit());
    }

    /**
     * The spot a sight tag aims at: a point, or an online player's body centre. An empty array when
     * the target stands in another world than {@code world}; empty after a warning when it cannot be
     * read.
     */
    private static Optional<double[]> target(String tag, String name, String raw, World world, TagContext context) {
        if (TagLists.isList(raw)) {
            Optional<TagParticles.PointRef> point = point(tag, name, raw, context);
            if (point.isEmpty()) {
                return Optional.empty();
            }
            boolean same = point.get().world() == null || point.get().world().equalsIgnoreCase(world.getName());
            return Optional.of(same ? point.get().coords() : new double[0]);
        }
        String named = CommandPlaceholders.parsePickItem(raw).orElse("").strip();
        Player target = named.isEmpty() ? null : Bukkit.getPlayerExact(named);
        if (target == null) {
            context.scope().warn("Tag <" + name + "> target '" + named + "' is no online player or point: " + tag);
            return Optional.empty();
        }
        Location at = target.getLocation();
        if (at.getWorld() != world) {
            return Optional.of(new double[0]);
        }
        return Optional.of(new double[] {at.getX(), at.getY() + PlayerVolume.HEIGHT / 2, at.getZ()});
    }
}
