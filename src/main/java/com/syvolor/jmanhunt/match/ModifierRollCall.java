package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.message.MessageService;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * One source for the enabled-modifier roll call. Match-wide and per-player
 * sends share one read of the match's active modifiers and the broadcast
 * settings, so callers cannot derive them apart.
 */
final class ModifierRollCall {

    private final IntervalDispatcher intervals;
    private final GameStateCommandManager.CommandReads reads;
    private final GameStateCommandManager.CommandEdge edge;
    private final MessageService messages;

    ModifierRollCall(IntervalDispatcher intervals,
                     GameStateCommandManager.CommandReads reads,
                     GameStateCommandManager.CommandEdge edge,
                     MessageService messages) {
        this.intervals = intervals;
        this.reads = reads;
        this.edge = edge;
        this.messages = messages;
    }

    /** Broadcast the match's enabled modifiers match-wide. */
    void sendMatchWide(long matchId) {
        send(matchId, null);
    }

    /** Send the match's enabled modifiers to one player. */
    void sendToPlayer(long matchId, Player player) {
        send(matchId, player);
    }

    private void send(long matchId, Player targetOrNull) {
        final List<String> actives = intervals.enabledModifiers(matchId);
        // The broadcast toggle defaults to on when the key is missing.
        final var announce = reads.configService().getBoolean(
                "settings.server.mod-broadcasts.enabled", true);
        // At most this many names are announced, 5 when the key is missing; actives itself is
        // passed through untrimmed.
        final var max = reads.configService().getInt("settings.server.mod-broadcasts.max", 5);
        final var showAuthors = ModifierBroadcastService.showAuthors(
                edge.edition(), reads.configService());
        // A null target means the match-wide form; the same values feed both branches, so
        // match-wide and per-player sends cannot disagree.
        if (targetOrNull == null) {
            ModifierBroadcastService.sendStartBroadcasts(reads.configService().modifiers(), actives,
                    announce, max, showAuthors, messages);
        } else {
            ModifierBroadcastService.sendStartBroadcastsTo(reads.configService().modifiers(), actives,
                    announce, max, showAuthors, messages, targetOrNull);
        }
    }
}
