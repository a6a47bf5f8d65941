package com.syvolor.jmanhunt.command;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Runs a command line from the console without letting a failing command throw into the caller: a
 * command that throws is logged once, with its line, and reported as not run.
 */
public final class QuietConsoleDispatch {

    private static final Logger LOG = Logger.getLogger(QuietConsoleDispatch.class.getName());

    private QuietConsoleDispatch() {
    }

    /** Run {@code line} (no leading slash) as the console. */
    public static void dispatch(String line) {
        // The result is dropped, for callers that do not care whether the command ran.
        dispatchResult(line);
    }

    /** Run {@code line} as the console, executed as and at {@code player}. */
    public static void dispatchAt(Player player, String line) {
        // Vanilla execute keeps the console's permissions while ~ coordinates and @s point at the
        // player.
        dispatchResult("execute as " + player.getName() + " at @s run " + line);
    }

    /** Run {@code line} as the console; true when a command ran. */
    public static boolean dispatchResult(String line) {
        try {
            // Bukkit answers false when no command matches the line.
            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        } catch (RuntimeException failed) {
            LOG.log(Level.WARNING, "Console command '" + line + "' failed: " + failed.getMessage());
            return false;
        }
    }
}
