/*
 * Builds the particle shapes for the `<particles.*>` groups that are not lines, and stops running
 * particle systems by id. `buildPaid` hands each group name to its own builder. Each builder reads
 * points through `TagParticles.pointRef` or `pairRef` and numbers through `TagVectors`. It then
 * wraps a `ParticleShape`, a world name and a flag in a `Build`; the flag is true only for the
 * `[x, z]` groups `circle2d` and `rectangle`. Failure is always a warning through
 * `context.scope()` plus an empty `Optional`, so the caller only has to test for presence.
 */
package com.syvolor.jmanhunt.command.tags.paid;

import com.syvolor.jmanhunt.command.PaidArgGate;
import com.syvolor.jmanhunt.command.TagContext;
import com.syvolor.jmanhunt.command.TagLists;
import com.syvolor.jmanhunt.command.TagParticles;
import com.syvolor.jmanhunt.command.TagParticles.Build;
import com.syvolor.jmanhunt.command.TagParticles.PairRef;
import com.syvolor.jmanhunt.command.TagParticles.PointRef;
import com.syvolor.jmanhunt.command.TagRaycast;
import com.syvolor.jmanhunt.command.TagVectors;
import com.syvolor.jmanhunt.particles.ParticleShape;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The shape groups of {@code <particles.*>} beyond lines, and {@code <particles.cancel:id>}. Each
 * builder reads the already unquoted arguments (settings last, read by the caller) and warns and
 * yields empty on a bad argument. The {@code fountain} group is premium: refused on an edition that
 * refuses paid arguments.
 */
public final class PaidTagParticles {

    /**
     * Direction vectors handed to `ParticleShape.Circle`. `EAST` also stands in as the reference
     * direction whenever a circle has no horizontal offset to derive one from.
     */
    private static final double[] UP = {0.0, 1.0, 0.0};
    private static final double[] EAST = {1.0, 0.0, 0.0};

    private PaidTagParticles() {
    }

    /** Builds one of the groups {@link TagParticles} hands over. */
    public static Optional<Build> buildPaid(String tag, String op, List<String> items, TagContext context) {
        // Group names match exactly and are case-sensitive; any other name warns and builds
        // nothing.
        return switch (op) {
            case "point" -> point(tag, op, items, context);
            case "block" -> block(tag, op, items, context);
            case "cube" -> cube(tag, op, items, context);
            case "players" -> players(tag, op, items, context);
            case "sphere" -> sphere(tag, op, items, context);
            case "circle" -> circle(tag, op, items, context);
            case "circle2d" -> circle2d(tag, op, items, context);
            case "rectangle" -> rectangle(tag, op, items, context);
            case "box" -> box(tag, op, items, context);
            case "fountain" -> fountain(tag, op, items, context);
            default -> {
                context.scope().warn("Unknown particles group '" + op + "': " + tag);
                yield Optional.empty();
            }
        };
    }

    /**
     * {@code <particles.cancel:id>}: stops the running particle system of the current modifier
     * with that id. Always empty text.
     */
    public static String cancel(String tag, String args, TagContext context) {
        // A null argument string counts as empty, which gives zero segments and so the arity
        // warning. `splitTopLevel` ignores commas nested inside lists.
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        if (segments.size() != 1) {
            context.scope().warn("Tag <particles.cancel> needs 1 arg like <particles.cancel:id>: " + tag);
            return "";
        }
        // When the quoted reading fails, the tag still yields empty text and nothing is cancelled.
        Optional<List<String>> parsed = TagRaycast.quoted(tag, "particles.cancel", segments, context);
        if (parsed.isEmpty()) {
            return "";
        }
        String id = parsed.get().get(0).strip();
        if (id.isEmpty()) {
            context.scope().warn("Tag <particles.cancel> needs an id like <particles.cancel:id>: " + tag);
            return "";
        }
        context.cancelParticles(id, context.provenance().modifierId());
        return "";
    }

    private static Optional<Build> point(String tag, String op, List<String> items, TagContext context) {
        // `pointRef` has already warned when the first item is not a usable point, so a failure
        // just stays empty here.
        return TagParticles.pointRef(tag, op, items.get(0), context)
                .map(p -> new Build(new ParticleShape.Point(p.coords()), p.world(), false));
    }

    /** The outline of the block holding the point. */
    private static Optional<Build> block(String tag, String op, List<String> items, TagContext context) {
        return TagParticles.pointRef(tag, op, items.get(0), context).map(p -> {
            // Flooring rather than truncating keeps negative coordinates in the right block. For
            // example, x = -0.5 floors to -1, giving the span -1..0; truncation would wrongly give
            // 0..1.
            double[] min = {Math.floor(p.coords()[0]), Math.floor(p.coords()[1]), Math.floor(p.coords()[2])};
            double[] max = {min[0] + 1.0, min[1] + 1.0, min[2] + 1.0};
            return new Build(new ParticleShape.Box(min, max), p.world(), false);
        });
    }

