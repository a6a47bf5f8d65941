/*
 * Turns a placeholder key into its display string, reading live state and history through the
 * services in PlaceholderDeps. resolve(player, key) strips the optional prefix and parses the key
 * into a family. It applies the edition gate, then hands off to one private resolver per family,
 * and each resolver switches on the key's base name. resolve(text, name) finds every %jmanhunt_…%
 * in a text and calls the key resolver for each. The supplier-backed services are fetched again on
 * each call, so a service that appears, disappears or is replaced later is picked up. The no-data
 * fallbacks differ by family: "", "-1", "0", "false" or null. A base name a family does not know
 * usually gives null.
 */
package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.compass.CompassStatus;
import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.DurationFormat;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.StatusRenderService;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.placeholders.PlaceholderConfigRegistrar;
import com.syvolor.jmanhunt.placeholders.PlaceholderKeys;
import com.syvolor.jmanhunt.placeholders.RankedPlaceholderValues;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.TournamentBrowser;
import com.syvolor.jmanhunt.score.MvpService;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.CareerStats;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.GlobalScoreTotals;
import com.syvolor.jmanhunt.stats.HistoryPlaceholders;
import com.syvolor.jmanhunt.stats.LeaderboardStat;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.MatchPlayerRow;
import com.syvolor.jmanhunt.stats.MatchSnapshot;
import com.syvolor.jmanhunt.stats.Stats;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Resolves the plugin's placeholder keys (see {@link PlaceholderKeys}) to their values: the
 * viewer's career and current match, their compass, finished matches, lobbies and their live
 * matches, the leaderboards, other players' careers, the server-wide totals, the playlists, the
 * viewer's tournament and the ranked ladder. Keys the edition refuses and unknown keys resolve to
 * null.
 */
public final class JManhuntPlaceholders {

    /**
     * The services the values are read from; the suppliers may yield null (no history, cosmetics,
     * queues or elo store), and the keys they serve then read as empty.
     */
    public record PlaceholderDeps(Edition edition, StatsManager stats, Supplier<MatchHistoryService> history,
            MatchQuery matches, PlayerStateStore playerStates, CompassManager compass, MessageService messages,
            PlaceholderConfigRegistrar config, Supplier<CosmeticHooks> cosmetics,
            Supplier<PlaylistQueueFacade> queues, Supplier<EloStore> elo, Supplier<RankedConfig> ranked,
            ConfigService settings, OverrideService overrides) {}

    /** The prefix of the keys inside {@code %...%} in text. */
    public static final String PREFIX = "jmanhunt_";

    /**
     * Group 1 captures the key without its prefix, and only letters, digits and underscores count.
     * A %jmanhunt_a-b% is never matched and stays in the text as written.
     */
    private static final Pattern IN_TEXT = Pattern.compile("%" + PREFIX + "([A-Za-z0-9_]+)%");
    /** Where the matches a player needs before the ratio boards rank them are set. */
    private static final String BOARD_MIN_MATCHES = "statistics.leaderboards.min-matches";

    private final PlaceholderDeps deps;

    public JManhuntPlaceholders(PlaceholderDeps deps) {
        this.deps = deps;
    }

    /**
     * Read on every call rather than cached, so a changed setting applies to the next board
     * lookup; it falls back to 5 when the setting is absent.
     */
    private int boardMinMatches() {
        return deps.settings().getInt(BOARD_MIN_MATCHES, 5);
    }

