package com.syvolor.jmanhunt.playlists;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Read-only tournament queries used outside the tournament code (queue signs, queue gate,
 * spectator toolbar, browser).
 */
public interface TournamentReads {

    /** Whether {@code playlistId} is a tournament playlist. */
    boolean isTournamentPlaylist(int tournamentId, String playlistId);

    /** The queue unit of {@code playlistId}. */
    int queueUnit(int tournamentId, String playlistId);

    /** The max score shown for {@code playlistId}, or {@code fallback}. */
    int shownMaxFor(int tournamentId, String playlistId, int fallback);

    /** Registered entrant count of a tournament. */
    int registeredCount(int tournamentId);

    /** The tournament {@code playerId} is in, if any. */
    Optional<Integer> tournamentOfPlayer(UUID playerId);

    /** The lifecycle state of a tournament; empty for an unknown id. */
    Optional<String> stateOf(int tournamentId);

    /** A series' live score line for the spectator toolbar. */
    record SeriesLine(int ownWins, int oppWins, int bestOf) {}

    /** A series' live score from the viewer's perspective, or empty. */
    Optional<SeriesLine> seriesLine(long matchId, UUID viewer);

    /** The live match ids of a tournament round. */
    List<Long> liveMatchesOf(int tournamentId, int round);

    /** The menu browser rows; empty by default. */
    default List<TournamentBrowser.BrowserRow> browserRows(UUID viewer) {
        // Implementations without a browser show no rows rather than failing.
        return List.of();
    }

    /** The panel's match list for a tournament; empty by default. */
    default List<TournamentBrowser.PanelMatch> panelMatches(int tournamentId) {
        // Defaults to no matches, so the panel stays empty for implementations that do not
        // override it.
        return List.of();
    }

    /** The viewer's own score for the panel; empty by default. */
    default Optional<TournamentBrowser.ViewerScore> viewerScore(UUID viewer) {
        // Empty by default, meaning no score is shown for the viewer.
        return Optional.empty();
    }

    /** The confirmation key for a player's tournament leave. */
    static String leaveKey(UUID player) {
        // One key per player, for example the prefix followed by the UUID text, so a player has at
        // most one pending leave confirmation.
        return "tournament-leave:" + player;
    }

    /** How long a leave confirmation stays pending (5s). */
    long LEAVE_CONFIRM_MILLIS = 5_000L;
}