    /**
     * A cube (or cuboid, for a {@code [x, y, z]} scale) placed by its anchor: {@code center} (the
     * default) centers it on the point, {@code corner} puts its lowest corner there and
     * {@code bottom} the middle of its floor.
     */
    private static Optional<Build> cube(String tag, String op, List<String> items, TagContext context) {
        Optional<PointRef> at = TagParticles.pointRef(tag, op, items.get(0), context);
        Optional<double[]> scale = scale(tag, op, items.get(1), context);
        // A fourth item means point, scale, anchor and settings; with fewer items the anchor
        // defaults to `center`. Both the point and the scale are parsed first, so their warnings
        // show even when the anchor is bad.
        String anchor = items.size() == 4 ? items.get(2).strip().toLowerCase(Locale.ROOT) : "center";
        if (!anchor.equals("center") && !anchor.equals("corner") && !anchor.equals("bottom")) {
            context.scope().warn("Tag <particles." + op + "> needs an anchor of center, corner or bottom: " + tag);
            return Optional.empty();
        }
        if (at.isEmpty() || scale.isEmpty()) {
            return Optional.empty();
        }
        double[] p = at.get().coords();
        double[] size = scale.get();
        // Worked example with p = (10, 64, 10) and size (2, 3, 2). `center` gives min (9, 62.5, 9)
        // and max (11, 65.5, 11). `bottom` gives min (9, 64, 9) and max (11, 67, 11). `corner`
        // gives min (10, 64, 10).
        double[] min = switch (anchor) {
            // The clone keeps the box from sharing the array held by the point reference.
            case "corner" -> p.clone();
            case "bottom" -> new double[] {p[0] - size[0] / 2.0, p[1], p[2] - size[2] / 2.0};
            default -> new double[] {p[0] - size[0] / 2.0, p[1] - size[1] / 2.0, p[2] - size[2] / 2.0};
        };
        double[] max = {min[0] + size[0], min[1] + size[1], min[2] + size[2]};
        return Optional.of(new Build(new ParticleShape.Box(min, max), at.get().world(), false));
    }

    /** A line from one online player to another. */
    private static Optional<Build> players(String tag, String op, List<String> items, TagContext context) {
        // Both players are looked up before the check, so a tag naming two offline players warns
        // about each of them.
        Optional<Location> from = playerAt(tag, op, items.get(0), context);
        Optional<Location> to = playerAt(tag, op, items.get(1), context);
        if (from.isEmpty() || to.isEmpty()) {
            return Optional.empty();
        }
        // The line takes the first player's world; it is null when that location has no world.
        String world = from.get().getWorld() == null ? null : from.get().getWorld().getName();
        return Optional.of(new Build(new ParticleShape.Line(coords(from.get()), coords(to.get())), world, false));
    }

    private static Optional<Build> sphere(String tag, String op, List<String> items, TagContext context) {
        Optional<PointRef> center = TagParticles.pointRef(tag, op, items.get(0), context);
        // `positive` rejects zero and negatives, and `scalar` has already rejected non-finite
        // values.
        Optional<Double> radius = positive(tag, op, items.get(1), "a positive radius", context);
        if (center.isEmpty() || radius.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Build(new ParticleShape.Sphere(center.get().coords(), radius.get()),
                center.get().world(), false));
    }

    /** A level circle around the first point passing through the second. */
    private static Optional<Build> circle(String tag, String op, List<String> items, TagContext context) {
        Optional<PointRef> center = TagParticles.pointRef(tag, op, items.get(0), context);
        Optional<PointRef> edge = TagParticles.pointRef(tag, op, items.get(1), context);
        if (center.isEmpty() || edge.isEmpty()) {
            return Optional.empty();
        }
        double[] c = center.get().coords();
        double[] e = edge.get().coords();
        // The reference is the edge's horizontal offset only, so the edge's height is ignored. For
        // centre (0, 64, 0) and edge (3, 70, 4), the reference is (3, 0, 4) and the radius is 5.
        double[] ref = {e[0] - c[0], 0.0, e[2] - c[2]};
        double radius = Math.hypot(ref[0], ref[2]);
        // An edge straight above or below the centre gives radius 0. `EAST` then replaces the zero
        // reference vector.
        return Optional.of(new Build(new ParticleShape.Circle(c, radius, UP, radius > 0 ? ref : EAST),
                TagParticles.firstWorld(center.get().world(), edge.get().world()), false));
    }

    private static Optional<Build> circle2d(String tag, String op, List<String> items, TagContext context) {
        Optional<PairRef> center = TagParticles.pairRef(tag, op, items.get(0), context);
        Optional<Double> radius = positive(tag, op, items.get(1), "a positive radius", context);
        if (center.isEmpty() || radius.isEmpty()) {
            return Optional.empty();
        }
        PairRef c = center.get();
        // The height comes from `TagParticles.heightOf`, because a `[x, z]` pair carries no y.
        double[] at = {c.x(), TagParticles.heightOf(c), c.z()};
        return Optional.of(new Build(new ParticleShape.Circle(at, radius.get(), UP, EAST), c.world(), true));
    }

