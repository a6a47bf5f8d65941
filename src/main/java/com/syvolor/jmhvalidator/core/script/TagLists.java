package com.syvolor.jmhvalidator.core.script;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level argument splitting and {@code [a, b]} list literals. Commas inside lists, nested tags,
 * quotes or escapes never split.
 */
public final class TagLists {

    private TagLists() {
    }

    /**
     * Splits at top-level commas and keeps each part as written, spaces included. Null gives no
     * parts; any other text gives at least one, so "" gives [""] and "a," gives ["a", ""].
     */
    public static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        List<Integer> commas = new ArrayList<>();
        // The visitor never stops, so every top-level comma is collected.
        walk(text, (index, depth) -> {
            if (text.charAt(index) == ',' && depth == 0) {
                commas.add(index);
            }
            return false;
        });
        int start = 0;
        for (int comma : commas) {
            parts.add(text.substring(start, comma));
            start = comma + 1;
        }
        // The remainder is always added, which is why any non-null text gives at least one part.
        parts.add(text.substring(start));
        return parts;
    }

    /** True when the stripped text is one list: its first '[' closes at its last char. */
    public static boolean isList(String text) {
        if (text == null) {
            return false;
        }
        String stripped = text.strip();
        // "[a][b]" is not one list: its first '[' closes at index 2, not at the last char.
        return stripped.length() >= 2 && stripped.charAt(0) == '['
                && closeOf(stripped) == stripped.length() - 1;
    }

    /** The stripped items of a list; empty for "[]" or text that is not a list. */
    public static List<String> parse(String text) {
        List<String> items = new ArrayList<>();
        if (!isList(text)) {
            return items;
        }
        String stripped = text.strip();
        String inner = stripped.substring(1, stripped.length() - 1);
        // "[ ]" gives no items rather than one empty item.
        if (inner.isBlank()) {
            return items;
        }
        // Empty items are kept: "[a,,b]" gives "a", "", "b".
        for (String part : splitTopLevel(inner)) {
            items.add(part.strip());
        }
        return items;
    }

    /** The index of the ']' closing the '[' at index 0, or -1. */
    private static int closeOf(String text) {
        // isList has already checked for a '[' at index 0, so the first ']' back at depth 0 closes
        // it.
        return walk(text, (index, depth) -> text.charAt(index) == ']' && depth == 0);
    }

    /** Sees one char outside escapes, quotes and tags, with the list depth after it; true stops. */
    private interface Visitor {
        boolean stop(int index, int depth);
    }

    /**
     * Walks the text, stepping over escapes, quoted text and whole tags; every other char goes to
     * the visitor with the '[' depth after it, never below zero. The index it stopped at, or -1.
     */
    private static int walk(String text, Visitor visitor) {
        int depth = 0;
        StringBuilder quotes = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            if (letter == '\\') {
                index++;
                continue;
            }
            if (TagExpressions.inQuotes(quotes, letter)) {
                continue;
            }
            // A whole tag is skipped, so its brackets and commas never reach the visitor.
            Integer close = TagExpressions.tagEnd(text, index);
            if (close != null) {
                index = close;
                continue;
            }
            if (letter == '[') {
                depth++;
            } else if (letter == ']') {
                // A stray ']' cannot push the depth below zero, so later '[' pairs still count
                // from zero.
                depth = Math.max(0, depth - 1);
            }
            if (visitor.stop(index, depth)) {
                return index;
            }
        }
        return -1;
    }
}
