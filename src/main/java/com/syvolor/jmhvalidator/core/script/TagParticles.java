/*
 * Validates the raw args of a particles tag and returns the first error message found, or empty
 * when every check passes. opError takes the lowercased tag name, reduces it to an op with opOf,
 * and sends cancel to its own check. Every other op goes through these steps in order: non-blank
 * args, arity per op, a quote parse of each part, the literal geometry points, the radius or
 * scale, and the settings list size. Any part containing '<' is treated as dynamic and skipped by
 * the literal checks.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Per-op shape checks for the standalone {@code particles.*} root:
 * {@code point}, {@code line}, {@code players}, box/rectangle,
 * circle/sphere/cube/block, and {@code cancel}.
 */
public final class TagParticles {

    private TagParticles() {}

    /**
     * The arity test must come before literalShapes and literalSettings, because those read parts
     * by fixed index and would go out of range on a short list. An op that is not recognised fails
     * arityOk and gets the generic "a known particles group" message.
     */
    public static Optional<String> opError(String lower, String args) {
        String op = opOf(lower);

        // Cancel is handled before the blank-args test because it has its own one-arg usage
        // message.
        if (op.equals("cancel")) {
            return cancelError(args);
        }
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <particles." + op + "> needs " + usage(op) + ".");
        }

