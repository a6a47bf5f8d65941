package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * A per-match registry of ghost sessions, keyed by match id and player name or ghost id, that also
 * receives the player and damage events those sessions depend on.
 */
public interface GhostSessions {

    /**
     * Fires a ghost command with the given id for a player in a match.
     */
    @FunctionalInterface
    interface GhostFire {
        void fire(String id, Player player, long matchId, List<String> args);
    }

    /** Where the movement {@code y} input pushes. */
    enum YMode {
        /** World-vertical: {@code y} moves straight up/down. */
        WORLD,
        /** Camera-relative: {@code y} follows the look direction. */
        CAMERA
    }

    /** Whether any ghost session is live. */
    boolean hasActiveSessions();

    /**
     * Advances every live session by one step; implementations decide what a step moves.
     */
    void tick();

    /**
     * Enter ghost mode for the named player under the ghost {@code id} at the given location.
     */
    void enter(long matchId, String playerName, String id, TagLocations.TeleportRequest location, Consumer<String> warn, String ownerLabel);

    /**
     * Enter ghost mode with a vertical movement mode. By default the mode is ignored and the plain
     * {@link #enter} is used.
     */
    default void enter(long matchId, String playerName, String id, TagLocations.TeleportRequest loc, YMode ymode, Consumer<String> warn, String caster) {
        // An implementation that does not override this drops ymode without warning, so CAMERA
        // requests behave like the plain entry.
        enter(matchId, playerName, id, loc, warn, caster);
    }

    /** End the ghost session with the given id. */
    void exitById(long matchId, String id, Consumer<String> warn, String ownerLabel);

    /**
     * The ghost state of the player's session, empty when the player has no live session.
     */
    Optional<Boolean> ghostState(long matchId, String playerName);

    /**
     * The anchor location of the player's ghost; empty by default.
     */
    default Optional<Location> anchorOf(Player player) {
        return Optional.empty();
    }

    /** True when {@code vehicle} is the player's ghost anchor; false by default. */
    default boolean isAnchorRide(Player player, Entity vehicle) {
        return false;
    }

    /**
     * Set the movement input and smoothing of a ghost session.
     */
    void setControl(long matchId, String playerName, double[] movement, double smoothness, Consumer<String> warn, String caster);

    /**
     * Routes entity damage to the ghost sessions; returns whether a session handled it.
     */
    boolean onEntityDamage(Entity target, double damage, DamageSource source);

    /** Player teleport hook. */
    void onTeleport(Player player, Location from, Location to, String cause);

    /** Player quit hook. */
    void onQuit(Player player);

    /** Player leave hook. */
    void onLeave(Player player);

    /** Remove every ghost session of the match. */
    void clearMatch(long matchId);

    /**
     * Returns a fresh no-op instance on every call, with no sessions and all hooks ignored.
     */
    static GhostSessions inert() {
        return new InertGhostSessions();
    }
}