    /**
     * The value of {@code key} for {@code player} (the viewer, may be null for keys that need
     * none); null when the key is unknown, refused by the edition or has no value here.
     */
    public String resolve(OfflinePlayer player, String key) {
        if (key == null) {
            return null;
        }
        // The prefix is optional: both jmanhunt_career_kills and career_kills become career_kills
        // before parsing.
        String bare = key.startsWith(PREFIX) ? key.substring(PREFIX.length()) : key;
        Optional<PlaceholderKeys.Key> parsed = PlaceholderKeys.parse(bare);
        if (parsed.isEmpty()) {
            return null;
        }
        PlaceholderKeys.Key parsedKey = parsed.get();
        // Checked before any service is touched, so a refused paid key costs no lookups and reads
        // exactly like an unknown key.
        if (deps.edition().refusesPaidContent() && PlaceholderKeys.isPaidPattern(parsedKey.pattern())) {
            return null;
        }
        // A null viewer makes the career, current-match and compass families return null. A
        // tournament key with a named player can still resolve.
        UUID viewer = player == null ? null : player.getUniqueId();
        try {
            return switch (parsedKey.family()) {
                case CAREER -> viewer == null ? null : career(viewer, parsedKey.base());
                case CURRENT -> viewer == null ? null : current(viewer, parsedKey.base());
                case COMPASS -> viewer == null ? null : compass(viewer, parsedKey.base());
                case MATCH -> match(parsedKey);
                case MATCH_PLAYER -> matchPlayer(parsedKey);
                case LOBBY -> lobby(parsedKey);
                case LIVE -> live(parsedKey);
                // Lobby-indexed live keys parse successfully but always resolve to null here.
                case LIVE_INDEX -> null;
                case TOP -> top(parsedKey);
                case LOOKUP -> lookup(parsedKey);
                case GLOBAL -> global(parsedKey.base());
                case PLAYLIST -> playlist(parsedKey);
                case TOURNAMENT -> tournament(viewer, parsedKey);
                // The elo store, ranked settings and queue facade are fetched from their suppliers
                // on this call and passed on as they are, which may be null.
                case RANKED -> RankedPlaceholderValues.value(deps.elo().get(), deps.ranked().get(),
                        deps.messages().ranked().getRanks(), viewer, parsedKey, deps.queues().get());
            };
        } catch (RuntimeException broken) {
            // Any runtime failure in a resolver turns into null, which resolve(text, name) then
            // treats like an unknown key and leaves the placeholder as written.
            return null;
        }
    }

