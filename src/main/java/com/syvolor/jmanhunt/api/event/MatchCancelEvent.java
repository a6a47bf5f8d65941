package com.syvolor.jmanhunt.api.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a match is cancelled.
 */
public class MatchCancelEvent extends Event
{
    /**
     * Static and shared; Bukkit finds listeners through getHandlerList, so both accessors must
     * return this one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;

    /**
     * The class has no Cancellable support, so this event only reports the cancellation and cannot
     * veto it.
     */
    public MatchCancelEvent(long matchId)
    {
        this.matchId = matchId;
    }

    /** @return the match being cancelled. */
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
