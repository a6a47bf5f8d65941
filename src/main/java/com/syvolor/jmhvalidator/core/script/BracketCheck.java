/*
 * Finds the first angle-bracket imbalance in a command line after masking escaped characters and
 * if spans, and ignores anything inside quotes. Masking keeps the line's length, so fault indexes
 * point into the input.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

public final class BracketCheck {
    private BracketCheck() {
    }

    public enum FaultKind { UNCLOSED_OPEN, UNMATCHED_CLOSE }

    public record Fault(int index, FaultKind kind) {
    }

    /**
     * Null or blank input has no fault; an unmatched '>' is returned as soon as it is seen,
     * otherwise the earliest still-open '<' is reported.
     */
    public static Optional<Fault> firstFault(String line) {
        if (line == null || line.isBlank()) return Optional.empty();
        String masked = maskIfSpans(maskEscapes(line));
        Deque<Integer> opens = new ArrayDeque<>();
        StringBuilder quotes = new StringBuilder();
        for (int index = 0; index < masked.length(); index++) {
            char letter = masked.charAt(index);
            // Inside quotes only quote characters matter: the matching one closes the innermost
            // quote and the other kind nests, so brackets in quoted text are not counted.
            if (quotes.length() > 0) {
                if (letter == quotes.charAt(quotes.length() - 1)) {
                    quotes.setLength(quotes.length() - 1);
                } else if (letter == '"' || letter == '\'') {
                    quotes.append(letter);
                }
                continue;
            }
            if (letter == '"' || letter == '\'') {
                quotes.append(letter);
                continue;
            }
            if (letter == '<') {
                opens.push(index);
                continue;
            }
            if (letter == '>') {
                if (opens.isEmpty()) {
                    return Optional.of(new Fault(index, FaultKind.UNMATCHED_CLOSE));
                }
                opens.pop();
            }
        }
        if (opens.isEmpty()) return Optional.empty();
        // push adds at the head, so peekLast is the oldest open: in "<a <b>" the '<' at 3 is
        // closed and the fault is at 0.
        return Optional.of(new Fault(opens.peekLast(), FaultKind.UNCLOSED_OPEN));
    }

    private static String maskEscapes(String line) {
        StringBuilder masked = new StringBuilder(line);
        // A backslash and the character after it both become '?', so a backslash before '<' hides
        // that bracket; a lone trailing backslash stays.
        for (int index = 0; index + 1 < masked.length(); index++) {
            if (masked.charAt(index) == '\\') {
                masked.setCharAt(index, '?');
                masked.setCharAt(index + 1, '?');
                ++index;
            }
        }
        return masked.toString();
    }

    private static String maskIfSpans(String line) {
        String current = line;
        // Each pass masks the if spans whose arguments hold no nested if, which leaves the
        // enclosing span innermost for the next pass; at most 25 passes run.
        for (int pass = 0; pass < 25; ++pass) {
            List<TagControlFlow.IfSpan> ready = new ArrayList<>();
            for (TagControlFlow.IfSpan span : TagControlFlow.findIfSpans(current)) {
                if (!TagControlFlow.hasNestedIf(span.args())) {
                    ready.add(span);
                }
            }
            if (ready.isEmpty()) return current;
            ready.sort((first, second) -> Integer.compare(second.start(), first.start()));
            StringBuilder masked = new StringBuilder(current);
            for (TagControlFlow.IfSpan span : ready) {
                for (int index = span.start(); index < span.end(); ++index) {
                    masked.setCharAt(index, '?');
                }
            }
            current = masked.toString();
        }
        return current;
    }
}
