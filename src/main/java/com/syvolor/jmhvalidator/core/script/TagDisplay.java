/*
 * Checks the argument shape of five display tags and returns a readable error message, or empty
 * when the arguments are valid. opError picks a per-tag checker by exact tag name. Each checker
 * rejects null or blank args and splits the rest with TagLists.splitTopLevel. It then enforces the
 * argument count and reports any non-blank part that TagHeads.parsePickItem cannot read as mixed
 * quotes. After that it checks the id and, where the tag has one, the location. Location lists go
 * through locError, which uses finiteDouble for coordinates, and needs builds the shared messages.
 * The first check that fails decides the message the user sees.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.Optional;

/**
 * Validates the runtime display tags. Each display tag takes an id as its first argument.
 */
public final class TagDisplay {

    /**
     * Static-only utility; the private constructor prevents instances.
     */
    private TagDisplay() {
    }

    /**
     * Validates one display tag's arguments; empty when {@code name} is not a display tag.
     *
     * @param name the display tag's name
     * @param args the tag's arguments
     * @return the argument-shape error or empty
     */
    public static Optional<String> opError(String name, String args) {
        // Matching is exact and case-sensitive, so a name like "Display.Item" falls to the default
        // branch and returns empty, the same as a tag that is not a display tag.
        return switch (name) {
            case "display.item" -> itemError(args);
            case "display.block" -> blockError(args);
            case "display.head" -> headError(args);
            case "display.cancel" -> cancelError(args);
            case "display.teleport" -> teleportError(args);
            default -> Optional.empty();
        };
    }

