package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.bootstrap.PlaceholderHolder;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.message.CompassMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The hunters' compass. A hunter's compass points at the nearest speedrunner of their own match
 * in their world; a runner who left for another world is tracked at the last spot sampled for
 * them in the hunter's world. Compass items carry the compass key so they can be recognised and
 * protected. The latest status of every holder is kept for placeholders and the API
 * ({@link CompassQuery}).
 */
public final class CompassManager implements CompassQuery {

    /** Messages, compass texts and sounds. */
    public record ManagerTexts(MessageService messages, CompassMessages compass, ModifiersMessages modifiers,
            SoundService sounds) {}

    /** Roles and fake spectators. */
    public record ManagerPlayers(PlayerStateStore playerStates, FakeSpectatorService fakes) {}

    /** Plugin, logging, placeholders and the key marking compass items. */
    public record ManagerEdge(BukkitPluginHandle plugin, JManhuntLogger log, PlaceholderHolder placeholders,
            NamespacedKey compassKey) {}

    private final CompassSettingsFacade settings;

    private final ManagerTexts texts;

    private final ManagerPlayers players;

    private final ManagerEdge edge;

    private final CompassStatusStore statuses = new CompassStatusStore();

    /** Each runner's last sampled location per world name. */
    private final Map<UUID, Map<String, Location>> samples = new ConcurrentHashMap<>();

    private CompassGame game;

    private CosmeticHooks cosmetics;

    /** The settings decide which roles are handed a compass; the tracking rules need none of them. */
    public CompassManager(CompassSettingsFacade settings, ManagerTexts texts, ManagerPlayers players, ManagerEdge edge) {
        this.settings = settings;
        this.texts = texts;
        this.players = players;
        this.edge = edge;
    }

    /** The match state the compass reads; until set, no one is tracked. */
    public void setCompassGame(CompassGame game) {
        this.game = game;
    }

    /** The cosmetics told about compass refreshes. */
    public void setCosmeticHooks(CosmeticHooks cosmetics) {
        this.cosmetics = cosmetics;
    }

    @Override
    public Optional<CompassStatus> statusOf(UUID holderId) {
        return statuses.statusOf(holderId);
    }

    /** Whether the item is a hunter's compass. */
    public boolean isCompass(ItemStack item) {
        if (item == null || item.getType() != Material.COMPASS) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(edge.compassKey(), PersistentDataType.BOOLEAN);
    }

    /** Gives the player a compass when their role is handed one, unless they already carry one. */
    public void giveCompass(Player player) {
        if (!settings.givenTo(players.playerStates().role(player)) || findCompass(player.getInventory()) >= 0) {
            return;
        }
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.displayName(texts.messages().componentRaw(texts.compass().getItemName()));
        meta.getPersistentDataContainer().set(edge.compassKey(), PersistentDataType.BOOLEAN, true);
        compass.setItemMeta(meta);
        player.getInventory().addItem(compass);
    }

    /** Takes every compass from the player and forgets their status. */
    public void removeCompass(Player player) {
        PlayerInventory inventory = player.getInventory();
        for (int slot = findCompass(inventory); slot >= 0; slot = findCompass(inventory)) {
            inventory.setItem(slot, null);
        }
        statuses.clear(player.getUniqueId());
    }

