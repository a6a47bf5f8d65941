package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.player.Role;

import java.util.UUID;

/** One participant's stats for a single match. */
public record MatchPlayerRow(
    UUID playerId,
    String playerName,
    Role role,
    int kills,
    int deaths,
    int score,
    double damageDealt,
    double damageTaken,
    boolean mvp,
    Integer eloChange) {
}
