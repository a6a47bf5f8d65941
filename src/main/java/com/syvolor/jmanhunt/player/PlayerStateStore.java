package com.syvolor.jmanhunt.player;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The shared per-player state maps: each player's role, their remaining match lives, the last
 * location they were seen at in a match and the respawn pin they had before it. Role changes are
 * published to the registered {@link RoleListener}s.
 */
public final class PlayerStateStore {

    /** Lives value meaning "unlimited"; also what an unset player reads as. */
    public static final int UNLIMITED_LIVES = -1;

    /** Told about every role change. */
    @FunctionalInterface
    public interface RoleListener {
        /**
         * @param playerId the player whose role changed
         * @param from     the role before
         * @param to       the role after
         */
        void roleChanged(UUID playerId, Role from, Role to);
    }

    private final Map<UUID, Role> roles = new ConcurrentHashMap<>();

    private final Map<UUID, Integer> lives = new ConcurrentHashMap<>();

    private final Map<UUID, Location> lastSeen = new ConcurrentHashMap<>();

    /** Each match player's respawn pin from before their match (empty when they had none). */
    private final Map<UUID, Optional<Location>> pinsBeforeMatch = new ConcurrentHashMap<>();

    private final List<RoleListener> roleListeners = new CopyOnWriteArrayList<>();

    /** The player's role, {@link Role#NONE} when none was set. */
    public Role role(UUID playerId) {
        if (playerId == null) {
            return Role.NONE;
        }
        return roles.getOrDefault(playerId, Role.NONE);
    }

    /** The player's role, {@link Role#NONE} when none was set. */
    public Role role(Player player) {
        return player == null ? Role.NONE : role(player.getUniqueId());
    }

    /**
     * Sets the player's role and tells the role listeners when it changed.
     *
     * @return the previous role
     */
    public Role setRole(UUID playerId, Role role) {
        Role next = role == null ? Role.NONE : role;
        // NONE is stored by removing the entry, so the map holds only set roles and role() reads a
        // missing entry as NONE.
        Role previous = next == Role.NONE ? roles.remove(playerId) : roles.put(playerId, next);
        Role before = previous == null ? Role.NONE : previous;
        // Setting the role a player already has tells no listener.
        if (before != next) {
            for (RoleListener listener : roleListeners) {
                listener.roleChanged(playerId, before, next);
            }
        }
        return before;
    }

    /** Sets the player's role; see {@link #setRole(UUID, Role)}. */
    public Role setRole(Player player, Role role) {
        // A null player throws here, unlike the lookups.
        return setRole(player.getUniqueId(), role);
    }

    /** Registers a listener for role changes. */
    public void addRoleListener(RoleListener listener) {
        roleListeners.add(listener);
    }

    /** Remaining lives, {@link #UNLIMITED_LIVES} when unlimited or unset. */
    public int getLives(UUID playerId) {
        return lives.getOrDefault(playerId, UNLIMITED_LIVES);
    }

    /** Sets the remaining lives; {@link #UNLIMITED_LIVES} for unlimited. */
    public void setLives(UUID playerId, int count) {
        lives.put(playerId, count);
    }

    /** Takes one life; unlimited players and players at zero keep their count. */
    public void decrementLives(UUID playerId) {
        // An unset player stays unset and so unlimited. For example, 3 becomes 2 and 0 stays 0,
        // and -1 is untouched because only counts above zero drop.
        lives.computeIfPresent(playerId, (id, left) -> left > 0 ? left - 1 : left);
    }

    /** Records where the player was last seen in a match. */
    public void recordLastSeen(Player player, Location location) {
        if (player == null || location == null) {
            return;
        }
        // The location is copied so that later changes to the caller's Location do not move the
        // record. Reads copy it out again.
        lastSeen.put(player.getUniqueId(), location.clone());
    }

    /** Where the player was last seen in a match, if recorded. */
    public Optional<Location> lastSeen(UUID playerId) {
        Location seen = playerId == null ? null : lastSeen.get(playerId);
        return seen == null ? Optional.empty() : Optional.of(seen.clone());
    }

    /** Pins the player's respawn for their match, keeping the pin they had before it. */
    public void pinRespawn(Player player, Location spot) {
        // Only the first pin of a match is kept, so repeated pins still restore the pin from
        // before the match. Optional stands for "had none", because the map cannot hold null.
        pinsBeforeMatch.computeIfAbsent(player.getUniqueId(), id -> Optional.ofNullable(player.getRespawnLocation()));
        player.setRespawnLocation(spot, true);
    }

    /** Gives the player back the respawn pin they had before their match; no-op when none was kept. */
    public void restoreRespawnPin(Player player) {
        Optional<Location> before = pinsBeforeMatch.remove(player.getUniqueId());
        // Null means nothing was kept and leaves the player's pin alone. An empty Optional clears
        // the pin.
        if (before != null) {
            player.setRespawnLocation(before.orElse(null), true);
        }
    }

    /**
     * Drops the player's per-match state (lives and last-seen location) before they move to
     * another match, so nothing of the old match follows them. The role stays.
     */
    public void clearMatchState(UUID playerId) {
        // The respawn pin is not dropped here; restoreRespawnPin handles it.
        lives.remove(playerId);
        lastSeen.remove(playerId);
    }
}
