package com.syvolor.jmanhunt.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Joins words into a sentence list with a serial comma: {@code a}, {@code a and b},
 * {@code a, b, and c}. The comma and the joiner come from the messages (words section), so
 * they may carry their own color tags.
 */
public final class ListFormatter {

    private ListFormatter() {}

    /** Joins the items; a null or empty collection gives an empty string. */
    public static String joinOxford(Collection<String> items, String comma, String and) {
        // Null items are dropped before counting, so [a, null] gives just a.
        List<String> parts = new ArrayList<>();
        if (items != null) {
            for (String item : items) {
                if (item != null) parts.add(item);
            }
        }
        // A null comma falls back to ",". The space after it is always added.
        String separator = (comma == null ? "," : comma) + " ";
        String joiner = and == null ? "and" : and;
        // Two items get no comma: a and b. Three give a, b, and c, with the separator added again
        // before the joiner.
        return switch (parts.size()) {
            case 0 -> "";
            case 1 -> parts.get(0);
            case 2 -> parts.get(0) + " " + joiner + " " + parts.get(1);
            default -> String.join(separator, parts.subList(0, parts.size() - 1))
                    + separator + joiner + " " + parts.get(parts.size() - 1);
        };
    }

    /** Joins the items, each wrapped in {@code open} and {@code close}. */
    public static String joinOxfordColored(Collection<String> items, String open, String close,
                                           String comma, String and) {
        List<String> wrapped = new ArrayList<>();
        if (items != null) {
            for (String item : items) {
                // A null open or close counts as empty. Null items are skipped, not wrapped as
                // empty tags.
                if (item != null) wrapped.add((open == null ? "" : open) + item + (close == null ? "" : close));
            }
        }
        // Only the items are wrapped, so the comma and the joiner keep the color around them. For
        // example, <white>a</white> and <white>b</white>.
        return joinOxford(wrapped, comma, and);
    }
}
