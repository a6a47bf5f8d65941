package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player is killed by another player during a match.
 */
public class MatchPlayerKillEvent extends Event
{
    /**
     * Static handler list shared by every kill event, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    /**
     * Unlike MatchPlayerDeathEvent, the killer here is a plain required UUID, because this event
     * only covers kills by another player.
     */
    private final UUID killerId;
    private final UUID victimId;
    private final boolean elimination;

    /**
     * Arguments come in killer-then-victim order, the reverse of MatchPlayerDeathEvent, which
     * takes the victim first; swapping them swaps the roles.
     */
    public MatchPlayerKillEvent(long matchId, UUID killerId, UUID victimId, boolean elimination)
    {
        this.matchId = matchId;
        this.killerId = killerId;
        this.victimId = victimId;
        this.elimination = elimination;
    }

    /** @return the match in which the kill occurred. */
    public long getMatchId() { return matchId; }

    /** @return the UUID of the player who killed the other player. */
    public UUID getKillerId() { return killerId; }

    /** @return the UUID of the player that was killed */
    public UUID getVictimId() { return victimId; }

    /** @return whether this death eliminated the player from the match. */
    public boolean isElimination() { return elimination; }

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