    /**
     * The player the hunter's compass points at: the nearest online speedrunner active in the
     * hunter's match and world, fake spectators and the dead left out. Empty for anyone but a
     * hunter in a match.
     */
    public Optional<CompassCandidate> currentTarget(Player hunter) {
        Optional<GameInstance> match = matchOf(hunter);
        if (match.isEmpty() || players.playerStates().role(hunter) != Role.HUNTER) {
            return Optional.empty();
        }
        Location from = hunter.getLocation();
        CompassCandidate best = null;
        for (Player runner : game.queries().onlineActivePlayers(match.get())) {
            if (!trackable(runner) || runner.getWorld() != hunter.getWorld()) {
                continue;
            }
            double distance = from.distance(runner.getLocation());
            if (best == null || distance < best.distance()) {
                best = new CompassCandidate(runner.getUniqueId(), runner.getName(), runner.getLocation(), distance);
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Points the holder's compass: at the current target when there is one, else at the nearest
     * last-seen spot of a runner in this world. Records the status and tells the cosmetics.
     */
    public void refreshCompass(Player holder) {
        if (findCompass(holder.getInventory()) < 0) {
            return;
        }
        Optional<CompassCandidate> target = currentTarget(holder);
        CompassStatus status;
        Location needle = null;
        if (target.isPresent()) {
            CompassCandidate t = target.get();
            needle = t.location();
            status = CompassStatus.tracking(holder.getUniqueId(), CompassStatus.State.TRACKING, t.id(), t.name(),
                    t.distance(), false, false, Role.SPEEDRUNNER.name());
        } else {
            Optional<CompassCandidate> seen = lastSeenTarget(holder);
            if (seen.isPresent()) {
                CompassCandidate s = seen.get();
                needle = s.location();
                status = CompassStatus.tracking(holder.getUniqueId(), CompassStatus.State.LAST_SEEN, s.id(), s.name(),
                        s.distance(), false, false, Role.SPEEDRUNNER.name());
            } else {
                status = CompassStatus.idle(holder.getUniqueId(), CompassStatus.State.NO_TARGET, false, false,
                        Role.SPEEDRUNNER.name());
            }
        }
        if (needle != null) {
            holder.setCompassTarget(needle);
        }
        statuses.put(status);
        if (cosmetics != null) {
            cosmetics.onCompassRefresh(holder, status, needle);
        }
    }

    /** Refreshes every hunter's compass while a match is active (every 5 ticks). */
    public void refreshAllCompasses(boolean matchActive) {
        if (!matchActive || game == null) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (players.playerStates().role(player) == Role.HUNTER) {
                refreshCompass(player);
            }
        }
    }

    /**
     * Shows each hunter holding a compass its readout in the actionbar: the target and distance,
     * or that there is no target.
     */
    public void showHeldActionbars(boolean matchActive) {
        if (!matchActive) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isCompass(player.getInventory().getItemInMainHand())
                    && !isCompass(player.getInventory().getItemInOffHand())) {
                continue;
            }
            Optional<CompassStatus> status = statuses.statusOf(player.getUniqueId());
            if (status.isPresent() && status.get().tracking()) {
                player.sendActionBar(texts.messages().componentRaw(texts.compass().getActionbarTracking(), Map.of(
                        "target", status.get().targetName(),
                        "distance", String.valueOf(status.get().distance()))));
            } else {
                player.sendActionBar(texts.messages().componentRaw(texts.compass().getActionbarNoTarget()));
            }
        }
    }

    /**
     * Samples where every trackable runner of a live match stands (once a second), so a runner
     * who changes world can still be tracked at their last spot in the world they left.
     */
    public void sampleHotspots() {
        if (game == null) {
            return;
        }
        for (GameInstance instance : game.queries().liveInstances()) {
            for (Player runner : game.queries().onlineActivePlayers(instance)) {
                if (trackable(runner)) {
                    samples.computeIfAbsent(runner.getUniqueId(), id -> new ConcurrentHashMap<>())
                            .put(runner.getWorld().getName(), runner.getLocation());
                }
            }
        }
    }

    /** The nearest last-seen spot in the holder's world of a runner in their match. */
    private Optional<CompassCandidate> lastSeenTarget(Player holder) {
        Optional<GameInstance> match = matchOf(holder);
        if (match.isEmpty() || players.playerStates().role(holder) != Role.HUNTER) {
            return Optional.empty();
        }
        CompassCandidate best = null;
        for (Player runner : game.queries().onlineActivePlayers(match.get())) {
            if (players.playerStates().role(runner) != Role.SPEEDRUNNER) {
                continue;
            }
            Location spot = samples.getOrDefault(runner.getUniqueId(), Map.of()).get(holder.getWorld().getName());
            if (spot == null) {
                continue;
            }
            double distance = holder.getLocation().distance(spot);
            if (best == null || distance < best.distance()) {
                best = new CompassCandidate(runner.getUniqueId(), runner.getName(), spot, distance);
            }
        }
        return Optional.ofNullable(best);
    }

    private Optional<GameInstance> matchOf(Player player) {
        if (game == null) {
            return Optional.empty();
        }
        return game.queries().instanceOf(player.getUniqueId());
    }

    private boolean trackable(Player runner) {
        return players.playerStates().role(runner) == Role.SPEEDRUNNER && !runner.isDead()
                && !players.fakes().isFakeSpectator(runner);
    }

    private int findCompass(PlayerInventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (isCompass(inventory.getItem(slot))) {
                return slot;
            }
        }
        return -1;
    }
}