    /**
     * Replaces every {@code %jmanhunt_<key>%} in {@code text} with its value for the named online
     * player; keys without a value stay as written.
     */
    public String resolve(String text, String playerName) {
        // Text with no % cannot hold a key, so it is returned as the same object without running
        // the pattern.
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        // Only an exact name of an online player is found. An offline or unknown name gives a null
        // player, and every viewer-bound key then stays in the text unreplaced.
        Player player = playerName == null ? null : Bukkit.getPlayerExact(playerName);
        Matcher matcher = IN_TEXT.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = resolve(player, matcher.group(1));
            // quoteReplacement is needed because values such as player names or colored role tags
            // may contain $ or \, which appendReplacement would otherwise read as group
            // references. A null value re-inserts the matched text itself.
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /* Career. */

    private String career(UUID viewer, String base) {
        // The career row and both optional services are read before the switch, even for keys that
        // need only one of them.
        CareerStats c = deps.stats().career(viewer);
        MatchHistoryService history = deps.history().get();
        CosmeticHooks cosmetics = deps.cosmetics().get();
        return switch (base) {
            case "career_score" -> String.valueOf(c.totalScore);
            case "career_score_as_hunter" -> String.valueOf(c.hunterScore);
            case "career_score_as_runner" -> String.valueOf(c.runnerScore);
            case "career_mvps" -> String.valueOf(c.mvps);
            case "career_mvps_as_hunter" -> String.valueOf(c.hunterMvps);
            case "career_mvps_as_runner" -> String.valueOf(c.runnerMvps);
            case "career_kills" -> String.valueOf(c.kills);
            case "career_kills_as_hunter" -> String.valueOf(c.hunterKills);
            case "career_kills_as_runner" -> String.valueOf(c.speedrunnerKills);
            case "career_deaths" -> String.valueOf(c.deaths);
            case "career_deaths_as_hunter" -> String.valueOf(c.hunterDeaths);
            case "career_deaths_as_runner" -> String.valueOf(c.runnerDeaths);
            // The three ratio keys go through ratio(), so a player with 7 kills and 2 deaths shows
            // 3.50.
            case "career_kdr" -> ratio(c.kills, c.deaths);
            case "career_kdr_as_hunter" -> ratio(c.hunterKills, c.hunterDeaths);
            case "career_kdr_as_runner" -> ratio(c.speedrunnerKills, c.runnerDeaths);
            case "career_final_kills" -> String.valueOf(c.finalKills);
            case "career_final_kills_as_hunter" -> String.valueOf(c.hunterFinalKills);
            case "career_final_kills_as_runner" -> String.valueOf(c.runnerFinalKills);
            case "career_damage" -> decimal(c.damage);
            case "career_damage_taken" -> decimal(c.damageTaken);
            case "career_damage_as_hunter" -> decimal(c.hunterDamage);
            case "career_damage_as_runner" -> decimal(c.runnerDamage);
            case "career_wins" -> String.valueOf(c.wins);
            case "career_wins_as_hunter" -> String.valueOf(c.hunterWins);
            case "career_wins_as_runner" -> String.valueOf(c.speedrunnerWins);
            case "career_matches" -> String.valueOf(c.sessions);
            case "career_matches_as_hunter" -> String.valueOf(c.hunterSessions);
            case "career_matches_as_runner" -> String.valueOf(c.speedrunnerSessions);
            // The raw total adds hunter and speedrunner time in milliseconds: 3600000 plus 1800000
            // reads 5400000, and the formatted key turns that into 1h 30m 0s.
            case "career_playtime" -> String.valueOf(c.timeHunter + c.timeSpeedrunner);
            case "career_playtime_as_hunter" -> String.valueOf(c.timeHunter);
            case "career_playtime_as_runner" -> String.valueOf(c.timeSpeedrunner);
            case "career_playtime_formatted" -> playtime(c.timeHunter + c.timeSpeedrunner);
            case "career_win_streak" -> String.valueOf(c.winStreak);
            case "career_best_win_streak" -> String.valueOf(c.bestWinStreak);
            case "career_win_rate" -> percent(c.wins, c.sessions);
            case "career_win_rate_as_hunter" -> percent(c.hunterWins, c.hunterSessions);
            case "career_win_rate_as_runner" -> percent(c.speedrunnerWins, c.speedrunnerSessions);
            // Reads the player's current role from the state store, not a value from the career
            // row.
            case "career_role" -> coloredRole(deps.playerStates().role(viewer));
            case "career_rank_score" -> rank(history, "score", viewer);
            case "career_rank_kills" -> rank(history, "kills", viewer);
            case "career_rank_wins" -> rank(history, "wins", viewer);
            // Each history- or cosmetics-backed key reads "0" while its service is absent.
            case "career_last_match_id" -> history == null ? "0" : String.valueOf(history.playerLastMatchId(viewer));
            case "career_cosmetics_owned" -> cosmetics == null ? "0" : String.valueOf(cosmetics.ownedIds(viewer).size());
            case "career_cosmetics_obtainable" -> obtainable(cosmetics, viewer);
            case "career_xp" -> cosmetics == null ? "0" : cosmetics.xpDisplay(viewer);
            case "career_xp_level" -> cosmetics == null ? "0" : String.valueOf(cosmetics.levelOf(viewer));
            case "career_xp_to_next" -> cosmetics == null ? "0" : cosmetics.xpToNextDisplay(viewer);
            default -> null;
        };
    }

    /**
     * The obtainable check needs a live Player, so an offline viewer counts 0 even when cosmetics
     * exist. Otherwise every view passing the check is counted.
     */
    private static String obtainable(CosmeticHooks cosmetics, UUID viewer) {
        Player online = Bukkit.getPlayer(viewer);
        if (cosmetics == null || online == null) {
            return "0";
        }
        return String.valueOf(cosmetics.allViews().stream()
                .filter(view -> cosmetics.obtainable(online, view.id())).count());
    }

    /** The viewer's 1-based place on a board, -1 when not on it. */
    private String rank(MatchHistoryService history, String stat, UUID viewer) {
        if (history == null) {
            return "-1";
        }
        // topOrder is 0-based, so the third entry gives index 2 and reads "3". A player below the
        // minimum-matches cut is not in the list and gets -1.
        int place = history.topOrder(stat, boardMinMatches()).indexOf(viewer);
        return String.valueOf(place < 0 ? -1 : place + 1);
    }

    /* The viewer's current match. */

    private String current(UUID viewer, String base) {
        // With no current match, the numeric per-player and per-side keys read "-1", the counts
        // read "0" and the duration reads as formatted zero. Any other key, including match_kdr,
        // match_damage and unknown names, reads "" rather than null.
        Optional<GameInstance> found = deps.matches().instanceOf(viewer);
        if (found.isEmpty()) {
            return switch (base) {
                case "match_score", "match_kills", "match_deaths", "match_id", "match_hunter_score",
                        "match_runner_score", "match_hunter_kills", "match_runner_kills" -> "-1";
                case "match_players", "match_hunters", "match_runners", "match_spectators",
                        "match_duration", "match_mvp_score" -> "0";
                case "match_duration_formatted" -> DurationFormat.format(0);
                case "match_role" -> coloredRole(deps.playerStates().role(viewer));
                default -> "";
            };
        }
        GameInstance match = found.get();
        long matchId = match.matchId();
        Optional<Stats> mine = deps.stats().matchStats(matchId, viewer);
        Optional<ScoreService> scores = deps.matches().scores();
        long now = System.currentTimeMillis();
        return switch (base) {
            // A negative score is clamped to 0, and a missing score service reads as 0.
            case "match_score" -> String.valueOf(Math.max(0, scores.map(s -> s.scoreOf(matchId, viewer)).orElse(0)));
            case "match_kills" -> String.valueOf(mine.map(s -> s.kills).orElse(0));
            case "match_deaths" -> String.valueOf(mine.map(s -> s.deaths).orElse(0));
            case "match_kdr" -> ratio(mine.map(s -> s.kills).orElse(0), mine.map(s -> s.deaths).orElse(0));
            // Match slices count health points; placeholders show hearts.
            case "match_damage" -> decimal(mine.map(s -> s.damage).orElse(0.0) / 2.0);
            // Halved like match_damage, so 7.0 health points taken shows 3.50.
            case "match_damage_taken" -> decimal(mine.map(s -> s.damageTaken).orElse(0.0) / 2.0);
            case "match_role" -> coloredRole(deps.playerStates().role(viewer));
            case "match_id" -> String.valueOf(matchId);
            // A match that has not begun reports 0 rather than an elapsed time.
            case "match_duration" -> String.valueOf(match.begun() ? match.elapsedMillis(now) : 0L);
            case "match_duration_formatted" -> DurationFormat.format(match.begun() ? match.elapsedSeconds(now) : 0L);
            // The live MVP is worked out again for each of the two MVP keys. The name comes from
            // the server's offline player record and is "" when it has none.
            case "match_mvp" -> mvp(scores, match).map(pick -> nameOf(pick.playerId())).orElse("");
            case "match_mvp_score" -> String.valueOf(mvp(scores, match).map(MvpService.MvpPick::score).orElse(0));
            case "match_winner" -> match.getWinner() == null ? "" : deps.messages().rolePlural(match.getWinner());
            // Leader names come from the history snapshot of the running match id, so they read ""
            // while history is absent or holds no snapshot for it.
            case "match_leader_hunter" -> snapshot(matchId).map(MatchSnapshot::hunterLeaderName).orElse("");
            case "match_leader_runner" -> snapshot(matchId).map(MatchSnapshot::runnerLeaderName).orElse("");
            case "match_players" -> String.valueOf(deps.matches().onlineActivePlayers(match).size());
            case "match_hunters" -> String.valueOf(deps.matches().activeHunterCount(match));
            case "match_runners" -> String.valueOf(deps.matches().activeRunnerCount(match));
            case "match_spectators" -> String.valueOf(spectators(match));
            case "match_hunter_score" -> String.valueOf(sideScore(scores, match, Role.HUNTER));
            case "match_runner_score" -> String.valueOf(sideScore(scores, match, Role.SPEEDRUNNER));
            case "match_hunter_kills" -> String.valueOf(sideKills(matchId, Role.HUNTER));
            case "match_runner_kills" -> String.valueOf(sideKills(matchId, Role.SPEEDRUNNER));
            default -> null;
        };
    }

    /**
     * Empty without a score service; the match's isActive check is passed on to liveMvp as a
     * per-player predicate.
     */
    private Optional<MvpService.MvpPick> mvp(Optional<ScoreService> scores, GameInstance match) {
        return scores.flatMap(s -> s.liveMvp(match.matchId(), match::isActive));
    }

    /**
     * Counts online roster members whose current role is a watching one.
     */
    private long spectators(GameInstance match) {
        return deps.matches().onlineMatchRoster(match).stream()
                .filter(player -> deps.playerStates().role(player).isWatching()).count();
    }

    /**
     * Sums only players whose match-slice role equals the side, clamping each negative score to 0:
     * hunter scores 5, -2 and 3 give 8.
     */
    private long sideScore(Optional<ScoreService> scores, GameInstance match, Role side) {
        if (scores.isEmpty()) {
            return 0L;
        }
        long sum = 0L;
        for (Map.Entry<UUID, Stats> entry : deps.stats().matchSlice(match.matchId()).entrySet()) {
            if (entry.getValue().role == side) {
                sum += Math.max(0, scores.get().scoreOf(match.matchId(), entry.getKey()));
            }
        }
        return sum;
    }

    /**
     * Adds the kills of every match-slice entry on the given side.
     */
    private long sideKills(long matchId, Role side) {
        return deps.stats().matchSlice(matchId).values().stream()
                .filter(stats -> stats.role == side).mapToLong(stats -> stats.kills).sum();
    }

    /* Compass. */

    private String compass(UUID viewer, String base) {
        // Without a compass status, the distance reads "-1", the flags read "false" and the state
        // reads NO_TARGET. Every other compass key reads "".
        Optional<CompassStatus> found = deps.compass().statusOf(viewer);
        if (found.isEmpty()) {
            return switch (base) {
                case "compass_distance" -> "-1";
                case "compass_locked", "compass_bad_signal", "compass_last_seen", "compass_teammate_mode" -> "false";
                case "compass_state" -> CompassStatus.State.NO_TARGET.name();
                default -> "";
            };
        }
        CompassStatus status = found.get();
        return switch (base) {
            // Distance, target name and target uuid show only while tracking; otherwise they read
            // -1 or "".
            case "compass_distance" -> String.valueOf(status.tracking() ? status.distance() : -1L);
            case "compass_target" -> status.tracking() ? status.targetName() : "";
            case "compass_locked" -> String.valueOf(status.locked());
            case "compass_bad_signal" -> String.valueOf(status.badSignal());
            case "compass_state" -> status.state().name();
            case "compass_last_seen" -> String.valueOf(status.state() == CompassStatus.State.LAST_SEEN);
            case "compass_teammate_mode" -> String.valueOf(status.teammateMode());
            case "compass_bad_signal_reason" -> status.badSignal() ? status.reasonId() : "";
            // Side and reason are only filled while the signal is bad; TARGET or SELF then depends
            // on reasonTargetSide.
            case "compass_bad_signal_side" -> !status.badSignal() ? "" : status.reasonTargetSide() ? "TARGET" : "SELF";
            case "compass_target_uuid" -> status.tracking() && status.targetId() != null ? status.targetId().toString() : "";
            // Returned as the status gives it, whether or not the compass is tracking.
            case "compass_target_role" -> status.targetRole();
            default -> null;
        };
    }

    /* Finished matches. */

    private String match(PlaceholderKeys.Key key) {
        // A match with no snapshot reads "" for every base, unknown names included.
        Optional<MatchSnapshot> found = snapshot(key.matchId());
        if (found.isEmpty()) {
            return "";
        }
        MatchSnapshot s = found.get();
        return switch (key.base()) {
            // A winner role that is not a participant one is shown as "", like no winner at all.
            case "match_winner" -> s.winner() == null || !s.winner().isParticipant() ? "" : deps.messages().rolePlural(s.winner());
            case "match_end_reason" -> s.endReason() == null ? "" : s.endReason();
            case "match_duration" -> String.valueOf(s.durationMs());
            case "match_mvp" -> s.mvpName() == null ? "" : s.mvpName();
            // Reads -1 when the snapshot has no MVP id, whatever the stored score is.
            case "match_mvp_score" -> String.valueOf(s.mvpId() == null ? -1 : s.mvpScore());
            case "match_score" -> String.valueOf(s.totalScore());
            case "match_kills" -> String.valueOf(s.totalKills());
            case "match_hunter_kills" -> String.valueOf(s.hunterKills());
            case "match_runner_kills" -> String.valueOf(s.runnerKills());
            case "match_deaths" -> String.valueOf(s.totalDeaths());
            case "match_hunter_deaths" -> String.valueOf(s.hunterDeaths());
            case "match_runner_deaths" -> String.valueOf(s.runnerDeaths());
            case "match_leader_hunter" -> s.hunterLeaderName() == null ? "" : s.hunterLeaderName();
            case "match_leader_runner" -> s.runnerLeaderName() == null ? "" : s.runnerLeaderName();
            case "match_peak_hunters" -> String.valueOf(s.peakHunters());
            case "match_peak_runners" -> String.valueOf(s.peakRunners());
            case "match_peak_spectators" -> String.valueOf(s.peakSpectators());
            case "match_modifiers" -> String.valueOf(s.modifierCount());
            case "match_lobby" -> String.valueOf(s.lobbyId());
            default -> null;
        };
    }

    private String matchPlayer(PlaceholderKeys.Key key) {
        // Takes the first row whose uuid or name matches the key's player, ignoring case.
        Optional<MatchPlayerRow> found = snapshot(key.matchId()).flatMap(s -> s.players().stream()
                .filter(row -> matches(row, key.who())).findFirst());
        if (found.isEmpty()) {
            return "";
        }
        MatchPlayerRow row = found.get();
        return switch (key.base()) {
            case "match_player_score" -> String.valueOf(row.score());
            case "match_player_kills" -> String.valueOf(row.kills());
            case "match_player_deaths" -> String.valueOf(row.deaths());
            case "match_player_kdr" -> ratio(row.kills(), row.deaths());
            case "match_player_role" -> coloredRole(row.role());
            case "match_player_damage" -> decimal(row.damageDealt());
            case "match_player_is_mvp" -> String.valueOf(row.mvp());
            default -> null;
        };
    }

    /**
     * A row without a stored name can only be matched by its uuid string.
     */
    private static boolean matches(MatchPlayerRow row, String who) {
        return row.playerId().toString().equalsIgnoreCase(who)
                || (row.playerName() != null && row.playerName().equalsIgnoreCase(who));
    }

    /* Lobbies and their live matches. */

    private String lobby(PlaceholderKeys.Key key) {
        int lobbyId = key.lobbyId();
        MatchHistoryService history = deps.history().get();
        List<GameInstance> running = deps.matches().instancesForLobby(lobbyId);
        // Sums online active players over all running matches of the lobby; it is computed before
        // the switch even for keys that do not use it.
        int inMatches = running.stream().mapToInt(match -> deps.matches().onlineActivePlayers(match).size()).sum();
        return switch (key.base()) {
            // Adds lobby members to players in matches: 4 members, plus matches with 3 and 5
            // active online, gives 12.
            case "lobby_players" -> String.valueOf(deps.matches().lobbyMemberIds(lobbyId).size() + inMatches);
            case "lobby_match_players" -> String.valueOf(inMatches);
            case "lobby_score" -> String.valueOf(history == null ? 0L : history.lobbyScore(lobbyId));
            case "lobby_matches" -> String.valueOf(history == null ? 0L : history.lobbyMatches(lobbyId));
            case "lobby_sessions_started" -> String.valueOf(deps.stats().lobbySessions(lobbyId));
            case "lobby_current_matches" -> String.valueOf(running.size());
            case "lobby_last_match_id" -> String.valueOf(history == null ? 0L : history.lobbyLastMatchId(lobbyId));
            default -> null;
        };
    }

    private String live(PlaceholderKeys.Key key) {
        Optional<GameInstance> found = deps.matches().instanceForLobby(key.lobbyId());
        // Handled before the empty check because phaseFor takes a null match; live_modifiers needs
        // no running match at all.
        if (key.base().equals("live_phase")) {
            return PlaceholderKeys.phaseFor(found.orElse(null), true,
                    deps.config().getPlaceholderConfig().getPhases());
        }
        if (key.base().equals("live_modifiers")) {
            return liveModifiers(key.lobbyId());
        }
        // Without a running match, live_duration and the kill keys read "-1" and the counts read
        // "0". Unknown names read null.
        if (found.isEmpty()) {
            return switch (key.base()) {
                case "live_duration", "live_hunter_kills", "live_runner_kills" -> "-1";
                case "live_hunters", "live_runners", "live_players", "live_spectators" -> "0";
                default -> null;
            };
        }
        GameInstance match = found.get();
        long now = System.currentTimeMillis();
        return switch (key.base()) {
            // Unlike match_duration, a match that has not begun reads -1 here.
            case "live_duration" -> String.valueOf(match.begun() ? match.elapsedMillis(now) : -1L);
            case "live_hunters" -> String.valueOf(deps.matches().activeHunterCount(match));
            case "live_runners" -> String.valueOf(deps.matches().activeRunnerCount(match));
            case "live_players" -> String.valueOf(deps.matches().onlineActivePlayers(match).size());
            case "live_spectators" -> String.valueOf(spectators(match));
            case "live_hunter_kills" -> String.valueOf(sideKills(match.matchId(), Role.HUNTER));
            case "live_runner_kills" -> String.valueOf(sideKills(match.matchId(), Role.SPEEDRUNNER));
            default -> null;
        };
    }

    /** The lobby's enabled modifiers (its overrides, else the globals) as the status line lists them. */
    private String liveModifiers(int lobbyId) {
        // A modifier counts as enabled when the lobby's overrides say so, and each one is shown by
        // its metadata name.
        List<String> enabled = StatusRenderService.enabledDisplayNames(deps.settings().modifierNames(),
                name -> deps.overrides().modifierEnabled(lobbyId, name), deps.settings().modifiers()::metaName);
        var words = deps.messages().serverConfig().getWords();
        // The list is joined with the configured comma and "and" words from the server messages.
        return StatusRenderService.formatEnabledModifiers(enabled, words.getListComma(), words.getListAnd());
    }

    /* Leaderboards and other players' careers. */

    private String top(PlaceholderKeys.Key key) {
        MatchHistoryService history = deps.history().get();
        if (history == null) {
            return "";
        }
        List<UUID> order = history.topOrder(key.board(), boardMinMatches());
        // Rank is 1-based, so rank 1 reads order.get(0), and a rank past the end of the board
        // reads "".
        if (key.rank() > order.size()) {
            return "";
        }
        UUID player = order.get(key.rank() - 1);
        Optional<CareerStats> row = history.boardEntry(player);
        // Uses the name stored on the board entry, falling back to the server's offline record
        // when that name is empty.
        if (key.who().equals("name")) {
            return row.map(entry -> entry.player).filter(name -> !name.isEmpty()).orElseGet(() -> nameOf(player));
        }
        Optional<LeaderboardStat> stat = LeaderboardStat.fromKey(key.board());
        if (row.isEmpty() || stat.isEmpty()) {
            return "";
        }
        double value = stat.get().valueOf(row.get());
        // Ratio boards show two decimals; others are rounded, so 12.0 shows 12 and 1.666 shows
        // 1.67.
        return stat.get().ratio() ? decimal(value) : String.valueOf(Math.round(value));
    }

    private String lookup(PlaceholderKeys.Key key) {
        // The player may be named by uuid or by name; an unknown player reads "".
        UUID player = uuidOf(key.who());
        if (player == null) {
            return "";
        }
        CareerStats c = deps.stats().career(player);
        return switch (key.lookupStat()) {
            case "score" -> String.valueOf(c.totalScore);
            case "kills" -> String.valueOf(c.kills);
            case "deaths" -> String.valueOf(c.deaths);
            case "kdr" -> ratio(c.kills, c.deaths);
            case "wins" -> String.valueOf(c.wins);
            case "matches" -> String.valueOf(c.sessions);
            case "win_rate" -> percent(c.wins, c.sessions);
            case "mvps" -> String.valueOf(c.mvps);
            case "playtime_formatted" -> playtime(c.timeHunter + c.timeSpeedrunner);
            default -> null;
        };
    }

    /** A uuid as written, else a name the history knows, else an online player's. */
    private UUID uuidOf(String who) {
        // A string that is not a uuid makes fromString throw. The lookup then tries the history's
        // name record and, failing that, an exact online name.
        try {
            return UUID.fromString(who);
        } catch (IllegalArgumentException notUuid) {
            MatchHistoryService history = deps.history().get();
            Optional<UUID> known = history == null ? Optional.empty() : history.lookupUuid(who);
            if (known.isPresent()) {
                return known.get();
            }
            Player online = Bukkit.getPlayerExact(who);
            return online == null ? null : online.getUniqueId();
        }
    }

    /* Playlists and tournaments. */

    private String playlist(PlaceholderKeys.Key key) {
        PlaylistQueueFacade queues = deps.queues().get();
        if (queues == null) {
            return "";
        }
        // All playlist keys come from this single stats read of the playlist.
        PlaylistQueueFacade.PlaylistStats stats = queues.stats(key.playlistId());
        return switch (key.base()) {
            case "playlist_players" -> String.valueOf(stats.affiliated());
            case "playlist_match_players" -> String.valueOf(stats.playing());
            case "playlist_queued" -> String.valueOf(stats.queued());
            case "playlist_needed" -> String.valueOf(stats.needed());
            // The queue's state string is passed through unchanged.
            case "playlist_quickmatch" -> stats.state();
            // A tournament playlist shows its rising max; any other its configured total.
            case "playlist_max" -> String.valueOf(stats.tournamentShownMax() >= 0
                    ? stats.tournamentShownMax() : queues.playlistMax(key.playlistId()));
            default -> null;
        };
    }

    /** The viewer's (or the named player's) live tournament; empty when they are in none. */
    private String tournament(UUID viewer, PlaceholderKeys.Key key) {
        PlaylistQueueFacade queues = deps.queues().get();
        // An empty who means the viewer, who may be null. A named player is found the same way
        // lookup finds one.
        UUID player = key.who().isEmpty() ? viewer : uuidOf(key.who());
        if (queues == null || player == null) {
            return "";
        }
        var reads = queues.tournaments().tournamentReads();
        // The tournament reads may be absent, which reads like a player in no tournament.
        Optional<TournamentBrowser.ViewerScore> score = reads == null ? Optional.empty() : reads.viewerScore(player);
        if (score.isEmpty()) {
            return "";
        }
        TournamentBrowser.ViewerScore s = score.get();
        return switch (key.base()) {
            case "tournament_score" -> String.valueOf(s.score());
            case "tournament_max_score" -> String.valueOf(s.maxScore());
            case "tournament_id" -> String.valueOf(s.tournamentId());
            case "tournament_state" -> s.state();
            case "tournament_queue_unit" -> String.valueOf(s.queueUnit());
            default -> null;
        };
    }

    /* Server-wide totals. */

    private String global(String base) {
        MatchHistoryService history = deps.history().get();
        // With no history, both totals fall back to their empty forms, so each global key reads 0
        // instead of failing.
        GlobalScoreTotals scores = history == null ? GlobalScoreTotals.empty() : history.globalScores();
        HistoryPlaceholders.Totals totals = history == null ? HistoryPlaceholders.Totals.empty() : history.globalTotals();
        CosmeticHooks cosmetics = deps.cosmetics().get();
        return switch (base) {
            case "global_score" -> String.valueOf(scores.totalScore());
            case "global_score_as_hunter" -> String.valueOf(scores.hunterScore());
            case "global_score_as_runner" -> String.valueOf(scores.runnerScore());
            case "global_mvps" -> String.valueOf(scores.mvps());
            case "global_mvps_as_hunter" -> String.valueOf(scores.hunterMvps());
            case "global_mvps_as_runner" -> String.valueOf(scores.runnerMvps());
            case "global_matches" -> String.valueOf(history == null ? 0L : history.globalMatches());
            case "global_kills" -> String.valueOf(totals.kills());
            case "global_kills_as_hunter" -> String.valueOf(totals.hunterKills());
            case "global_kills_as_runner" -> String.valueOf(totals.speedrunnerKills());
            case "global_deaths" -> String.valueOf(totals.deaths());
            case "global_deaths_as_hunter" -> String.valueOf(totals.hunterDeaths());
            case "global_deaths_as_runner" -> String.valueOf(totals.runnerDeaths());
            case "global_wins_as_hunter" -> String.valueOf(totals.hunterWins());
            case "global_wins_as_runner" -> String.valueOf(totals.speedrunnerWins());
            case "global_playtime" -> String.valueOf(totals.playtimeMillis());
            case "global_playtime_formatted" -> playtime(totals.playtimeMillis());
            case "global_damage" -> decimal(totals.damage());
            case "global_last_match_id" -> String.valueOf(history == null ? 0L : history.lastMatchId());
            case "global_cosmetics_total" -> String.valueOf(cosmetics == null ? 0 : cosmetics.allViews().size());
            default -> null;
        };
    }

    /* Shared reads and formats. */

    private Optional<MatchSnapshot> snapshot(long matchId) {
        // The one path to match snapshots for both running and finished matches; it is empty while
        // history is absent.
        MatchHistoryService history = deps.history().get();
        return history == null ? Optional.empty() : history.snapshot(matchId);
    }

    private String coloredRole(Role role) {
        if (role == null) {
            return "";
        }
        String color = deps.messages().roleColor(role);
        // Wraps the role name in its color and the closing tag derived from that color, so the
        // color ends after the name.
        return color + deps.messages().roleName(role) + MessageService.closeColor(color);
    }

    private static String nameOf(UUID playerId) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        // A player the server has no name for reads "".
        return player == null || player.getName() == null ? "" : player.getName();
    }

