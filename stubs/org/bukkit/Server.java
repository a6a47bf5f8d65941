// Stand-in for the Paper server: one plain in-memory server holding players, worlds, the
// scheduler, the plugin manager, scoreboards and commands. The public methods below the API
// ones (join, quit, tick, dispatchCommand, ...) are how a driver plays it.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.structure.StructureManager;

public class Server {
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> known = new HashMap<>();
    /** How often each player joined while this server ran. */
    private final Map<UUID, Integer> joins = new HashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final org.bukkit.plugin.ServicesManager servicesManager = new org.bukkit.plugin.ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final UnsafeValues unsafe = new UnsafeValues();
    private final StructureManager structureManager = new StructureManager();
    private final org.bukkit.entity.EntityFactory entityFactory = new org.bukkit.entity.EntityFactory();
    private final java.io.File worldContainer = new java.io.File(System.getProperty("standin.worlds", "."));

    public Server() {
        createWorld("world", World.Environment.NORMAL);
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        for (Player p : online.values()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) return p;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.computeIfAbsent(id, k -> new OfflineRecord(k, null));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (OfflinePlayer p : known.values()) if (name.equalsIgnoreCase(p.getName())) return p;
        return getOfflinePlayer(offlineId(name));
    }

    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public org.bukkit.plugin.ServicesManager getServicesManager() { return servicesManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public UnsafeValues getUnsafe() { return unsafe; }
    public StructureManager getStructureManager() { return structureManager; }
    public org.bukkit.entity.EntityFactory getEntityFactory() { return entityFactory; }
    public java.io.File getWorldContainer() { return worldContainer; }
    public World createWorld(WorldCreator creator) { return createWorld(creator.name(), creator.environment()); }

    public boolean unloadWorld(World world, boolean save) {
        if (world == null || !world.getPlayers().isEmpty()) return false;
        return worlds.remove(world.getName(), world);
    }
    public BlockData createBlockData(Material material) { return new BlockData(material); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    /** The commands this server dispatches: the stand-in runs plugin commands only. */
    public org.bukkit.command.CommandMap getCommandMap() { return this::getPluginCommand; }

    /** Runs a command line (without the slash) as the sender; false when no command has that label. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.strip().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + parts[0]));
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        if (!command.execute(sender, parts[0], args) && !command.getUsage().isEmpty()) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", parts[0])));
        }
        return true;
    }

    /** Completions for a partly typed command line; a trailing space starts a new argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || parts.length < 2) return List.of();
        return command.tabComplete(sender, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ---- driving the stand-in ----

    public World createWorld(String name, World.Environment environment) {
        return worlds.computeIfAbsent(name, n -> new World(n, environment));
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
    }

    /** Sets a permission's default from plugin.yml: true, false, op or "not op". */
    public void setPermissionDefault(String permission, String value) {
        permissionDefaults.put(permission, value.toLowerCase(Locale.ROOT));
    }

    /** Whether a player, op or not, has the permission (plugin.yml defaults; op when unset). */
    public boolean permissionDefault(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** A player joins at the first world's spawn; the join event fires. */
    public Player join(String name) {
        UUID id = offlineId(name);
        Player player = new Player(id, name, worlds.values().iterator().next().getSpawnLocation());
        online.put(id, player);
        known.put(id, player);
        joins.merge(id, 1, Integer::sum);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** How often the player joined this server. */
    public int joins(UUID id) {
        return joins.getOrDefault(id, 0);
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    /** One server tick: due tasks run, potion effects wear down, the worlds' daytime moves on. */
    public void tick() {
        scheduler.tick();
        for (Player p : getOnlinePlayers()) p.tickEffects();
        for (World world : worlds.values()) world.setTime(world.getTime() + 1);
    }

    public long getCurrentTick() { return scheduler.getCurrentTick(); }

    /** Offline-mode id: the same name always gives the same id. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The plain text of a component, for printing what players are sent. */
    public static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        flatten(component, out);
        return out.toString();
    }

    private static void flatten(Component component, StringBuilder out) {
        if (component instanceof TextComponent text) out.append(text.content());
        else if (component instanceof TranslatableComponent tr) out.append(tr.key());
        for (Component child : component.children()) flatten(child, out);
    }

    private record OfflineRecord(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return Bukkit.getPlayer(getUniqueId) != null;
        }
    }
}
