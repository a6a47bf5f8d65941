package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Optional;

/**
 * Chat-delay tags: queue a named pause in the line queue, and cancel a queued pause by id.
 */
public final class TagDelay {

    // One queued pause: the seconds to hold before the next line, and the id <delaycancel> targets
    // (blank when none was given).
    public record DelaySpec(double seconds, String id) {}

    // The longest pause a <delay> may request.
    public static final double MAX_SECONDS = 600;

    // The live-match control behind the delay tags; when it is null (no live match) the tags warn
    // and answer the fallback.
    public interface DelayControl {
        void schedule(DelaySpec spec, Runnable continuation);
        int cancel(String id);
    }

    private TagDelay() {}

    // <delay:seconds> and <delay:seconds,id> queue a pause before the next line. The seconds must be
    // within 0..MAX_SECONDS and an explicit id must not be blank. The tag itself yields the empty
    // string.
    static String resolveDelay(String tag, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        // Zero arguments can only arise if splitTopLevel returns an empty list. Either way, the
        // count must be 1 or 2.
        if (args.size() < 1 || args.size() > 2) {
            context.scope().warn("Tag <delay> needs 1 or 2 args like <delay:1.2,id>: " + tag);
            return "null";
        }
        Optional<String> secondsArg = CommandPlaceholders.parsePickItem(args.get(0));
        if (secondsArg.isEmpty() || secondsArg.get().isBlank()) {
            context.scope().warn("Tag <delay> needs seconds like <delay:1.2>: " + tag);
            return "null";
        }
        double seconds;
        try {
            // Double.parseDouble also accepts forms such as "1e2", "NaN" and "Infinity". The
            // finite and range check below rejects NaN, the infinities and anything above 600.
            seconds = Double.parseDouble(secondsArg.get().strip());
        } catch (NumberFormatException unmatched) {
            context.scope().warn("Tag <delay> seconds \"" + secondsArg.get().strip()
                    + "\" is not a number: " + tag);
            return "null";
        }
        // Both ends are inclusive, so 0 and exactly 600 seconds are accepted.
        if (!Double.isFinite(seconds) || seconds < 0 || seconds > MAX_SECONDS) {
            // The 600 in this message is written out separately from MAX_SECONDS, so the two must
            // be changed together.
            context.scope().warn("Tag <delay> seconds \"" + secondsArg.get().strip()
                    + "\" must be within 0..600: " + tag);
            return "null";
        }
        // Without a second argument the id stays blank, and such a pause cannot be cancelled by
        // id.
        String id = "";
        if (args.size() == 2) {
            Optional<String> idArg = CommandPlaceholders.parsePickItem(args.get(1));
            if (idArg.isEmpty() || idArg.get().isBlank()) {
                context.scope().warn("Tag <delay> id must not be blank: " + tag);
                return "null";
            }
            id = idArg.get().strip();
        }
        // The spec is offered to the context rather than scheduled on the control directly.
        if (context.delayControl() == null) {
            context.scope().warn("Tag <delay> needs a live match to pause lines: " + tag);
            return "null";
        }
        // The pause is offered to the context rather than scheduled here, so any Runnable for the
        // control is supplied outside this method.
        context.offerDelay(new DelaySpec(seconds, id));
        return "";
    }

    // <delaycancel:id> cancels queued pauses carrying that id; the count the control reports is
    // ignored.
    static String resolveCancel(String tag, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 1) {
            context.scope().warn("Tag <delaycancel> needs 1 arg like <delaycancel:storm>: " + tag);
            return "null";
        }
        Optional<String> idArg = CommandPlaceholders.parsePickItem(args.get(0));
        if (idArg.isEmpty() || idArg.get().isBlank()) {
            context.scope().warn("Tag <delaycancel> needs an id like <delaycancel:storm>: " + tag);
            return "null";
        }
        if (context.delayControl() == null) {
            context.scope().warn("Tag <delaycancel> needs a live match to cancel delays: " + tag);
            return "null";
        }
        // The cancelled count is dropped, so an id that matches nothing still yields the empty
        // string with no warning.
        context.delayControl().cancel(idArg.get().strip());
        return "";
    }
}
