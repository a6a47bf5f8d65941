package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player advances in the dimension progression: nether,
 * End, or dragon. The milestone is given by {@link MatchProgressionEvent#getKind}.
 */
public class MatchProgressionEvent extends Event
{
    /**
     * Shared handler list; both getHandlers and getHandlerList must return it.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /** The progression milestones. */
    public enum Kind
    {
        /** The player reached the nether. */
        NETHER,
        /** The player reached the End. */
        END,
        /** The player killed the ender dragon. */
        DRAGON
    }

    private final long matchId;
    private final UUID playerId;
    /**
     * Which milestone this event reports; one event fires per milestone, and one player can
     * trigger several events over a match.
     */
    private final Kind kind;

    /**
     * No null checks; a null kind would reach listeners as is.
     */
    public MatchProgressionEvent(long matchId, UUID playerId, Kind kind)
    {
        this.matchId = matchId;
        this.playerId = playerId;
        this.kind = kind;
    }

    /** @return the match in which the progression happened. */
    public long getMatchId() { return matchId; }

    /** @return the player who hit the milestone. */
    public UUID getPlayerId() { return playerId; }

    /** @return which {@link Kind} milestone triggered this event. */
    public Kind getKind() { return kind; }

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
