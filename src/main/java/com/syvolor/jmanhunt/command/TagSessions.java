/*
 * Checks a session tag's arguments, then hands it to the ghost or display store that the context
 * carries. resolve splits the args and unquotes each part, enforces the per-tag argument count,
 * and requires the matching store. It also parses the loc for tags that take one. ghost and
 * display then call the store, passing the match id, the line's container id as owner and the
 * scope's warn, so later failures are reported through the same scope. minArgs, maxArgs, usesLoc
 * and shape are keyed by the same tag names and must be kept in step.
 */
package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The session tags, whose effects outlast their line: the ghost tags ({@code pghost.enter},
 * {@code pghost.exit}, {@code pghost.control}, {@code pisghost}) through {@link GhostSessions} and
 * the display tags ({@code display.item}, {@code display.block}, {@code display.head},
 * {@code display.teleport}, {@code display.cancel}) through {@link DisplaySessions}, in the shapes
 * the validator's {@code TagPghost} and {@code TagDisplay} accept. Each yields empty text when
 * handed on, {@code null} with a warning when its args are malformed or no match is live;
 * {@code pisghost} yields {@code true} or {@code false}.
 */
final class TagSessions {

    private TagSessions() {
    }

    static boolean isSessionTag(String name) {
        return name.startsWith("pghost.") || name.equals("pisghost") || name.startsWith("display.");
    }

    static String resolve(String tag, String name, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        // values holds each part unquoted by parsePickItem and stripped, with an unparsable part
        // becoming empty text; parts keeps the raw text, which the loc, list and item parsers
        // below need with brackets intact.
        List<String> values = parts.stream().map(part -> CommandPlaceholders.parsePickItem(part).orElse("").strip())
                .toList();
        // The first value is the player or id every session tag needs. For example,
        // <display.teleport:steve> has one part, below the minimum of 2, so it warns with that
        // tag's shape.
        if (values.isEmpty() || values.get(0).isEmpty() || parts.size() < minArgs(name)
                || parts.size() > maxArgs(name)) {
            context.scope().warn("Tag <" + name + "> needs " + shape(name) + ": " + tag);
            return "null";
        }
        // Both pghost.* and pisghost count as ghost tags, so the check picks the store the tag
        // will actually use.
        boolean ghost = !name.startsWith("display.");
        if (ghost ? context.ghostSessions() == null : context.displaySessions() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match: " + tag);
            return "null";
        }
        if (name.equals("pisghost")) {
            // A player with no known ghost state reads as false rather than null.
            return Boolean.toString(context.ghostSessions().ghostState(context.matchId(), values.get(0)).orElse(false));
        }
        Optional<TagLocations.TeleportRequest> loc = Optional.empty();
        if (usesLoc(name)) {
            // The loc follows the player and id in pghost.enter, so it sits at index 2. Every
            // other loc tag has only an id first, so its loc is at index 1. For
            // <pghost.enter:Steve,drone,[0, 64, 0, world]>, that is the third part.
            loc = TagLocations.parseTeleport(parts.get(name.equals("pghost.enter") ? 2 : 1));
            if (loc.isEmpty()) {
                context.scope().warn("Tag <" + name + "> needs a loc like [0, 64, 0, world]: " + tag);
                return "null";
            }
        }
        return ghost ? ghost(tag, name, parts, values, loc, context) : display(tag, name, parts, values, loc, context);
    }

