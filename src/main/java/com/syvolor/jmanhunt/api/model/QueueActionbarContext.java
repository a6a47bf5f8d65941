package com.syvolor.jmanhunt.api.model;

import java.util.UUID;

/**
 * Context for one active-queue action-bar item, rendered with the queue
 * snapshot already gathered.
 */
public record QueueActionbarContext(
    UUID playerId, long elapsedSeconds, String playlistId, int memberCount, int total,
    boolean starting, long secondsLeft) {}
