package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player is removed from a match. The player may or may not
 * be online at the time this fires.
 */
public class PlayerLeaveMatchEvent extends Event
{
    /**
     * Static handler list shared by every leave event, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID playerId;

    /**
     * Takes a UUID rather than a Player, because the player may already be offline when this
     * fires.
     */
    public PlayerLeaveMatchEvent(long matchId, UUID playerId)
    {
        this.matchId = matchId;
        this.playerId = playerId;
    }

    public long getMatchId() { return matchId; }
    public UUID getPlayerId() { return playerId; }

    @Override
    public HandlerList getHandlers()
    {
        return HANDLERS;
    }

    public static HandlerList getHandlerList()
    {
        return HANDLERS;
    }
}
