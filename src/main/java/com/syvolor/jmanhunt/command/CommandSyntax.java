/*
 * Holds two fixed tables of script tag names and a command blacklist check. The known-tag set is
 * built once when the class loads: a literal list comes first, then whole families are added by
 * joining a prefix with each verb, and the result is frozen. The paid subset is a separate literal
 * set, and isPaidTag looks a name up in it. For the blacklist, the command and every entry go
 * through the same word normaliser, and then only a whole-word prefix comparison is made.
 */
package com.syvolor.jmanhunt.command;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The runtime's tag table and the command blacklist check. The static checks of a line are the
 * validator's {@link com.syvolor.jmhvalidator.core.script.CommandSyntax}; this side lists the tags
 * {@link CommandPlaceholders} runs, for the validator's registry ({@link JManhuntRegistry}).
 */
public final class CommandSyntax {

    /**
     * Only static members, so no instance is ever created.
     */
    private CommandSyntax() {
    }

    /** The tags the free edition refuses and leaves as written. */
    private static final Set<String> PAID = Set.of("itemtag", "itemkeep", "ritemtag", "gitemtag", "ritemkeep",
            "gitemkeep");

    /**
     * Computed once at class initialisation, so every knownTags call hands back this same set.
     */
    private static final Set<String> KNOWN = known();

    private static Set<String> known() {
        // A LinkedHashSet collects the literal names and the generated families and collapses any
        // name added twice into one entry.
        Set<String> names = new LinkedHashSet<>(List.of(
                "all-players", "delay", "delaycancel", "setblock", "getblock", "issolid", "fill", "replace",
                "give", "rgive", "ggive", "dropitem", "intercept", "itemtag", "itemkeep", "ritemtag",
                "gitemtag", "ritemkeep", "gitemkeep", "phasitem", "rhasitem", "ghasitem", "pcountitem",
                "rcountitem", "gcountitem", "pstat", "rstat", "gstat", "kill", "tp", "runblock", "cooldown",
                "gflag", "gf", "pflag", "pf", "rflag", "timeget", "timeset", "timeadd", "weatherget", "weatherset",
                "gamerule", "place", "raycast", "raycastext", "summon", "spawn", "pdamage", "rdamage", "gdamage",
                "random-num", "random-pick", "random-item", "random-block", "random-solid-block", "random-hunter", "random-runner", "random-player",
                "random-effect", "random-enchant", "random-color", "random-mob", "random-sound", "random-biome",
                "setting", "s",
                "gmsg", "gmessage", "pmsg", "pmessage", "rmsg", "rmessage", "gerror", "gerrormessage", "perror",
                "perrormessage", "rerror", "rerrormessage", "gtitle", "ptitle", "rtitle", "gsound", "psound", "rsound",
                "floor", "ceil", "round", "abs", "sign", "sqrt", "cbrt", "cos", "sin", "tan", "arccos", "acos",
                "arcsin", "asin", "arctan", "sec", "csc", "cot", "asec", "acsc", "acot", "log", "log10", "ln",
                "easein", "easeout", "easeinout", "radtodeg", "r2d", "degtorad", "d2r", "atan2", "lerp", "smoothstep",
                "smootherstep", "min", "max", "clamp", "root", "sum", "average", "avg", "median", "pi", "e",
                "distance",
                "if", "while", "def", "run", "args",
                "len", "range", "format", "string.timeformat", "string.tformat", "s.timeformat", "s.tformat",
                "string.listformat", "string.lformat", "s.listformat", "s.lformat",
                "active-players", "prole", "plocation",
                "puuid", "ruuid", "guuid", "pismoving", "rismoving", "gismoving", "pslot", "rslot", "gslot",
                "pstandingon", "rstandingon", "gstandingon", "clearslot", "rclearslot", "gclearslot",
                "pisusinghanditem", "risusinghanditem", "gisusinghanditem", "premoveitem", "rremoveitem", "gremoveitem",
                "plos", "rlos", "glos",
                "gactionbar.set", "pactionbar.set", "ractionbar.set", "gactionbar.clear", "pactionbar.clear",
                "ractionbar.clear",
                "pghost.enter", "pghost.exit", "pghost.control", "pisghost",
                "display.item", "display.block", "display.head", "display.teleport", "display.cancel"));
        // Each list verb gets both the long and the short prefix, so "append" adds "list.append"
        // and "l.append".
        for (String verb : List.of("append", "get", "set", "remove", "contains", "clear", "pop", "shuffle",
                "reverse", "join", "slice", "first", "last")) {
            names.add("list." + verb);
            names.add("l." + verb);
        }
        // Four verbs under three prefixes make 12 names, such as "pfx.set", "rfx.set" and
        // "gfx.set".
        for (String verb : List.of("set", "get", "clear", "duration")) {
            names.add("pfx." + verb);
            names.add("rfx." + verb);
            names.add("gfx." + verb);
        }
        // The same pattern for the max-health tags: four verbs times three prefixes, such as
        // "gmaxhp.modify".
        for (String verb : List.of("set", "modify", "get", "clear")) {
            names.add("pmaxhp." + verb);
            names.add("rmaxhp." + verb);
            names.add("gmaxhp." + verb);
        }
        for (String verb : List.of("add", "remove", "contains", "size", "clear", "tolist")) {
            // The set family has a single "set." prefix, so "set.add" is known but no short form
            // is added.
            names.add("set." + verb);
        }
        for (String verb : List.of("get", "add", "set", "remove", "contains", "keys", "values", "size", "clear")) {
            for (String prefix : List.of("map.", "m.", "maps.")) {
                // Nine verbs times three prefixes give 27 names, such as "m.keys" and "maps.keys".
                names.add(prefix + verb);
            }
        }
        for (String group : List.of("point", "block", "cube", "line", "l", "line2d", "players", "sphere", "circle",
                "circle2d", "rectangle", "box", "fountain", "cancel")) {
            // Fourteen groups under two prefixes give 28 names, such as "particles.sphere" and
            // "parts.sphere".
            names.add("particles." + group);
            names.add("parts." + group);
        }
        // Set.copyOf yields an unmodifiable set whose iteration order is unspecified, so the
        // insertion order gathered above is not kept.
        return Set.copyOf(names);
    }

