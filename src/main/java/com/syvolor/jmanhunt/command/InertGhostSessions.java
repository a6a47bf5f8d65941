/*
 * Implements every overridden ghost-session operation as a no-op. Queries report no live sessions,
 * no ghost state and no handled damage, while commands, hooks and ticks return without effect. The
 * inherited defaults stay inert too.
 */
package com.syvolor.jmanhunt.command;

import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** Ghost sessions that do nothing: the stand-in returned by {@link GhostSessions#inert()}. */
final class InertGhostSessions implements GhostSessions {
    @Override
    public boolean hasActiveSessions() {
        return false;
    }

    @Override
    public void tick() {
    }

    /**
     * Ignores the request, so warn is never called; the YMode overload inherited from the
     * interface delegates here and does nothing either.
     */
    @Override
    public void enter(long matchId, String playerName, String id, TagLocations.TeleportRequest location, Consumer<String> warn, String ownerLabel) {
    }

    @Override
    public void exitById(long matchId, String id, Consumer<String> warn, String ownerLabel) {
    }

    @Override
    public Optional<Boolean> ghostState(long matchId, String playerName) {
        // Empty, the value the interface documents for a player with no live session.
        return Optional.empty();
    }

    @Override
    public void setControl(long matchId, String playerName, double[] movement, double smoothness, Consumer<String> warn, String source) {
    }

    @Override
    public boolean onEntityDamage(Entity target, double damage, DamageSource source) {
        return false;
    }

    @Override
    public void onTeleport(Player player, Location from, Location to, String cause) {
    }

    @Override
    public void onQuit(Player player) {
    }

    @Override
    public void onLeave(Player player) {
    }

    @Override
    public void clearMatch(long matchId) {
    }
}
