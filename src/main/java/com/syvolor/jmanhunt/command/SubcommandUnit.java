package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;

/**
 * One {@code /manhunt} subcommand that lives in its own class. {@link ManhuntCommand} routes to a
 * unit by its primary name or an alias and hands it the full argument array, so {@code args[0]}
 * is always the word the sender typed for the unit.
 */
public interface SubcommandUnit {

    /** The name the unit is listed and completed under. */
    String primaryName();

    /** Further words that route to the unit. */
    Set<String> aliases();

    /** The argument tail of the unit's usage line, after {@code /manhunt <name>}; empty for none. */
    default String usageArgs() {
        // An empty tail leaves the usage line as just /manhunt and the name; a unit that takes
        // arguments overrides this with the tail only, without its own name.
        return "";
    }

    /** Runs the unit; true when the command was handled (the platform then prints nothing). */
    boolean execute(CommandSender sender, String[] args);

    /** The suggestions for the last word of {@code args}; null or empty for none. */
    List<String> complete(CommandSender sender, String[] args);
}