    /** Kills over deaths to 2dp; with no deaths the kills themselves. */
    static String ratio(long kills, long deaths) {
        // With no deaths the kills themselves are shown: 5 kills and 0 deaths gives 5.00, and 7
        // and 2 gives 3.50.
        return decimal(deaths == 0 ? kills : (double) kills / deaths);
    }

    /** Part over whole as a percent to 1dp; 0.0 with no whole. */
    static String percent(long part, long whole) {
        // A whole of zero or less gives 0.0 instead of dividing: 3 of 8 gives 37.5. Locale.ROOT
        // keeps the point as the decimal sign.
        return String.format(Locale.ROOT, "%.1f", whole <= 0 ? 0.0 : 100.0 * part / whole);
    }

    static String decimal(double value) {
        // Locale.ROOT keeps a point as the decimal sign whatever the server's locale is.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** Milliseconds as days, hours, minutes and seconds, such as {@code 1d 2h 3m 4s}. */
    static String playtime(long millis) {
        // Negative input counts as zero, and leftover milliseconds are dropped: 93784000 ms is
        // 93784 s, which gives 1d 2h 3m 4s.
        long seconds = Math.max(0L, millis) / 1000L;
        long days = seconds / 86_400L;
        long hours = seconds % 86_400L / 3_600L;
        long minutes = seconds % 3_600L / 60L;
        long rest = seconds % 60L;
        StringBuilder out = new StringBuilder();
        if (days > 0) {
            out.append(days).append("d ");
        }
        // A larger unit forces every smaller unit to print even at zero, so exactly one day reads
        // 1d 0h 0m 0s, while 59 seconds reads just 59s.
        if (days > 0 || hours > 0) {
            out.append(hours).append("h ");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            out.append(minutes).append("m ");
        }
        return out.append(rest).append('s').toString();
    }
}
