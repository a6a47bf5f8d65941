package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Per-op arity checks for the {@code maps} tag. The first arg of every
 * {@code maps.*} tag is the {@code [[k,v]]} data list; the second and third
 * are, by op, a {@code k} key and an {@code x} value — from {@link #arity}.
 */
public final class TagMaps {

    private TagMaps() {}

    /** The op verb of a {@code maps.<verb>} tag. */
    public static String verb(String op) {
        // With no dot, indexOf gives -1 and the whole op is returned, so "maps" yields verb "maps"
        // and arity 1.
        return op.substring(op.indexOf('.') + 1);
    }

    /** Total arity for a verb (list, key, value). */
    public static int arity(String verb) {
        return switch (verb) {
            case "add", "set" -> 3;
            case "get", "remove", "contains" -> 2;
            // Unknown verbs fall back to the list-only arity, so they are checked as one-arg ops
            // rather than rejected.
            default -> 1;
        };
    }

    /** Op-specific usage hint for a generic arity error. */
    public static String example(String op) {
        return switch (verb(op)) {
            case "add", "set" -> "<" + op + ":[[k, v]],k,x>";
            case "get", "remove", "contains" -> "<" + op + ":[[k, v]],k>";
            default -> "<" + op + ":[[k, v]]>";
        };
    }

    /** {@code maps.*}: exact op arity and balanced quotes in every part. */
    public static Optional<String> opError(String lower, String args) {
        // The error text reuses this arity and example, so "maps.set" reports "needs 3 args like
        // <maps.set:[[k, v]],k,x>".
        int arity = arity(verb(lower));
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + lower + "> needs " + arity + " args like " + example(lower) + ".");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != arity) {
            return Optional.of("Tag <" + lower + "> needs " + arity + " args like " + example(lower) + ".");
        }
        for (String part : parts) {
            // Blank parts are tolerated; a non-blank part that fails to parse mixes quotes.
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <" + lower + "> mixes quotes.");
            }
        }
        return Optional.empty();
    }
}
