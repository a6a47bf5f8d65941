package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.config.DurationFormat;
import com.syvolor.jmanhunt.match.DeathMessageService;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.playlists.TournamentReads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * Renders the end-of-match report from a {@link MatchSnapshot} as summary
 * bullets and broadcasts them to players and the console.
 */
public final class MatchReportService {
    private final MessageService messages;
    private final GameMessages game;
    private final SoundService sounds;

    /**
     * Source of per-player series reads, supplied lazily. Late-bound by
     * {@link #setTournamentReads}; defaults to a source that yields none, so the
     * plain shared summary is sent.
     */
    private Supplier<TournamentReads> tournamentReads = () -> null;

    public MatchReportService(MessageService messages, GameMessages game,
                              SoundService sounds) {
        this.messages = messages;
        this.game = game;
        this.sounds = sounds;
    }

    /** Wire (or replace) the series read source; a {@code null} supplier reverts to none. */
    public void setTournamentReads(Supplier<TournamentReads> reads) {
        this.tournamentReads = reads == null ? () -> null : reads;
    }

    /** Render the shared report without any per-viewer series bullet. */
    public List<Component> render(MatchSnapshot snapshot, String suffix) {
        return renderWith(snapshot, suffix, null);
    }

    /** Shared renderer; {@code extraBullet} appends a fully built bullet, or none. */
    private List<Component> renderWith(MatchSnapshot snapshot, String suffix,
                                       String extraBullet) {
        List<Component> lines = new ArrayList<>();
        lines.add(messages.componentRaw(game.getMatchSummaryHeader(),
                Map.of("suffix", suffix)));
        List<String> bullets = new ArrayList<>();
        bullets.add(bullet(game.getMatchSummaryClock(), durationOf(snapshot)));
        bullets.add(bullet(game.getMatchSummaryWinnerCategory(), winnerOf(snapshot)));
        mvpOf(snapshot).ifPresent(v -> bullets.add(bullet(game.getMatchSummaryMvp(), v)));
        leaderOf(snapshot).ifPresent(v -> bullets.add(bullet(game.getMatchSummaryLeader(), v)));
        if (extraBullet != null) bullets.add(extraBullet);
        for (int i = 0; i < bullets.size(); i++) {
            String raw = bullets.get(i);
            // Trailing blank line only after the final bullet.
            lines.add(messages.componentRaw(i == bullets.size() - 1 ? raw + "\n" : raw));
        }
        return lines;
    }

    /**
     * Broadcast the post-match report. When a series line resolves for the first
     * recipient, each recipient gets a report personalized with their own series
     * bullet and the console gets the plain report; otherwise everyone gets the
     * same plain report.
     */
    public void send(MatchSnapshot snapshot, String suffix,
                     Collection<? extends org.bukkit.entity.Player> recipients,
                     Audience audience) {
        // Resolved on every send, so a supplier wired after construction is picked up; a null
        // result means no series bullets for anyone.
        TournamentReads reads = tournamentReads.get();
        // Only the first recipient is probed; if that viewer has no series line, every recipient
        // gets the plain report even if others would have one.
        if (reads != null && !recipients.isEmpty()
                && seriesPresent(reads, snapshot,
                recipients.iterator().next().getUniqueId())) {
            // Render per player (viewers can see different own/opp scores), play
            // the sound, then mirror the unpersonalized lines to the console.
            for (org.bukkit.entity.Player player : recipients) {
                for (Component line : renderFor(snapshot, suffix, reads, player.getUniqueId())) {
                    player.sendMessage(line);
                }
                sounds.playSound(player, "game.match-summary");
            }
            // The console is not a viewer, so it always gets the report without a series bullet.
            for (Component line : render(snapshot, suffix)) audience.sendMessage(line);
            return;
        }
        // No series: a single shared render for everyone.
        for (Component line : render(snapshot, suffix)) {
            for (org.bukkit.entity.Player player : recipients) {
                player.sendMessage(line);
            }
            audience.sendMessage(line);
        }
        // The sound plays once per player after all lines, not once per line.
        for (org.bukkit.entity.Player player : recipients) {
            sounds.playSound(player, "game.match-summary");
        }
    }

