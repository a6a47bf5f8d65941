/*
 * Checks the args of the delay and delaycancel tags, returning the first error message or empty;
 * any other tag name passes. delay takes seconds and an optional id, and delaycancel takes exactly
 * one id. Seconds text containing '?' is exempt from number parsing. A blank part passes the quote
 * checks and is caught by the later blank checks.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

public final class TagDelay {
    /**
     * Inclusive upper bound on delay seconds; 600 itself passes.
     */
    public static final double MAX_SECONDS = 600.0;

    private TagDelay() {
    }

    public static Optional<String> opError(String tag, String args) {
        return switch (tag) {
            case "delay" -> delayError(args);
            case "delaycancel" -> cancelError(args);
            default -> Optional.empty();
        };
    }

    private static Optional<String> delayError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <delay> needs seconds like <delay:1.2>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() < 1 || parts.size() > 2) {
            return Optional.of("Tag <delay> needs 1 or 2 args like <delay:1.2,id>.");
        }
        for (String part : parts) {
            // Blank parts are exempt from the quote check; they are rejected later by the seconds
            // or id checks.
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <delay> mixes quotes.");
            }
        }
        String secondsText = parts.get(0).strip();
        if (secondsText.isBlank()) {
            return Optional.of("Tag <delay> needs seconds like <delay:1.2>.");
        }
        // Seconds containing '?' are never parsed as a number, so text such as "1?" passes this
        // step.
        if (!secondsText.contains("?")) {
            Optional<String> secondsIssue = secondsError(secondsText);
            if (secondsIssue.isPresent()) {
                return secondsIssue;
            }
        }
        // A second part that is present but only whitespace is rejected as a blank id.
        if (parts.size() == 2
                && parts.get(1).strip().isBlank()
                && !parts.get(1).contains("?")) {
            return Optional.of("Tag <delay> id must not be blank.");
        }
        return Optional.empty();
    }

    /**
     * Double.parseDouble also accepts forms such as "1e2", "NaN" and "Infinity"; isFinite rejects
     * the last two, and the range is 0 to 600 inclusive. Examples: "1e2" is 100 and passes,
     * "600.5" fails, "-0.5" fails.
     */
    private static Optional<String> secondsError(String text) {
        double seconds;
        try {
            seconds = Double.parseDouble(text);
        } catch (NumberFormatException unmatched) {
            return Optional.of("Tag <delay> seconds \"" + text + "\" is not a number.");
        }
        if (!Double.isFinite(seconds) || seconds < 0 || seconds > MAX_SECONDS) {
            return Optional.of("Tag <delay> seconds \"" + text + "\" must be within 0..600.");
        }
        return Optional.empty();
    }

    /**
     * Requires exactly one top-level part, then applies the same quote check and the same
     * whitespace-only rejection that delay uses for its id.
     */
    private static Optional<String> cancelError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <delaycancel> needs an id like <delaycancel:storm>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of("Tag <delaycancel> needs 1 arg like <delaycancel:storm>.");
        }
        if (TagHeads.parsePickItem(parts.get(0)).isEmpty() && !parts.get(0).isBlank()) {
            return Optional.of("Tag <delaycancel> mixes quotes.");
        }
        if (parts.get(0).strip().isBlank() && !parts.get(0).contains("?")) {
            return Optional.of("Tag <delaycancel> needs an id like <delaycancel:storm>.");
        }
        return Optional.empty();
    }
}
