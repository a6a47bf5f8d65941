// Stand-in for the Paper API: the server console; what it is sent is printed at once.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(Component message) {
        System.out.println("[console] " + Server.plain(message));
    }
}