    /** Every tag name the runtime runs. */
    public static Set<String> knownTags() {
        // Callers share one unmodifiable instance, and any attempt to add to it throws.
        return KNOWN;
    }

    /** The tag names that need the paid edition. */
    public static Set<String> paidTags() {
        // Every PAID entry is lowercase, which is what lets isPaidTag compare after lowercasing.
        return PAID;
    }

    /** Whether a tag name, in any case, needs the paid edition. */
    public static boolean isPaidTag(String name) {
        // The name is stripped and lowercased before the lookup, so " ItemTag " counts as paid. A
        // null name is never paid.
        return name != null && PAID.contains(name.strip().toLowerCase(Locale.ROOT));
    }

    /**
     * Whether a command is on the blacklist: its words, with leading slashes and a namespace on the
     * command word dropped, begin with the words of a blocked entry. Case is ignored.
     */
    public static boolean isBlockedCommand(String command, Collection<String> blocked) {
        // A null command or a null blacklist never blocks.
        if (command == null || blocked == null) {
            return false;
        }
        String line = words(command);
        for (String entry : blocked) {
            // Null and blank entries are skipped, so an empty line in the list blocks nothing.
            if (entry == null || entry.isBlank()) {
                continue;
            }
            String banned = words(entry);
            // Matching is by whole words. An entry "give" blocks "give" and "give @a dirt" but not
            // "giveaway", because of the trailing space in the prefix test.
            if (line.equals(banned) || line.startsWith(banned + " ")) {
                return true;
            }
        }
        return false;
    }

    /** The command's words, single-spaced and lowercased, without slashes or a namespace. */
    private static String words(String command) {
        // Worked example: " //minecraft:Give  @p " is stripped, loses both slashes, then splits
        // into ["minecraft:give", "@p"], drops the namespace and becomes "give @p".
        String text = command.strip();
        // The loop also strips the spaces after each slash, so "/ /tp" becomes "tp".
        while (text.startsWith("/")) {
            text = text.substring(1).strip();
        }
        // Splitting on whitespace runs and joining with one space collapses "tp   @a" into "tp
        // @a". An empty text still splits into one empty word, so parts[0] always exists.
        String[] parts = text.toLowerCase(Locale.ROOT).split("\\s+");
        // Only the command word loses its namespace, and only up to the first colon: "a:b:c"
        // becomes "b:c".
        int colon = parts[0].indexOf(':');
        if (colon >= 0) {
            parts[0] = parts[0].substring(colon + 1);
        }
        return String.join(" ", parts);
    }
}
