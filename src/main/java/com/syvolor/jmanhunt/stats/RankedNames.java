package com.syvolor.jmanhunt.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Pure helper for ranked rank names. Thresholds are bound to display names by
 * their Elo cutoff. {@link #usableRanks} filters a configured list to a
 * strictly-increasing set, falling back to {@link #DEFAULT_RANKS} when nothing
 * usable remains.
 */
public final class RankedNames {
    public static final String FALLBACK_RANK = "Ranked";
    public static final List<Integer> DEFAULT_RANKS = List.of(0, 500, 700, 1000, 1400, 1800, 2300);

    private RankedNames() {}

    public static List<Integer> usableRanks(List<Integer> configured) {
        List<Integer> out = new ArrayList<>();
        if (configured != null) for (Integer t : configured) {
            // Strictly increasing; a non-increasing entry is dropped so lookups stay sane.
            if (t != null && (out.isEmpty() || t > out.get(out.size() - 1))) out.add(t);
        }
        // An empty or null list, or one of only nulls, falls back to the defaults.
        return out.isEmpty() ? DEFAULT_RANKS : out;
    }

    /**
     * Index of the last threshold at or below elo, or -1 below the floor: 750 in the defaults
     * gives 2.
     */
    public static int rankIndex(List<Integer> usable, int elo) {
        int idx = -1;
        if (usable != null) for (int i = 0; i < usable.size(); i++) {
            Integer t = usable.get(i);
            // Scans the whole list, so unsorted input yields the last match rather than the
            // highest one.
            if (t != null && elo >= t) idx = i;
        }
        return idx;
    }

    /** First threshold strictly above {@code elo}, or -1 at the ladder ceiling. With
     *  ascending input this is the next higher threshold. */
    public static int nextThreshold(List<Integer> usable, int elo) {
        if (usable != null) for (Integer t : usable) if (t != null && t > elo) return t;
        return -1;
    }

    /** Largest threshold at or below {@code elo} (for ascending input), or -1 when
     *  below the ladder floor. */
    public static int floorThreshold(List<Integer> usable, int elo) {
        int floor = -1;
        if (usable != null) for (Integer t : usable) if (t != null && t <= elo) floor = t;
        return floor;
    }

    /** True when {@code elo} lands exactly on a threshold. */
    public static boolean isThreshold(List<Integer> usable, int elo) {
        return usable != null && usable.contains(elo);
    }

    /** Name of the rank one threshold below the player's own, or {@code null} when
     *  the player sits at or below the lowest threshold. */
    public static String lowerRankName(List<Integer> usable, Map<String, String> names, int elo) {
        if (usable == null || usable.isEmpty()) return null;
        int idx = rankIndex(usable, elo);
        // At the lowest reached tier, index 0, there is no lower rank.
        if (idx <= 0) return null;
        Integer prev = usable.get(idx - 1);
        // Names the lower tier by its own threshold, so an unmapped lower tier falls back further
        // down.
        return prev == null ? null : rankName(usable, names, prev);
    }

    // A leading color tag: one of the named colors or the hex '<#rrggbb>' form.
    private static final java.util.regex.Pattern LEADING_COLOR = java.util.regex.Pattern.compile(
            "(<#[0-9a-fA-F]{6}>|<(black|dark_blue|dark_green|dark_aqua|dark_red|dark_purple|gold|gray|dark_gray|"
                    + "blue|green|aqua|red|light_purple|yellow|white)>).*", java.util.regex.Pattern.DOTALL);

    /**
     * The color tag to tint a ranked player's rank prefix with, taken from the
     * rank name's own leading color tag. Only a color tag at the very start
     * counts; anything else defaults to white so the prefix stays readable.
     */
    public static String rankColor(String rankName) {
        if (rankName == null || !LEADING_COLOR.matcher(rankName).matches()) return "<white>";
        // The first '>' closes the leading tag, which is exactly '<color>' or '<#rrggbb>'.
        return rankName.substring(0, rankName.indexOf('>') + 1);
    }

    /**
     * Display name for {@code elo}: the name of the highest reached threshold,
     * falling back through lower thresholds when unmapped, then to
     * {@link #FALLBACK_RANK}.
     */
    public static String rankName(List<Integer> usable, Map<String, String> names, int elo) {
        if (usable == null || names == null) return FALLBACK_RANK;
        for (int i = usable.size() - 1; i >= 0; i--) {
            Integer t = usable.get(i);
            if (t == null || elo < t) continue;
            // Highest mapped tier at or below the player's own.
            for (int j = i; j >= 0; j--) {
                Integer c = usable.get(j);
                String v = c == null ? null : names.get(String.valueOf(c));
                if (v != null && !v.isBlank()) return v;
            }
            // Only the highest reached threshold starts the search; if nothing at or below it is
            // named, the result is the fallback.
            break;
        }
        return FALLBACK_RANK;
    }
}