    /**
     * Needs exactly three parts in the order id, loc, item; the checks run from count, to quotes
     * across all parts, to each part in order, so an earlier problem hides a later one.
     */
    private static Optional<String> itemError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of(needs("display.item", "3 args", "<display.item:steve,[0, 64, 0, world],[dirt, 1]>"));
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != 3) {
            return Optional.of(needs("display.item", "3 args", "<display.item:steve,[0, 64, 0, world],[dirt, 1]>"));
        }
        // Blank parts skip the quote check here and get their more specific blank-part message
        // below instead.
        for (var part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <display.item> mixes quotes.");
            }
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of(needs("display.item", "an id", "<display.item:steve,[0, 64, 0, world],[dirt, 1]>"));
        }
        // A blank loc gets a short loc example here; a non-blank loc goes on to locError for its
        // structure.
        if (parts.get(1).strip().isBlank()) {
            return Optional.of(needs("display.item", "a loc", "[0, 64, 0, world]"));
        }
        var loc = locError("display.item", parts.get(1));
        if (loc.isPresent()) {
            return loc;
        }
        if (parts.get(2).strip().isBlank() && !parts.get(2).contains("?")) {
            return Optional.of(needs("display.item", "an item", "[dirt, 1]"));
        }
        return Optional.empty();
    }

    /**
     * Follows the same check order as itemError, except the third part is a single block name such
     * as stone.
     */
    private static Optional<String> blockError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of(needs("display.block", "3 args", "<display.block:steve,[0, 64, 0, world],stone>"));
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != 3) {
            return Optional.of(needs("display.block", "3 args", "<display.block:steve,[0, 64, 0, world],stone>"));
        }
        for (var part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <display.block> mixes quotes.");
            }
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of(needs("display.block", "an id", "<display.block:steve,[0, 64, 0, world],stone>"));
        }
        if (parts.get(1).strip().isBlank()) {
            return Optional.of(needs("display.block", "a loc", "[0, 64, 0, world]"));
        }
        var loc = locError("display.block", parts.get(1));
        if (loc.isPresent()) {
            return loc;
        }
        if (parts.get(2).strip().isBlank() && !parts.get(2).contains("?")) {
            return Optional.of(needs("display.block", "a block", "stone"));
        }
        return Optional.empty();
    }

    /**
     * Accepts two or three parts, but only the first two are quote-checked and validated, so an
     * optional third part such as red is passed through unchecked.
     */
    private static Optional<String> headError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of(needs("display.head", "2 or 3 args", "<display.head:steve,[0, 64, 0, world],red>"));
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() < 2 || parts.size() > 3) {
            return Optional.of(needs("display.head", "2 or 3 args", "<display.head:steve,[0, 64, 0, world],red>"));
        }
        for (int i = 0; i < 2; i++) {
            var part = parts.get(i);
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <display.head> mixes quotes.");
            }
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of(needs("display.head", "an id", "<display.head:steve,[0, 64, 0, world],red>"));
        }
        if (parts.get(1).strip().isBlank()) {
            return Optional.of(needs("display.head", "a loc", "[0, 64, 0, world]"));
        }
        // The loc check is the last step, so its result is the whole method's result.
        return locError("display.head", parts.get(1));
    }

    /**
     * A blank args string gets the "an id" message, while a wrong part count gets the "1 arg"
     * message.
     */
    private static Optional<String> cancelError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of(needs("display.cancel", "an id", "<display.cancel:steve>"));
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of(needs("display.cancel", "1 arg", "<display.cancel:steve>"));
        }
        if (TagHeads.parsePickItem(parts.get(0)).isEmpty() && !parts.get(0).isBlank()) {
            return Optional.of("Tag <display.cancel> mixes quotes.");
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of(needs("display.cancel", "an id", "<display.cancel:steve>"));
        }
        return Optional.empty();
    }

    /**
     * Takes an id and a loc, with the same checks as the first two parts of the other display
     * tags.
     */
    private static Optional<String> teleportError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of(needs("display.teleport", "2 args", "<display.teleport:steve,[0, 64, 0, world]>"));
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != 2) {
            return Optional.of(needs("display.teleport", "2 args", "<display.teleport:steve,[0, 64, 0, world]>"));
        }
        for (var part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <display.teleport> mixes quotes.");
            }
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of(needs("display.teleport", "an id", "<display.teleport:steve,[0, 64, 0, world]>"));
        }
        if (parts.get(1).strip().isBlank()) {
            return Optional.of(needs("display.teleport", "a loc", "[0, 64, 0, world]"));
        }
        return locError("display.teleport", parts.get(1));
    }

    /**
     * Checks a loc list ({@code [x, y, z, world]} or the 6-value shape with two more numbers) for a display tag.
     *
     * @param head the tag name, used in messages
     * @param raw the raw loc argument
     * @return the shape error, or empty when valid
     */
    private static Optional<String> locError(String head, String raw) {
        // Any "?" anywhere in the raw loc skips every structural check below and counts as valid.
        if (raw.contains("?")) {
            return Optional.empty();
        }
        if (!TagLists.isList(raw)) {
            return Optional.of(needs(head, "a loc", "[0, 64, 0, world]"));
        }
        var values = TagLists.parse(raw);
        // Four values are x, y, z and world; six values add two more numbers at indices 4 and 5,
        // after the world.
        if (values.size() != 4 && values.size() != 6) {
            return Optional.of(needs(head, "a loc", "[0, 64, 0, world]"));
        }
        // Example: "[0, 64, 0, world]" gives 0, 64 and 0 as finite numbers here, then passes the
        // world check, so the result is empty.
        for (int i = 0; i < 3; i++) {
            if (!values.get(i).contains("?") && finiteDouble(values.get(i)).isEmpty()) {
                return Optional.of(needs(head, "a loc", "[0, 64, 0, world]"));
            }
        }
        // The world at index 3 must read cleanly and be non-blank; its content is not otherwise
        // checked.
        var world = TagHeads.parsePickItem(values.get(3));
        if (world.isEmpty() || world.get().isBlank()) {
            return Optional.of(needs(head, "a loc", "[0, 64, 0, world]"));
        }
        if (values.size() == 6) {
            for (int i = 4; i < 6; i++) {
                if (!values.get(i).contains("?") && finiteDouble(values.get(i)).isEmpty()) {
                    return Optional.of(needs(head, "a loc", "[0, 64, 0, world]"));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns a value only when it is finite, so text that Double.parseDouble reads as NaN or
     * Infinity fails the same way as text it cannot parse, and locError then reports a bad loc.
     */
    private static Optional<Double> finiteDouble(String raw) {
        var text = TagHeads.parsePickItem(raw);
        if (text.isEmpty()) {
            return Optional.empty();
        }
        try {
            double value = Double.parseDouble(text.get().strip());
            return Double.isFinite(value) ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Builds the shared message; for example, needs("display.cancel", "1 arg",
     * "<display.cancel:steve>") gives "Tag <display.cancel> needs 1 arg like
     * <display.cancel:steve>.".
     */
    private static String needs(String name, String want, String example) {
        return "Tag <" + name + "> needs " + want + " like " + example + ".";
    }
}
