package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.playlists.TournamentReads;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.MatchReportService;
import com.syvolor.jmanhunt.stats.MatchSnapshot;
import com.syvolor.jmanhunt.stats.ScoreFold;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The scoring part of finishing a match: records finished or cancelled matches in the match
 * history (or, without a history service, completes the match in the stats), and shows the
 * end-of-match stats report once.
 */
public final class FinishScoreService {

    /** Collaborators the scoring reads: the stats, the match store and the game-state commands. */
    public record ScoreDeps(StatsManager stats, MatchStore store, GameStateCommandManager commands,
            JManhuntLogger log) {}

    /** The message/sound services the end-of-match report is drawn with. */
    public record ScoreTexts(MessageService messages, GameMessages game, SoundService sounds) {}

    private final ScoreDeps deps;
    private final ScoreTexts texts;
    private final MatchReportService report;
    private MatchHistoryService history;

    public FinishScoreService(ScoreDeps deps, ScoreTexts texts) {
        this.deps = deps;
        this.texts = texts;
        this.report = new MatchReportService(texts.messages(), texts.game(), texts.sounds());
    }

    /** Wired after construction; until then scoring falls back to the stats manager. */
    public void setHistoryService(MatchHistoryService history) {
        this.history = history;
    }

    /** Wired after construction; passed on to the match report. */
    public void setTournamentReads(Supplier<TournamentReads> reads) {
        report.setTournamentReads(reads);
    }

    /**
     * Records the finished match in the history with its active players and enabled modifier
     * count; without a history service the stats manager completes the match with an empty fold.
     */
    public void finishScores(GameInstance instance, Role winner) {
        if (history == null) {
            // Without history nothing about active players or modifiers is recorded; only the
            // winner is passed on, with an empty fold.
            deps.stats().completeMatch(instance.matchId(), winner, ScoreFold.empty());
            return;
        }
        // Active ids are taken from online players at finish time, so participants who are offline
        // then are not included.
        history.finishMatch(instance, winner, "FINISHED",
                activeIds(instance), System.currentTimeMillis(),
                deps.commands().enabledModifierCount(instance.matchId()));
    }

    /**
     * Records the match as cancelled in the history. No-op without a history service.
     */
    public void cancelScores(GameInstance instance) {
        // Unlike finishScores there is no stats fallback, so with no history service a cancelled
        // match is not recorded anywhere.
        if (history == null) return;
        history.cancelMatch(instance, "CANCELLED", activeIds(instance),
                System.currentTimeMillis(), deps.commands().enabledModifierCount(instance.matchId()));
    }

    /**
     * Sends the match's history snapshot report to the online assigned players and the console,
     * latched so it happens once per match. Nothing is sent when there is no snapshot.
     */
    public void showEndStatsOnce(GameInstance instance) {
        if (instance.endStatsShown()) return;
        // The latch is set before the lookup, so a missing snapshot still counts as shown and the
        // report is never tried again for this match.
        instance.setEndStatsShown(true);
        java.util.Optional<com.syvolor.jmanhunt.stats.MatchSnapshot> snapshot =
                history == null ? java.util.Optional.empty() : history.snapshot(instance.matchId());
        // Sent to assigned players, a wider set than the active players recorded above, and also
        // to the console.
        snapshot.ifPresent(present -> report.send(present, "",
                deps.store().onlineAssignedPlayers(instance), Bukkit.getConsoleSender()));
    }

    /** Ids of the match's online active players. */
    private Set<UUID> activeIds(GameInstance instance) {
        Set<UUID> ids = new HashSet<>();
        for (Player player : deps.store().onlineActivePlayers(instance)) {
            ids.add(player.getUniqueId());
        }
        return ids;
    }
}
