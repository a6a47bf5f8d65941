// Stand-in for the Paper server API: static calls go to the one stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.structure.StructureManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        // The first call builds a fresh server, while Bukkit returns null until a server is set.
        if (server == null) server = new Server();
        return server;
    }

    public static void setServer(Server replacement) {
        // Replaces any earlier server, unlike Bukkit, which throws once a server has been set.
        server = replacement;
    }

    public static Collection<? extends Player> getOnlinePlayers() { return getServer().getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return getServer().getPlayer(id); }
    public static Player getPlayer(String name) { return getServer().getPlayer(name); }
    public static Player getPlayerExact(String name) { return getServer().getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return getServer().getOfflinePlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return getServer().getOfflinePlayer(name); }
    public static World getWorld(String name) { return getServer().getWorld(name); }
    public static List<World> getWorlds() { return getServer().getWorlds(); }
    public static BukkitScheduler getScheduler() { return getServer().getScheduler(); }
    /** The ticks the server has run. */
    public static int getCurrentTick() { return (int) getServer().getCurrentTick(); }
    public static PluginManager getPluginManager() { return getServer().getPluginManager(); }
    public static org.bukkit.plugin.ServicesManager getServicesManager() { return getServer().getServicesManager(); }
    public static ScoreboardManager getScoreboardManager() { return getServer().getScoreboardManager(); }
    public static ConsoleCommandSender getConsoleSender() { return getServer().getConsoleSender(); }
    public static org.bukkit.command.CommandMap getCommandMap() { return getServer().getCommandMap(); }
    public static boolean dispatchCommand(org.bukkit.command.CommandSender sender, String line) { return getServer().dispatchCommand(sender, line); }
    public static UnsafeValues getUnsafe() { return getServer().getUnsafe(); }
    public static StructureManager getStructureManager() { return getServer().getStructureManager(); }
    public static org.bukkit.entity.EntityFactory getEntityFactory() { return getServer().getEntityFactory(); }
    public static BlockData createBlockData(Material material) { return getServer().createBlockData(material); }

    /** A chest-like inventory of {@code size} slots; the owner is not kept. */
    public static org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size,
            net.kyori.adventure.text.Component title) {
        // The size is not checked here, while Paper throws unless it is a multiple of 9 from 9 to
        // 54.
        return new org.bukkit.inventory.Inventory(size, title);
    }
}
