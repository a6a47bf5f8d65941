// Example that plays the stand-in Paper server (not part of the plugin): loads the plugin named
// by plugin.yml on the class path, enables it, then reads lines from standard input:
//   join NAME | quit NAME | op NAME | NAME /command args | tab NAME /command partial
//   console /command args | tick [N] | stop | plugin NAME (another plugin, such as WorldEdit, present and enabled)
//   entities WORLD (prints the entities spawned in the world)
//   addon NAME [TICKS] (loads the ExampleAddon plugin)
//   NAME move WORLD X Y Z | NAME use [left] [sneaking] [block|physical] | NAME sneak (leaves a vehicle) | NAME break X Y Z | NAME place MATERIAL X Y Z
//   NAME portal nether|end   (each fires the event the real server fires, then applies it unless cancelled)
//   NAME click SLOT [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT] | NAME chat TEXT (then one tick)
//   NAME die [KILLER] | NAME respawn | NAME damage AMOUNT [BY] | NAME advancement KEY
//   NAME pickup MATERIAL [AMOUNT] | NAME kill ENTITY_TYPE | NAME hold SLOT (selects a hotbar slot)
//   NAME hotbar (prints the item names of the player's hotbar)
//   biome WORLD X Z BIOME_KEY | structure WORLD KIND X Z   (the world's terrain; an absent world is made)
//   NAME where   (prints the spot, world time, game mode, effects and health)
//   NAME food LEVEL [SATURATION] | NAME level N | NAME health N | NAME invisible true|false (set the player's state)
//   weather WORLD clear|rain|thunder
// After each line it prints what each online player was sent (particles drawn for them counted
// by type), and the title and item names of the menu each has open. It holds no game logic.
package dev.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.advancement.Advancement;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ExampleServer {
    private ExampleServer() {
    }

    /**
     * Loads the plugin that plugin.yml on the class path names into the stand-in server, with its
     * commands and permission defaults, and enables it; its data folder is under {@code serverDir}.
     */
    public static JavaPlugin start(File serverDir) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
            yml = new Yaml().load(in);
        }
        Server server = Bukkit.getServer();
        String name = String.valueOf(yml.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(name, String.valueOf(yml.get("version")), new File(serverDir, "plugins/" + name));
        server.getPluginManager().addPlugin(plugin);
        for (Map.Entry<String, Map<String, Object>> c : section(yml, "commands").entrySet()) {
            Map<String, Object> spec = c.getValue() == null ? Map.of() : c.getValue();
            Object aliases = spec.getOrDefault("aliases", List.of());
            List<String> names = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : List.of(String.valueOf(aliases));
            server.registerCommand(new PluginCommand(c.getKey(), names, (String) spec.get("usage"), plugin));
        }
        for (Map.Entry<String, Map<String, Object>> p : section(yml, "permissions").entrySet()) {
            if (p.getValue() != null && p.getValue().get("default") != null) {
                server.setPermissionDefault(p.getKey(), String.valueOf(p.getValue().get("default")));
            }
        }
        plugin.onLoad();
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public static void main(String[] args) throws Exception {
        File serverDir = new File(args.length > 0 ? args[0] : ".");
        Server server = Bukkit.getServer();
        JavaPlugin plugin = start(serverDir);
        String name = plugin.getName();
        System.out.println("[server] " + name + " enabled");
        printReceived(server);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.strip().equals("stop")) break;
            System.out.println("> " + line);
            try {
                run(server, line);
            } catch (RuntimeException failed) {
                System.out.println("[server] " + failed);
                failed.printStackTrace();
            }
            printReceived(server);
        }
        server.getPluginManager().disablePlugin(plugin);
        System.out.println("[server] " + name + " disabled");
        printReceived(server);
    }

    private static void run(Server server, String line) {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(server, w[1]));
            case "op" -> player(server, w[1]).setOp(true);
            case "plugin" -> {
                JavaPlugin other = new JavaPlugin() { };
                other.init(w[1], "standin", new File("plugins", w[1]));
                server.getPluginManager().addPlugin(other);
                server.getPluginManager().enablePlugin(other);
            }
            case "addon" -> ExampleAddon.load(w[1], w.length > 2 ? Long.parseLong(w[2]) : 0);
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.tick();
            }
            case "entities" -> {
                for (org.bukkit.entity.Entity e : server.getWorld(w[1]).getEntities()) {
                    Location at = e.getLocation();
                    System.out.println("[server] " + e.getType() + " at " + at.getX() + " " + at.getY() + " " + at.getZ()
                            + (e.customName() == null ? "" : " named " + Server.plain(e.customName()))
                            + (e.isGlowing() ? " glowing" : "") + " tags " + e.getScoreboardTags()
                            + " data " + e.createSnapshot().getAsString());
                }
            }
            case "biome", "structure" -> terrain(server, w[0], (w[1] + " " + w[2]).split("\\s+"));
            case "weather" -> {
                World world = server.getWorld(w[1]);
                world.setStorm(!w[2].equals("clear"));
                world.setThundering(w[2].equals("thunder"));
            }
            case "tab" -> {
                System.out.println("[" + w[1] + "] completions: " + server.tabComplete(player(server, w[1]), w[2].substring(1)));
            }
            default -> {
                if (w.length == 3 && w[1].equals("click")) {
                    click(server, player(server, w[0]), w[2].split("\\s+"));
                    return;
                }
                if (w.length == 3 && w[1].equals("lore")) {
                    lore(player(server, w[0]), Integer.parseInt(w[2].strip()));
                    return;
                }
                if (w.length == 3 && w[1].equals("chat")) {
                    chat(server, player(server, w[0]), w[2]);
                    return;
                }
                if (w.length >= 2 && ACTIONS.contains(w[1])) {
                    act(server, player(server, w[0]), w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]);
                    return;
                }
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                CommandSender sender = w[0].equals("console") ? server.getConsoleSender() : player(server, w[0]);
                server.dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
            }
        }
    }

    private static final java.util.Set<String> ACTIONS = java.util.Set.of("move", "use", "break", "place", "portal", "sneak",
            "die", "respawn", "damage", "advancement", "pickup", "kill", "hold", "hotbar", "actionbar", "where",
            "food", "level", "health", "invisible");

    /** A biome set on a block column, or a structure placed, as the world generator would have made them. */
    private static void terrain(Server server, String what, String[] a) {
        World world = server.createWorld(a[0], World.Environment.NORMAL);
        if (what.equals("biome")) {
            NamespacedKey key = NamespacedKey.fromString(a[3]);
            world.setBiome(Integer.parseInt(a[1]), 0, Integer.parseInt(a[2]), () -> key);
            return;
        }
        org.bukkit.generator.structure.Structure kind = org.bukkit.Registry.of(org.bukkit.generator.structure.Structure.ALL)
                .get(NamespacedKey.fromString(a[1]));
        if (kind == null) throw new IllegalArgumentException("no structure " + a[1]);
        world.placeStructure(kind, Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /** A player action line (one of {@link #ACTIONS}). */
    private static boolean act(Server server, Player p, String verb, String[] a) {
        switch (verb) {
            case "move" -> {
                World world = server.getWorld(a[0]);
                if (world == null) throw new IllegalArgumentException("no world " + a[0]);
                Location to = new Location(world, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                PlayerMoveEvent move = new PlayerMoveEvent(p, p.getLocation(), to);
                server.getPluginManager().callEvent(move);
                if (!move.isCancelled()) p.teleport(move.getTo());
            }
            case "use" -> {
                // NAME use [left] [sneaking] [block|physical]: a right (or left) click in the air or on a block, made
                // while sneaking if asked, or a step on a pressure plate; a right click on a block is offered to
                // the main hand, then to the off hand.
                List<String> how = List.of(a);
                boolean onBlock = how.contains("block");
                Action action = how.contains("physical") ? Action.PHYSICAL : how.contains("left")
                        ? (onBlock ? Action.LEFT_CLICK_BLOCK : Action.LEFT_CLICK_AIR)
                        : (onBlock ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR);
                boolean sneaking = p.isSneaking();
                p.setSneaking(sneaking || how.contains("sneaking"));
                PlayerInteractEvent use = new PlayerInteractEvent(p, action, action == Action.PHYSICAL ? null : EquipmentSlot.HAND);
                server.getPluginManager().callEvent(use);
                if (action == Action.RIGHT_CLICK_BLOCK) {
                    server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, EquipmentSlot.OFF_HAND));
                }
                p.setSneaking(sneaking);
                if (onBlock) System.out.println("[server] block use " + (use.isCancelled() ? "cancelled" : "allowed"));
                // A held snowball is thrown by a right click: one leaves the hand (the stand-in flies no projectile).
                ItemStack held = p.getInventory().getItemInMainHand();
                if (use.useItemInHand() != Event.Result.DENY && action.isRightClick() && held.getType() == Material.SNOWBALL) {
                    held.setAmount(held.getAmount() - 1);
                    if (held.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
                    System.out.println("[server] " + p.getName() + " threw a snowball");
                }
            }
            case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(a[0]));
            case "hotbar" -> {
                StringBuilder slots = new StringBuilder();
                for (int slot = 0; slot < 9; slot++) {
                    ItemStack item = p.getInventory().getItem(slot);
                    if (item == null || item.getType().isAir()) continue;
                    ItemMeta meta = item.getItemMeta();
                    slots.append(slots.isEmpty() ? "" : ", ").append(slot).append(": ").append(item.getType())
                            .append(meta != null && meta.hasDisplayName() ? " " + Server.plain(meta.displayName()) : "");
                }
                System.out.println("[" + p.getName() + "] hotbar: " + slots);
            }
            case "actionbar" -> System.out.println("[" + p.getName() + "] actionbar shown: "
                    + net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().serialize(p.shownActionBar()));
            case "food" -> {
                p.setFoodLevel(Integer.parseInt(a[0]));
                if (a.length > 1) p.setSaturation(Float.parseFloat(a[1]));
            }
            case "level" -> p.setLevel(Integer.parseInt(a[0]));
            case "health" -> p.setHealth(Double.parseDouble(a[0]));
            case "invisible" -> p.setInvisible(Boolean.parseBoolean(a[0]));
            case "sneak" -> {
                // One shift tap: the press, then the release, each applied unless cancelled.
                for (boolean pressed : new boolean[] {true, false}) {
                    PlayerToggleSneakEvent sneak = new PlayerToggleSneakEvent(p, pressed);
                    server.getPluginManager().callEvent(sneak);
                    if (!sneak.isCancelled()) p.setSneaking(pressed);
                    // Pressing shift while riding leaves the vehicle, unless the dismount is cancelled.
                    if (pressed && p.getVehicle() != null) {
                        EntityDismountEvent leave = new EntityDismountEvent(p, p.getVehicle());
                        server.getPluginManager().callEvent(leave);
                        if (!leave.isCancelled()) p.getVehicle().removePassenger(p);
                    }
                }
            }
            case "break" -> {
                Block block = p.getWorld().getBlockAt(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                BlockBreakEvent event = new BlockBreakEvent(block, p);
                server.getPluginManager().callEvent(event);
                // Unlike the real server, which drops the block's items unless a listener turns
                // that off, a broken block here just turns to air and drops nothing.
                if (!event.isCancelled()) block.setType(Material.AIR);
                System.out.println("[server] " + (event.isCancelled() ? "break cancelled" : "broken"));
            }
            case "place" -> {
                Block block = p.getWorld().getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                BlockPlaceEvent event = new BlockPlaceEvent(block, p);
                server.getPluginManager().callEvent(event);
                // Unlike the real server, which takes the placed item from a survival player's
                // hand, the held stack is not reduced here.
                if (!event.isCancelled()) block.setType(Material.matchMaterial(a[0]));
                System.out.println("[server] " + (event.isCancelled() ? "place cancelled" : "placed"));
            }
            case "portal" -> {
                PlayerTeleportEvent.TeleportCause cause = a[0].equals("end")
                        ? PlayerTeleportEvent.TeleportCause.END_PORTAL : PlayerTeleportEvent.TeleportCause.NETHER_PORTAL;
                // The destination starts as null, so the player stays put unless a listener sets
                // one; Paper instead proposes a spot in the linked dimension.
                PlayerPortalEvent event = new PlayerPortalEvent(p, p.getLocation(), null, cause);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled() && event.getTo() != null) p.teleport(event.getTo());
                System.out.println("[server] portal -> " + (event.getTo() == null ? "nowhere" : event.getTo()));
            }
            case "die" -> die(server, p, a.length > 0 ? player(server, a[0]) : null);
            case "respawn" -> {
                Location spot = p.getRespawnLocation() != null ? p.getRespawnLocation() : p.getWorld().getSpawnLocation();
                PlayerRespawnEvent event = new PlayerRespawnEvent(p, spot, false, false, PlayerRespawnEvent.RespawnReason.DEATH);
                server.getPluginManager().callEvent(event);
                p.setHealth(p.getAttribute(Attribute.MAX_HEALTH).getValue());
                p.teleport(event.getRespawnLocation());
                System.out.println("[server] respawned at " + event.getRespawnLocation());
            }
            case "damage" -> {
                double amount = Double.parseDouble(a[0]);
                Player by = a.length > 1 ? player(server, a[1]) : null;
                EntityDamageEvent event = p.hurt(amount, by);
                System.out.println("[server] " + (event.isCancelled() ? "damage cancelled" : "health " + p.getHealth()));
                if (!event.isCancelled() && p.getHealth() <= 0.0) die(server, p, by);
            }
            case "advancement" -> server.getPluginManager().callEvent(
                    new PlayerAdvancementDoneEvent(p, new Advancement(NamespacedKey.fromString(a[0]))));
            case "pickup" -> {
                ItemStack stack = new ItemStack(Material.matchMaterial(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 1);
                Item item = p.getWorld().dropItem(p.getLocation(), stack);
                EntityPickupItemEvent event = new EntityPickupItemEvent(p, item);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    p.getInventory().addItem(stack);
                    item.remove();
                }
                System.out.println("[server] " + (event.isCancelled() ? "pickup cancelled" : "picked up " + stack.getType()));
            }
            case "kill" -> {
                LivingEntity mob = new LivingEntity(UUID.randomUUID(), EntityType.valueOf(a[0].toUpperCase(Locale.ROOT)),
                        p.getLocation());
                mob.setKiller(p);
                mob.setHealth(0.0);
                p.setStatistic(Statistic.MOB_KILLS, p.getStatistic(Statistic.MOB_KILLS) + 1);
                // The death event starts with no drops, unlike the real server, which fills in the
                // mob's loot.
                EntityDeathEvent event = new EntityDeathEvent(mob, List.of());
                server.getPluginManager().callEvent(event);
                for (ItemStack drop : event.getDrops()) p.getWorld().dropItem(mob.getLocation(), drop);
                System.out.println("[server] " + mob.getType() + " died, drops " + event.getDrops().size());
            }
            case "where" -> System.out.println("[server] " + p.getName() + " is at " + p.getLocation() + " (time "
                    + p.getWorld().getTime() + ") in " + p.getGameMode()
                    + p.getActivePotionEffects().stream().map(e -> ", " + e.getType().getKey().getKey() + " " + e.getAmplifier())
                            .collect(java.util.stream.Collectors.joining()) + "; health " + p.getHealth());
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A player dies (killed by {@code killer} when given): the death event, its message, the lost inventory. */
    private static void die(Server server, Player p, Player killer) {
        p.setKiller(killer);
        p.setHealth(0.0);
        p.setLastDeathLocation(p.getLocation());
        List<ItemStack> drops = java.util.Arrays.stream(p.getInventory().getContents())
                .filter(java.util.Objects::nonNull).filter(i -> !i.getType().isAir()).toList();
        PlayerDeathEvent event = new PlayerDeathEvent(p, drops, Component.text(p.getName()
                + (killer == null ? " died" : " was slain by " + killer.getName())));
        server.getPluginManager().callEvent(event);
        if (event.deathMessage() != null) {
            for (Player to : server.getOnlinePlayers()) to.sendMessage(event.deathMessage());
        }
        if (!event.getKeepInventory()) {
            p.getInventory().clear();
            for (ItemStack drop : event.getDrops()) p.getWorld().dropItem(p.getLocation(), drop);
        }
        System.out.println("[server] " + p.getName() + " died" + (event.getKeepInventory() ? ", keeping the inventory" : event.getDrops().isEmpty() ? ""
                : ", dropping " + event.getDrops().stream().map(i -> i.getType().name()).toList()));
    }

    /** A click on a slot of the player's open screen, as the client would send it. */
    private static void click(Server server, Player p, String[] args) {
        int slot = Integer.parseInt(args[0]);
        ClickType type = args.length > 1 ? ClickType.valueOf(args[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        InventoryView view = p.getOpenInventory();
        ItemStack current = slot >= 0 && slot < view.getTopInventory().getSize() ? view.getTopInventory().getItem(slot) : null;
        // Nothing happens after the event, even when it is not cancelled; the real server would
        // move the clicked item.
        server.getPluginManager().callEvent(new InventoryClickEvent(view, type, slot, current, null, -1));
    }

    /** Prints the lore of the item at a slot of the player's open screen, as its tooltip shows it. */
    private static void lore(Player p, int slot) {
        ItemStack item = p.getOpenInventory().getTopInventory().getItem(slot);
        ItemMeta meta = item == null ? null : item.getItemMeta();
        List<String> lines = new ArrayList<>();
        if (meta != null && meta.lore() != null) for (Component line : meta.lore()) lines.add(Server.plain(line));
        System.out.println("[" + p.getName() + "] lore " + slot + ": " + String.join(" | ", lines));
    }

    /** A chat line: offered to the plugin, broadcast unless cancelled, then one tick runs. */
    private static void chat(Server server, Player p, String text) {
        // The event is called on this thread and in line, while Paper calls AsyncChatEvent off the
        // main thread.
        AsyncChatEvent event = new AsyncChatEvent(p, Component.text(text));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            for (Player to : server.getOnlinePlayers()) to.sendMessage(Component.text("<" + p.getName() + "> " + text));
        }
        server.tick();
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static void printReceived(Server server) {
        for (Player p : server.getOnlinePlayers()) {
            for (String got : p.takeReceived()) System.out.println("[" + p.getName() + "] " + got);
            Inventory top = p.getOpenInventory().getTopInventory();
            if (top == p.getInventory()) continue;
            StringBuilder items = new StringBuilder();
            for (int slot = 0; slot < top.getSize(); slot++) {
                ItemStack item = top.getItem(slot);
                if (item == null || item.getType().isAir()) continue;
                ItemMeta meta = item.getItemMeta();
                String name = meta != null && meta.hasDisplayName() ? Server.plain(meta.displayName()) : item.getType().name();
                if (!name.isBlank()) items.append(items.isEmpty() ? "" : ", ").append(slot).append(": ").append(name);
            }
            System.out.println("[" + p.getName() + "] menu: " + Server.plain(top.title()) + " | " + items);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> yml, String key) {
        Object s = yml.get(key);
        return s instanceof Map<?, ?> m ? (Map<String, Map<String, Object>>) m : Map.of();
    }
}
