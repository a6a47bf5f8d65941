package com.syvolor.jmanhunt.api.model;

import java.util.UUID;

/**
 * The current match leader for MVP announcement, with their score.
 */
public record MvpInfo(UUID playerId, String name, int score) {}
