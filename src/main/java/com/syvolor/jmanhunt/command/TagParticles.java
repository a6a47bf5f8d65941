package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.command.tags.paid.PaidTagParticles;
import com.syvolor.jmanhunt.particles.ParticleRequest;
import com.syvolor.jmanhunt.particles.ParticleSettings;
import com.syvolor.jmanhunt.particles.ParticleShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The {@code <particles.*>} command tags — thin wrappers that parse their
 * arguments and hand one typed {@link ParticleRequest} to the context; the gated
 * groups and {@code <particles.cancel>} delegate to {@link PaidTagParticles}.
 */
public final class TagParticles {
    /**
     * Height used for a 2D point that carries no height of its own.
     */
    static final double FLAT_HEIGHT = 63.0;

    private TagParticles() {
    }

    /** A parsed 3D position with an optional world. */
    public record PointRef(double[] coords, String world) {
    }

    /**
     * A parsed 2D position: height is null for {@code [x, z]}, or comes from a
     * {@code [x, y, z]} anchor.
     */
    public record PairRef(double x, double z, Double height, String world) {
    }

    /**
     * A built shape: the shape, its world fallback, and the flat flag.
     */
    public record Build(ParticleShape shape, String world, boolean flat) {
    }

    /**
     * Resolve one {@code <particles.*>} tag — always empty output; the effect is
     * emitted through the context.
     */
    static String resolve(String tag, String name, String args, TagContext context) {
        String op = opOf(name);
        // Cancel is handled before the arity check because it has its own argument rules.
        if (op.equals("cancel")) {
            return PaidTagParticles.cancel(tag, args, context);
        }
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        if (!arityOk(op, segments.size())) {
            context.scope().warn("Tag <particles." + op + "> needs " + usage(op) + ": " + tag);
            // Failures return empty like successes, since this tag never yields text; only the
            // warning signals the problem.
            return "";
        }
        Optional<List<String>> parsed = TagRaycast.quoted(tag, "particles." + op, segments, context);
        if (parsed.isEmpty()) {
            return "";
        }
        List<String> items = parsed.get();
        Optional<Build> build = build(tag, op, items, context);
        if (build.isEmpty()) {
            return "";
        }
        List<String> notes = new ArrayList<>();
        // The settings are always the last argument, whatever the group's arity.
        ParticleSettings settings = ParticleSettings.parse(items.get(items.size() - 1), notes::add);
        // Fountain mode needs the paid gate; without it the request is downgraded to interval mode
        // rather than refused.
        if (settings.mode().kind() == ParticleSettings.ModeKind.FOUNTAIN && !context.paidGate().allowsPaidArgs()) {
            PaidArgGate gate = context.paidGate();
            // The once-key keeps this refusal from being logged on every tag evaluation.
            gate.warnOnce(context.scope()::warn, "particles:fountain-mode",
                    gate.upsell().refusalLog(gate.texts().getSubjectTag().replace("{tag}", name),
                            gate.texts().getBlockerFountainMode())
                            + " " + gate.texts().getTrailingUsingInterval());
            settings = new ParticleSettings(settings.style(), settings.spacing(),
                    ParticleSettings.Mode.interval(),
                    settings.id(), settings.spawner());
        }
        Build done = build.get();
        context.emitParticles(
                new ParticleRequest(done.shape(), done.world(), settings, done.flat(), notes),
                context.provenance().modifierId());
        return "";
    }

    /** The particle op — the group inside {@code particles.*}/{@code parts.*}. */
    private static String opOf(String name) {
        String op = name;
        if (op.startsWith("particles.")) {
            op = op.substring("particles.".length());
        } else if (op.startsWith("parts.")) {
            op = op.substring("parts.".length());
        }
        // "l" is a short alias for line; parts.* is an alias prefix for particles.*.
        return op.equals("l") ? "line" : op;
    }

    /**
     * Expected positional count per group. {@code cube} takes 3, or 4 when an
     * anchor is given.
     */
    private static boolean arityOk(String op, int size) {
        return switch (op) {
            case "point", "block" -> size == 2;
            // Cube takes 3 arguments, or 4 when an anchor sits between the scale and the settings.
            case "cube" -> size == 3 || size == 4;
            case "line", "line2d", "players", "sphere", "circle", "circle2d", "rectangle", "box" -> size == 3;
            case "fountain" -> size == 4;
            default -> false;
        };
    }

    private static String usage(String op) {
        return switch (op) {
            case "point" -> "2 args like <particles.point:p,settings>";
            case "block" -> "2 args like <particles.block:pos,settings>";
            case "cube" -> "3 or 4 args like <particles.cube:pos,scale,anchor,settings>";
            case "line" -> "3 args like <particles.line:p1,p2,settings>";
            case "line2d" -> "3 args like <particles.line2d:p1,p2,settings>";
            case "players" -> "3 args like <particles.players:alice,bob,settings>";
            case "sphere" -> "3 args like <particles.sphere:point,radius,settings>";
            case "circle" -> "3 args like <particles.circle:p1,p2,settings>";
            case "circle2d" -> "3 args like <particles.circle2d:point,radius,settings>";
            case "rectangle" -> "3 args like <particles.rectangle:pos1,pos2,settings>";
            case "box" -> "3 args like <particles.box:pos1,pos2,settings>";
            case "fountain" -> "4 args like <particles.fountain:origin,height,spread,settings>";
            default -> "a known particles group";
        };
    }

