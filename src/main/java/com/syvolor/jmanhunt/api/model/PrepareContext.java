package com.syvolor.jmanhunt.api.model;

/**
 * The context passed to a prepare-pipeline hook: the match id and lobby id.
 */
public record PrepareContext(long matchId, int lobbyId) {}
