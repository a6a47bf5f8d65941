/*
 * Carries a Bukkit event that names only the match and the penalized player, with no penalty
 * details. Both the instance and static handler getters return one shared list.
 */
package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player receives a penalty in a match.
 */
public class PlayerMatchPenaltyEvent extends Event
{
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID playerId;

    public PlayerMatchPenaltyEvent(long matchId, UUID playerId)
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

    /**
     * Bukkit looks up this static method by reflection when a listener registers for this event
     * type.
     */
    public static HandlerList getHandlerList()
    {
        return HANDLERS;
    }
}
