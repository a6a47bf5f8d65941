package com.syvolor.jmanhunt.command;

import java.util.List;

/**
 * {@code [a, b]} list values at runtime: splitting and parsing are the validator's, so the runtime
 * and the validator read a list the same way; formatting and op results live here.
 */
public final class TagLists {

    private TagLists() {
    }

    /**
     * What a list or map op yields: the text that replaces the tag, plus the items to store back
     * ({@code null} when the op only read the value).
     */
    public record OpResult(String text, List<String> writeBack) {
    }

    /** Splits at top-level commas, keeping each part as written. */
    public static List<String> splitTopLevel(String text) {
        // Splitting is delegated so a list is cut at the same commas here as in the validator; a
        // second splitter here could disagree with it.
        return com.syvolor.jmhvalidator.core.script.TagLists.splitTopLevel(text);
    }

    /** True when the stripped text is one {@code [..]} list. */
    public static boolean isList(String text) {
        return com.syvolor.jmhvalidator.core.script.TagLists.isList(text);
    }

    /** The stripped items of a list; empty for {@code []} or text that is not a list. */
    public static List<String> parse(String text) {
        return com.syvolor.jmhvalidator.core.script.TagLists.parse(text);
    }

    /**
     * Writes items back as a list literal, {@code [a, b]}; no items give {@code []}. An item with a
     * top-level comma is quoted, so it stays one item when the list is read again.
     */
    public static String format(List<String> items) {
        // An item that splits into two or more parts would come back as several items, so it is
        // wrapped in quotes, e.g. a, b becomes "a, b". An item that already holds a double quote
        // is wrapped in single quotes instead. No items give [].
        return "[" + String.join(", ", items.stream().map(item -> splitTopLevel(item).size() < 2 ? item
                : item.contains("\"") ? "'" + item + "'" : "\"" + item + "\"").toList()) + "]";
    }
}
