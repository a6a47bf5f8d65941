package com.syvolor.jmanhunt.config;

/**
 * Formats a length of time for chat and status lines: {@code m:ss}, or {@code h:mm:ss} from one
 * hour on.
 */
public final class DurationFormat {

    private DurationFormat() {
    }

    /**
     * For example 61 gives "1:01" and 3725 gives "1:02:05". A negative length reads as 0:00.
     *
     * @param seconds whole seconds
     */
    public static String format(long seconds) {
        // Clamping first keeps every remainder non-negative. Java's % keeps the sign of a negative
        // dividend.
        long total = Math.max(0L, seconds);
        long hours = total / 3600L;
        long minutes = (total % 3600L) / 60L;
        long rest = total % 60L;
        // Minutes get a zero pad only after an hour, so 59:59 turns into 1:00:00.
        if (hours > 0) return String.format("%d:%02d:%02d", hours, minutes, rest);
        return String.format("%d:%02d", minutes, rest);
    }
}
