package com.syvolor.jmanhunt.api.event;

import com.syvolor.jmanhunt.api.Role;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires after a player has been added to a match. The match ID, the UUID of
 * the joining player, and their assigned role for the match are provided.
 */
public class PlayerJoinMatchEvent extends Event
{
    /**
     * Shared handler list; both accessors must return the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID playerId;
    /**
     * The role assigned when the player is added to the match; later changes are reported through
     * PlayerRoleChangeEvent.
     */
    private final Role role;

    /**
     * Fired after the player has been added, so the match already contains the player when
     * listeners run.
     */
    public PlayerJoinMatchEvent(long matchId, UUID playerId, Role role)
    {
        this.matchId = matchId;
        this.playerId = playerId;
        this.role = role;
    }

    /** @return the match the player joined. */
    public long getMatchId() { return matchId; }

    /** @return the UUID of the joining player. */
    public UUID getPlayerId() { return playerId; }

    /** @return the {@link Role} assigned to the player. */
    public Role getRole() { return role; }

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
