package com.syvolor.jmanhunt.command;

/**
 * A clock-related request: a gamerule write, a time set or add, or a weather change.
 * {@link #isGatedLine} tells whether a command line is a gamerule or time set/add command.
 */
public sealed interface ClockRequest {

    /** {@code /gamerule <name> <value>}. */
    record Rule(String name, String value) implements ClockRequest { }

    /** {@code /time set <ticks>}. */
    record TimeSet(long ticks) implements ClockRequest { }

    /** {@code /time add <ticks>}. */
    record TimeAdd(long ticks) implements ClockRequest { }

    /** {@code /weather <condition>}. */
    record Weather(WeatherMode mode) implements ClockRequest { }

    /** The weather conditions a {@link Weather} request can set. */
    enum WeatherMode { CLEAR, RAIN, THUNDER }

    /**
     * True for a {@code gamerule} line or a {@code time set}/{@code time add} line. Leading slashes and
     * a namespace prefix on the command word are ignored, and the words compare case-insensitively.
     */
    static boolean isGatedLine(String line) {
        // Leading whitespace and any run of slashes, even with spaces between them, are dropped
        // before the command word is read.
        String code = line.strip();
        while (code.startsWith("/")) {
            code = code.substring(1).strip();
        }
        String[] parts = code.split("\\s+");
        // An empty or all-whitespace line leaves a single blank element after the split, so the
        // blank check is what rejects it.
        if (parts.length == 0 || parts[0].isBlank()) {
            return false;
        }
        String command = parts[0];
        // Only the text after the first colon counts, so a namespaced form such as
        // "minecraft:gamerule" is treated the same as "gamerule".
        int colon = command.indexOf(':');
        if (colon >= 0) {
            command = command.substring(colon + 1);
        }
        if (command.equalsIgnoreCase("gamerule")) {
            return true;
        }
        if (command.equalsIgnoreCase("time")) {
            // A bare "time" line, or "time query", is not gated; only set and add are.
            return parts.length >= 2
                && (parts[1].equalsIgnoreCase("set") || parts[1].equalsIgnoreCase("add"));
        }
        return false;
    }
}
