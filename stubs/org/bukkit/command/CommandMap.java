// Stand-in for the Paper API: the server's commands by label, as the server dispatches them.
package org.bukkit.command;

public interface CommandMap {
    /** The command a label (or alias) names, or null when the server has none. */
    Command getCommand(String name);
}
