package com.syvolor.jmanhunt.stats.paid;

import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.message.RankedMessages;
import com.syvolor.jmanhunt.playlists.PlaylistStanding;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.RankedNames;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * The ranked elo ladder. A finished ranked match moves every player by {@code K * (result -
 * expected)}, where the runners' expected score is a logistic of three terms: the tuned base weight
 * of the playlist, the skill gap between the sides' average elo (scaled by {@code gap-scale},
 * weighted by {@code gap-strength}) and the team-size ratio (weighted by {@code size-strength}).
 * Hunters move by the opposite amount.
 *
 * <p>With {@code decisive-ladder} on, a gain that would cross the next rank threshold stops one
 * short of it, and a loss that would fall under the current rank's threshold stops on it; only a
 * match played from exactly there (a decisive match) crosses. Nobody falls under the lowest
 * threshold.
 */
public final class RankedEloService {

    /** Elo moved by a fully unexpected result. */
    static final int K_FACTOR = 40;

    private static final String START_PLACEMENT = "PLACEMENT_MATCHES";

    /** A player's current-season rating. */
    public record Rating(int elo, int games) {}

    /** One end-of-match feedback line: the template and its slots. */
    public record Feedback(String template, Map<String, String> values) {}

    private final EloStore store;
    private final RankedConfig settings;
    private final RankedSeasonService seasons;
    private final RankedMessages texts;
    private final JManhuntLogger log;

    public RankedEloService(EloStore store, RankedConfig settings, RankedSeasonService seasons,
                            RankedMessages texts, JManhuntLogger log) {
        this.store = store;
        this.settings = settings;
        this.seasons = seasons;
        this.texts = texts;
        this.log = log;
    }

    /** The current season number. */
    public int season() {
        return seasons.currentSeason();
    }

    /** The player's current-season rating; a row from another season counts as a fresh start. */
    public Rating rating(UUID playerId) {
        return ratings(List.of(playerId)).get(playerId);
    }

    /** Current-season ratings of every given player, fresh starts included. */
    public Map<UUID, Rating> ratings(Collection<UUID> playerIds) {
        // Empty on a failed read, so every player then counts as a fresh start.
        Map<UUID, EloStore.EloRow> rows = Map.of();
        try {
            rows = store.loadAll(playerIds);
        } catch (SQLException failed) {
            log.warning("Ranked ratings could not be read: " + failed.getMessage());
        }
        return ratings(playerIds, rows);
    }

    /** Current-season ratings from the stored rows; a missing row or one from another season is a fresh start. */
    private Map<UUID, Rating> ratings(Collection<UUID> playerIds, Map<UUID, EloStore.EloRow> rows) {
        String season = seasons.seasonTag();
        Map<UUID, Rating> out = new LinkedHashMap<>();
        for (UUID id : playerIds) {
            EloStore.EloRow row = rows.get(id);
            // A missing or other-season row means start-elo with 0 games.
            out.put(id, row == null || !season.equals(row.season())
                    ? new Rating(settings.getStartElo(), 0) : new Rating(row.rating(), row.games()));
        }
        return out;
    }

    /** Whether a player with this many season games shows a rank (placement ended or not used). */
    public boolean placed(int games) {
        if (!START_PLACEMENT.equalsIgnoreCase(settings.getStartMode().trim())) {
            return true;
        }
        // Held to 1 through 20 games: a configured 0 still needs one game, and 50 needs only 20.
        return games >= Math.clamp(settings.getPlacementMatches(), 1, 20);
    }

    /** The display name of the rank for {@code elo}; "unranked" while placement runs. */
    public String rankName(int elo, boolean placed) {
        if (!placed) {
            return texts.getRanks().getOrDefault("unranked", "Unranked");
        }
        return RankedNames.rankName(thresholds(), texts.getRanks(), elo);
    }

    /** The player's current-season standing. */
    public PlaylistStanding standing(UUID playerId) {
        Rating rating = rating(playerId);
        boolean placed = placed(rating.games());
        return new PlaylistStanding(seasons.seasonTag(), rating.elo(), rankName(rating.elo(), placed), placed);
    }

    /**
     * The runners' expected score, from 0 to 1.
     *
     * @param runnerBase tuned runner base weight (0 to 1 exclusive; 0.5 is even)
     */
    public double expectedRunnerScore(double runnerBase, double runnerAvg, double hunterAvg, int runners, int hunters) {
        // A base of 0.5 gives log-odds 0, so equal averages and equal sides expect 0.5.
        return logistic(logit(runnerBase) + offset(runnerAvg, hunterAvg, runners, hunters));
    }

