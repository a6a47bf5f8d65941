// Stand-in for the Paper API: an online player. What the player is sent (chat, titles, action
// bars, opened inventories, a count of the particles drawn) is kept, in order, until a driver takes it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final List<String> received = new ArrayList<>();
    private final Map<String, Integer> statistics = new HashMap<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private boolean op;
    private boolean sneaking;
    private Input input = new Input(false, false, false, false, false, false, false);
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Location respawnLocation;
    private Location lastDeathLocation;
    private Component playerListName;
    private int playerListOrder;
    private Location compassTarget;
    private int foodLevel = 20;
    private float saturation = 5;
    private int level;
    private java.util.Locale locale = java.util.Locale.US;
    private String titleLine;
    private Title shownTitle;
    private Component shownActionBar = Component.empty();
    private long titleUntilTick;
    private boolean allowFlight;
    private boolean flying;

    public Player(UUID id, String name, Location location) {
        super(id, EntityType.PLAYER, location);
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }
    /** Whether this server saw the player join before the current session. */
    @Override public boolean hasPlayedBefore() { return Bukkit.getServer().joins(getUniqueId()) > 1; }
    public void setOp(boolean op) { this.op = op; }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(Component message) {
        received.add("chat: " + Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        received.add("actionbar: " + Server.plain(message));
        shownActionBar = message;
    }

    /** The last action bar sent, with its colours. */
    public Component shownActionBar() { return shownActionBar; }

    /**
     * A title stays on screen for its fade-in, stay and fade-out; a title re-sent with the same text
     * while on screen (a recoloured frame) refreshes it without a new line.
     */
    @Override
    public void showTitle(Title title) {
        String line = "title: " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle());
        long now = Bukkit.getServer().getCurrentTick();
        if (!line.equals(titleLine) || now >= titleUntilTick) received.add(line);
        Title.Times times = title.times() == null ? Title.DEFAULT_TIMES : title.times();
        titleLine = line;
        shownTitle = title;
        titleUntilTick = now + (times.fadeIn().toMillis() + times.stay().toMillis() + times.fadeOut().toMillis()) / 50;
    }

    /** The title on screen, or null when none is. */
    public Title shownTitle() { return Bukkit.getServer().getCurrentTick() < titleUntilTick ? shownTitle : null; }

    @Override
    public InventoryView openInventory(Inventory top) {
        received.add("inventory: " + Server.plain(top.title()) + " (" + top.getSize() + " slots)");
        return super.openInventory(top);
    }

    /** Only this player hears it; kept as the sound's key, volume and pitch. */
    public void playSound(Location location, String sound, float volume, float pitch) {
        // The location is ignored here, whereas the server plays the sound from that point.
        received.add("sound: " + sound + " " + volume + " " + pitch);
    }

    /** What the player was sent since the last call, oldest first; the particles drawn for them last, counted. */
    public List<String> takeReceived() {
        if (!particles.isEmpty()) {
            received.add("particles: " + String.join(", ", particles.entrySet().stream()
                    .map(e -> e.getKey() + " " + e.getValue()).toList()));
            particles.clear();
        }
        List<String> out = List.copyOf(received);
        received.clear();
        return out;
    }

    /**
     * No PlayerTeleportEvent fires here, and the move always succeeds with true. On the server a
     * listener may cancel the teleport, and the call then returns false. Only a change of world
     * raises an event here.
     */
    @Override
    public boolean teleport(Location to) {
        Location from = getLocation();
        super.teleport(to);
        if (from.getWorld() != to.getWorld()) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from.getWorld()));
        }
        return true;
    }

    public Component playerListName() { return playerListName == null ? Component.text(name) : playerListName; }
    public void playerListName(Component name) { this.playerListName = name; }
    public int getPlayerListOrder() { return playerListOrder; }
    public void setPlayerListOrder(int order) { this.playerListOrder = order; }
    public Location getCompassTarget() { return compassTarget == null ? getWorld().getSpawnLocation() : compassTarget.clone(); }
    public void setCompassTarget(Location target) { this.compassTarget = target == null ? null : target.clone(); }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public Input getCurrentInput() { return input; }
    public void setCurrentInput(Input input) { this.input = input; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public Location getRespawnLocation() { return respawnLocation == null ? null : respawnLocation.clone(); }
    /**
     * The force flag is ignored and any location is kept. On the server, without force, a respawn
     * point needs a valid bed or respawn anchor there.
     */
    public void setRespawnLocation(Location location, boolean force) { this.respawnLocation = location == null ? null : location.clone(); }
    public Location getLastDeathLocation() { return lastDeathLocation; }
    public void setLastDeathLocation(Location location) { this.lastDeathLocation = location; }

    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; if (!allowFlight) flying = false; }
    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = flying;
    }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturation() { return saturation; }
    /** As on the server, saturation never exceeds the food level. */
    public void setSaturation(float saturation) { this.saturation = Math.min(saturation, foodLevel); }
    public int getLevel() { return level; }
    public java.util.Locale locale() { return locale; }
    public void setLocale(java.util.Locale locale) { this.locale = locale; }
    public void setLevel(int level) { this.level = level; }

    public int getStatistic(Statistic statistic) {
        if (statistic.getType() != Statistic.Type.UNTYPED) throw new IllegalArgumentException(statistic + " needs a qualifier");
        return statistics.getOrDefault(statistic.name(), 0);
    }

    public void setStatistic(Statistic statistic, int value) {
        if (statistic.getType() != Statistic.Type.UNTYPED) throw new IllegalArgumentException(statistic + " needs a qualifier");
        statistics.put(statistic.name(), value);
    }

    public void setStatistic(Statistic statistic, Material material, int value) {
        boolean fits = statistic.getType() == Statistic.Type.BLOCK ? material.isBlock()
                : statistic.getType() == Statistic.Type.ITEM && material.isItem();
        if (!fits) throw new IllegalArgumentException(statistic + " does not take " + material);
        statistics.put(statistic.name() + ":" + material.name(), value);
    }

    public void setStatistic(Statistic statistic, EntityType entity, int value) {
        if (statistic.getType() != Statistic.Type.ENTITY) throw new IllegalArgumentException(statistic + " does not take an entity");
        statistics.put(statistic.name() + ":" + entity.name(), value);
    }

    /** Particles only show on a client: the stand-in counts the ones drawn for the player, by type. */
    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Each call counts once whatever count is, and the position, offsets, extra and data are
        // all ignored. The server would send count particles to the client at that point.
        particles.merge(particle.name(), 1, Integer::sum);
        particlesSent++;
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra, T data) {
        particles.merge(particle.name(), 1, Integer::sum);
        particlesSent++;
    }

    private int particlesSent;

    /** How many particles this player was sent. */
    public int particlesSent() { return particlesSent; }
}
