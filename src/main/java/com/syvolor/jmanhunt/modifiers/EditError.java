/*
 * Packs an edit failure as a code string and named arguments, leaving the display text for later.
 * The constants below are the only codes EditErrors maps to a template. Any other code string
 * reaches the user as its own text.
 */
package com.syvolor.jmanhunt.modifiers;

import java.util.Map;

/**
 * An edit failure: a stable {@code code} plus substitution {@code args},
 * rendered to display text by {@link EditErrors}.
 */
public record EditError(String code, Map<String, String> args) {

    public static final String FIELD_EMPTY = "field-empty";
    public static final String ID_SHAPE = "id-shape";
    public static final String ID_TAKEN = "id-taken";
    public static final String FIELD_NAN = "field-nan";
    public static final String FIELD_WHOLE_NAN = "field-whole-nan";
    public static final String FIELD_RANGE = "field-range";
    public static final String RANGE_BETWEEN = "range-between";
    public static final String RANGE_MIN = "range-min";
    public static final String RANGE_MAX = "range-max";
    public static final String UNKNOWN_ITEM = "unknown-item";
    /**
     * EditErrors renders these two block codes in its input branch, not its field branch.
     */
    public static final String UNKNOWN_BLOCK = "unknown-block";
    public static final String UNKNOWN_SOLID_BLOCK = "unknown-solid-block";

    /**
     * Of these input codes, INPUT_EMPTY and INPUT_EFFECTS through INPUT_SOUND render as fixed
     * text, so any arguments passed with them are ignored.
     */
    public static final String INPUT_EMPTY = "input-empty";
    public static final String INPUT_BOOL = "input-bool";
    public static final String INPUT_WHOLE = "input-whole";
    public static final String INPUT_NUMBER = "input-number";
    public static final String INPUT_FINITE = "input-finite";
    public static final String INPUT_TOO_LONG = "input-too-long";
    public static final String INPUT_PATTERN = "input-pattern";
    public static final String INPUT_ENUM = "input-enum";
    public static final String INPUT_HEX = "input-hex";
    public static final String INPUT_LIST_ITEM = "input-list-item";
    public static final String INPUT_EFFECTS = "input-effects";
    public static final String INPUT_ITEMS = "input-items";
    public static final String INPUT_WEIGHTED = "input-weighted";
    public static final String INPUT_MESSAGE = "input-message";
    public static final String INPUT_SOUND = "input-sound";

    /** Builds an edit error from a stable code and its substitution arguments. */
    public static EditError of(String code, Map<String, String> args) {
        return new EditError(code, args);
    }

    /** Builds an edit error that carries no substitution arguments. */
    public static EditError of(String code) {
        // With the empty map, fill has nothing to replace, so any placeholders in the template
        // stay as literal text.
        return new EditError(code, Map.of());
    }
}