    private static Optional<Build> rectangle(String tag, String op, List<String> items, TagContext context) {
        Optional<PairRef> first = TagParticles.pairRef(tag, op, items.get(0), context);
        Optional<PairRef> second = TagParticles.pairRef(tag, op, items.get(1), context);
        if (first.isEmpty() || second.isEmpty()) {
            return Optional.empty();
        }
        PairRef a = first.get();
        PairRef b = second.get();
        // The rectangle's height is taken from the first pair alone. The world is the first of the
        // two that `firstWorld` picks.
        return Optional.of(new Build(new ParticleShape.Rectangle(a.x(), a.z(), b.x(), b.z(), TagParticles.heightOf(a)),
                TagParticles.firstWorld(a.world(), b.world()), true));
    }

    private static Optional<Build> box(String tag, String op, List<String> items, TagContext context) {
        Optional<PointRef> first = TagParticles.pointRef(tag, op, items.get(0), context);
        Optional<PointRef> second = TagParticles.pointRef(tag, op, items.get(1), context);
        if (first.isEmpty() || second.isEmpty()) {
            return Optional.empty();
        }
        double[] a = first.get().coords();
        double[] b = second.get().coords();
        // Taking the min and max of each axis lets the corners come in any order. For a = (5, 70,
        // -2) and b = (1, 64, 3), min is (1, 64, -2) and max is (5, 70, 3).
        double[] min = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2])};
        double[] max = {Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2])};
        return Optional.of(new Build(new ParticleShape.Box(min, max),
                TagParticles.firstWorld(first.get().world(), second.get().world()), false));
    }

    /** Premium: a fountain of the given height and spread rising from the origin. */
    private static Optional<Build> fountain(String tag, String op, List<String> items, TagContext context) {
        // The gate is checked before any argument is read. A refused edition therefore gets only
        // the gate's message, sent once for the key `particles:fountain`, and never argument
        // warnings.
        if (!context.paidGate().allowsPaidArgs()) {
            PaidArgGate gate = context.paidGate();
            gate.warnOnce(context.scope()::warn, "particles:fountain",
                    gate.upsell().refusalLog(gate.texts().getSubjectTag().replace("{tag}", "particles." + op),
                            gate.texts().getBlockerFountainMode())
                            + " " + gate.texts().getTrailingResolvingEmpty());
            return Optional.empty();
        }
        Optional<PointRef> origin = TagParticles.pointRef(tag, op, items.get(0), context);
        Optional<Double> height = positive(tag, op, items.get(1), "a positive height", context);
        // A spread of zero is allowed, unlike the height, which must be above zero.
        Optional<Double> spread = TagVectors.scalar(tag, "particles." + op, items.get(2), context);
        // The sign of the spread is checked before the empty checks. A negative spread therefore
        // returns at once, even when the origin or height also failed.
        if (spread.isPresent() && spread.get() < 0) {
            context.scope().warn("Tag <particles." + op + "> needs a spread of 0 or more: " + tag);
            return Optional.empty();
        }
        if (origin.isEmpty() || height.isEmpty() || spread.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Build(new ParticleShape.Fountain(origin.get().coords(), height.get(), spread.get()),
                origin.get().world(), false));
    }

    /** A cube scale: one positive number, or a list of three. */
    private static Optional<double[]> scale(String tag, String op, String raw, TagContext context) {
        // A list scale needs exactly three numbers, each above zero. A single positive number is
        // copied to all three axes, so 2 becomes [2, 2, 2].
        if (TagLists.isList(raw)) {
            Optional<double[]> sizes = TagVectors.numbers(tag, "particles." + op, TagLists.parse(raw), context);
            if (sizes.isPresent() && (sizes.get()[0] <= 0 || sizes.get()[1] <= 0 || sizes.get()[2] <= 0)) {
                context.scope().warn("Tag <particles." + op + "> needs a scale like 2 or [2, 3, 2]: " + tag);
                return Optional.empty();
            }
            return sizes;
        }
        return positive(tag, op, raw, "a scale like 2 or [2, 3, 2]", context).map(s -> new double[] {s, s, s});
    }

    private static Optional<Double> positive(String tag, String op, String raw, String what, TagContext context) {
        Optional<Double> value = TagVectors.scalar(tag, "particles." + op, raw, context);
        // Written as a negated comparison so that zero and every negative number are refused.
        if (value.isPresent() && !(value.get() > 0)) {
            context.scope().warn("Tag <particles." + op + "> needs " + what + ": " + tag);
            return Optional.empty();
        }
        return value;
    }

    private static Optional<Location> playerAt(String tag, String op, String name, TagContext context) {
        // The name must match an online player exactly once surrounding spaces are stripped.
        Player player = Bukkit.getPlayerExact(name.strip());
        if (player == null) {
            context.scope().warn("Tag <particles." + op + "> player '" + name.strip() + "' is offline: " + tag);
            return Optional.empty();
        }
        return Optional.of(player.getLocation());
    }

    /**
     * Copies the location's coordinates into a fresh array in the x, y, z order the shapes use.
     */
    private static double[] coords(Location location) {
        return new double[] {location.getX(), location.getY(), location.getZ()};
    }
}
