package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Per-tag shape checks for the {@code *hasitem} and {@code *countitem} stat tags.
 */
public final class TagItems {

    private TagItems() {}

    /**
     * Shape check for the item-has stat family: {@code <phasitem>},
     * {@code <rhasitem>}, {@code <ghasitem>}. An item with an optional count,
     * preceded by a player or role unless global.
     */
    public static Optional<String> syntaxError(String lower, String args) {
        // Any other name, including phasitem and rhasitem, takes the player/role arity: 2 to 3
        // parts instead of 1 to 2.
        boolean global = lower.equals("ghasitem");
        int min = global ? 1 : 2;
        int max = global ? 2 : 3;
        String usage = global
                ? "an item and an optional count"
                : lower.equals("rhasitem")
                        ? "a role, an item, and an optional count"
                        : "a player, an item, and an optional count";
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + lower + "> needs " + usage + ".");
        }

        // Only top-level commas split parts, so a comma inside a quoted or bracketed item does not
        // add a part.
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() < min || parts.size() > max) {
            return Optional.of("Tag <" + lower + "> needs " + usage + ".");
        }
        // Unlike the maps and particles checks, a blank part here also reports mixed quotes,
        // because blank parts are not excused.
        for (String part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty()) {
                return Optional.of("Tag <" + lower + "> mixes quotes.");
            }
        }
        return Optional.empty();
    }

    /**
     * Arity check for {@code <pcountitem>} / {@code <rcountitem>} / {@code
     * <gcountitem>}: an item (global or role/player arity).
     */
    public static Optional<String> countSyntaxError(String lower, String args) {
        boolean global = lower.equals("gcountitem");
        String usage = global ? "an item"
                : lower.equals("rcountitem") ? "a role and an item"
                        : "a player and an item";
        // The count tags have no optional count, so the minimum is also the exact arity: 1 global,
        // 2 otherwise.
        int min = global ? 1 : 2;

        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + lower + "> needs " + usage + ".");
        }

        List<String> parts = TagLists.splitTopLevel(args);
        // An extra trailing count such as "Steve,diamond,3" is rejected here rather than ignored.
        if (parts.size() != min) {
            return Optional.of("Tag <" + lower + "> needs " + usage + ".");
        }
        for (String part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty()) {
                return Optional.of("Tag <" + lower + "> mixes quotes.");
            }
        }
        return Optional.empty();
    }
}
