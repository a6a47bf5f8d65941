package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.message.CompassMessages;
import com.syvolor.jmanhunt.player.Role;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.format.TextColor;

/**
 * The held compass's actionbar line ({@code settings.compass.feedback.actionbar}): the state of the
 * last reading, the target with its accuracy and distance, and the arrows of how the distance
 * changed since the reading before.
 */
final class CompassReadout {

    private static final String BAR = "feedback.actionbar.";
    private static final String DELTA = BAR + "show-distance-delta.";
    /**
     * Matches zero or more tags at the start, so a format without tags yields an empty prefix.
     */
    private static final Pattern LEADING_TAGS = Pattern.compile("(?:<[^<>]*>)*");

    private CompassReadout() {
    }

    /** Notes a new reading's distance change against the last tracking reading of the same target. */
    static void noteReading(CompassHolder state, CompassStatus status, double accuracy,
            CompassSettingsFacade.Reader s, int now) {
        state.accuracy = accuracy;
        // The delta is reset on every reading, so arrows only ever show the change into the latest
        // reading.
        state.delta = 0;
        if (!status.tracking()) {
            // A non-tracking reading breaks the chain, and the next tracking reading shows no
            // arrows.
            state.lastTarget = null;
            return;
        }
        // Positive means further away: shown 120 before and 95 now gives -25, closer.
        long delta = status.distance() - state.lastShown;
        int max = s.whole(DELTA + "limits.max-distance");
        // Shown only for the same target, a large enough change and a distance within the cap (a
        // negative cap means none). lastShown still moves on, so with min 5 an approach of 3 per
        // reading never shows arrows.
        if (status.targetId().equals(state.lastTarget) && Math.abs(delta) >= s.whole(DELTA + "limits.min-delta-to-show")
                && (max < 0 || status.distance() <= max)) {
            state.delta = delta;
            state.deltaAt = now;
        }
        state.lastTarget = status.targetId();
        state.lastShown = status.distance();
    }

    /**
     * The actionbar line for the holder's last reading: a message template, and the values of its
     * slots ({target} with the accuracy, {distance}, {reason}, {side}, and {delta} of the arrows).
     */
    static String line(CompassMessages texts, CompassHolder state, CompassStatus status, Role holderRole,
            CompassSettingsFacade.Reader s, int now) {
        // A running analysis overrides whatever the last reading was.
        if (state.analysis != null) {
            return texts.getActionbarAnalysing();
        }
        if (status == null) {
            return texts.getActionbarNoTarget();
        }
        return switch (status.state()) {
            case TRACKING, LAST_SEEN -> !s.flag(BAR + "display.show-distance") ? texts.getActionbarTrackingNoDistance()
                    : texts.getActionbarTracking() + arrows(state, holderRole, s, now);
            case NEARBY -> texts.getActionbarTooClose();
            case TOO_FAR -> texts.getActionbarTooFar();
            case BAD_SIGNAL -> s.flag("signal.interference.policy.show-reason-in-actionbar")
                    ? texts.getActionbarBadSignalReason() : texts.getActionbarBadSignal();
            case NO_TARGET -> texts.getActionbarNoTarget();
        };
    }

    /** The values of the line's slots. */
    static Map<String, String> values(CompassHolder state, CompassStatus status, CompassSettingsFacade.Reader s) {
        String target = status == null ? "" : status.targetName();
        if (state.accuracy >= 0 && s.flag(BAR + "show-accuracy.enabled")) {
            TextColor low = TextColor.fromHexString(s.text(BAR + "show-accuracy.inaccurate-color"));
            TextColor high = TextColor.fromHexString(s.text(BAR + "show-accuracy.accurate-color"));
            // An unparsable colour falls back to white. Otherwise the colour runs from the
            // inaccurate to the accurate colour as accuracy goes from 0 to 1.
            String color = low == null || high == null ? "white"
                    : TextColor.lerp((float) state.accuracy, low, high).asHexString();
            // Rounded to the nearest ten percent: 0.87 gives round(8.7) = 9, so 90%.
            target += " <" + color + ">" + Math.round(state.accuracy * 10) * 10 + "%</" + color + ">";
        }
        return Map.of("target", target, "distance", status == null ? "" : String.valueOf(status.distance()),
                "reason", status == null ? "" : status.reasonId(),
                "side", status != null && status.reasonTargetSide() ? "target" : "self",
                "delta", String.valueOf(Math.abs(state.delta)));
    }

    /** The delta arrows: none, held until the next reading, or blinking for their duration. */
    private static String arrows(CompassHolder state, Role holderRole, CompassSettingsFacade.Reader s, int now) {
        // && binds tighter than ||, so the expiry applies only in BLINK mode. Other modes keep the
        // arrows until the next reading.
        if (state.delta == 0 || !s.flag(DELTA + "enabled") || s.text(DELTA + "style.mode").equalsIgnoreCase("BLINK")
                && now - state.deltaAt > CompassAnalysis.ticks(s.number(DELTA + "style.blink-duration-seconds"))) {
            return "";
        }
        boolean further = state.delta > 0;
        String format = s.text(DELTA + "formats." + (further ? "further-format" : "closer-format"));
        if (holderRole == Role.HUNTER && s.flag(DELTA + "style.reverse-on-hunter")) {
            // Reversed for hunters: the arrow keeps its direction and takes the other format's colour.
            String other = s.text(DELTA + "formats." + (further ? "closer-format" : "further-format"));
            // For example, further "<red>+" and closer "<green>-" give a hunter moving away
            // "<green>+".
            format = leadingTags(other) + format.substring(leadingTags(format).length());
        }
        return " " + format;
    }

    /** A format's leading colour and style tags, such as {@code <red>}. */
    private static String leadingTags(String format) {
        Matcher tags = LEADING_TAGS.matcher(format);
        return tags.lookingAt() ? tags.group() : "";
    }
}