    /** True when the series read source resolves a line for the viewer. */
    private static boolean seriesPresent(TournamentReads reads, MatchSnapshot snapshot,
                                         UUID viewer) {
        // A null snapshot counts as no series; a failing read source is treated the same way.
        if (snapshot == null) return false;
        try {
            return reads.seriesLine(snapshot.matchId(), viewer).isPresent();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /** Shared renderer plus one personalized series bullet for the viewer. */
    private List<Component> renderFor(MatchSnapshot snapshot, String suffix,
                                      TournamentReads reads, UUID viewer) {
        java.util.Optional<TournamentReads.SeriesLine> line;
        try {
            // Asked again per viewer; any failure or empty result falls back to the plain report
            // for that viewer only.
            line = reads.seriesLine(snapshot.matchId(), viewer);
        } catch (RuntimeException ignored) {
            line = java.util.Optional.empty();
        }
        if (line.isEmpty()) return render(snapshot, suffix);
        TournamentReads.SeriesLine s = line.get();
        // Wins and best-of are inserted as plain decimal numbers, e.g. own 2, opp 1, best 5 fill
        // "{own}-{opp} (Bo{best})" as "2-1 (Bo5)".
        String value = game.getMatchSummaryTournamentSeries()
                .replace("{own}", String.valueOf(s.ownWins()))
                .replace("{opp}", String.valueOf(s.oppWins()))
                .replace("{best}", String.valueOf(s.bestOf()));
        return renderWith(snapshot, suffix,
                bullet(game.getMatchSummaryTournamentCategory(), value));
    }

    /** Substitute one category + message into the bullet skeleton. */
    private String bullet(String category, String message) {
        // The category is substituted first, so a "{message}" token inside the category text is
        // also replaced.
        return game.getMatchSummaryBullet()
                .replace("{category}", category)
                .replace("{message}", message);
    }

    // Backbone values, each returning the value that fills the shared bullet.

    private String durationOf(MatchSnapshot snapshot) {
        // Milliseconds are cut to whole seconds, dropping the remainder: 61999 ms formats as 61
        // seconds.
        return game.getMatchSummaryDuration()
                .replace("{duration}", DurationFormat.format(snapshot.durationMs() / 1000L));
    }

    private String winnerOf(MatchSnapshot snapshot) {
        // A side that never had a player means no contest, so no winner is named even if a role is
        // recorded.
        if (snapshot.winner() == Role.NONE || snapshot.peakHunters() == 0
                || snapshot.peakRunners() == 0) {
            return game.getMatchSummaryNoWinner();
        }
        Role winner = snapshot.winner();
        // Any winner other than HUNTER is paired against HUNTER as the losing side.
        Role loser = winner == Role.HUNTER ? Role.SPEEDRUNNER : Role.HUNTER;
        return game.getMatchSummaryWinner()
                .replace("{role}", messages.rolePluralName(winner))
                .replace("{us}", messages.roleColor(winner) + peakOf(snapshot, winner))
                .replace("{them}", messages.roleColor(loser) + peakOf(snapshot, loser));
    }

    private static int peakOf(MatchSnapshot snapshot, Role role) {
        return role == Role.HUNTER
                ? snapshot.peakHunters() : snapshot.peakRunners();
    }

    // Optional values: the MVP and the winning side's leader, present only when known.

    private Optional<String> mvpOf(MatchSnapshot snapshot) {
        if (snapshot.mvpId() == null) return Optional.empty();
        // The MVP bullet appears only when the MVP still has a row in the snapshot; an MVP with no
        // row is left out.
        return roleOf(snapshot, snapshot.mvpId()).map(role ->
                DeathMessageService.metaValue(game, messages, role, snapshot.mvpName()));
    }

    private Optional<String> leaderOf(MatchSnapshot snapshot) {
        // Only the winning side's leader is shown; with no winner there is no leader bullet.
        if (snapshot.winner() == Role.HUNTER) {
            return leaderMeta(snapshot.hunterLeaderId(), snapshot.hunterLeaderName(),
                    Role.HUNTER);
        }
        if (snapshot.winner() == Role.SPEEDRUNNER) {
            return leaderMeta(snapshot.runnerLeaderId(), snapshot.runnerLeaderName(),
                    Role.SPEEDRUNNER);
        }
        return Optional.empty();
    }

    private Optional<String> leaderMeta(UUID id, String name, Role role) {
        if (id == null) return Optional.empty();
        return Optional.of(DeathMessageService.metaValue(game, messages, role, name));
    }

    private static Optional<Role> roleOf(MatchSnapshot snapshot, UUID id) {
        for (MatchPlayerRow row : snapshot.players()) {
            // Rows hold participants only, so a non-participant id yields empty.
            if (row.playerId().equals(id)) return Optional.of(row.role());
        }
        return Optional.empty();
    }
}
