package com.syvolor.jmanhunt.api.event;

import com.syvolor.jmanhunt.api.model.TournamentRunResult;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires for each player when their tournament run ends, with its outcome.
 */
public class TournamentRunEndEvent extends Event
{
    /**
     * One list for every instance, shared by getHandlers and getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final TournamentRunResult result;

    /**
     * The result is stored as given, without a check.
     */
    public TournamentRunEndEvent(TournamentRunResult result)
    {
        this.result = result;
    }

    /** @return the outcome of the run. */
    public TournamentRunResult getResult() { return result; }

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
