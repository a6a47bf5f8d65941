package com.syvolor.jmanhunt.command;

import java.util.OptionalInt;

/**
 * Helpers that point an error message at its place in the source.
 */
public final class ErrorLocate {

    private ErrorLocate() {
    }

    /**
     * An {@code " at ..."} suffix describing the given one-based character of the tag's provenance.
     */
    public static String at(TagProvenance provenance, int charOneBased) {
        return " at " + provenance.describe(charOneBased);
    }

    /**
     * The character position in {@code line} that {@code message} refers to, as found by the validator.
     */
    public static OptionalInt charInLine(String line, String message) {
        // This delegates to the validator's own locator, so runtime messages and validation
        // messages point at the same character.
        return com.syvolor.jmhvalidator.core.script.ErrorLocate.charInLine(line, message);
    }
}
