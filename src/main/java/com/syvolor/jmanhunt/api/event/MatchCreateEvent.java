package com.syvolor.jmanhunt.api.event;

import java.util.OptionalLong;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a match is created. Registered
 * {@link com.syvolor.jmanhunt.api.PrepareHook PrepareHook}s run during its preparation.
 */
public class MatchCreateEvent extends Event
{
    /**
     * Shared handler list for all MatchCreateEvent instances, returned by both accessors.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final int lobbyId;
    /**
     * An OptionalLong rather than a sentinel like -1, so "no cell assigned" cannot be confused
     * with any real index.
     */
    private final OptionalLong cellIndex;

    /**
     * The match ID is a long while the lobby ID is an int; callers must not narrow the match ID
     * when passing it through.
     */
    public MatchCreateEvent(long matchId, int lobbyId, OptionalLong cellIndex)
    {
        this.matchId = matchId;
        this.lobbyId = lobbyId;
        this.cellIndex = cellIndex;
    }

    /** @return the newly assigned match ID. */
    public long getMatchId() { return matchId; }

    /** @return the lobby that picked up this match. */
    public int getLobbyId() { return lobbyId; }

    /** @return the cell index assigned to this match, empty if the match was created without an assigned cell. */
    public OptionalLong getCellIndex() { return cellIndex; }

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
