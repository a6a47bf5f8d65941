/*
 * Validates the raw args of the pghost.enter, pghost.exit and pghost.control tags and of pisghost,
 * returning the first error message found or empty. opError dispatches on the lowercased tag name.
 * Each check follows the same order: blank args, part count via TagLists.splitTopLevel, a quote
 * parse of each part, then the content of each position. Parts or values containing '?' are
 * placeholders and skip the literal checks. locError and finiteDouble are shared helpers that
 * check locations and numbers.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Per-tag shape checks for the {@code pghost.*} tags and {@code <pisghost>}.
 *
 * <p>Checks arity and literal loc/movement/quote shapes; parts carrying
 * {@code ?} placeholders are left to runtime.
 */
public final class TagPghost {

    private TagPghost() {}

    /**
     * Any other tag name returns empty, so no error is reported for it here.
     */
    public static Optional<String> opError(String lower, String args) {
        return switch (lower) {
            case "pghost.enter" -> enterError(args);
            case "pghost.exit" -> exitError(args);
            case "pghost.control" -> controlError(args);
            case "pisghost" -> isGhostError(args);
            default -> Optional.empty();
        };
    }

    /**
     * The parts are player, id, loc and an optional ymode. The player and id must be non-blank.
     * The loc part is first tested for blankness so that it gets its own message, and only then is
     * its list shape checked by locError. Ymode is checked only when a fourth part exists.
     */
    private static Optional<String> enterError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <pghost.enter> needs 3 or 4 args like <pghost.enter:Steve,drone,[0, 64, 0, world],CAMERA>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() < 3 || parts.size() > 4) {
            return Optional.of("Tag <pghost.enter> needs 3 or 4 args like <pghost.enter:Steve,drone,[0, 64, 0, world],CAMERA>.");
        }
        for (String part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <pghost.enter> mixes quotes.");
            }
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of("Tag <pghost.enter> needs a player like <pghost.enter:Steve,drone,[0, 64, 0, world]>.");
        }
        if (parts.get(1).strip().isBlank() && !parts.get(1).contains("?")) {
            return Optional.of("Tag <pghost.enter> needs an id like <pghost.enter:Steve,drone,[0, 64, 0, world]>.");
        }
        if (parts.get(2).strip().isBlank()) {
            return Optional.of("Tag <pghost.enter> needs a loc like [0, 64, 0, world].");
        }
        Optional<String> loc = locError("pghost.enter", parts.get(2));
        if (loc.isPresent()) {
            return loc;
        }
        if (parts.size() == 4) {
            return ymodeError(parts.get(3).strip());
        }
        return Optional.empty();
    }

    /**
     * The comparison ignores case, so "camera" and "World" pass, while "FLY" produces a message
     * that quotes the raw value.
     */
    private static Optional<String> ymodeError(String raw) {
        if (raw.contains("?")) {
            return Optional.empty();
        }
        if (!raw.equalsIgnoreCase("WORLD") && !raw.equalsIgnoreCase("CAMERA")) {
            return Optional.of("Tag <pghost.enter> ymode \"" + raw + "\" must be WORLD or CAMERA.");
        }
        return Optional.empty();
    }

    /**
     * Blank args and a wrong part count give different messages: the first asks for an id, the
     * second for exactly one arg.
     */
    private static Optional<String> exitError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <pghost.exit> needs an id like <pghost.exit:drone>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of("Tag <pghost.exit> needs 1 arg like <pghost.exit:drone>.");
        }
        if (TagHeads.parsePickItem(parts.get(0)).isEmpty() && !parts.get(0).isBlank()) {
            return Optional.of("Tag <pghost.exit> mixes quotes.");
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of("Tag <pghost.exit> needs an id like <pghost.exit:drone>.");
        }
        return Optional.empty();
    }

    /**
     * The parts are id, movement vector and an optional smoothness. Smoothness is skipped when it
     * contains '?', and otherwise it is stripped before range-checking.
     */
    private static Optional<String> controlError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <pghost.control> needs 2 or 3 args like <pghost.control:drone,[0, 1, 0],0.3>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() < 2 || parts.size() > 3) {
            return Optional.of("Tag <pghost.control> needs 2 or 3 args like <pghost.control:drone,[0, 1, 0],0.3>.");
        }
        for (String part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <pghost.control> mixes quotes.");
            }
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of("Tag <pghost.control> needs an id like <pghost.control:drone,[0, 1, 0],0.3>.");
        }
        Optional<String> movement = movementError(parts.get(1));
        if (movement.isPresent()) {
            return movement;
        }
        if (parts.size() == 3 && !parts.get(2).contains("?")) {
            return smoothnessError(parts.get(2).strip());
        }
        return Optional.empty();
    }

    /**
     * The movement vector must be a list of exactly 3 items, each a finite number unless it
     * contains '?'. For example, [0, 1, 0] and [0, ?dy?, 0] pass, while [0, 1] and [0, up, 0]
     * fail.
     */
    private static Optional<String> movementError(String raw) {
        if (raw.contains("?")) {
            return Optional.empty();
        }
        if (!TagLists.isList(raw)) {
            return Optional.of("Tag <pghost.control> needs a movement vector like [0, 1, 0].");
        }
        List<String> components = TagLists.parse(raw);
        if (components.size() != 3) {
            return Optional.of("Tag <pghost.control> needs a movement vector like [0, 1, 0].");
        }
        for (String component : components) {
            if (!component.contains("?") && finiteDouble(component).isEmpty()) {
                return Optional.of("Tag <pghost.control> needs a movement vector like [0, 1, 0].");
            }
        }
        return Optional.empty();
    }

    /**
     * The range is inclusive: "0", "0.3" and "1" pass, while "1.5", "-0.1" and text that is not a
     * number fail.
     */
    private static Optional<String> smoothnessError(String raw) {
        Optional<Double> value = finiteDouble(raw);
        if (value.isEmpty() || value.get() < 0.0 || value.get() > 1.0) {
            return Optional.of("Tag <pghost.control> smoothness \"" + raw + "\" must be within 0..1.");
        }
        return Optional.empty();
    }

    /**
     * Uses the same flow as exitError, but the single part is a player name.
     */
    private static Optional<String> isGhostError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <pisghost> needs a player like <pisghost:Steve>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of("Tag <pisghost> needs 1 arg like <pisghost:Steve>.");
        }
        if (TagHeads.parsePickItem(parts.get(0)).isEmpty() && !parts.get(0).isBlank()) {
            return Optional.of("Tag <pisghost> mixes quotes.");
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of("Tag <pisghost> needs a player like <pisghost:Steve>.");
        }
        return Optional.empty();
    }

    /**
     * A location is a list of 4 or 6 items. The first three must be finite numbers unless they
     * contain '?'. The fourth is a world whose parse must be present and non-blank. With 6 items,
     * the last two must also be finite numbers. For example, [0, 64, 0, world] and [0, 64, 0,
     * world, 90, 0] pass, while [0, 64, world] fails on size.
     */
    private static Optional<String> locError(String head, String raw) {
        if (raw.contains("?")) {
            return Optional.empty();
        }
        if (!TagLists.isList(raw)) {
            return Optional.of("Tag <" + head + "> needs a loc like [0, 64, 0, world].");
        }
        List<String> values = TagLists.parse(raw);
        if (values.size() != 4 && values.size() != 6) {
            return Optional.of("Tag <" + head + "> needs a loc like [0, 64, 0, world].");
        }
        for (int i = 0; i < 3; i++) {
            if (!values.get(i).contains("?") && finiteDouble(values.get(i)).isEmpty()) {
                return Optional.of("Tag <" + head + "> needs a loc like [0, 64, 0, world].");
            }
        }
        Optional<String> world = TagHeads.parsePickItem(values.get(3));
        if (world.isEmpty() || world.get().isBlank()) {
            return Optional.of("Tag <" + head + "> needs a loc like [0, 64, 0, world].");
        }
        if (values.size() == 6) {
            for (int i = 4; i < 6; i++) {
                if (!values.get(i).contains("?") && finiteDouble(values.get(i)).isEmpty()) {
                    return Optional.of("Tag <" + head + "> needs a loc like [0, 64, 0, world].");
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The value is passed through TagHeads.parsePickItem before Double.parseDouble. An empty
     * parse, a number-format failure, NaN or an infinity all give empty, so callers treat each of
     * them as not a number.
     */
    private static Optional<Double> finiteDouble(String raw) {
        Optional<String> item = TagHeads.parsePickItem(raw);
        if (item.isEmpty()) {
            return Optional.empty();
        }
        try {
            double value = Double.parseDouble(item.get().strip());
            return Double.isFinite(value) ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }
}
