package com.syvolor.jmanhunt.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Detects a double shift tap. Two shift taps from the same player within a short window
 * count as one request; a single tap does not and is remembered as the first half of a
 * possible pair.
 *
 * <p>Kept as pure tap bookkeeping so it can be tested without Bukkit: time enters as a
 * parameter, and the detector never consults the system clock itself.
 */
public final class DoubleShiftDetector {
    /** The window, on the caller's millisecond scale, inside which two taps count as one request. */
    public static final long PAIR_WINDOW_MILLIS = 500L;

    private final Map<UUID, Long> lastTaps = new HashMap<>();

    /**
     * Records a tap and reports whether it completes a double-shift started within the pair
     * window. A completed pair consumes both taps, so three rapid taps yield one request, not
     * two; an unpaired tap is remembered and may pair with the player's next one. Expired first
     * halves are swept on every tap.
     */
    public boolean tap(UUID playerId, long nowMillis) {
        // Sweeping first means a stale tap from any player can never pair, and the map cannot grow
        // past the players who tapped within the last window.
        lastTaps.entrySet().removeIf(entry -> nowMillis - entry.getValue() > PAIR_WINDOW_MILLIS);
        Long previous = lastTaps.get(playerId);
        if (previous != null) {
            long gap = nowMillis - previous;
            // A negative gap (clock moved backwards) never pairs; the tap then replaces the stored
            // one. Example: taps at 1000 and 1500 pair, 1000 and 1501 do not.
            if (gap >= 0 && gap <= PAIR_WINDOW_MILLIS) {
                // Removing the first half is what makes a third quick tap start a new pair instead
                // of completing another.
                lastTaps.remove(playerId);
                return true;
            }
        }
        lastTaps.put(playerId, nowMillis);
        return false;
    }

    /** Drops a player's pending first tap. */
    public void reset(UUID playerId) {
        lastTaps.remove(playerId);
    }
}
