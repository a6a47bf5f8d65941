package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Static arity validation for the set-tag family, whose ops are verb-qualified (such as {@code set.add}) and take bracketed
 * set literals.
 */
public final class TagSets {

    private TagSets() {}

    /** Returns the verb of a verb-qualified op ({@code "set.add"} -> {@code "add"}). */
    public static String verb(String op) {
        // Without a dot indexOf returns -1, so the whole op is returned; "set.add" gives "add".
        return op.substring(op.indexOf('.') + 1);
    }

    /** The number of top-level args a set verb takes: the set literal, plus an element for add/remove/contains. */
    public static int arity(String verb) {
        return switch (verb) {
            case "add", "remove", "contains" -> 2;
            // Any unknown verb is treated as taking only the set literal.
            default -> 1;
        };
    }

    /** The expected tag text for a verb-qualified set op, used in error messages. */
    public static String example(String op) {
        return switch (verb(op)) {
            case "add", "remove", "contains" -> "<" + op + ":[a, b],a>";
            default -> "<" + op + ":[a, b]>";
        };
    }

    /**
     * Shape-checks a set-tag argument list, returning a human-readable syntax error or empty. The arg count must match the
     * verb's arity and each arg must be well-quoted.
     *
     * @param name the verb-qualified op
     * @param args the raw inner content
     */
    public static Optional<String> opError(String name, String args) {
        // Arity is computed before the blank check so that the error text can quote the expected
        // count.
        int arity = arity(verb(name));
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + name + "> needs " + arity + " args like " + example(name) + ".");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        // Blank args count toward arity, so "[a, b]," meets a two-arg verb and is left to the
        // per-arg loop.
        if (parts.size() != arity) {
            return Optional.of("Tag <" + name + "> needs " + arity + " args like " + example(name) + ".");
        }
        for (String arg : parts) {
            // A blank arg is allowed through here; only non-blank args that fail to parse are
            // flagged.
            if (TagHeads.parsePickItem(arg).isEmpty() && !arg.isBlank()) {
                return Optional.of("Tag <" + name + "> mixes quotes.");
            }
        }
        return Optional.empty();
    }
}
