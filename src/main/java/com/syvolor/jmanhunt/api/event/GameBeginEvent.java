package com.syvolor.jmanhunt.api.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a match's game begins.
 */
public class GameBeginEvent extends Event
{
    /**
     * Static and shared across instances; getHandlers and getHandlerList must return this same
     * object.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;

    /**
     * Carries only the match ID; listeners look up any other match state themselves.
     */
    public GameBeginEvent(long matchId)
    {
        this.matchId = matchId;
    }

    /** @return the match that just started. */
    public long getMatchId() { return matchId; }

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
