package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.lobby.LobbyToolbar;

import java.util.List;
import java.util.OptionalLong;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The lobby hotbar toolbar, stripped from players once a match starts.
 * {@code null} until wired, in which case there is nothing to strip.
 * Package-private to the lifecycle.
 */
final class MatchStartToolbar {

    /** The lobby hotbar toolbar ({@code null} until wired). */
    private LobbyToolbar lobbyToolbar;

    /** Wire the lobby hotbar toolbar. */
    void setLobbyToolbar(final LobbyToolbar toolbar) {
        this.lobbyToolbar = toolbar;
    }

    /** Remove the toolbar from {@code batch} — null-safe when no toolbar is wired. */
    void strip(final List<Player> batch) {
        // Safe to call before wiring; the batch is simply left untouched.
        if (lobbyToolbar != null) {
            lobbyToolbar.stripAll(batch);
        }
    }

    /**
     * The engine-off start center: when no cell is bound and the world engine is
     * disabled, the participants are surround-scattered and the center used is
     * returned. Null otherwise.
     */
    static Location engineOffStartCenter(final MatchStartWiring.StartReads reads,
                                         final MatchSpawnService spawns,
                                         final List<Player> participants,
                                         final Location startCenter,
                                         final OptionalLong cell) {
        // A bound cell or an enabled engine means another path places players, so null signals
        // that nothing was done here.
        if (cell.isPresent() || reads.engineSettings().isEnabled()) {
            return null;
        }
        return spawns.surroundParticipants(participants, startCenter);
    }
}
