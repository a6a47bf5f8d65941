package com.syvolor.jmanhunt.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player lands a combat hit during a match.
 */
public class CombatHitEvent extends Event
{
    /**
     * One list shared by every CombatHitEvent instance, as Bukkit expects; a per-instance list
     * would never receive the registered listeners.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long matchId;
    private final UUID damagerId;
    private final UUID victimId;
    /**
     * Stored exactly as passed, with no range check, and final, so listeners can read the damage
     * but cannot change it.
     */
    private final double damage;

    /**
     * The UUIDs are stored without null checks; damager and victim are never checked to be
     * different players.
     */
    public CombatHitEvent(long matchId, UUID damagerId, UUID victimId, double damage)
    {
        this.matchId = matchId;
        this.damagerId = damagerId;
        this.victimId = victimId;
        this.damage = damage;
    }

    /** @return the match this hit occurred in. */
    public long getMatchId() { return matchId; }

    /** @return the UUID of the player who dealt the hit. */
    public UUID getDamagerId() { return damagerId; }

    /** @return the UUID of the player who took the hit. */
    public UUID getVictimId() { return victimId; }

    /** @return the damage dealt to the victim. */
    public double getDamage() { return damage; }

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
