/*
 * Maps a validation error message back to a 1-based column in one script line. headsFromMessage
 * derives candidate tag heads from the message: map and set op names, or else the first root name
 * that follows a '<'. charInLine then walks the line's tag spans, descending into nested bodies,
 * and collects the start offset of every tag whose root matches a head. A column is returned only
 * when exactly one start is found, so ambiguous or unmatched lines give no location.
 */
package com.syvolor.jmhvalidator.core.script;

import com.syvolor.jmhvalidator.core.model.Provenance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ErrorLocate {
    /**
     * Captures the op token after the prefix, e.g. "Unknown map op: Put" captures "Put".
     */
    private static final Pattern MAP_OP = Pattern.compile("Unknown map op:\\s*(\\S+)");
    private static final Pattern SET_OP = Pattern.compile("Unknown set op:\\s*(\\S+)");

    private ErrorLocate() {
    }

    public static String at(Provenance context, int columnOneBased) {
        return " at " + context.describe(columnOneBased);
    }

    public static OptionalInt charInLine(String line, String errorMessage) {
        if (line == null || line.isBlank() || errorMessage == null || errorMessage.isBlank()) {
            return OptionalInt.empty();
        }
        List<Integer> starts = new ArrayList<>();
        for (String head : headsFromMessage(errorMessage)) {
            starts.addAll(spanStarts(line, head));
        }
        // Only a unique match yields a column: no starts or several starts, including one head
        // found twice, give empty. Example: starts [5] returns 6.
        if (starts.size() == 1) {
            return OptionalInt.of(starts.get(0) + 1);
        }
        return OptionalInt.empty();
    }

    public static List<String> headsFromMessage(String errorMessage) {
        Matcher op = MAP_OP.matcher(errorMessage);
        if (op.find()) {
            String name = op.group(1).toLowerCase(Locale.ROOT);
            // Both spellings are searched, lowercased, so "Unknown map op: Put" yields "map.put"
            // and "m.put".
            return List.of("map." + name, "m." + name);
        }
        Matcher setOp = SET_OP.matcher(errorMessage);
        if (setOp.find()) {
            return List.of("set." + setOp.group(1).toLowerCase(Locale.ROOT));
        }
        // Otherwise the first '<' followed by at least one root character supplies the head,
        // lowercased; a '<' with no root character after it is skipped and the scan moves on to
        // the next one.
        for (int index = errorMessage.indexOf('<');
                index >= 0;
                index = errorMessage.indexOf('<', index + 1)) {
            int end = index + 1;
            while (end < errorMessage.length() && TagExpressions.isRootChar(errorMessage.charAt(end))) {
                end++;
            }
            if (end > index + 1) {
                return List.of(errorMessage.substring(index + 1, end).toLowerCase(Locale.ROOT));
            }
        }
        // No recognizable head gives an empty list, so charInLine collects no starts and returns
        // empty.
        return List.of();
    }

    private static List<Integer> spanStarts(String line, String head) {
        List<Integer> starts = new ArrayList<>();
        collectSpans(line, 0, head, starts);
        return starts;
    }

    /**
     * The offset accumulates across recursion so positions found inside nested bodies map back to
     * indices in the original line; the body passed down drops the span's first and last
     * characters, hence offset + span[0] + 1. Spans of two characters or fewer have no inner text
     * and are not descended.
     */
    private static void collectSpans(String run, int offset, String head, List<Integer> starts) {
        for (int[] span : TagHeads.topLevelTagSpans(run)) {
            if (rootAt(run, span[0]).equals(head)) {
                starts.add(offset + span[0]);
            }
            if (span[1] - span[0] > 2) {
                collectSpans(run.substring(span[0] + 1, span[1] - 1), offset + span[0] + 1, head, starts);
            }
        }
    }

    /**
     * Skips whitespace after the opening character and lowercases the root, so matching against
     * the lowercased heads ignores case; an empty string results when no root character follows.
     */
    private static String rootAt(String line, int open) {
        int index = open + 1;
        while (index < line.length() && Character.isWhitespace(line.charAt(index))) {
            index++;
        }
        int end = index;
        while (end < line.length() && TagExpressions.isRootChar(line.charAt(end))) {
            end++;
        }
        return line.substring(index, end).toLowerCase(Locale.ROOT);
    }
}