    private static String ghost(String tag, String name, List<String> parts, List<String> values,
            Optional<TagLocations.TeleportRequest> loc, TagContext context) {
        GhostSessions ghosts = context.ghostSessions();
        // The container id is passed as owner on every session call below.
        String owner = context.containerId();
        switch (name) {
            case "pghost.enter" -> {
                GhostSessions.YMode mode = GhostSessions.YMode.WORLD;
                // The ymode is only read when a fourth arg is present and is upper-cased before
                // valueOf, so camera becomes CAMERA; without it the mode stays WORLD.
                if (parts.size() == 4) {
                    try {
                        mode = GhostSessions.YMode.valueOf(values.get(3).toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException unknown) {
                        context.scope().warn("Tag <pghost.enter> ymode must be WORLD or CAMERA: " + tag);
                        return "null";
                    }
                }
                // minArgs of 3 guarantees index 1 exists, but a quoted empty id still parses to
                // empty text, hence this check.
                if (values.get(1).isEmpty()) {
                    context.scope().warn("Tag <pghost.enter> needs an id: " + tag);
                    return "null";
                }
                ghosts.enter(context.matchId(), values.get(0), values.get(1), loc.get(), mode, context.scope()::warn,
                        owner);
            }
            case "pghost.exit" -> ghosts.exitById(context.matchId(), values.get(0), context.scope()::warn, owner);
            // Only pghost.control reaches this branch.
            default -> {
                if (!TagLists.isList(parts.get(1))) {
                    context.scope().warn("Tag <pghost.control> needs a movement like [0, 1, 0]: " + tag);
                    return "null";
                }
                Optional<double[]> movement = TagVectors.numbers(tag, name, TagLists.parse(parts.get(1)), context);
                // A missing smoothness defaults to 0.0. The bounds check below is inclusive, so 0
                // and 1 pass while 1.5 is refused.
                Optional<Double> smoothness = parts.size() == 3 ? TagVectors.scalar(tag, name, parts.get(2), context)
                        : Optional.of(0.0);
                if (movement.isEmpty() || smoothness.isEmpty()) {
                    return "null";
                }
                if (smoothness.get() < 0 || smoothness.get() > 1) {
                    context.scope().warn("Tag <pghost.control> needs a smoothness within 0..1: " + tag);
                    return "null";
                }
                ghosts.setControl(context.matchId(), values.get(0), movement.get(), smoothness.get(),
                        context.scope()::warn, owner);
            }
        }
        return "";
    }

    private static String display(String tag, String name, List<String> parts, List<String> values,
            Optional<TagLocations.TeleportRequest> loc, TagContext context) {
        DisplaySessions displays = context.displaySessions();
        String owner = context.containerId();
        String id = values.get(0);
        switch (name) {
            case "display.item" -> {
                // The item payload is parsed from the raw third part under the paid gate. An empty
                // list aborts here with null and no warning of its own.
                List<ItemSpec> items = ItemSpec.parsePayload(tag, name, parts.get(2), context.scope(),
                        context.paidGate());
                if (items.isEmpty()) {
                    return "null";
                }
                displays.spawnItem(context.matchId(), id, loc.get(), items, context.scope()::warn, owner);
            }
            case "display.block" -> {
                if (values.get(2).isEmpty()) {
                    context.scope().warn("Tag <display.block> needs a block like stone: " + tag);
                    return "null";
                }
                displays.spawnBlock(context.matchId(), id, loc.get(), values.get(2), context.scope()::warn, owner);
            }
            // With only an id and a loc, the skin is passed as empty text.
            case "display.head" -> displays.spawnHead(context.matchId(), id, loc.get(),
                    parts.size() == 3 ? values.get(2) : "", context.scope()::warn, owner);
            case "display.teleport" -> displays.teleport(context.matchId(), id, loc.get(), context.scope()::warn,
                    owner);
            // display.cancel is the only tag reaching this branch.
            default -> displays.cancel(context.matchId(), id, context.scope()::warn, owner);
        }
        return "";
    }

    /**
     * These tags must each have a minArgs high enough that the loc index chosen in resolve exists.
     */
    private static boolean usesLoc(String name) {
        return name.equals("pghost.enter") || name.equals("display.item") || name.equals("display.block")
                || name.equals("display.head") || name.equals("display.teleport");
    }

    /**
     * The default of 1 covers pghost.exit, pisghost and display.cancel, which take only a player
     * or id.
     */
    private static int minArgs(String name) {
        return switch (name) {
            case "pghost.enter", "display.item", "display.block" -> 3;
            case "pghost.control", "display.head", "display.teleport" -> 2;
            default -> 1;
        };
    }

    /**
     * Together with minArgs this fixes the optional slots: pghost.enter may add a ymode,
     * pghost.control a smoothness and display.head a skin.
     */
    private static int maxArgs(String name) {
        return switch (name) {
            case "pghost.enter" -> 4;
            case "pghost.control", "display.item", "display.block", "display.head" -> 3;
            case "display.teleport" -> 2;
            default -> 1;
        };
    }

    private static String shape(String name) {
        return switch (name) {
            case "pghost.enter" -> "a player, an id, a loc and an optional ymode like "
                    + "<pghost.enter:Steve,drone,[0, 64, 0, world],CAMERA>";
            case "pghost.control" -> "an id, a movement and an optional smoothness like "
                    + "<pghost.control:drone,[0, 1, 0],0.3>";
            case "pisghost" -> "a player like <pisghost:Steve>";
            case "display.item" -> "an id, a loc and an item like <display.item:steve,[0, 64, 0, world],[dirt, 1]>";
            case "display.block" -> "an id, a loc and a block like <display.block:steve,[0, 64, 0, world],stone>";
            case "display.head" -> "an id, a loc and an optional skin like <display.head:steve,[0, 64, 0, world],red>";
            case "display.teleport" -> "an id and a loc like <display.teleport:steve,[0, 64, 0, world]>";
            default -> "an id like <" + name + ":steve>";
        };
    }
}
