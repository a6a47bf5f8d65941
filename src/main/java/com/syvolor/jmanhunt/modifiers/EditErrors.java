/*
 * Turns an EditError into display text in two passes. renderField tries the field-failure codes
 * and returns null when the code is not one of them; renderInput then handles the rest and falls
 * back to the raw code. Most codes fill a ModifiersMessages template by replacing each {key} with
 * its argument, while a few return fixed text. FIELD_RANGE nests a second template, chosen by
 * which bounds are present, inside the outer one.
 */
package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.message.ModifiersMessages;

import java.util.Map;

/**
 * Renders an {@link EditError} into display text from the given
 * {@link ModifiersMessages}.
 */
public final class EditErrors {

    private EditErrors() {
    }

    /** Renders {@code error}, or the empty string when there is none. */
    public static String render(ModifiersMessages texts, EditError error) {
        if (error == null) {
            return "";
        }
        String field = renderField(texts, error);
        // renderInput must run second because its default returns the code itself and would hide
        // any code renderField knows.
        return field != null ? field : renderInput(texts, error);
    }

    /** The field-failure template, or {@code null} when {@code error} is not a field failure. */
    private static String renderField(ModifiersMessages texts, EditError error) {
        Map<String, String> args = error.args();
        return switch (error.code()) {
            case EditError.FIELD_EMPTY -> fill(texts.getFieldEmpty(), args);
            case EditError.ID_SHAPE -> texts.getIdShape();
            case EditError.ID_TAKEN -> fill(texts.getIdTaken(), args);
            case EditError.FIELD_NAN -> fill(texts.getFieldNan(), args);
            case EditError.FIELD_WHOLE_NAN -> fill(texts.getFieldWholeNan(), args);
            // The outer template receives only label and range; min and max reach only the inner
            // range template. Example: with label=Speed, min=1 and max=5, range-between is filled
            // with 1 and 5, and that text replaces {range}.
            case EditError.FIELD_RANGE -> fill(
                    texts.getFieldRange(),
                    Map.of("label", args.getOrDefault("label", ""), "range", renderRange(texts, args)));
            case EditError.UNKNOWN_ITEM -> fill(texts.getUnknownItem(), args);
            default -> null;
        };
    }

    /** Renders the remaining codes; an unknown code is returned as is. */
    private static String renderInput(ModifiersMessages texts, EditError error) {
        Map<String, String> args = error.args();
        return switch (error.code()) {
            case EditError.INPUT_EMPTY -> texts.getInputEmpty();
            case EditError.INPUT_BOOL -> fill(texts.getInputBool(), args);
            case EditError.INPUT_WHOLE -> fill(texts.getInputWhole(), args);
            case EditError.INPUT_NUMBER -> fill(texts.getInputNumber(), args);
            case EditError.INPUT_FINITE -> fill(texts.getInputFinite(), args);
            case EditError.INPUT_TOO_LONG -> fill(texts.getInputTooLong(), args);
            case EditError.INPUT_PATTERN -> fill(texts.getInputPattern(), args);
            case EditError.INPUT_ENUM -> fill(texts.getInputEnum(), args);
            case EditError.INPUT_HEX -> fill(texts.getInputHex(), args);
            case EditError.INPUT_LIST_ITEM -> fill(texts.getInputListItem(), args);
            case EditError.INPUT_EFFECTS -> texts.getInputEffects();
            case EditError.INPUT_ITEMS -> texts.getInputItems();
            case EditError.INPUT_WEIGHTED -> texts.getInputWeighted();
            case EditError.INPUT_MESSAGE -> texts.getInputMessage();
            case EditError.INPUT_SOUND -> texts.getInputSound();
            case EditError.UNKNOWN_BLOCK -> fill(texts.getUnknownBlock(), args);
            case EditError.UNKNOWN_SOLID_BLOCK -> fill(texts.getUnknownSolidBlock(), args);
            // An unrecognised code is shown as its own text rather than as an empty string.
            default -> error.code();
        };
    }

    /** Chooses the {@code range-between/min/max} template by which bounds are present. */
    private static String renderRange(ModifiersMessages texts, Map<String, String> args) {
        String min = args.get("min");
        String max = args.get("max");
        // With neither bound present, the max template is still chosen, and any {max} placeholder
        // in it stays unfilled.
        if (min != null && max != null) {
            return fill(texts.getRangeBetween(), args);
        }
        if (min != null) {
            return fill(texts.getRangeMin(), args);
        }
        return fill(texts.getRangeMax(), args);
    }

    /**
     * Replaces each {key} by plain text substitution, one entry at a time in the map's iteration
     * order, and leaves placeholders with no entry as literal text. A value that contains another
     * key's placeholder can be replaced again by a later entry, depending on that order.
     */
    private static String fill(String template, Map<String, String> args) {
        String filled = template;
        for (Map.Entry<String, String> entry : args.entrySet()) {
            filled = filled.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return filled;
    }
}
