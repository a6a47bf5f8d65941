package com.syvolor.jmhvalidator.core.script;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Where tags open and close in a script line. A tag opens at {@code <} plus a root and then
 * {@code :} or {@code >}; any other {@code <} is plain text or a comparison. Inside an
 * {@code <if>} condition a bare {@code >} is a comparison too.
 */
public final class TagExpressions {

    private TagExpressions() {
    }

    /** Letters, digits, '.', '-' and '_' make up a tag root such as "map.get" or "random-pick". */
    public static boolean isRootChar(char letter) {
        // Character.isLetterOrDigit also accepts letters and digits outside ASCII.
        return Character.isLetterOrDigit(letter) || letter == '.' || letter == '-' || letter == '_';
    }

    /**
     * The index of the '>' closing the tag opened at {@code open}, or null when it never closes.
     * Escapes and quoted text are skipped. A '>' in an if condition is first read as a comparison;
     * when the tag then never closes, every '>' is read as a close, so "<if:x>" still ends.
     */
    public static Integer spanEnd(String line, int open) {
        // In "<if:a>b,c>" the first '>' is a comparison, the comma ends the condition, and the
        // last '>' closes the tag. "<if:x>" never reaches a comma, so only the second pass closes
        // it.
        Integer close = scan(line, open, true);
        return close != null ? close : scan(line, open, false);
    }

    /**
     * The lowercased root of a tag opening at {@code index}, or null when none opens there.
     * Whitespace may stand around the root, as in "< map.get :x>".
     */
    static String openRoot(String line, int index) {
        if (index >= line.length() || line.charAt(index) != '<') {
            return null;
        }
        int start = skipSpace(line, index + 1);
        int end = start;
        while (end < line.length() && isRootChar(line.charAt(end))) {
            end++;
        }
        int after = skipSpace(line, end);
        // "<>" has no root, and a '<' at the end has nothing after it; neither opens a tag.
        if (end == start || after >= line.length()) {
            return null;
        }
        char next = line.charAt(after);
        // Whitespace may stand only around the root: "<a b>" finds 'b' after the root and opens no
        // tag.
        return next == ':' || next == '>' ? line.substring(start, end).toLowerCase(Locale.ROOT) : null;
    }

    /** Like spanEnd, but null too when no tag opens at {@code index}. */
    static Integer tagEnd(String line, int index) {
        return openRoot(line, index) == null ? null : spanEnd(line, index);
    }

    /**
     * Steps the quote stack over one char; true when the char is a quote mark or quoted text. As in
     * BracketCheck, the innermost quote char closes and the other one nests a level deeper.
     */
    static boolean inQuotes(StringBuilder quotes, char letter) {
        if (quotes.length() > 0 && letter == quotes.charAt(quotes.length() - 1)) {
            quotes.setLength(quotes.length() - 1);
            return true;
        }
        if (letter == '"' || letter == '\'') {
            quotes.append(letter);
            return true;
        }
        return quotes.length() > 0;
    }

    /**
     * One frame per open tag: its list depth, and 1 while it is an if still in its condition
     * (before its first top-level comma).
     */
    private static Integer scan(String line, int open, boolean comparisons) {
        Deque<int[]> frames = new ArrayDeque<>();
        frames.push(frame(line, open, comparisons));
        StringBuilder quotes = new StringBuilder();
        for (int index = open + 1; index < line.length(); index++) {
            char letter = line.charAt(index);
            // The escaped char is skipped; a trailing backslash just ends the scan.
            if (letter == '\\') {
                index++;
                continue;
            }
            // An open quote hides every bracket until it closes, across nested tags too.
            if (inQuotes(quotes, letter)) {
                continue;
            }
            int[] top = frames.peek();
            if (letter == '<') {
                // A '<' that opens no tag is a comparison and leaves the depth alone.
                if (openRoot(line, index) != null) {
                    frames.push(frame(line, index, comparisons));
                }
            } else if (letter == '[') {
                // List depth is kept per frame, so a comma inside a list does not end an if
                // condition.
                top[0]++;
            } else if (letter == ']') {
                top[0] = Math.max(0, top[0] - 1);
            } else if (letter == ',' && top[0] == 0) {
                top[1] = 0;
            } else if (letter == '>' && top[1] == 0) {
                frames.pop();
                if (frames.isEmpty()) {
                    // Inner frames pop silently; only closing the frame opened at open gives a
                    // result.
                    return index;
                }
            }
        }
        return null;
    }

    private static int[] frame(String line, int open, boolean comparisons) {
        // Frame layout is {list depth, in condition}. With comparisons off every frame starts at
        // 0, so any '>' closes.
        return new int[] {0, comparisons && "if".equals(openRoot(line, open)) ? 1 : 0};
    }

    private static int skipSpace(String line, int index) {
        while (index < line.length() && Character.isWhitespace(line.charAt(index))) {
            index++;
        }
        return index;
    }
}
