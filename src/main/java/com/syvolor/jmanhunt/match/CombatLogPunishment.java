/*
 * Parses the combat-logging punishment setting: only a trimmed, case-insensitive "NONE" turns
 * punishment off, while anything else, null included, yields KILL, and isKnown flags other
 * spellings.
 */
package com.syvolor.jmanhunt.match;

public enum CombatLogPunishment {
    NONE,
    KILL;

    public static CombatLogPunishment parse(String raw) {
        if (raw != null && raw.trim().equalsIgnoreCase("NONE")) return NONE;
        return KILL;
    }

    public static boolean isKnown(String raw) {
        if (raw == null) return false;
        String normalized = raw.trim();
        return normalized.equalsIgnoreCase("NONE") || normalized.equalsIgnoreCase("KILL");
    }
}
