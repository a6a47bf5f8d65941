package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.player.Role;

/**
 * One player's running statistics within a single match. Damage is in health points (two per
 * heart); {@code matchStartedAt} is the epoch millisecond the player's slice was opened.
 */
public final class Stats {
    public String player;
    /** NONE until the match code stamps the player's side. */
    public Role role = Role.NONE;
    public int kills;
    public int deaths;
    public int finalKills;
    /**
     * Damage dealt and taken, in health points; halved into hearts when a finished match is folded
     * into the career.
     */
    public double damage;
    public double damageTaken;
    public long matchStartedAt;

    public Stats(String player, long matchStartedAt) {
        this.player = player;
        this.matchStartedAt = matchStartedAt;
    }
}
