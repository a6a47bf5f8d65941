/*
 * Holds the fixed set of built-in tag names and answers membership queries against it. The names
 * cover random generators, player and global state, messaging and sound, list, map and set
 * operations, math functions and control words such as if, while and def. Short aliases are listed
 * as separate entries beside their long forms, such as l.get beside list.get and gmsg beside
 * gmessage, so every spelling must appear for it to count as built in. The set is immutable and
 * built once with Set.of. Set.of throws on duplicate elements, so a name listed twice makes class
 * initialization fail.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.Set;

/**
 * The built-in tag function vocabulary.
 */
public final class TagFunctions {

    /** The built-in tag names. */
    private static final Set<String> BUILTINS = Set.of(
            "p", "random-mob", "random-item", "random-block", "random-solid-block", "random-sound",
            "random-effect", "random-enchant", "random-biome", "random-hunter", "random-runner",
            "random-color", "random-num", "random-pick", "random-player", "all-players", "all-fanout",
            "duration", "id", "i", "pstat", "gstat", "rstat", "phasitem", "gflag", "gf", "pflag", "pf",
            "lflag", "lf", "rflag", "placeholder", "min", "max", "clamp", "root", "if", "switch",
            // messaging + sound + control
            "gmessage", "gmsg", "pmessage", "pmsg", "rmessage", "rmsg", "gsound", "psound", "rsound",
            "lsound", "gerror", "gerrormessage", "perror", "perrormessage", "rerror", "rerrormessage",
            "loseplayer", "win", "pswitch", "args",
            // list ops
            "list.append", "list.get", "list.set", "list.remove", "list.contains", "list.clear", "list.pop",
            "len", "list.shuffle", "range",
            // short list aliases, then map ops and their aliases
            "l.append", "l.get", "l.set", "l.remove", "l.contains", "l.clear", "l.pop", "l.shuffle", "l.filter",
            "l.reverse", "l.join", "l.slice", "l.first", "l.last",
            "map.get", "map.add", "map.set", "map.remove", "map.contains", "map.keys", "map.values",
            "map.size", "map.clear", "m.get", "m.add", "m.set", "m.remove", "m.contains", "m.keys",
            "m.values", "m.size", "m.clear",
            "set.add", "set.remove", "set.contains", "set.size", "set.clear", "set.tolist",
            "weighted-pick", "weighted-picks", "string.listformat", "string.lformat",
            "s.listformat", "s.lformat", "string.timeformat", "string.tformat", "s.timeformat", "s.tformat",
            "active-players", "plocation", "prole",
            "rcolor", "distance", "floor", "ceil", "round", "abs", "sign", "sqrt", "cbrt", "cos", "sin",
            "tan", "arccos", "acos", "arcsin", "asin", "arctan", "sec", "csc", "cot", "asec", "acsc",
            "acot", "log", "log10", "ln", "easein", "easeout", "easeinout", "radtodeg", "r2d", "degtorad",
            "d2r", "atan2", "lerp", "smoothstep", "smootherstep", "sum", "average", "avg", "median", "pi", "e",
            "while", "for", "def", "run", "format");

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private TagFunctions() {
    }

    /**
     * Whether {@code lowerName} is a built-in vocabulary word.
     *
     * @param lowerName an already-lowercased, bracket-stripped tag name
     * @return true when the tag is built in
     */
    public static boolean isBuiltin(String lowerName) {
        // The lookup is exact: the set holds only lowercase names without brackets, so passing
        // "Gmsg" or "<gmsg>" returns false. Any normalizing has to happen before this call, as the
        // parameter's contract states.
        return BUILTINS.contains(lowerName);
    }
}