    /**
     * Build the shape for one group from its parsed args, or empty with a
     * warning.
     */
    private static Optional<Build> build(String tag, String op, List<String> items, TagContext context) {
        return switch (op) {
            // These groups are all built by the paid module, which applies its own gating; only
            // lines are built here.
            case "point", "block", "players", "sphere", "circle", "circle2d", "rectangle", "box", "cube",
                    "fountain" ->
                PaidTagParticles.buildPaid(tag, op, items, context);
            case "line" -> line3d(tag, op, items, context);
            case "line2d" -> line2d(tag, op, items, context);
            default -> {
                context.scope().warn("Unknown particles group '" + op + "': " + tag);
                yield Optional.empty();
            }
        };
    }

    private static Optional<Build> line3d(String tag, String op, List<String> items, TagContext context) {
        Optional<PointRef> p1 = pointRef(tag, op, items.get(0), context);
        Optional<PointRef> p2 = pointRef(tag, op, items.get(1), context);
        if (p1.isEmpty() || p2.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Build(new ParticleShape.Line(p1.get().coords(), p2.get().coords()),
                firstWorld(p1.get().world(), p2.get().world()), false));
    }

    private static Optional<Build> line2d(String tag, String op, List<String> items, TagContext context) {
        Optional<PairRef> p1 = pairRef(tag, op, items.get(0), context);
        Optional<PairRef> p2 = pairRef(tag, op, items.get(1), context);
        if (p1.isEmpty() || p2.isEmpty()) {
            return Optional.empty();
        }
        PairRef from = p1.get();
        PairRef to = p2.get();
        return Optional.of(new Build(
                new ParticleShape.Line(new double[] { from.x(), heightOf(from), from.z() },
                        new double[] { to.x(), heightOf(to), to.z() }),
                firstWorld(from.world(), to.world()), true));
    }

    /**
     * A 3D point as a bracket list {@code [x, y, z]} or a six-item list with the
     * world fourth — warns + empty on bad shape.
     */
    public static Optional<PointRef> pointRef(String tag, String op, String raw, TagContext context) {
        if (!TagLists.isList(raw)) {
            context.scope().warn("Tag <particles." + op + "> needs a point like [x, y, z]: " + tag);
            return Optional.empty();
        }
        List<String> items = TagLists.parse(raw);
        // Six items carry a world name in fourth place; the two trailing items are not read.
        if (items.size() != 3 && items.size() != 6) {
            context.scope().warn("Tag <particles." + op + "> needs a point like [x, y, z]: " + tag);
            return Optional.empty();
        }
        Optional<double[]> coords = TagVectors.numbers(tag, "particles." + op, items.subList(0, 3), context);
        if (coords.isEmpty()) {
            return Optional.empty();
        }
        String world = null;
        // A blank world entry is ignored, so the shape falls back to the other point's world or to
        // none.
        if (items.size() == 6 && !items.get(3).isBlank()) {
            world = items.get(3).strip();
        }
        return Optional.of(new PointRef(coords.get(), world));
    }

    /**
     * A 2D point: {@code [x, z]}, a 3D {@code [x, y, z]} anchor, or a six-item
     * list with the world fourth — warns + empty on bad shape.
     */
    public static Optional<PairRef> pairRef(String tag, String op, String raw, TagContext context) {
        if (!TagLists.isList(raw)) {
            context.scope().warn("Tag <particles." + op + "> needs a 2D point like [x, z]: " + tag);
            return Optional.empty();
        }
        List<String> items = TagLists.parse(raw);
        if (items.size() != 2 && items.size() != 3 && items.size() != 6) {
            context.scope().warn("Tag <particles." + op + "> needs a 2D point like [x, z]: " + tag);
            return Optional.empty();
        }
        if (items.size() == 2) {
            Optional<double[]> pair = TagVectors.numbers2d(tag, "particles." + op, items, context);
            if (pair.isEmpty()) {
                return Optional.empty();
            }
            // A bare [x, z] has no height and no world; heightOf later supplies FLAT_HEIGHT.
            return Optional.of(new PairRef(pair.get()[0], pair.get()[1], null, null));
        }
        Optional<double[]> coords = TagVectors.numbers(tag, "particles." + op, items.subList(0, 3), context);
        if (coords.isEmpty()) {
            return Optional.empty();
        }
        String world = null;
        if (items.size() == 6 && !items.get(3).isBlank()) {
            world = items.get(3).strip();
        }
        // The 3D form is reordered: y becomes the height and z the second coordinate, so [1, 70,
        // 5] gives x 1, z 5, height 70.
        return Optional.of(new PairRef(coords.get()[0], coords.get()[2], coords.get()[1], world));
    }

    /** A 2D point's drawn height: its own, or {@link #FLAT_HEIGHT} for {@code [x, z]}. */
    public static double heightOf(PairRef pair) {
        return pair.height() == null ? FLAT_HEIGHT : pair.height();
    }

    /**
     * The first non-null world name of a pair.
     */
    public static String firstWorld(String first, String second) {
        return first != null ? first : second;
    }

}
