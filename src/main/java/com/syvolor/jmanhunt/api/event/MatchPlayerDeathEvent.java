package com.syvolor.jmanhunt.api.event;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player dies during a match.
 */
public class MatchPlayerDeathEvent extends Event
{
    /**
     * Shared handler list; a new list per instance would disconnect every listener.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID victimId;
    /**
     * An Optional rather than a nullable UUID; an empty value means the death had no killer.
     */
    private final Optional<UUID> killerId;
    /**
     * True means the death removed the player from the match, rather than the player respawning
     * later.
     */
    private final boolean elimination;

    /**
     * The killer Optional itself is stored without a null check, so callers must pass
     * Optional.empty(), not null.
     */
    public MatchPlayerDeathEvent(long matchId, UUID victimId, Optional<UUID> killerId, boolean elimination)
    {
        this.matchId = matchId;
        this.victimId = victimId;
        this.killerId = killerId;
        this.elimination = elimination;
    }

    /** @return the match in which the death occurred. */
    public long getMatchId() { return matchId; }

    /** @return the UUID of the player who died. */
    public UUID getVictimId() { return victimId; }

    /** @return optional with the killer's UUID; empty when there is no killer. */
    public Optional<UUID> getKillerId() { return killerId; }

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
