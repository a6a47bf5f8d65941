package com.syvolor.jmhvalidator.core.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Tag spans, tag names and pick items. A span is {start, end}: the index of its '<' and the index
 * just past its '>'. Escaped and quoted text holds no tags.
 */
public final class TagHeads {

    private TagHeads() {
    }

    /**
     * One argument read as a pick item: a bare value, stripped, or one whole quoted value whose
     * quotes are dropped, so "''" gives "". Blank text gives empty, and so does mixed quoting: an
     * unclosed quote, text after the closing quote, or a quote in bare text outside nested tags
     * and lists.
     */
    public static Optional<String> parsePickItem(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String text = raw.strip();
        // The text is stripped and not blank, so a first char exists.
        char first = text.charAt(0);
        if (first == '"' || first == '\'') {
            // The opening quote must close at the last char: "'a'b" and "'a" both give empty.
            return quoteEnd(text) == text.length() - 1
                    ? Optional.of(text.substring(1, text.length() - 1))
                    : Optional.empty();
        }
        return bareQuote(text) ? Optional.empty() : Optional.of(text);
    }

    /** The lowercased, stripped name before the first ':' of a tag body, e.g. "map.get". */
    public static String tagName(String body) {
        int colon = body.indexOf(':');
        // " Map.Get :x" gives "map.get"; the name is not checked against root chars.
        return (colon < 0 ? body : body.substring(0, colon)).strip().toLowerCase(Locale.ROOT);
    }

    /** Every tag span of the line, nested ones included, by start. */
    public static List<int[]> allTagSpans(String line) {
        return spans(line, true);
    }

    /** The outermost tag spans of the line, by start. */
    public static List<int[]> topLevelTagSpans(String line) {
        return spans(line, false);
    }

    private static List<int[]> spans(String line, boolean nested) {
        List<int[]> spans = new ArrayList<>();
        if (line == null) {
            return spans;
        }
        StringBuilder quotes = new StringBuilder();
        for (int index = 0; index < line.length(); index++) {
            if (line.charAt(index) == '\\') {
                index++;
                continue;
            }
            if (TagExpressions.inQuotes(quotes, line.charAt(index))) {
                continue;
            }
            // A plain '<' such as a comparison also gives null here.
            Integer close = TagExpressions.tagEnd(line, index);
            // An unclosed '<' is no span, but tags after it are still found.
            if (close == null) {
                continue;
            }
            // End is exclusive: "<a>" at 0 gives {0, 3}.
            spans.add(new int[] {index, close + 1});
            if (!nested) {
                // Top-level mode resumes after the '>', so inner tags are skipped. Nested mode
                // resumes at the next char and adds inner spans after their host, keeping start
                // order.
                index = close;
            }
        }
        return spans;
    }

    /** The index where the quote opening the text closes, or -1 when it never does. */
    private static int quoteEnd(String text) {
        StringBuilder quotes = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '\\') {
                index++;
                continue;
            }
            // The first char is a quote, so the stack is non-empty from index 0. It empties only
            // when that quote closes, after any inner quote of the other kind has closed.
            TagExpressions.inQuotes(quotes, text.charAt(index));
            if (quotes.length() == 0) {
                return index;
            }
        }
        return -1;
    }

    /** True when a quote char stands in bare text; quotes inside nested tags or lists are theirs. */
    private static boolean bareQuote(String text) {
        StringBuilder quotes = new StringBuilder();
        int depth = 0;
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            if (letter == '\\') {
                index++;
                continue;
            }
            // This check runs before the quote stack, so any quote at list depth 0 ends the scan
            // at once. The stack only follows quotes inside lists.
            if (depth == 0 && (letter == '"' || letter == '\'')) {
                return true;
            }
            if (TagExpressions.inQuotes(quotes, letter)) {
                continue;
            }
            Integer close = TagExpressions.tagEnd(text, index);
            if (close != null) {
                // The whole tag is skipped, so quotes and brackets inside it never count.
                index = close;
            } else if (letter == '[') {
                depth++;
            } else if (letter == ']' && depth > 0) {
                depth--;
            }
        }
        return false;
    }
}