    /**
     * The skill-gap and team-size terms of the runners' log-odds; the tuner fits the base weight
     * around them.
     */
    public double offset(double runnerAvg, double hunterAvg, int runners, int hunters) {
        double scale = Math.clamp(settings.getGapScale(), 100, 2000);
        // Example: strength 1, scale 400, runners at 1200 against hunters at 1000 give 200 / 400 *
        // ln 10 = 1.15, about 0.76 on its own.
        double gap = Math.clamp(settings.getGapStrength(), 0.0, 1.0) * (runnerAvg - hunterAvg) / scale * Math.log(10);
        // 1 runner against 3 hunters at strength 1 gives ln(1/3) = -1.10, about 0.25 on its own.
        // An empty side adds 0 instead of taking a log of 0 or dividing by 0.
        double size = runners > 0 && hunters > 0
                ? Math.clamp(settings.getSizeStrength(), 0.0, 1.0) * Math.log((double) runners / hunters)
                : 0.0;
        return gap + size;
    }

    /**
     * Settles a finished ranked match: works out every player's change, clamps it on the ladder and
     * saves the new ratings.
     *
     * @param runnerBase tuned runner base weight of the playlist
     * @return each player's elo change, runners first
     */
    public Map<UUID, Integer> settle(Collection<UUID> runners, Collection<UUID> hunters, boolean runnersWon,
                                     double runnerBase) {
        Map<UUID, Integer> changes = new LinkedHashMap<>();
        // An empty side settles nothing: no change, no save, no game counted.
        if (runners.isEmpty() || hunters.isEmpty()) {
            return changes;
        }
        Map<UUID, Rating> all;
        try {
            // Both sides load before any save, so a failed read leaves every rating untouched.
            all = new HashMap<>(ratings(runners, store.loadAll(runners)));
            all.putAll(ratings(hunters, store.loadAll(hunters)));
        } catch (SQLException failed) {
            log.warning("Ranked match could not be settled: " + failed.getMessage());
            return changes;
        }
        double runnerAvg = average(runners, all);
        double hunterAvg = average(hunters, all);
        double expected = expectedRunnerScore(runnerBase, runnerAvg, hunterAvg, runners.size(), hunters.size());
        // Example: expected 0.76 gives runners round(40 * 0.24) = +10 on a win and round(40 *
        // -0.76) = -30 on a loss.
        int runnerDelta = (int) Math.round(K_FACTOR * ((runnersWon ? 1.0 : 0.0) - expected));
        String season = seasons.seasonTag();
        for (UUID id : runners) {
            changes.put(id, apply(id, all.get(id), runnerDelta, season, 1));
        }
        for (UUID id : hunters) {
            // Hunters take the mirrored change; the clamps act per player, so the changes need not
            // sum to zero.
            changes.put(id, apply(id, all.get(id), -runnerDelta, season, 1));
        }
        return changes;
    }

    /**
     * Applies a change worked out elsewhere (a settled tournament pool) under the ladder's clamps,
     * counting {@code games} more season games.
     *
     * @return the change made
     */
    public int adjust(UUID playerId, int delta, int games) {
        return apply(playerId, rating(playerId), delta, seasons.seasonTag(), games);
    }

    /**
     * Where a player lands after a raw change, under the ladder's clamps.
     *
     * @param elo   elo before the match
     * @param delta raw change
     * @return elo after the match
     */
    public int clamp(int elo, int delta) {
        // Needs at least one usable threshold; the first is taken as the lowest.
        List<Integer> ranks = thresholds();
        int lowest = ranks.get(0);
        int target = elo + delta;
        if (!settings.isDecisiveLadder()) {
            return Math.max(lowest, target);
        }
        if (delta > 0) {
            int next = RankedNames.nextThreshold(ranks, elo);
            if (next < 0 || target < next) {
                return target;
            }
            // Example with thresholds 0, 1000, 1200: from 980, +30 stops at 999; from 999, the
            // same +30 reaches 1029.
            if (elo != next - 1) {
                return next - 1;
            }
            // Even a decisive win cannot skip a rank: from 999, +300 stops at 1199.
            int after = RankedNames.nextThreshold(ranks, next);
            return after < 0 ? target : Math.min(target, after - 1);
        }
        if (delta < 0) {
            int floor = RankedNames.floorThreshold(ranks, elo);
            if (floor < 0) {
                return Math.max(lowest, target);
            }
            if (target >= floor) {
                return target;
            }
            // Off the rank's threshold, or in the lowest rank, a loss stops on the floor: 1010
            // with -30 ends at 1000.
            if (elo != floor || floor == lowest) {
                return Math.max(floor, Math.max(lowest, target));
            }
            // A decisive loss drops at most to the threshold of the rank below: from 1200, -300
            // ends at 1000, where the next loss is decisive again.
            int below = RankedNames.floorThreshold(ranks, floor - 1);
            return Math.max(below, target);
        }
        return elo;
    }

