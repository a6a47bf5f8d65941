package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.SpectatorMessages;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.teleport.MatchTeleportService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The spectators' hotbar toolbar. Fake spectators get it when they enter the mode and lose it
 * when they leave: a players button (opens the spectator menus), a leave button (back to the
 * lobby), and a lock snowball: a player it hits is followed for a while (a timed spectate lock
 * that keeps the spectator beside them).
 */
public final class SpectatorToolbarService {

    /** Asked before a spectator leaves through the toolbar; true when it took the leave over. */
    @FunctionalInterface
    public interface TournamentLeaveGate {
        boolean askLeave(Player spectator);
    }

    /** Messages and sounds. */
    public record ToolbarTexts(MessageService messages, SpectatorMessages spectator, CommandMessages command,
            SoundService sounds, Consumer<String> warn) {}

    /** Roles, matches and where spectators are sent. */
    public record ToolbarMatch(PlayerStateStore playerStates, FakeSpectatorService fakes, MatchQuery queries,
            MatchAdmin admin, MatchTeleportService teleports, WorldEngineService worldEngine, LobbyService lobbies) {}

    /** The players-menu button. */
    public static final String PLAYERS_BUTTON = "players";

    /** The lock snowball: thrown at a player, it locks the spectator to them. */
    public static final String LOCK_BUTTON = "lock";

    /** The leave button. */
    public static final String LEAVE_BUTTON = "leave";

    private static final int PLAYERS_SLOT = 0;

    private static final int LOCK_SLOT = 4;

    private static final int LEAVE_SLOT = 8;

    /** A spectator following a target until the deadline. */
    private record Lock(UUID target, long untilMillis) {}

    private final ToolbarTexts texts;

    private final ToolbarMatch match;

    private final NamespacedKey key;

    private final Map<UUID, Lock> locks = new ConcurrentHashMap<>();

    private TournamentLeaveGate tournamentLeave = spectator -> false;

    public SpectatorToolbarService(PlayersSettingsFacade settings, ToolbarTexts texts, ToolbarMatch match,
            NamespacedKey key) {
        this.texts = texts;
        this.match = match;
        this.key = key;
        match.fakes().addModeListener((player, enabled) -> {
            if (enabled) {
                giveToolbar(player);
            } else {
                clearToolbar(player);
            }
        });
    }

    /** The tournament gate asked before a toolbar leave. */
    public void setTournamentLeave(TournamentLeaveGate gate) {
        this.tournamentLeave = gate == null ? spectator -> false : gate;
    }

    /** Puts the toolbar buttons in the spectator's hotbar. */
    public void giveToolbar(Player player) {
        player.getInventory().setItem(PLAYERS_SLOT, button(Material.COMPASS, PLAYERS_BUTTON,
                texts.spectator().getToolbarPlayers()));
        player.getInventory().setItem(LOCK_SLOT, button(Material.SNOWBALL, LOCK_BUTTON,
                texts.spectator().getToolbarLock()));
        player.getInventory().setItem(LEAVE_SLOT, button(Material.BARRIER, LEAVE_BUTTON,
                texts.spectator().getToolbarLeave()));
    }

    /** Removes the toolbar buttons and any lock. */
    public void clearToolbar(Player player) {
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            if (toolbarButton(player.getInventory().getItem(slot)).isPresent()) {
                player.getInventory().setItem(slot, null);
            }
        }
        locks.remove(player.getUniqueId());
    }

    /** The toolbar button an item is, if any. */
    public Optional<String> toolbarButton(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return Optional.empty();
        }
        ItemMeta meta = item.getItemMeta();
        return Optional.ofNullable(meta.getPersistentDataContainer().get(key, PersistentDataType.STRING));
    }

    /**
     * Leaves the spectator's match for the lobby, unless the tournament gate takes the leave
     * over.
     *
     * @return whether the spectator left
     */
    public boolean leave(Player spectator) {
        if (tournamentLeave.askLeave(spectator)) {
            return false;
        }
        Optional<GameInstance> instance = match.queries().assignedInstanceOf(spectator.getUniqueId());
        if (instance.isPresent()) {
            match.admin().leaveMatch(instance.get(), List.of(spectator), false);
        }
        match.fakes().disable(spectator);
        clearToolbar(spectator);
        return match.teleports().teleportToLobby(spectator);
    }

    /**
     * Keeps a fake spectator beside {@code target} for {@code seconds}.
     *
     * @return whether the lock was set; only fake spectators can lock
     */
    public boolean lock(Player spectator, Player target, int seconds) {
        if (!match.fakes().isFakeSpectator(spectator) || spectator.equals(target)) {
            return false;
        }
        locks.put(spectator.getUniqueId(), new Lock(target.getUniqueId(),
                System.currentTimeMillis() + Math.max(1, seconds) * 1000L));
        spectator.teleport(target.getLocation());
        texts.messages().messageRaw(spectator, texts.spectator().getLockStarted(),
                Map.of("player", target.getName(), "seconds", String.valueOf(seconds)));
        return true;
    }

    /**
     * Four times a second: moves each locked spectator to their target, and ends locks that ran
     * out or whose target or spectator went offline.
     */
    public void tickLocks() {
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Lock> entry : Map.copyOf(locks).entrySet()) {
            Player spectator = Bukkit.getPlayer(entry.getKey());
            Player target = Bukkit.getPlayer(entry.getValue().target());
            if (spectator == null || target == null || now >= entry.getValue().untilMillis()) {
                locks.remove(entry.getKey());
                if (spectator != null) {
                    texts.messages().messageRaw(spectator, texts.spectator().getLockEnded());
                }
                continue;
            }
            spectator.teleport(target.getLocation());
        }
    }

    /**
     * Moves a spectator into another running match (a tournament's spectate move): they leave
     * their current match and join the target as a spectator in its cell.
     *
     * @return whether they were moved
     */
    public boolean swapSpectator(Player spectator, Long matchId) {
        if (matchId == null) {
            return false;
        }
        Optional<GameInstance> target = match.queries().instance(matchId);
        if (target.isEmpty() || target.get().ending()) {
            return false;
        }
        Optional<GameInstance> current = match.queries().assignedInstanceOf(spectator.getUniqueId());
        if (current.isPresent() && current.get().matchId() == matchId) {
            return true;
        }
        current.ifPresent(instance -> match.admin().leaveMatch(instance, List.of(spectator), false));
        locks.remove(spectator.getUniqueId());
        if (match.admin().joinPlayers(target.get(), List.of(spectator), Role.SPECTATOR) != 1) {
            texts.warn().accept("Could not move spectator " + spectator.getName() + " to match " + matchId + ".");
            return false;
        }
        if (target.get().cellIndex().isPresent()) {
            match.worldEngine().teleportJoinersToCell(target.get(), List.of(spectator),
                    target.get().cellIndex().getAsLong());
        }
        return true;
    }

    private ItemStack button(Material material, String id, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(texts.messages().componentRaw(name));
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }
}
