package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.api.service.QueueActionbarPriorities;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.message.ActionbarBoard;

import java.util.UUID;

/**
 * The shared actionbar queued players see: jManhunt's own points and those added through the API,
 * each rendered against the viewer's queue snapshot, in the API's priority range.
 */
public final class QueueActionbarBoard extends ActionbarBoard<QueueActionbarBoard.BoardContext> {

    /**
     * One viewer's queue snapshot.
     *
     * @param viewerId       the queued player
     * @param elapsedSeconds seconds since the player queued
     * @param playlistId     the playlist queued for
     * @param memberCount    players in the viewer's queue
     * @param total          players the queue needs to start
     * @param starting       whether the start countdown runs
     * @param secondsLeft    seconds left on that countdown, 0 when none runs
     */
    public record BoardContext(UUID viewerId, long elapsedSeconds, String playlistId, int memberCount, int total,
                               boolean starting, long secondsLeft) {}

    public QueueActionbarBoard(JManhuntLogger log) {
        // The bounds come from the API's own priority constants rather than local numbers, so this
        // board always uses the same priority range that API callers are given.
        super(log, "Queue actionbar", QueueActionbarPriorities.MIN_PRIORITY, QueueActionbarPriorities.MAX_PRIORITY);
    }
}
