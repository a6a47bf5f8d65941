package com.syvolor.jmanhunt.api.event;

import com.syvolor.jmanhunt.api.Role;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player's {@link Role} in a match changes.
 */
public class PlayerRoleChangeEvent extends Event
{
    /**
     * Shared handler list for role changes.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID playerId;
    private final Role oldRole;
    private final Role newRole;

    /**
     * Both the old and new roles are stored without null checks, and nothing requires them to
     * differ.
     */
    public PlayerRoleChangeEvent(long matchId, UUID playerId, Role oldRole, Role newRole)
    {
        this.matchId = matchId;
        this.playerId = playerId;
        this.oldRole = oldRole;
        // Fires when a role changes during a match, so oldRole is the role the player had before
        // this change.
        this.newRole = newRole;
    }

    /** @return the match this change occurred in. */
    public long getMatchId() { return matchId; }

    /** @return the UUID of the player whose role changed. */
    public UUID getPlayerId() { return playerId; }

    /** @return the role before the change. */
    public Role getOldRole() { return oldRole; }

    /** @return the role after the change. */
    public Role getNewRole() { return newRole; }

    @Override
    public HandlerList getHandlers()
    {
        return HANDLERS;
    }

    /** Required by Bukkit's reflective handler registration. */
    public static HandlerList getHandlerList()
    {
        return HANDLERS;
    }

}
