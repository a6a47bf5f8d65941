package com.syvolor.jmanhunt.api.event;

import com.syvolor.jmanhunt.api.Role;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a match ends.
 */
public class MatchEndEvent extends Event
{
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    /**
     * Stored without a null check; nothing here limits which Role may win, so listeners should not
     * assume HUNTER or RUNNER.
     */
    private final Role winner;

    /**
     * The event cannot be cancelled, so the match has already ended when this fires.
     */
    public MatchEndEvent(long matchId, Role winner)
    {
        this.matchId = matchId;
        this.winner = winner;
    }

    /** @return the match that just ended. */
    public long getMatchId() { return matchId; }

    /** @return the winning {@link Role}. */
    public Role getWinner() { return winner; }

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
