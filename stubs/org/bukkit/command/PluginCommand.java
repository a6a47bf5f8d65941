// Stand-in for the Paper API: a plugin.yml command, handed to its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, String usage, Plugin owner) {
        super(name, aliases, usage);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled plugin gives false here; Bukkit throws a CommandException instead.
        if (!owner.isEnabled() || executor == null) return false;
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter c = completer != null ? completer
                : executor instanceof TabCompleter t ? t : null;
        if (c == null) return List.of();
        List<String> out = c.onTabComplete(sender, this, alias, args);
        return out == null ? List.of() : out;
    }
}
