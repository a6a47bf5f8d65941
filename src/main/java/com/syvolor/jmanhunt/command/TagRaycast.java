package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.match.TeleportService;
import com.syvolor.jmanhunt.raycast.BukkitWorldQuery;
import com.syvolor.jmanhunt.raycast.PlayerVolume;
import com.syvolor.jmanhunt.raycast.RayHitEx;
import com.syvolor.jmanhunt.raycast.RaycastCore;
import com.syvolor.jmhvalidator.core.script.RayMask;
import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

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
        // Only three, four or six items form a point; five is rejected.
        if (items.size() != 3 && items.size() != 4 && items.size() != 6) {
            context.scope().warn("Tag <" + op + "> needs a point like [x, y, z, world]: " + tag);
            return Optional.empty();
        }
        // Only the first three items are coordinates; the yaw and pitch of a six-item point are
        // not read here.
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
            // Unquoting yields empty both for a blank segment and for mixed quotes; only a
            // non-blank segment counts as a quote error.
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
        // The target, then at most maxdist and maxangle.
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
            // A non-number was already warned about by scalar; only a zero or negative distance
            // warns here.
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
            // 270 clamps to 180, which passes every direction; -5 clamps to 0.
            maxAngle = Math.max(0, Math.min(180, angle.get()));
        }
        Location at = player.getLocation();
        World world = at.getWorld();
        Optional<double[]> target = target(tag, name, rest.get(0), world, context);
        if (target.isEmpty()) {
            return "null";
        }
        // An empty array marks a target in another world, which reads false rather than null.
        if (target.get().length == 0) {
            return "false";
        }
        // The eye is always at the standing height above the feet.
        double[] eye = {at.getX(), at.getY() + EYE_HEIGHT, at.getZ()};
        double dx = target.get()[0] - eye[0];
        double dy = target.get()[1] - eye[1];
        double dz = target.get()[2] - eye[2];
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > maxDist) {
            return "false";
        }
        // A target at the eye has no direction, so the angle test is skipped rather than dividing
        // by zero.
        if (dist > 0) {
            double[] look = facing(at.getYaw(), at.getPitch());
            double along = (look[0] * dx + look[1] * dy + look[2] * dz) / dist;
            // The clamp keeps rounding from pushing the cosine past 1, where acos gives NaN.
            // Straight ahead is 0 degrees; straight behind is 180.
            if (Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, along)))) > maxAngle) {
                return "false";
            }
        }
        // No bodies are supplied, so only blocks can hide the target.
        BukkitWorldQuery query = new BukkitWorldQuery(world, List::of);
        // The ray runs exactly to the target, so a block beyond it does not count.
        return Boolean.toString(!RaycastCore.castPoints(eye, target.get(), dist, RayMask.BLOCK, query, Set.of()).hit());
    }

    /** The unit vector a yaw and a pitch (in degrees) look along. */
    static double[] facing(double yawDegrees, double pitchDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        // Yaw 0 looks along +z, yaw 90 along -x, and pitch 90 straight down: (0, 0, 1), (-1, 0, 0)
        // and (0, -1, 0).
        return new double[] {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
    }

    /** True for the raycast target tags. */
    static boolean isCastTag(String name) {
        return name.equals("raycast") || name.equals("raycastext");
    }

    /**
     * {@code <raycast:point,dir,reach[,mask]>} casts a ray from a six-item point
     * {@code [x, y, z, world, yaw, pitch]} along {@code dir}, a vector {@code [x, y, z]} or, left
     * blank, the point's yaw and pitch, for up to {@code reach} blocks (at most
     * {@link RaycastCore#MAX_REACH}). The mask says what stops it ({@link RayMask}: block, player,
     * liquid or all, joined with +; all when left out); the players it can hit are the match's
     * participants in that world. {@code <raycastext:point,dir,reach,mask,ignore,spread>} also skips
     * the players named in {@code ignore} (a name or a list) and, when the ray itself hits no player,
     * takes the nearest one within {@code spread} degrees of it that no block hides. Yields what the
     * ray hit as a map, {@code [[hit, true], [kind, player], [distance, 4.5], [player, Bob]]}, with
     * {@code null} for what a miss or a block hit does not have.
     */
    static String cast(String tag, String name, String args, TagContext context) {
        List<String> parts = TagSelectors.splitArgs(args);
        boolean ext = name.equals("raycastext");
        String example = com.syvolor.jmhvalidator.core.script.TagRaycast.example(name);
        // raycast takes 3 or 4 arguments and raycastext 3 to 6; any other count ends in the point
        // warning.
        Optional<TagLocations.TeleportRequest> from = parts.size() < 3 || parts.size() > (ext ? 6 : 4)
                ? Optional.empty() : TagLocations.parseTeleport(parts.get(0).strip());
        Optional<World> world = from.flatMap(at -> TeleportService.resolveWorld(at.worldRef(), Bukkit.getWorlds()));
        // A yaw is required even when dir is given, so only a six-item point passes.
        if (world.isEmpty() || from.get().yaw() == null) {
            context.scope().warn("Tag <" + name + "> needs a point like [x, y, z, world, 0, 0] in a loaded world,"
                    + " as in " + example + ": " + tag);
            return "null";
        }
        TagLocations.TeleportRequest at = from.get();
        // A blank dir uses the point's own facing; a dir that is not a list is empty.
        Optional<double[]> dir = parts.get(1).isBlank() ? Optional.of(facing(at.yaw(), at.pitch()))
                : TagLists.isList(parts.get(1)) ? TagVectors.numbers(tag, name, TagLists.parse(parts.get(1)), context)
                : Optional.empty();
        Optional<Double> reach = TagVectors.scalar(tag, name, parts.get(2), context);
        Optional<RayMask> mask = parts.size() < 4 || parts.get(3).isBlank() ? Optional.of(RayMask.ALL)
                : RayMask.parse(CommandPlaceholders.parsePickItem(parts.get(3)).orElse(""));
        Optional<Double> spread = parts.size() < 6 || parts.get(5).isBlank() ? Optional.of(0.0)
                : TagVectors.scalar(tag, name, parts.get(5), context);
        // This warning covers only the mask and a dir that is not a list; a list with non-numbers,
        // reach and spread were warned about by TagVectors.
        if (mask.isEmpty() || (dir.isEmpty() && !TagLists.isList(parts.get(1)))) {
            context.scope().warn("Tag <" + name + "> needs a dir like [0, 0, 1] or blank and a mask like block, player,"
                    + " liquid, all or block+liquid, as in " + example + ": " + tag);
        }
        if (dir.isEmpty() || reach.isEmpty() || mask.isEmpty() || spread.isEmpty()) {
            return "null";
        }
        double[] d = dir.get();
        double length = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        // A zero vector is left as it is; otherwise [0, 0, 2] becomes [0, 0, 1].
        double[] unit = length == 0 ? d : new double[] {d[0] / length, d[1] / length, d[2] / length};
        Set<UUID> ignored = new HashSet<>();
        if (parts.size() > 4 && !parts.get(4).isBlank()) {
            // Names of offline players in ignore are dropped without a warning.
            for (String named : TagLists.isList(parts.get(4)) ? TagLists.parse(parts.get(4)) : List.of(parts.get(4))) {
                Player skipped = Bukkit.getPlayerExact(CommandPlaceholders.parsePickItem(named).orElse("").strip());
                if (skipped != null) {
                    ignored.add(skipped.getUniqueId());
                }
            }
        }
        // Bodies are passed as a supplier, so they are gathered only when the query asks for them.
        BukkitWorldQuery query = new BukkitWorldQuery(world.get(), () -> bodies(world.get(), context));
        double[] origin = {at.x(), at.y(), at.z()};
        RayHitEx hit = RaycastCore.castExSpread(origin, unit, reach.get(), mask.get(), query, ignored,
                ext ? spread.get() : 0);
        String kind = !hit.hit() ? "null" : hit.kind().equals(RayMask.PLAYER) ? "player"
                : hit.kind().equals(RayMask.LIQUID) ? "liquid" : "block";
        return TagLists.format(List.of(TagLists.format(List.of("hit", Boolean.toString(hit.hit()))),
                TagLists.format(List.of("kind", kind)),
                TagLists.format(List.of("distance", hit.hit() ? TagMath.formatNumber(hit.distance()) : "null")),
                TagLists.format(List.of("player", hit.playerName() == null ? "null" : hit.playerName()))));
    }

    /** The bodies of the match's online participants standing in {@code world}. */
    private static List<PlayerVolume> bodies(World world, TagContext context) {
        List<PlayerVolume> bodies = new ArrayList<>();
        for (ModifierTagScope.Participant participant : context.scope().participants()) {
            Player player = Bukkit.getPlayerExact(participant.name());
            // Worlds are compared by identity; offline participants are skipped.
            if (player != null && player.getWorld() == world) {
                Location at = player.getLocation();
                bodies.add(PlayerVolume.around(player.getUniqueId(), player.getName(), at.getX(), at.getY(), at.getZ()));
            }
        }
        return bodies;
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
            // A point without a world is taken to be in the viewer's world; names match ignoring
            // case.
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
        // Worlds are compared by identity.
        if (at.getWorld() != world) {
            return Optional.of(new double[0]);
        }
        // Aims at half the body height above the feet, the centre the raycast cone aims at.
        return Optional.of(new double[] {at.getX(), at.getY() + PlayerVolume.HEIGHT / 2, at.getZ()});
    }
}
