package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.config.PlayerSettings;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The spectators' hotbar toolbar ({@code settings.players.spectator}). Fake spectators of the
 * spectator role get it when they enter the mode and lose it when they leave. The layout puts a
 * matches button ({@code c}, moves to another running match), a players button ({@code p}, the
 * spectator menus), the lock snowball ({@code s}, when the snowball is on: a player it hits is
 * followed for a while) and a back button ({@code b}, to the lobby) on the hotbar slots, each as its
 * configured item. With lock-on, a spectator who teleports to a player follows them too; a follow
 * teleports the spectator back once they are farther than the follow range. Spectators who roam
 * farther than the travel limit from every player (and every spot a player was last seen at) are
 * pulled back to the nearest.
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

    /** The matches button. */
    public static final String MATCHES_BUTTON = "matches";

    /** The players-menu button. */
    public static final String PLAYERS_BUTTON = "players";

    /** The lock snowball: thrown at a player, it locks the spectator to them. */
    public static final String LOCK_BUTTON = "lock";

    /** The leave button. */
    public static final String LEAVE_BUTTON = "leave";

    /**
     * Hotbar slots are 0 to 8.
     */
    private static final int HOTBAR = 9;

    /** A spectator following a target until the deadline. */
    private record Lock(UUID target, long untilMillis) {}

    private final PlayersSettingsFacade settings;

    private final ToolbarTexts texts;

    private final ToolbarMatch match;

    private final NamespacedKey key;

    /**
     * One lock per spectator, keyed by the spectator's id; a new lock replaces the old one.
     */
    private final Map<UUID, Lock> locks = new ConcurrentHashMap<>();

    /** The resolved button items and the unknown item ids already warned about. */
    private final Map<String, Material> materials = new ConcurrentHashMap<>();

    private final Set<String> warnedMaterials = ConcurrentHashMap.newKeySet();

    private TournamentLeaveGate tournamentLeave = spectator -> false;

    public SpectatorToolbarService(PlayersSettingsFacade settings, ToolbarTexts texts, ToolbarMatch match,
            NamespacedKey key) {
        this.settings = settings;
        this.texts = texts;
        this.match = match;
        this.key = key;
        // Leaving the mode always clears the toolbar. Entering it gives the toolbar only to the
        // SPECTATOR role.
        match.fakes().addModeListener((player, enabled) -> {
            if (!enabled) {
                clearToolbar(player);
            } else if (match.playerStates().role(player) == Role.SPECTATOR) {
                giveToolbar(player);
            }
        });
    }

    /** The tournament gate asked before a toolbar leave. */
    public void setTournamentLeave(TournamentLeaveGate gate) {
        // A null gate becomes one that never takes the leave over.
        this.tournamentLeave = gate == null ? spectator -> false : gate;
    }

    /** Puts the toolbar buttons in the spectator's hotbar, as the layout places them. */
    public void giveToolbar(Player player) {
        String layout = settings.spectator().getToolbar().getControls().getLayout();
        // Slots the layout leaves empty keep whatever item they already hold; nothing is cleared
        // here.
        for (int slot = 0; slot < HOTBAR; slot++) {
            ItemStack wanted = button(buttonAt(layout, slot));
            if (wanted != null) {
                player.getInventory().setItem(slot, wanted);
            }
        }
    }

    /** The fake-spectator mode the toolbar follows. */
    public FakeSpectatorService fakes() {
        return match.fakes();
    }

    /** How long a thrown snowball takes to recharge. */
    public int snowballCooldownSeconds() {
        // A negative cooldown acts as 0.
        return Math.max(0, settings.spectator().getToolbar().getSnowball().getCooldownSeconds());
    }

    /** Puts the lock snowball back into its empty slots: a thrown one recharges. */
    public void rechargeSnowball(Player player) {
        // The recharge runs later, so by then the player may be offline, out of the mode or in
        // another role; each of these skips it.
        if (!player.isOnline() || !match.fakes().isFakeSpectator(player)
                || match.playerStates().role(player) != Role.SPECTATOR) {
            return;
        }
        String layout = settings.spectator().getToolbar().getControls().getLayout();
        for (int slot = 0; slot < HOTBAR; slot++) {
            ItemStack held = player.getInventory().getItem(slot);
            // Only empty lock slots are refilled, so a snowball still held is not doubled and
            // another item placed there is not overwritten.
            if (LOCK_BUTTON.equals(buttonAt(layout, slot)) && (held == null || held.getType().isAir())) {
                player.getInventory().setItem(slot, button(LOCK_BUTTON));
            }
        }
    }

    /**
     * The button a layout puts on a hotbar slot, or null for an empty one: {@code c} matches,
     * {@code p} players, {@code s} the snowball (while it is on), {@code b} back to the lobby; any
     * other letter, and the slots past the layout's end, stay empty.
     */
    private String buttonAt(String layout, int slot) {
        // '#' stands for an empty slot when the layout is null or too short. For example, "cps"
        // fills slots 0 to 2 and leaves 3 to 8 empty.
        char letter = layout == null || slot >= layout.length() ? '#' : layout.charAt(slot);
        return switch (letter) {
            case 'c' -> MATCHES_BUTTON;
            case 'p' -> PLAYERS_BUTTON;
            case 's' -> settings.spectator().getToolbar().getSnowball().isEnabled() ? LOCK_BUTTON : null;
            case 'b' -> LEAVE_BUTTON;
            default -> null;
        };
    }

    /** Removes the toolbar buttons and any lock. */
    public void clearToolbar(Player player) {
        // The whole inventory is scanned, not just the hotbar, since buttons can be moved out of
        // their slots.
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            if (toolbarButton(player.getInventory().getItem(slot)).isPresent()) {
                player.getInventory().setItem(slot, null);
            }
        }
        // The lock ends without the lock-ended message.
        locks.remove(player.getUniqueId());
    }

    /** The toolbar button an item is, if any. */
    public Optional<String> toolbarButton(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return Optional.empty();
        }
        ItemMeta meta = item.getItemMeta();
        // Only the key's string marks a button; an item with the same material or name but no mark
        // is not one.
        return Optional.ofNullable(meta.getPersistentDataContainer().get(key, PersistentDataType.STRING));
    }

    /**
     * Leaves the spectator's match for the lobby, unless the tournament gate takes the leave
     * over.
     *
     * @return whether the spectator left
     */
    public boolean leave(Player spectator) {
        // The gate is asked first. When it takes over, nothing else happens here.
        if (tournamentLeave.askLeave(spectator)) {
            return false;
        }
        Optional<GameInstance> instance = match.queries().assignedInstanceOf(spectator.getUniqueId());
        if (instance.isPresent()) {
            // Leaves the match before the mode is disabled. clearToolbar runs as well, since the
            // mode listener does not drop the lock.
            match.admin().leaveMatch(instance.get(), List.of(spectator), false);
        }
        match.fakes().disable(spectator);
        clearToolbar(spectator);
        return match.teleports().teleportToLobby(spectator);
    }

    /**
     * Keeps a fake spectator near {@code target} for {@code seconds}.
     *
     * @return whether the lock was set; only fake spectators can lock
     */
    public boolean lock(Player spectator, Player target, int seconds) {
        // A spectator can never lock onto themselves. The target's role is not checked.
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

    /** Takes the spectator to {@code target}; with lock-on the spectator then follows them for a while. */
    public void teleportTo(Player spectator, Player target) {
        spectator.teleport(target.getLocation());
        // The teleport happens even when the lock is refused, for a player who is not a fake
        // spectator.
        if (settings.spectator().getToolbar().getControls().isLockOn()) {
            lock(spectator, target, SpectatorSnowballService.LOCK_SECONDS);
        }
    }

    /**
     * Four times a second: brings each locked spectator who is farther than the follow range back
     * to their target, ends locks that ran out or whose target or spectator went offline, and pulls
     * back the spectators who roam too far.
     */
    public void tickLocks() {
        long now = System.currentTimeMillis();
        // A negative range acts as 0, which pulls the spectator back on any move away from the
        // target's exact spot.
        int range = Math.max(0, settings.spectator().getToolbar().getControls().getTpDistance());
        // Iterates a snapshot, so entries removed in the loop or elsewhere do not disturb it.
        for (Map.Entry<UUID, Lock> entry : Map.copyOf(locks).entrySet()) {
            Player spectator = Bukkit.getPlayer(entry.getKey());
            Player target = Bukkit.getPlayer(entry.getValue().target());
            // The deadline is exclusive: a lock ends at exactly untilMillis.
            if (spectator == null || target == null || now >= entry.getValue().untilMillis()) {
                locks.remove(entry.getKey());
                if (spectator != null) {
                    texts.messages().messageRaw(spectator, texts.spectator().getLockEnded());
                }
                continue;
            }
            if (farther(spectator.getLocation(), target.getLocation(), range)) {
                spectator.teleport(target.getLocation());
            }
        }
        PlayerSettings.Travel travel = settings.spectator().getTravel();
        if (travel.isEnabled()) {
            for (Player spectator : Bukkit.getOnlinePlayers()) {
                // Every online player is passed in; pullBack itself skips anyone who is not a
                // roaming fake spectator.
                pullBack(spectator, Math.max(0, travel.getMaxDistance()));
            }
        }
    }

    /**
     * A roaming fake spectator farther than {@code maxDistance} from every active player of their
     * match and every spot one was last seen at, in their world, goes to the nearest of them.
     */
    private void pullBack(Player spectator, int maxDistance) {
        // Locked spectators are held by their lock instead.
        if (locks.containsKey(spectator.getUniqueId()) || !match.fakes().isFakeSpectator(spectator)
                || match.playerStates().role(spectator) != Role.SPECTATOR) {
            return;
        }
        Optional<GameInstance> instance = match.queries().instanceOf(spectator.getUniqueId());
        if (instance.isEmpty()) {
            return;
        }
        List<Location> anchors = new ArrayList<>();
        for (Player player : match.queries().onlineActivePlayers(instance.get())) {
            // Only players in the spectator's world count, since distanceSquared throws across
            // worlds.
            if (player.getWorld() == spectator.getWorld() && !player.equals(spectator)
                    && match.playerStates().role(player).isParticipant()) {
                anchors.add(player.getLocation());
            }
        }
        // Last-seen spots cover every active id, offline ones included, as long as they are in the
        // same world.
        for (UUID id : instance.get().activeIds()) {
            match.playerStates().lastSeen(id).filter(seen -> seen.getWorld() == spectator.getWorld())
                    .ifPresent(anchors::add);
        }
        Location at = spectator.getLocation();
        // With no anchor the spectator stays. For example, with maxDistance 100, a nearest anchor
        // 150 blocks away pulls them back and one 80 blocks away does not.
        anchors.stream().min(Comparator.comparingDouble(anchor -> anchor.distanceSquared(at)))
                .filter(nearest -> farther(at, nearest, maxDistance))
                .ifPresent(spectator::teleport);
    }

    /** Whether {@code from} is in another world than {@code to}, or more than {@code range} blocks away. */
    private static boolean farther(Location from, Location to, int range) {
        // Compares squares to avoid a root. The double cast keeps a large range from overflowing:
        // 50000 squared is 2.5e9, past the int maximum.
        return from.getWorld() != to.getWorld() || from.distanceSquared(to) > (double) range * range;
    }

    /** The running matches a spectator can move to, by id. */
    public List<Long> watchableMatches() {
        // Matches that are ending are excluded, as swapSpectator refuses them.
        return match.queries().liveInstances().stream().filter(instance -> !instance.ending())
                .map(GameInstance::matchId).toList();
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
        // Already in the target match counts as moved, with no leave or join.
        if (current.isPresent() && current.get().matchId() == matchId) {
            return true;
        }
        // The old match is left before the join; if the join then fails, the spectator is not put
        // back into it.
        current.ifPresent(instance -> match.admin().leaveMatch(instance, List.of(spectator), false));
        // A lock from the old match is dropped.
        locks.remove(spectator.getUniqueId());
        // One spectator is passed in, so anything other than 1 joined means the move failed.
        if (match.admin().joinPlayers(target.get(), List.of(spectator), Role.SPECTATOR) != 1) {
            texts.warn().accept("Could not move spectator " + spectator.getName() + " to match " + matchId + ".");
            return false;
        }
        // A match without a cell gets no cell teleport.
        if (target.get().cellIndex().isPresent()) {
            match.worldEngine().teleportJoinersToCell(target.get(), List.of(spectator),
                    target.get().cellIndex().getAsLong());
        }
        return true;
    }

    /** The marked item of a button in its configured material, or null for no button. */
    private ItemStack button(String id) {
        if (id == null) {
            return null;
        }
        PlayerSettings.Items items = settings.spectator().getToolbar().getItems();
        SpectatorMessages names = texts.spectator();
        ItemStack item = switch (id) {
            case MATCHES_BUTTON -> new ItemStack(material(items.getLobbies(), Material.COMPASS, "lobbies"));
            case PLAYERS_BUTTON -> new ItemStack(material(items.getPlayers(), Material.BLAZE_ROD, "players"));
            case LOCK_BUTTON -> new ItemStack(material(items.getSnowball(), Material.SNOWBALL, "snowball"));
            // The default covers LEAVE_BUTTON. The matches button reads its item from the
            // "lobbies" setting key.
            default -> new ItemStack(material(items.getBack(), Material.PAPER, "back"));
        };
        String name = switch (id) {
            case MATCHES_BUTTON -> names.getToolbarMatches();
            case PLAYERS_BUTTON -> names.getToolbarPlayers();
            case LOCK_BUTTON -> names.getToolbarLock();
            default -> names.getToolbarLeave();
        };
        ItemMeta meta = item.getItemMeta();
        meta.displayName(texts.messages().componentRaw(name));
        // This mark, not the display name, is what toolbarButton recognises.
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }

    private Material material(String raw, Material fallback, String button) {
        // The setting path names the exact config key in any warning about an unknown item id.
        return ToolbarMaterials.resolve(raw, fallback, materials, warnedMaterials, texts.warn(),
                "settings.players.spectator.toolbar.items." + button);
    }
}
