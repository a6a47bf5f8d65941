package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.Role;
import com.syvolor.jmanhunt.api.model.ManhuntPlayer;

import java.util.OptionalLong;
import java.util.UUID;

/**
 * {@link ManhuntPlayer} snapshot derived from the role state store and live match/stats data.
 * When the player is in no match, per-match fields read neutral (alive, 0 lives/score/kills).
 */
public record PlayerView(UUID uuid, String name, Role role, OptionalLong matchId,
    boolean alive, int livesLeft, int score, int kills, int deaths) implements ManhuntPlayer {}
