package com.syvolor.jmhvalidator.core.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Control flow of a command line: {@code <if>} spans, whose conditions may hold bare comparisons,
 * and the {@code exit} line that ends the rest of its list.
 */
public final class TagControlFlow {

    private TagControlFlow() {
    }

    /**
     * One {@code <if>} tag: start is its '<', end is just past its '>', args is the text after
     * "if:" (empty for a bare "<if>").
     */
    public record IfSpan(int start, int end, String args) {
    }

    /** Every closed if span of the line, nested ones included, by start. */
    public static List<IfSpan> findIfSpans(String line) {
        List<IfSpan> found = new ArrayList<>();
        for (int[] span : TagHeads.allTagSpans(line)) {
            String body = line.substring(span[0] + 1, span[1] - 1);
            // Names are lowercased, so "<IF:...>" counts as an if.
            if (TagHeads.tagName(body).equals("if")) {
                int colon = body.indexOf(':');
                found.add(new IfSpan(span[0], span[1], colon < 0 ? "" : body.substring(colon + 1)));
            }
        }
        return found;
    }

    /** True when the args hold another if tag. */
    public static boolean hasNestedIf(String args) {
        // The args are scanned with the same span rules, so an inner "<if" that never closes does
        // not count.
        return !findIfSpans(args).isEmpty();
    }

    /** True for a line that is only "exit": the rest of its list does not run. */
    public static boolean isExit(String line) {
        // The match is case-sensitive, so "EXIT" is not an exit.
        return line != null && line.strip().equals("exit");
    }

    /**
     * True for a line that starts with the word "exit" but holds more; exit must stand alone, so
     * the runtime skips such a line.
     */
    public static boolean isExitMisuse(String line) {
        if (line == null) {
            return false;
        }
        String text = line.strip();
        // Whitespace must follow the word. "exit now" is a misuse, while "exiting", "exit:" and a
        // bare "exit" are not.
        return text.length() > "exit".length() && text.startsWith("exit")
                && Character.isWhitespace(text.charAt("exit".length()));
    }

    /**
     * The command to dispatch for a resolved line: stripped, leading slashes dropped. Empty when
     * nothing is left, as for a line of control tags only.
     */
    public static Optional<String> dispatchableLine(String line) {
        if (line == null) {
            return Optional.empty();
        }
        String command = line.strip();
        // Stripping inside the loop turns "/ /say hi" into "say hi".
        while (command.startsWith("/")) {
            command = command.substring(1).strip();
        }
        return command.isEmpty() ? Optional.empty() : Optional.of(command);
    }

    /** True for a command that is only the token "null", which a failed tag yields. */
    public static boolean isPureNull(String command) {
        return command != null && command.strip().equals("null");
    }
}
