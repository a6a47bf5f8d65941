package com.syvolor.jmanhunt.api.model;

import java.util.UUID;

/**
 * One roster player's tally within a match, as returned by
 * {@link com.syvolor.jmanhunt.api.service.ScoreService#scores(long)}.
 *
 * <p>
 * Role-agnostic and label-free: classification (hunter / runner / MVP / …) and
 * display names are the caller's concern.
 */
public record MatchScore(UUID playerId, int score, int kills) {}
