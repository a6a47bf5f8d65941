package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The flag tags: text values kept for the rest of the match in the {@link FlagStore}.
 * <ul>
 *   <li>{@code <gflag:name>} ({@code <gf:..>}) reads a match-wide flag, {@code null} when unset;
 *       {@code <gflag:name,value>} stores it and yields empty text;</li>
 *   <li>{@code <pflag:player,name>} ({@code <pf:..>}) and {@code <pflag:player,name,value>} do the
 *       same for a flag each player keeps apart;</li>
 *   <li>{@code <rflag:role,name>} and {@code <rflag:role,name,value>} for a flag each role
 *       ({@code hunter}, {@code speedrunner}) keeps apart.</li>
 * </ul>
 * A map op whose map argument is {@code gflag:name} or {@code pflag:player:name} works on the stored
 * value and writes it back.
 */
public final class TagFlags {

    private TagFlags() {
    }

    /** The store kind of match-wide flags. */
    static final String GLOBAL = "gflag";

    /** The store kind of per-player flags. */
    static final String PLAYER = "pflag";

    /** The store kind of per-role flags. */
    static final String ROLE = "rflag";

    /** A stored flag: its store kind and its key within the kind. */
    record FlagRef(String kind, String key) {
    }

    /** True for a flag tag name. */
    static boolean isFlagTag(String name) {
        return switch (name) {
            case "gflag", "gf", "pflag", "pf", "rflag" -> true;
            default -> false;
        };
    }

    /** Runs one flag tag. */
    static String resolve(String tag, String name, String args, TagContext context) {
        boolean role = name.equals("rflag");
        // "pflag" and "pf" start with p, and rflag also takes an owner first, so both move the
        // flag name to index 1.
        boolean player = name.startsWith("p") || role;
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        int first = player ? 1 : 0;
        // One part after the owner slot reads the flag and two write it. <pflag:Steve,score> has 2
        // parts with first = 1, so it reads.
        if (parts.size() != first + 1 && parts.size() != first + 2) {
            context.scope().warn("Tag <" + name + "> needs " + (player ? "a player, a name" : "a name")
                    + " and an optional value like <" + name + ":" + (player ? "Steve," : "") + "name,value>: " + tag);
            return "null";
        }
        String owner = "";
        if (player) {
            owner = CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip();
            if (owner.isEmpty()) {
                context.scope().warn("Tag <" + name + "> needs a player like <" + name + ":Steve,name>: " + tag);
                return "null";
            }
            if (role) {
                Optional<String> team = TagMessages.team(owner);
                if (team.isEmpty()) {
                    context.scope().warn("Tag <rflag> needs a role of hunter or speedrunner, got '" + owner + "': "
                            + tag);
                    return "null";
                }
                // The key uses the role name that team() returns, not the text as written.
                owner = team.get();
            }
        }
        Optional<String> flag = com.syvolor.jmhvalidator.core.script.FlagStore.parseName(parts.get(first));
        if (flag.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs a flag name: " + tag);
            return "null";
        }
        // Role flags share the owner/name key form with player flags but use their own kind, so a
        // player and a role with the same text never share a value.
        FlagRef ref = player ? new FlagRef(role ? ROLE : PLAYER, playerKey(owner, flag.get()))
                : new FlagRef(GLOBAL, flag.get());
        if (parts.size() == first + 1) {
            // A read with no store yields "null" without a warning; only a write warns, in
            // storeFlag.
            return context.flags() == null ? "null"
                    : context.flags().get(context.matchId(), ref.kind(), ref.key()).orElse("null");
        }
        // A value is stored as written, lists included; only one level of quotes is dropped.
        String raw = parts.get(first + 1);
        String value = CommandPlaceholders.parsePickItem(raw).orElse(raw.strip());
        return storeFlag(ref.kind(), ref.key(), value, tag, context) ? "" : "null";
    }

    /**
     * Reads a map argument that names a stored flag ({@code gflag:name}, {@code gf:name},
     * {@code pflag:player:name}, {@code pf:player:name}); empty for any other text.
     */
    static Optional<FlagRef> storedRef(String text) {
        String stripped = text.strip();
        int colon = stripped.indexOf(':');
        if (colon < 0) {
            return Optional.empty();
        }
        String head = stripped.substring(0, colon).toLowerCase(Locale.ROOT);
        String rest = stripped.substring(colon + 1);
        if (head.equals("gflag") || head.equals("gf")) {
            return com.syvolor.jmhvalidator.core.script.FlagStore.parseName(rest).map(name -> new FlagRef(GLOBAL, name));
        }
        if (head.equals("pflag") || head.equals("pf")) {
            int split = rest.indexOf(':');
            // split <= 0 refuses both a missing second colon and an empty owner. "pflag::x" gives
            // split 0.
            if (split <= 0) {
                return Optional.empty();
            }
            String owner = rest.substring(0, split).strip();
            return com.syvolor.jmhvalidator.core.script.FlagStore.parseName(rest.substring(split + 1))
                    .filter(name -> !owner.isEmpty())
                    .map(name -> new FlagRef(PLAYER, playerKey(owner, name)));
        }
        return Optional.empty();
    }

    /**
     * The stored value a map op works on. An unset flag is an empty map, so the first
     * {@code <map.add:gflag:name,k,v>} starts it; {@code null} when no store is wired.
     */
    static String loadFlag(String kind, String name, TagContext context) {
        if (context.flags() == null) {
            return "null";
        }
        return context.flags().get(context.matchId(), kind, name).orElse(TagLists.format(List.of()));
    }

    /** Store a {@code kind} flag; warns and answers false when no store is wired. */
    static boolean storeFlag(String kind, String name, String value, String tag, TagContext context) {
        if (context.flags() == null) {
            context.scope().warn("Tag <" + kind + "> needs a live match to keep flags: " + tag);
            return false;
        }
        context.flags().set(context.matchId(), kind, name, value);
        return true;
    }

    /** A player flag's key carries its owner; player names match in any case. */
    private static String playerKey(String owner, String name) {
        // Only the owner is lowercased; the flag name keeps its case. Steve and score give
        // "steve/score".
        return owner.toLowerCase(Locale.ROOT) + "/" + name;
    }
}
