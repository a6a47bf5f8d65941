package com.syvolor.jmhvalidator.core;

/**
 * Formats the warnings for a repeated id, naming the file that wins and the one skipped. Pure.
 */
public final class DuplicateIds {

    private DuplicateIds() {}

    /** The warning for a dropped duplicate id, naming the file that wins and the one skipped. */
    public static String message(String kind, String id, String winner, String skipped) {
        // Winner and skipped are printed verbatim; callers pass whatever file labels they want
        // shown.
        return "Duplicate " + kind + " id '" + id + "': '" + winner + "' wins, skipping '" + skipped + "'.";
    }

    /** Note for a custom id that repeats an engine-bundled one. */
    public static String bundledNote(String kind, String id) {
        // The leading space lets this be appended directly after message(...).
        return " '" + id + "' is also an engine-bundled " + kind + " id.";
    }
}
