package com.syvolor.jmanhunt.cinematic;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.core.JManhuntLogger;

/**
 * The cinematic settings as the film reads them at its start, from {@code settings.cinematic}
 * through the live {@link ConfigService}, each clamped to the range its setting states.
 */
public final class CinematicReads {

    private static final String ROOT = "settings.cinematic.";

    private final ConfigService config;
    private final JManhuntLogger log;
    /** The last stagger order warned about, so a bad value warns once and not every match. */
    private String warnedOrder;

    public CinematicReads(ConfigService config, JManhuntLogger log) {
        this.config = config;
        this.log = log;
    }

    /** Whether match starts play the film. */
    public boolean enabled() {
        return config.getBoolean(ROOT + "enabled", true);
    }

    /** Film length in seconds, 3..60. */
    public int durationSeconds() {
        return clamp(config.getInt(ROOT + "duration-seconds", 15), 3, 60);
    }

    /** Camera angles per film, 1..8 and never more than one per second of film. */
    public int angleCount() {
        // The second cap ties angles to film length. For example, duration 3 with angle-count 8
        // gives 3 angles.
        return Math.min(clamp(config.getInt(ROOT + "angle-count", 3), 1, 8), durationSeconds());
    }

    /** Whether players are released one by one after the flight. */
    public boolean staggerEnabled() {
        return config.getBoolean(ROOT + "stagger.enabled", false);
    }

    /** The stagger window in seconds, 0.5..30. */
    public double staggerSeconds() {
        Object raw = config.getValue(ROOT + "stagger.duration-seconds");
        // A missing or non-numeric value falls back to 1.5, and so do NaN and infinity just below.
        // Strings are not parsed.
        double seconds = raw instanceof Number number ? number.doubleValue() : 1.5;
        if (!Double.isFinite(seconds)) {
            seconds = 1.5;
        }
        // For example, 45 becomes 30 and 0.1 becomes 0.5.
        return Math.max(0.5, Math.min(30.0, seconds));
    }

    /** Who the stagger releases first; an unknown value warns once and releases hunters first. */
    public StaggerOrder staggerOrder() {
        Object raw = config.getValue(ROOT + "stagger.order");
        // Any non-null value is read as its text, so a number or a list names no order and takes
        // the warning path.
        String text = raw == null ? null : String.valueOf(raw);
        StaggerOrder order = StaggerOrder.parse(text, null);
        if (order != null) {
            return order;
        }
        // Only a text different from the last one warned about is logged. An unset value falls
        // back silently. Two bad values set in turn warn on every switch.
        if (text != null && !text.equals(warnedOrder)) {
            warnedOrder = text;
            log.warning("settings.cinematic.stagger.order '" + text + "' is not HUNTERS_FIRST, RUNNERS_FIRST"
                    + " or RANDOM; releasing hunters first.");
        }
        return StaggerOrder.HUNTERS_FIRST;
    }

    /** Whether narration lines show during the film. */
    public boolean messagesEnabled() {
        return config.getBoolean(ROOT + "messages.enabled", true);
    }

    /** Narration lines per film, at least 1. */
    public int messageCount() {
        // 0 and negatives become 1. There is no upper bound.
        return Math.max(1, config.getInt(ROOT + "messages.count", 3));
    }

    /** Whether each narration line plays a sound. */
    public boolean messageSound() {
        return config.getBoolean(ROOT + "messages.sound", true);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
