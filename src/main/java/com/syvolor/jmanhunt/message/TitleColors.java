package com.syvolor.jmanhunt.message;

import net.kyori.adventure.text.format.TextColor;

/**
 * Hex colors for titles: validation, parsing and blending.
 */
public final class TitleColors {

    private TitleColors() {}

    /** Whether the text is a {@code #rrggbb} hex color. */
    public static boolean isValid(String raw) {
        // Surrounding spaces are accepted. fromHexString gives null for anything that is not
        // #rrggbb.
        return raw != null && TextColor.fromHexString(raw.strip()) != null;
    }

    /** The {@code #rrggbb} color, or {@code fallback} when the text is no such color. */
    public static TextColor parse(String raw, TextColor fallback) {
        TextColor color = raw == null ? null : TextColor.fromHexString(raw.strip());
        return color == null ? fallback : color;
    }

    /**
     * The color {@code t} of the way from {@code from} to {@code to}, per channel, with
     * {@code t} clamped to 0..1.
     */
    public static TextColor lerp(TextColor from, TextColor to, double t) {
        // A null end yields the other end, and both null yields null.
        if (from == null) return to;
        if (to == null) return from;
        double f = Math.min(1.0, Math.max(0.0, t));
        return TextColor.color(
                channel(from.red(), to.red(), f),
                channel(from.green(), to.green(), f),
                channel(from.blue(), to.blue(), f));
    }

    private static int channel(int from, int to, double t) {
        // For example, red 0 to 255 at t 0.5 gives 127.5, which rounds to 128. Since t is clamped,
        // a channel stays within 0..255.
        return (int) Math.round(from + (to - from) * t);
    }
}
