package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.match.GameInstance;

import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Start-publication helpers for the match lifecycle.
 *
 * Owns what happens when a match starts: the per-player compass and
 * adventure-mode state, the match-start messages, listeners and API event,
 * the status push, the mod start broadcasts and the role announcement.
 * Package-private to the lifecycle.
 */
final class MatchStartPublishing {

    private final MatchStartWiring.StartReads reads;
    private final MatchStartWiring.StartMatch services;
    private final MatchStartWiring.StartTexts texts;
    private final MatchAnnounceService announce;
    private final List<Consumer<GameInstance>> gameStartListeners;

    MatchStartPublishing(final MatchStartWiring.StartReads reads,
                         final MatchStartWiring.StartMatch services,
                         final MatchStartWiring.StartTexts texts,
                         final MatchAnnounceService announce,
                         final List<Consumer<GameInstance>> gameStartListeners) {
        this.reads = reads;
        this.services = services;
        this.texts = texts;
        this.announce = announce;
        this.gameStartListeners = gameStartListeners;
    }

    /**
     * Gives and refreshes the compass for participants and, when the match starts
     * on damage in adventure mode, switches all players to ADVENTURE.
     */
    void applyStartState(final GameInstance inst, final List<Player> players, final List<Player> spectators,
                         final int lobbyId) {
        for (Player player : players) {
            // Compass is given and then refreshed, so it points at a target from the first tick;
            // spectators get none.
            if (services.playerStates().role(player).isParticipant()) {
                services.compass().giveCompass(player);
                services.compass().refreshCompass(player);
            }
        }
        // Both flags must be set for the given key slot; ADVENTURE is applied to every listed
        // player, not only participants.
        if (reads.match().startOnDamageEnabled(lobbyId)
                && reads.match().startInAdventureMode(lobbyId)) {
            for (Player player : players) {
                player.setGameMode(GameMode.ADVENTURE);
            }
        } else {
            // Otherwise participants play in survival, whatever mode the lobby world held them in.
            for (Player player : players) {
                if (services.playerStates().role(player).isParticipant()) {
                    player.setGameMode(GameMode.SURVIVAL);
                }
            }
        }
    }

    /** Match-start messages, listeners, API event, status, mod broadcasts and role announcement. */
    void publishMatchStart(final GameInstance inst, final List<Player> players, final int lobbyId,
                           final OptionalLong cell) {
        texts.messaging().sendToInstance(inst, c -> c.getManhunt().getStartSuccess(), Map.of());
        // Listeners run before the API create event, so listener-side state exists when external
        // consumers react.
        gameStartListeners.forEach(l -> l.accept(inst));
        ApiEvents.fireMatchCreate(inst.matchId(), lobbyId, cell);
        texts.messaging().playInstanceNeutral(inst);
        // The status display defaults to on when the key is absent.
        if (reads.config().getBoolean("settings.server.status.show-on-start", true)) {
            announce.showStatusToInstance(inst, players);
        }
        services.stateCommands().sendModStartBroadcasts(inst.matchId());
        announce.announceRoles(lobbyId, players);
    }

    /** Start listeners + match-create event only. */
    void publishMatchStartTail(final GameInstance inst, final int lobbyId, final OptionalLong cell) {
        // Skips messages, status and broadcasts, firing only the listener and API hooks in the
        // same order as the full publish.
        gameStartListeners.forEach(l -> l.accept(inst));
        ApiEvents.fireMatchCreate(inst.matchId(), lobbyId, cell);
    }

    /** Sends the mod start broadcasts and start commands to participants not yet marked as started. */
    void catchUpStaggerJoiners(final GameInstance inst, final List<Player> stragglers) {
        for (Player p : stragglers) {
            // markStartFired gates each player, so repeated catch-up calls do not resend
            // broadcasts or rerun start commands.
            if (inst.markStartFired(p.getUniqueId())) {
                services.stateCommands().sendModStartBroadcastsToPlayer(inst.matchId(), p);
                services.stateCommands().runStartForPlayer(inst.matchId(), p);
            }
        }
    }
}
