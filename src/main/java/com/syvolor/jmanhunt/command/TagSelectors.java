package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

/**
 * The player, role and global twins of a tag: {@code <pX:player,..>} acts on one player,
 * {@code <rX:role,..>} on every participant of a role and {@code <gX:..>} on every participant.
 */
public final class TagSelectors {

    private TagSelectors() {
    }

    /** The tag a role or global twin stands for: {@code rgive} and {@code ggive} give {@code give}. */
    public static String baseHead(String name) {
        // Drops only the first letter, and keeps a single-letter name as is.
        if (name.length() > 1 && (name.charAt(0) == 'r' || name.charAt(0) == 'g')) {
            return name.substring(1);
        }
        return name;
    }

    /** True for a global ({@code g}) twin. */
    public static boolean isGlobalTwin(String name) {
        // Any name starting with g counts, with no length check.
        return name.startsWith("g");
    }

    /** The top-level args of a twin; none for a tag without args. */
    public static List<String> splitArgs(String args) {
        return args == null ? List.of() : TagLists.splitTopLevel(args);
    }

    /**
     * Runs {@code each} once per member a twin addresses, with the args after the role (all of them
     * for a global twin). With {@code joined} the members' results are yielded as a list; otherwise
     * empty text when any member succeeded and {@code null} when none did.
     */
    public static String fanOut(String tag, TagContext context, String name, String args, boolean joined,
            BiFunction<String, String, String> each) {
        List<String> segments = splitArgs(args);
        String selector = "";
        // A global twin hands every arg on, since it has no role part.
        String tail = args == null ? "" : args;
        if (!isGlobalTwin(name)) {
            if (segments.isEmpty()) {
                context.scope().warn("Tag <" + name + "> needs a role: " + tag);
                return "null";
            }
            // A role that does not parse becomes an empty selector and later finds no members.
            selector = CommandPlaceholders.parsePickItem(segments.get(0)).orElse("").strip();
            // The remaining parts are rejoined with commas, so each callback sees the args without
            // the role.
            tail = String.join(",", segments.subList(1, segments.size()));
        }
        List<String> members = members(name, selector, context);
        if (members.isEmpty()) {
            context.scope().warn("Tag <" + name + "> has no players in scope: " + tag);
            return "null";
        }
        List<String> results = new ArrayList<>();
        boolean any = false;
        for (String member : members) {
            String result = each.apply(member, tail);
            results.add(result);
            // Empty text counts as success; only the literal null does not.
            any |= !"null".equals(result);
        }
        if (joined) {
            // The joined list keeps every member's result in member order, null entries included.
            return TagLists.format(results);
        }
        return any ? "" : "null";
    }

    /**
     * The players a twin addresses: every participant for a {@code g} tag, the participants of the
     * role for an {@code r} tag, and the named player otherwise.
     */
    static List<String> members(String name, String selector, TagContext context) {
        List<String> names = new ArrayList<>();
        if (isGlobalTwin(name)) {
            for (ModifierTagScope.Participant participant : context.scope().participants()) {
                names.add(participant.name());
            }
        } else if (name.startsWith("r")) {
            String team = team(selector);
            for (ModifierTagScope.Participant participant : context.scope().participants()) {
                if (participant.team().equalsIgnoreCase(team)) {
                    names.add(participant.name());
                }
            }
        } else if (!selector.isBlank()) {
            names.add(selector);
        }
        return names;
    }

    /** A role as written ({@code hunter}, {@code runner}, {@code speedrunner}) to its team name. */
    static String team(String role) {
        String lower = role.strip().toLowerCase(Locale.ROOT);
        // Aliases map to team names; any other role is uppercased and still matched
        // case-insensitively.
        return switch (lower) {
            case "hunter", "hunters" -> "HUNTER";
            case "runner", "runners", "speedrunner", "speedrunners" -> "SPEEDRUNNER";
            default -> lower.toUpperCase(Locale.ROOT);
        };
    }
}