    /**
     * What a match puts at stake for a player of {@code elo} whose side expects {@code expected}:
     * the elo a win would gain and a loss would cost, after the ladder's clamps.
     *
     * @return {gain, loss}, both zero or more
     */
    public int[] stakes(int elo, double expected) {
        // Example: expected 0.76 puts +10 and -30 at stake before the clamps; from 995 under
        // threshold 1000, the gain is cut to 4.
        int gain = clamp(elo, (int) Math.round(K_FACTOR * (1.0 - expected))) - elo;
        int loss = elo - clamp(elo, -(int) Math.round(K_FACTOR * expected));
        return new int[] {gain, loss};
    }

    /** Whether the next win crosses into a higher rank. */
    public boolean decisivePromotion(int elo) {
        // True one point under a threshold, such as 999 under 1000; only then can a win cross.
        return settings.isDecisiveLadder() && RankedNames.nextThreshold(thresholds(), elo) == elo + 1;
    }

    /** Whether the next loss falls into a lower rank. */
    public boolean decisiveDemotion(int elo) {
        List<Integer> ranks = thresholds();
        // True on any threshold but the lowest.
        return settings.isDecisiveLadder() && elo != ranks.get(0) && RankedNames.isThreshold(ranks, elo);
    }

    /** The end-of-match line for a move from {@code before} to {@code after}. */
    public Feedback feedback(int before, int after) {
        int change = after - before;
        if (change == 0) {
            return new Feedback(texts.getFeedbackNoChange(), Map.of());
        }
        String value = String.valueOf(Math.abs(change));
        String eloChange = (change > 0 ? texts.getFeedbackEloGain() : texts.getFeedbackEloLoss()).replace("{value}", value);
        if (change > 0) {
            // Checked on the new elo; names the rank one more win would enter.
            if (decisivePromotion(after)) {
                return new Feedback(texts.getFeedbackPromotionNear(),
                        Map.of("elo-change", eloChange, "rank", rankName(after + 1, true)));
            }
            return new Feedback(texts.getFeedbackGain(), Map.of("elo-change", eloChange));
        }
        if (decisiveDemotion(after)) {
            String lower = RankedNames.lowerRankName(thresholds(), texts.getRanks(), after);
            return new Feedback(texts.getFeedbackDemotionNear(),
                    Map.of("elo-change", eloChange, "rank", lower == null ? "" : lower));
        }
        return new Feedback(texts.getFeedbackLoss(), Map.of("elo-change", eloChange));
    }

    private int apply(UUID id, Rating before, int delta, String season, int games) {
        int after = clamp(before.elo(), delta);
        try {
            store.save(id, nameOf(id), after, before.games() + games, season);
        } catch (SQLException failed) {
            log.warning("Ranked rating of " + id + " could not be saved: " + failed.getMessage());
        }
        // The change is returned even when the save failed; that failure is only logged.
        return after - before.elo();
    }

    private List<Integer> thresholds() {
        return RankedNames.usableRanks(settings.getRanks());
    }

    private static double average(Collection<UUID> ids, Map<UUID, Rating> ratings) {
        return ids.stream().mapToInt(id -> ratings.get(id).elo()).average().orElse(0);
    }

    private static double logit(double p) {
        // Held to 0.01 through 0.99 so a base of 0 or 1 keeps finite log-odds; 0.99 gives ln 99 =
        // 4.6, the tuner's bound too.
        double bounded = Math.clamp(p, 0.01, 0.99);
        return Math.log(bounded / (1.0 - bounded));
    }

    private static double logistic(double x) {
        return 1.0 / (1.0 + Math.exp(-x));
    }

    private static String nameOf(UUID id) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(id);
        // A never-seen player has no name; the 36-character UUID text is then cut to 16.
        String name = player == null ? null : player.getName();
        // The name column holds at most 16 characters.
        String shown = name == null ? id.toString() : name;
        return shown.length() > 16 ? shown.substring(0, 16) : shown;
    }
}
