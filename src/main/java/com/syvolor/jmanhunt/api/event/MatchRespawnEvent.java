package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires after a player respawns during a match.
 * {@link MatchRespawnEvent#getLivesLeft} is the post-respawn lives count.
 */
public class MatchRespawnEvent extends Event
{
    /**
     * Static handler list shared across instances.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID playerId;
    /**
     * The count after the respawn, not before it; for example, 3 lives before the death is
     * reported as 2.
     */
    private final int livesLeft;

    /**
     * The lives value is not range-checked, so it is passed through even if zero or negative.
     */
    public MatchRespawnEvent(long matchId, UUID playerId, int livesLeft)
    {
        this.matchId = matchId;
        this.playerId = playerId;
        this.livesLeft = livesLeft;
    }

    /** @return the match in which the respawn happened. */
    public long getMatchId() { return matchId; }

    /** @return the UUID of the player who respawned. */
    public UUID getPlayerId() { return playerId; }

    /** @return the number of lives left after this respawn. */
    public int getLivesLeft() { return livesLeft; }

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
