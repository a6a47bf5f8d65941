package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.model.Provenance;

/**
 * Where a running tag comes from, for warnings that point at the source. It is the validator's
 * {@link Provenance}, so runtime and validation messages name a place the same way.
 *
 * @param source the modifier, behavior, list and line
 */
public record TagProvenance(Provenance source) {

    /** A list of a modifier's behavior, before any line. */
    public static TagProvenance of(String modifierId, String behaviorId, String listName) {
        // Wraps the validator's provenance, so runtime warnings name places as validation does.
        return new TagProvenance(Provenance.of(modifierId, behaviorId, listName));
    }

    /** The same list at a zero-based line. */
    public TagProvenance withLine(int lineIndex) {
        // Yields a new TagProvenance; this one keeps its place.
        return new TagProvenance(source.withLine(lineIndex));
    }

    public String modifierId() {
        return source.modifierId();
    }

    /** The place as text, such as {@code modifier 'speedy': speedy/start/console @ 2}. */
    public String describe() {
        return source.describe();
    }

    /** The place of one one-based character of the line. */
    public String describe(int charOneBased) {
        // One-based, while withLine takes a zero-based line.
        return source.describe(charOneBased);
    }
}
