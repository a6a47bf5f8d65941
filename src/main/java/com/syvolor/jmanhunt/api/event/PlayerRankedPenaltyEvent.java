/*
 * Carries a Bukkit event for a ranked penalty: the match, the player, a strike count and the
 * cooldown end time. All four are fixed in the constructor and exposed through getters.
 */
package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player receives a ranked penalty, with the strike count and
 * the time the resulting cooldown ends.
 */
public class PlayerRankedPenaltyEvent extends Event
{
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID playerId;
    /**
     * Stored as given; the constructor checks no range, so zero or negative counts pass through
     * unchanged.
     */
    private final int strikes;
    /**
     * A point in time in milliseconds, not a length of cooldown.
     */
    private final long cooldownUntilMillis;

    public PlayerRankedPenaltyEvent(long matchId, UUID playerId, int strikes, long cooldownUntilMillis)
    {
        this.matchId = matchId;
        this.playerId = playerId;
        this.strikes = strikes;
        this.cooldownUntilMillis = cooldownUntilMillis;
    }

    public long getMatchId() { return matchId; }

    public UUID getPlayerId() { return playerId; }

    public int getStrikes() { return strikes; }

    public long getCooldownUntilMillis() { return cooldownUntilMillis; }

    @Override
    public HandlerList getHandlers()
    {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method by reflection.
     */
    public static HandlerList getHandlerList()
    {
        return HANDLERS;
    }
}
