package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.stats.MatchIdAllocator;
import com.syvolor.jmanhunt.world.cell.CellOrigin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The registry of running matches: creates instances under the edition's concurrency cap, looks
 * them up by id, lobby or player, and lists their online players.
 */
public final class MatchStore {
    private final PlayerStateStore playerStates;
    private final Edition edition;
    /**
     * Insertion order is registration order, so liveInstances lists the oldest first and the last
     * hit of a scan is the newest match.
     */
    private final Map<Long, GameInstance> instances = new LinkedHashMap<>();
    /**
     * Only matches created with a cell have an entry here; a missing key means the match plays
     * off-engine.
     */
    private final Map<Long, CellOrigin> cells = new HashMap<>();
    /** Used until the statistics-backed allocator is wired. */
    private final AtomicLong localIds = new AtomicLong();
    private MatchIdAllocator allocator;

    public MatchStore(PlayerStateStore playerStates, Edition edition) {
        this.playerStates = playerStates;
        this.edition = edition;
    }

    /** Wires the allocator that hands out persistent match ids. */
    public void setMatchIdAllocator(MatchIdAllocator allocator) {
        this.allocator = allocator;
    }

    /** The edition's cap on one side's size (hunters or speedrunners); no cap for other roles. */
    public int sideCap(Role side) {
        if (side == Role.HUNTER) {
            return edition.maxHunters();
        }
        return side == Role.SPEEDRUNNER ? edition.maxRunners() : Integer.MAX_VALUE;
    }

    /** Whether the edition's concurrent-match cap leaves room for one more match. */
    public boolean hasRoom() {
        // Ending matches still count against the cap until removeInstance unregisters them.
        return instances.size() < edition.maxConcurrentMatches();
    }

    /**
     * Creates and registers a new instance for the lobby, or returns empty when the edition's
     * concurrent-match cap is reached.
     */
    public Optional<GameInstance> createInstance(int lobbyId, Optional<CellOrigin> cell) {
        if (!hasRoom()) {
            return Optional.empty();
        }
        long id = nextId();
        GameInstance instance = new GameInstance(id, lobbyId, "L" + lobbyId,
                cell.map(c -> OptionalLong.of(c.index())).orElse(OptionalLong.empty()),
                System.currentTimeMillis());
        instances.put(id, instance);
        cell.ifPresent(c -> cells.put(id, c));
        return Optional.of(instance);
    }

    /** The world-engine cell bound to the match, empty when it plays off-engine. */
    public Optional<CellOrigin> cellOf(long matchId) {
        return Optional.ofNullable(cells.get(matchId));
    }

    private long nextId() {
        long id;
        // Retries until the id is not registered, so put never overwrites a live match.
        do {
            id = allocator != null ? allocator.nextId() : localIds.incrementAndGet();
        } while (instances.containsKey(id));
        // Lifts the local counter to at least every id handed out, so the fallback never reissues
        // one. For example, allocator id 42 with the counter at 3 sets it to 42, and the next
        // local id is 43.
        localIds.accumulateAndGet(id, Math::max);
        return id;
    }

    /** Unregisters the instance and marks it no longer active. */
    public void removeInstance(long matchId) {
        // The cell entry is dropped even when no instance was registered under the id.
        cells.remove(matchId);
        GameInstance removed = instances.remove(matchId);
        if (removed != null) {
            // Marked inactive after unregistering, so anything still holding the instance sees it
            // ended.
            removed.setActive(false);
        }
    }

    public Optional<GameInstance> instance(long matchId) {
        return Optional.ofNullable(instances.get(matchId));
    }

    /** Every registered instance, oldest first. */
    public List<GameInstance> liveInstances() {
        return List.copyOf(instances.values());
    }

    public List<GameInstance> instancesForLobby(int lobbyId) {
        return instances.values().stream().filter(i -> i.originLobbyId() == lobbyId).toList();
    }

    /** The instance the player is active in. */
    public Optional<GameInstance> instanceOf(UUID playerId) {
        // Returns the first hit in registration order.
        return instances.values().stream().filter(i -> i.isActive(playerId)).findFirst();
    }

    /** The instance the player is assigned to (active or not), the newest one when several. */
    public Optional<GameInstance> assignedInstanceOf(UUID playerId) {
        GameInstance found = null;
        // Keeps overwriting, so the last hit (the newest match) wins.
        for (GameInstance instance : instances.values()) {
            if (instance.isAssigned(playerId)) {
                found = instance;
            }
        }
        return Optional.ofNullable(found);
    }

    /** Online players active in the instance. */
    public List<Player> onlineActivePlayers(GameInstance instance) {
        return online(instance.activeIds());
    }

    /** Online players assigned to the instance, active or not. */
    public List<Player> onlineAssignedPlayers(GameInstance instance) {
        return online(instance.assignedPlayerIds());
    }

    private static List<Player> online(Iterable<UUID> ids) {
        List<Player> players = new ArrayList<>();
        for (UUID id : ids) {
            // Bukkit returns null for a player who is not online.
            Player player = Bukkit.getPlayer(id);
            if (player != null && player.isOnline()) {
                players.add(player);
            }
        }
        return players;
    }

    /** Participants (hunters and speedrunners) online and active in the instance. */
    public List<Player> onlineParticipants(GameInstance instance) {
        return onlineActivePlayers(instance).stream()
                .filter(p -> playerStates.role(p).isParticipant()).toList();
    }

    /**
     * Whether the player shows in the match's status: active in the match as a hunter, a
     * speedrunner or a spectator (idle and AFK players are listed with their lobby instead).
     */
    public static boolean showsInMatchStatus(GameInstance instance, UUID playerId, Role role) {
        // A null role never shows.
        return instance.isActive(playerId) && role != null && (role.isParticipant() || role.isWatching());
    }

    /** The oldest still-running (active, not ending) instance among the given ones. */
    public static Optional<GameInstance> oldestSubLobby(List<GameInstance> instances) {
        return instances.stream()
                .filter(i -> i.active() && !i.ending())
                .min(Comparator.comparingLong(GameInstance::createdAtMillis)
                        .thenComparingLong(GameInstance::matchId));
    }
}