        List<String> parts = TagLists.splitTopLevel(args);
        if (!arityOk(op, parts.size())) {
            return Optional.of("Tag <particles." + op + "> needs " + usage(op) + ".");
        }
        for (String part : parts) {
            // A non-blank part whose parse comes back empty is reported as mixed quotes; blank
            // parts are let through here.
            if (TagHeads.parsePickItem(part).isEmpty()
                    && !part.isBlank()) {
                return Optional.of("Tag <particles." + op + "> mixes quotes.");
            }
        }
        Optional<String> shape = literalShapes(op, parts);
        if (shape.isPresent()) {
            return shape;
        }
        return literalSettings(op, parts);
    }

    /**
     * Only one prefix is removed, and "l" is then mapped to "line". For example, "parts.l" gives
     * "line", "particles.box" gives "box", and any other string is returned unchanged.
     */
    private static String opOf(String lower) {
        String op = lower;
        if (op.startsWith("particles.")) {
            op = op.substring("particles.".length());
        } else if (op.startsWith("parts.")) {
            op = op.substring("parts.".length());
        }
        return op.equals("l") ? "line" : op;
    }

    private static boolean arityOk(String op, int size) {
        return switch (op) {
            case "line", "line2d", "players", "sphere", "circle", "circle2d",
                        "rectangle", "box" -> size == 3;
            case "point", "block" -> size == 2;
            // The cube's anchor argument is optional, so 3 or 4 parts are both accepted.
            case "cube" -> size == 3 || size == 4;
            default -> false;
        };
    }

    private static String usage(String op) {
        return switch (op) {
            case "point" -> "2 args like <particles.point:p,settings>";
            case "line" -> "3 args like <particles.line:p1,p2,settings>";
            case "line2d" -> "3 args like <particles.line2d:p1,p2,settings>";
            case "players" -> "3 args like <particles.players:alice,bob,settings>";
            case "sphere" -> "3 args like <particles.sphere:point,radius,settings>";
            case "circle" -> "3 args like <particles.circle:p1,p2,settings>";
            case "circle2d" -> "3 args like <particles.circle2d:point,radius,settings>";
            case "rectangle" -> "3 args like <particles.rectangle:pos1,pos2,settings>";
            case "box" -> "3 args like <particles.box:pos1,pos2,settings>";
            case "cube" -> "3 or 4 args like <particles.cube:pos,scale,anchor,settings>";
            case "block" -> "2 args like <particles.block:pos,settings>";
            default -> "a known particles group";
        };
    }

    private static Optional<String> cancelError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <particles.cancel> needs 1 arg like <particles.cancel:id>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of("Tag <particles.cancel> needs 1 arg like <particles.cancel:id>.");
        }
        if (TagHeads.parsePickItem(parts.get(0)).isEmpty()
                && !parts.get(0).isBlank()) {
            return Optional.of("Tag <particles.cancel> mixes quotes.");
        }
        return Optional.empty();
    }

    /**
     * Each literal geometry slot must pass TagLists.isList and hold 3 or 6 items; the flat ops
     * (line2d, circle2d, rectangle) also accept 2. For example, "[1, 2]" fails for sphere with the
     * [x, y, z] message but passes for line2d. Ops with no slots, such as players, go straight to
     * the scalar checks.
     */
    private static Optional<String> literalShapes(String op, List<String> parts) {
        int[] slots = geometrySlots(op);
        boolean flat = op.equals("line2d") || op.equals("circle2d") || op.equals("rectangle");
        for (int slot : slots) {
            String arg = parts.get(slot);
            if (arg.contains("<")) {
                continue;
            }
            if (!TagLists.isList(arg)) {
                return Optional.of(pointUsage(op, flat));
            }
            int size = TagLists.parse(arg).size();
            boolean valid = flat
                    ? (size == 2 || size == 3 || size == 6)
                    : (size == 3 || size == 6);
            if (!valid) {
                return Optional.of(pointUsage(op, flat));
            }
        }
        return literalScalars(op, parts);
    }

    /**
     * Each index here lies within the minimum arity of its op, so parts.get never overruns the
     * list.
     */
    private static int[] geometrySlots(String op) {
        return switch (op) {
            case "point", "sphere", "circle2d", "cube", "block" -> new int[] {0};
            case "line", "line2d", "circle", "rectangle", "box" -> new int[] {0, 1};
            default -> new int[0];
        };
    }

    private static String pointUsage(String op, boolean flat) {
        return flat
                ? "Tag <particles." + op + "> needs a 2D point like [x, z]."
                : "Tag <particles." + op + "> needs a point like [x, y, z].";
    }

    /**
     * For sphere and circle2d, the second part is a radius. For cube, the second part is a scale
     * that must be either a list of exactly 3 items or a positive number. Other ops have no scalar
     * to check.
     */
    private static Optional<String> literalScalars(String op, List<String> parts) {
        if (op.equals("sphere") || op.equals("circle2d")) {
            return literalNumber(op, parts.get(1), "a positive radius");
        }
        if (op.equals("cube")) {
            String scale = parts.get(1);
            if (scale.contains("<")) {
                return Optional.empty();
            }
            if (TagLists.isList(scale)) {
                if (TagLists.parse(scale).size() != 3) {
                    return Optional.of("Tag <particles.cube> needs a scale like 2 or [2, 3, 2].");
                }
                return Optional.empty();
            }
            return literalNumber(op, scale, "a scale like 2 or [2, 3, 2]");
        }
        return Optional.empty();
    }

    /**
     * Blank and dynamic values are skipped. A literal must parse to a finite value above zero:
     * "2.5" passes, while "0", "-1", "NaN", "Infinity" and "abc" all produce the error.
     */
    private static Optional<String> literalNumber(String op, String raw, String what) {
        if (raw.contains("<") || raw.isBlank()) {
            return Optional.empty();
        }
        try {
            double value = Double.parseDouble(raw.strip());
            if (Double.isFinite(value) && value > 0.0) {
                return Optional.empty();
            }
        } catch (NumberFormatException ignored) {
            // Fall through to the shape error.
        }
        return Optional.of("Tag <particles." + op + "> needs " + what + ".");
    }

    /**
     * The last part is always taken as settings, so for a 3-part cube the third part is treated as
     * settings. Only a literal list is checked, and it fails when it has 6 or more items; a
     * literal that is not a list passes.
     */
    private static Optional<String> literalSettings(String op, List<String> parts) {
        String settings = parts.get(parts.size() - 1);
        if (settings.contains("<") || settings.isBlank() || !TagLists.isList(settings)) {
            return Optional.empty();
        }
        if (TagLists.parse(settings).size() > 5) {
            return Optional.of("Particle settings take at most 5 items [style, spacing, mode, id, spawner].");
        }
        return Optional.empty();
    }
}
