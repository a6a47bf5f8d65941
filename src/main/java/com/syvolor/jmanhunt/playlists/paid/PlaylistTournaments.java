/*
 * Holds every tournament in an insertion-ordered map keyed by id. Each tournament carries its
 * entries, bracket rounds or round-robin fixtures, per-player stats and the games in flight.
 * Registration adds and removes entries. startTournament builds the fixtures or the first round,
 * tick launches one game per running tournament whose lobby is free, and onMatchEnd feeds each
 * result into recordSeriesGame or the fixture table, which drive eliminate, advanceIfDone and
 * finish. Ranked games only accumulate in pool; settle is the one path that moves a pool onto the
 * ladder. persist writes cancelled and finished runs to the ledger, and the reads and history
 * views serve either the held state or the ledger.
 */
package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.api.model.TournamentRunResult;
import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.command.PendingConfirmations;
import com.syvolor.jmanhunt.config.MultilobbiesConfig;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.TournamentMessages;
import com.syvolor.jmanhunt.party.paid.Party;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.SpectatorToolbarService;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.TournamentBrowser;
import com.syvolor.jmanhunt.playlists.TournamentFacade.StartAttempt;
import com.syvolor.jmanhunt.playlists.TournamentHistoryView;
import com.syvolor.jmanhunt.playlists.TournamentReads;
import com.syvolor.jmanhunt.stats.TournamentLedgerStore;
import com.syvolor.jmanhunt.stats.paid.RankedEloService;
import com.syvolor.jmanhunt.stats.paid.RankedWeightsTuner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * Tournaments on tournament playlists (premium). Players (with their party, one entry each)
 * register by queuing on the playlist; an admin starts the registering tournament, which then plays
 * either a single-elimination bracket, each pairing a series of {@code best-of} games (one game
 * with best-of -1), or, with {@code use-round-robin}, best-of -1 and no brackets, a round-robin
 * table where every entry meets every other once and a win is a point. Games run one at a time in
 * the tournament's lobby, the sides swapping runner and hunter each game of a series; an odd entry
 * out gets a bye (advancing, recorded as a loss), never the same entry twice while another has had
 * none. A game without a winner is replayed. A bracket loser places one below the round's winners.
 *
 * <p>On ranked playlists each player's games feed an Elo pool instead of the ladder: a won game
 * pools its gain, and every game caches what a win and a loss would move. The pool settles (the
 * pooled gains less the cached loss stake go onto the ladder at once) when the player's run takes a
 * loss: a bye, leaving, or elimination; at the finish the champions settle with no loss and the
 * others with their loss. Pools are kept in the ledger after each game, so one a crash left open
 * is settled, with its gains, when the next start wires the ledger. Finished tournaments are
 * written to the ledger tables, each player is sent a summary and addons get a run-end event.
 */
public final class PlaylistTournaments {

    /**
     * Tournament states, compared with equals. They are written into the ledger meta row and shown
     * in the history header; open() treats the first two as open.
     */
    static final String REGISTERING = "REGISTERING";
    static final String RUNNING = "RUNNING";
    static final String FINISHED = "FINISHED";
    static final String CANCELLED = "CANCELLED";

    /** One entry: a party (or a player) that plays as one side. */
    static final class Entry {
        /**
         * Position of the entry in the tournament's entries list. renumber keeps it equal to that
         * position after a removal, because fixtures, persisted rows and finishRoundRobin's
         * entries.get(row.entry()) all look entries up by it.
         */
        final int index;
        /**
         * Filled from a copy of the party's members at registration. byes() reads the first
         * member's stat as the count for the whole entry.
         */
        final List<UUID> members;
        /** The party leader of a party entry, else null. */
        final UUID party;
        /**
         * Set by leaveTournament once every member has left early. openRound reads it to resolve
         * walkovers of later pairings.
         */
        boolean left;

        Entry(int index, List<UUID> members, UUID party) {
            this.index = index;
            this.members = members;
            this.party = party;
        }

        /**
         * Comma-joined display names. This string is what panels, history views, persisted slot
         * and entry rows and the champions field show for the entry.
         */
        String names() {
            return members.stream().map(PlaylistMatchService::nameOf).collect(Collectors.joining(", "));
        }
    }

    /** One bracket pairing. */
    static final class Slot {
        /**
         * Round number starting at 1, and the slot's position within that round.
         */
        final int round;
        final int slot;
        final Entry a;
        final Entry b;
        /**
         * Set by a bye, a walkover or a decided series; a null winner marks the pairing as still
         * to play.
         */
        Entry winner;
        int winsA;
        int winsB;
        /**
         * Decided games recorded for the pairing. Its parity picks which side runs in nextGame,
         * and a replayed game without a winner does not advance it.
         */
        int games;

        Slot(int round, int slot, Entry a, Entry b) {
            this.round = round;
            this.slot = slot;
            this.a = a;
            this.b = b;
        }

        /**
         * A bye slot has no second entry, and openRound gives it to its first entry at once.
         */
        boolean bye() {
            return b == null;
        }
    }

    /** One round-robin fixture. */
    static final class Fixture {
        /**
         * Creation order of the fixture, which is also its persisted index and the order nextGame
         * plays fixtures in.
         */
        final int index;
        final Entry a;
        final Entry b;
        Entry winner;

        Fixture(int index, Entry a, Entry b) {
            this.index = index;
            this.a = a;
            this.b = b;
        }
    }

    /** One player's record. */
    static final class Stat {
        int won;
        int lost;
        int byes;
        int seriesWon;
        int seriesLost;
        int score;
        /**
         * 0 until the player's run is placed; 1 is a champion. eliminate and finishRoundRobin set
         * it, and leaveTournament settles only while it is still 0.
         */
        int placement;
        boolean leftEarly;
        /** The open Elo pool: gains since the last settle, games in it, the latest game's stakes. */
        int pooled;
        int poolGames;
        int stakeWin;
        /**
         * The loss stake is kept after a settle resets the pool, so a later settle can still
         * deduct it.
         */
        int stakeLoss;
        /** The pool settled for good (eliminated, left or finished). */
        boolean out;
        /** The run's settled totals; null while nothing was settled or the tournament is unranked. */
        Integer pooledGains;
        /**
         * Each settle adds to these totals rather than replacing them. For example, a bye settle
         * and a later elimination settle both add their loss.
         */
        Integer lossApplied;
        Integer netChange;

        /** Games actually played: a bye is counted as a loss without a game. */
        int played() {
            // Each bye adds one to both byes and lost, so it is subtracted back out. For example,
            // 2 won, 2 lost and 1 bye gives 3 games played.
            return won + lost - byes;
        }
    }

    /** A game being played: its pairing and which entry runs. */
    record Game(Slot slot, Fixture fixture, Entry runners, Entry hunters) {}

    /**
     * One tournament's mutable state, shared by every method below and read by the views.
     */
    static final class Tournament {
        final int id;
        final String playlistId;
        final int lobbyId;
        final boolean ranked;
        final int bestOf;
        final boolean brackets;
        final boolean roundRobin;
        final long createdAt;
        long endedAt;
        /**
         * New tournaments start in registration; startTournament, cancelTournament and finish move
         * the state on.
         */
        String state = REGISTERING;
        final List<Entry> entries = new ArrayList<>();
        /**
         * One list of slots per round, in order. The last list is the current round that nextGame,
         * advanceIfDone and forfeit work on.
         */
        final List<List<Slot>> rounds = new ArrayList<>();
        final List<Fixture> fixtures = new ArrayList<>();
        /**
         * Filled in entry order at start, so standings and summaries iterate players in
         * registration order.
         */
        final Map<UUID, Stat> stats = new LinkedHashMap<>();
        /**
         * Match id to game for games in flight. tick launches only when this map is empty, so the
         * tick path runs one game per tournament at a time.
         */
        final Map<Long, Game> live = new LinkedHashMap<>();
        /**
         * Empty until finish stores the champion names.
         */
        String champions = "";

        Tournament(int id, String playlistId, int lobbyId, boolean ranked, MultilobbiesConfig.PlaylistDef.TournamentDef def,
                   long now) {
            this.id = id;
            this.playlistId = playlistId;
            this.lobbyId = lobbyId;
            this.ranked = ranked;
            this.bestOf = def.getBestOf();
            this.brackets = def.isUseBrackets();
            // Round robin only when it is asked for, best-of is negative and brackets are off. Any
            // other combination, such as use-round-robin with best-of 3, plays the
            // single-elimination path.
            this.roundRobin = def.isUseRoundRobin() && def.getBestOf() < 0 && !def.isUseBrackets();
            this.createdAt = now;
        }

        boolean open() {
            return state.equals(REGISTERING) || state.equals(RUNNING);
        }

        /** Games a pairing needs to win: a majority of the series, one without a series. */
        int winsNeeded() {
            // Worked values: best-of 5 needs 3 wins, best-of 4 needs 3, and best-of -1 or 0 needs
            // 1.
            return bestOf > 0 ? bestOf / 2 + 1 : 1;
        }

        Optional<Entry> entryOf(UUID playerId) {
            // Finds the first entry holding the player; registration does not check for a player
            // appearing in two entries.
            return entries.stream().filter(e -> e.members.contains(playerId)).findFirst();
        }

        int playerCount() {
            return entries.stream().mapToInt(e -> e.members.size()).sum();
        }

        int maxScore() {
            // 0 while no stats exist, which is the case until the tournament starts.
            return stats.values().stream().mapToInt(s -> s.score).max().orElse(0);
        }

        Stat stat(UUID playerId) {
            // Creates a blank stat on first access, so merely reading a player adds them to stats.
            // Callers that must not add a player check containsKey first.
            return stats.computeIfAbsent(playerId, id -> new Stat());
        }
    }

    private final PlaylistMatchService host;
    /**
     * Nothing in this class removes a tournament, so finished and cancelled ones stay held and
     * keep contributing to ids, browser rows and history views.
     */
    private final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    /**
     * Defaults do nothing until the setters are called: no spectate move, and every player scores
     * 0 points.
     */
    private BiFunction<UUID, Long, Boolean> spectateMove = (player, matchId) -> false;
    private BiFunction<Long, UUID, Integer> scoreLookup = (matchId, player) -> 0;
    /**
     * Both stay null until wireTournamentElo; each use checks for null, and without a ladder no
     * pooling or settling happens.
     */
    private TournamentLedgerStore ledgers;
    private RankedEloService ladder;
    /** The highest tournament id a crash left pools open for, so no new tournament reuses it. */
    private int recoveredMax;

    PlaylistTournaments(PlaylistMatchService host) {
        this.host = host;
    }

    // ---- wiring ------------------------------------------------------------------------------

    /**
     * The ladder settled pools go onto and the ledger that keeps pools and finished runs; pools a
     * crash left open are settled now with their gains.
     */
    public void wireTournamentElo(RankedEloService ladder, TournamentLedgerStore ledgers) {
        // Both fields are assigned even when null, so wiring null turns pooling or ledger writes
        // off.
        this.ladder = ladder;
        this.ledgers = ledgers;
        if (ladder == null || ledgers == null) {
            return;
        }
        try {
            // One row per game holds the pool after that game: the one with the most games is current.
            Map<String, TournamentLedgerStore.UnsettledRow> open = new LinkedHashMap<>();
            // Rows are keyed by tournament and player. On equal game counts the row seen first is
            // kept. For example, rows after games 1, 2 and 3 collapse to the game-3 row.
            for (TournamentLedgerStore.UnsettledRow row : ledgers.liveUnsettled()) {
                open.merge(row.tournamentId() + ":" + row.playerId(), row,
                        (a, b) -> a.row().games() >= b.row().games() ? a : b);
            }
            for (TournamentLedgerStore.UnsettledRow row : open.values()) {
                // The crash pool goes on with its gains only and no loss stake deducted. The
                // amount the ladder actually applied is what gets recorded as settled.
                int applied = ladder.adjust(row.playerId(), row.row().pooled(), row.row().games());
                ledgers.markSettled(row.tournamentId(), row.playerId(), applied);
                // Remembers the recovered ids so nextId stays above them even if the ledger
                // reports a lower maximum.
                recoveredMax = Math.max(recoveredMax, row.tournamentId());
            }
        } catch (SQLException failed) {
            host.warnOnce("tournament-pools", "Open tournament Elo pools could not be settled: " + failed.getMessage());
        }
    }

    /** How an eliminated player is moved to watch a game still running ({@code player, matchId -> moved}). */
    public void setSpectateMove(BiFunction<UUID, Long, Boolean> move) {
        this.spectateMove = move;
    }

    /** The points a player scored in a match ({@code matchId, player -> points}). */
    public void setMatchScoreLookup(BiFunction<Long, UUID, Integer> lookup) {
        this.scoreLookup = lookup;
    }

    // ---- registration ------------------------------------------------------------------------

    boolean isTournamentPlaylist(String playlistId) {
        // False for an unknown playlist as well as for one whose tournament section is disabled.
        MultilobbiesConfig.PlaylistDef def = host.defs().get(playlistId);
        return def != null && def.getTournament().isEnabled();
    }

    /** Registers the party as one entry of the playlist's registering tournament, opening one if needed. */
    boolean register(Party party, String playlistId, int lobbyId) {
        MultilobbiesConfig.PlaylistDef def = host.defs().get(playlistId);
        // The unit is the larger side of the playlist's composition; a party bigger than that
        // cannot form one side.
        int unit = unit(def);
        List<Player> members = PlaylistMatchService.online(party.members());
        // For example, a 1-runner, 3-hunter playlist gives a unit of 3, so a party of 4 is refused
        // with the too-large message and no entry is made.
        if (party.size() > unit) {
            host.texts().messages().sendToEach(members, c -> c.getQuickmatch().getPartyTooLarge(),
                    Map.of("count", String.valueOf(party.size()), "max", String.valueOf(unit)));
            return false;
        }
        // Joins the playlist's existing registering tournament. Otherwise a new one is created,
        // with the next free id and the lobby of this first registration.
        Tournament tournament = registering(playlistId).orElse(null);
        if (tournament == null) {
            tournament = new Tournament(nextId(), playlistId, lobbyId, PlaylistMatchService.ranked(def),
                    def.getTournament(), host.config().clock().getAsLong());
            tournaments.put(tournament.id, tournament);
        }
        // The new entry's index is the current entry count, keeping indexes contiguous. Only a
        // party of more than one records its leader.
        tournament.entries.add(new Entry(tournament.entries.size(), List.copyOf(party.members()),
                party.size() > 1 ? party.leader() : null));
        host.tell(members, c -> c.getQuickmatch().getQueueEntered(),
                Map.of("playlist", host.displayName(playlistId)));
        return true;
    }

    /** Takes the player's entry out of a registering tournament. */
    boolean unregister(UUID playerId, LeaveCause cause) {
        // Only registering tournaments are searched, so a running entry is untouched here;
        // leaveTournament handles those.
        for (Tournament tournament : tournaments.values()) {
            if (!tournament.state.equals(REGISTERING)) {
                continue;
            }
            Optional<Entry> entry = tournament.entryOf(playerId);
            if (entry.isPresent()) {
                tournament.entries.remove(entry.get());
                // Removing from the middle would leave a gap in the indexes, so the remaining
                // entries are rebuilt with fresh indexes.
                renumber(tournament);
                // Players who disconnected are not messaged.
                if (cause != LeaveCause.DISCONNECT) {
                    host.tell(PlaylistMatchService.online(entry.get().members), c -> c.getQuickmatch().getQueueLeft(),
                            Map.of());
                }
                return true;
            }
        }
        return false;
    }

    /** Whether the player holds an entry of an open tournament they have not left. */
    boolean isRegistered(UUID playerId) {
        // openOf skips players who already left early, so a player who left is no longer
        // registered even while their tournament runs.
        return openOf(playerId).isPresent();
    }

    int registeredOn(String playlistId) {
        // Counts players, not entries, and gives 0 when no tournament is registering.
        return registering(playlistId).map(Tournament::playerCount).orElse(0);
    }

    /** The top score of the playlist's open tournament, or -1 when it has none. */
    int shownMax(String playlistId) {
        // -1 lets callers tell "no open tournament" apart from an open one whose top score is
        // still 0.
        return tournaments.values().stream().filter(t -> t.open() && t.playlistId.equals(playlistId))
                .mapToInt(Tournament::maxScore).max().orElse(-1);
    }

    boolean isRankedMatch(long matchId) {
        // True while the match is a live game of a ranked tournament.
        return tournaments.values().stream().anyMatch(t -> t.ranked && t.live.containsKey(matchId));
    }

    // ---- running -----------------------------------------------------------------------------

    /** Starts the playlist's registering tournament. */
    public StartAttempt startTournament(String playlistId, int lobbyId) {
        MultilobbiesConfig.PlaylistDef def = host.defs().get(playlistId);
        // Checks run in order: unknown playlist, not a tournament playlist, nothing registering,
        // then fewer than two entries. Each returns its own attempt result.
        if (def == null) {
            return StartAttempt.unknown();
        }
        if (!def.getTournament().isEnabled()) {
            return StartAttempt.notTournament();
        }
        Tournament tournament = registering(playlistId).orElse(null);
        if (tournament == null) {
            return StartAttempt.noRegistration();
        }
        if (tournament.entries.size() < 2) {
            return StartAttempt.tooFew(tournament.entries.size(), 2, tournament.id);
        }
        // Every member gets a stat before any game, so stats iterate in entry order and every
        // player shows up in standings.
        tournament.state = RUNNING;
        tournament.entries.forEach(e -> e.members.forEach(tournament::stat));
        List<Player> everyone = PlaylistMatchService.online(tournament.stats.keySet());
        String name = name(tournament);
        if (tournament.roundRobin) {
            int index = 0;
            // Each pair i < j meets once, giving n(n-1)/2 fixtures. For example, 4 entries give 6
            // fixtures in the order 0-1, 0-2, 0-3, 1-2, 1-3, 2-3.
            for (int i = 0; i < tournament.entries.size(); i++) {
                for (int j = i + 1; j < tournament.entries.size(); j++) {
                    tournament.fixtures.add(new Fixture(index++, tournament.entries.get(i), tournament.entries.get(j)));
                }
            }
            host.tell(everyone, c -> c.getTournament().getRrStart(),
                    Map.of("tournament", name, "fixtures", String.valueOf(tournament.fixtures.size())));
        } else {
            // A copy is passed because openRound reorders its list to move the bye entry last, and
            // the tournament's entries must keep their order.
            openRound(tournament, new ArrayList<>(tournament.entries));
            host.tell(everyone, c -> c.getTournament().getTournamentStart(), Map.of("tournament", name));
        }
        return StartAttempt.started(tournament.id);
    }

    /** Cancels an open tournament and its running game. */
    public boolean cancelTournament(int tournamentId) {
        Tournament tournament = tournaments.get(tournamentId);
        // False for an unknown id or a tournament that is already finished or cancelled.
        if (tournament == null || !tournament.open()) {
            return false;
        }
        tournament.state = CANCELLED;
        tournament.endedAt = host.config().clock().getAsLong();
        // Nobody lost a cancelled run: open pools settle with their gains.
        tournament.stats.keySet().forEach(id -> settle(tournament, id, false, null, true));
        // Iterates a copy because entries are removed inside the loop. A game is removed before
        // its instance is cancelled, so if cancelling reports back through onMatchEnd, no game is
        // found and nothing is recorded.
        for (long matchId : List.copyOf(tournament.live.keySet())) {
            tournament.live.remove(matchId);
            host.matchParts().store().instance(matchId).ifPresent(i -> host.matchParts().matchFinish().cancel(i, true));
        }
        // The cancelled run is written with whatever standings it reached.
        persist(tournament);
        return true;
    }

    /** The player leaves their tournament: a registration is dropped, a running entry forfeits once all its members left. */
    public boolean leaveTournament(UUID playerId, LeaveCause cause) {
        // openOf ignores players who already left early, so a second leave returns false.
        Optional<Tournament> found = openOf(playerId);
        if (found.isEmpty()) {
            return false;
        }
        Tournament tournament = found.get();
        if (tournament.state.equals(REGISTERING)) {
            return unregister(playerId, cause);
        }
        // A player already placed (eliminated) had their pool settled then, so only an unplaced
        // player settles here, taking a loss and closing the pool.
        if (tournament.stat(playerId).placement == 0) {
            settle(tournament, playerId, true, TournamentMessages::getLeaveSettled, true);
        }
        tournament.stat(playerId).leftEarly = true;
        Entry entry = tournament.entryOf(playerId).orElseThrow();
        // The entry only counts as left once every member has left. For example, in a party of
        // three, two leaving keeps the entry playing with the third.
        entry.left = entry.members.stream().allMatch(id -> tournament.stat(id).leftEarly);
        if (entry.left) {
            forfeit(tournament, entry);
        }
        return true;
    }

    /** The spectator toolbar's leave: a player of an open tournament confirms by asking twice. */
    public SpectatorToolbarService.TournamentLeaveGate tournamentLeaveGate(PendingConfirmations confirms) {
        // The gate returns true only when it sent the leave warning. It returns false when the
        // player is in no open tournament or has just confirmed and left.
        return spectator -> {
            Optional<Tournament> found = openOf(spectator.getUniqueId());
            if (found.isEmpty()) {
                return false;
            }
            String name = name(found.get());
            MessageService messages = host.texts().messages();
            // A second request inside the confirmation window under the same per-player key counts
            // as the confirmation.
            if (confirms.confirm(TournamentReads.leaveKey(spectator.getUniqueId()), TournamentReads.LEAVE_CONFIRM_MILLIS)) {
                leaveTournament(spectator.getUniqueId(), LeaveCause.EXIT);
                messages.messageEach(spectator, c -> c.getTournament().getLeaveConfirmed(), Map.of("tournament", name));
                return false;
            }
            messages.messageEach(spectator, c -> c.getTournament().getLeaveWarning(), Map.of("tournament", name));
            return true;
        };
    }

    /** Launches the next game of every running tournament whose lobby is free. */
    void tick() {
        for (Tournament tournament : tournaments.values()) {
            // Skips tournaments that are not running or that already have a game in flight.
            if (!tournament.state.equals(RUNNING) || !tournament.live.isEmpty()) {
                continue;
            }
            // Null when the round or the fixture list has nothing left to play, such as while a
            // round waits to open.
            Game next = nextGame(tournament);
            if (next == null) {
                continue;
            }
            // If the launch starts no match, nothing is recorded and the same game is tried again
            // on the next tick.
            OptionalLong started = host.launch(tournament.lobbyId, next.runners().members, next.hunters().members,
                    tournament.playlistId, tournament.ranked, tournament.id);
            started.ifPresent(matchId -> tournament.live.put(matchId, next));
        }
    }

    /** Records a tournament game's result; a game without a winner is replayed. */
    void onMatchEnd(GameInstance instance) {
        for (Tournament tournament : tournaments.values()) {
            // Removing the match from live both finds its tournament and frees the lobby for the
            // next tick.
            Game game = tournament.live.remove(instance.matchId());
            if (game == null) {
                continue;
            }
            Role verdict = instance.getWinner();
            // Returns rather than continues because a match belongs to one tournament. A game
            // without a speedrunner or hunter winner is dropped without stats or a games
            // increment, so tick relaunches the same pairing with the same sides, which is the
            // replay.
            if (!tournament.state.equals(RUNNING) || (verdict != Role.SPEEDRUNNER && verdict != Role.HUNTER)) {
                return;
            }
            Entry winner = verdict == Role.SPEEDRUNNER ? game.runners() : game.hunters();
            Entry loser = winner == game.runners() ? game.hunters() : game.runners();
            // Every member of the winning side is credited a win and every member of the losing
            // side a loss.
            for (UUID id : winner.members) {
                tournament.stat(id).won++;
            }
            for (UUID id : loser.members) {
                tournament.stat(id).lost++;
            }
            // Both sides add the points they scored in the match, whatever the result.
            for (UUID id : game.runners().members) {
                tournament.stat(id).score += scoreLookup.apply(instance.matchId(), id);
            }
            for (UUID id : game.hunters().members) {
                tournament.stat(id).score += scoreLookup.apply(instance.matchId(), id);
            }
            // Ranked games pool Elo only when a ladder is wired; the pool is updated before the
            // series or fixture resolution, which may settle it.
            if (tournament.ranked && ladder != null) {
                pool(tournament, instance.matchId(), game, winner);
            }
            if (game.slot() != null) {
                recordSeriesGame(tournament, game.slot(), winner);
            } else {
                game.fixture().winner = winner;
                // The round robin ends as soon as the last fixture has a winner.
                if (tournament.fixtures.stream().allMatch(f -> f.winner != null)) {
                    finishRoundRobin(tournament);
                }
            }
            return;
        }
    }

    // ---- reads and history -------------------------------------------------------------------

    /** The read seam for signs, gates, the spectator toolbar and the match report. */
    public TournamentReads reads() {
        // A new view object on each call, reading the live maps directly.
        return new TournamentReads() {
            @Override
            public boolean isTournamentPlaylist(int tournamentId, String playlistId) {
                Tournament tournament = tournaments.get(tournamentId);
                // An unknown tournament id falls back to the playlist's configuration; a known one
                // must be on that playlist.
                return tournament == null ? PlaylistTournaments.this.isTournamentPlaylist(playlistId)
                        : tournament.playlistId.equals(playlistId);
            }

            @Override
            public int queueUnit(int tournamentId, String playlistId) {
                return unit(host.defs().get(playlistId));
            }

            @Override
            public int shownMaxFor(int tournamentId, String playlistId, int fallback) {
                Tournament tournament = tournaments.get(tournamentId);
                // The fallback applies when the id is unknown or belongs to another playlist.
                return tournament == null || !tournament.playlistId.equals(playlistId) ? fallback : tournament.maxScore();
            }

            @Override
            public int registeredCount(int tournamentId) {
                Tournament tournament = tournaments.get(tournamentId);
                return tournament == null ? 0 : tournament.playerCount();
            }

            @Override
            public Optional<Integer> tournamentOfPlayer(UUID playerId) {
                return openOf(playerId).map(t -> t.id);
            }

            @Override
            public Optional<String> stateOf(int tournamentId) {
                return Optional.ofNullable(tournaments.get(tournamentId)).map(t -> t.state);
            }

            @Override
            public Optional<SeriesLine> seriesLine(long matchId, UUID viewer) {
                for (Tournament tournament : tournaments.values()) {
                    Game game = tournament.live.get(matchId);
                    // Only bracket games with a real series show a series line; round-robin
                    // fixtures and single-game pairings are skipped.
                    if (game == null || game.slot() == null || tournament.bestOf <= 0) {
                        continue;
                    }
                    Slot slot = game.slot();
                    boolean sideA = slot.a.members.contains(viewer);
                    // Counts are ordered from the viewer's side. Anyone not on side A, spectators
                    // included, sees side B first. For example, winsA 2 and winsB 1 show as 1-2 to
                    // side B.
                    return Optional.of(sideA ? new SeriesLine(slot.winsA, slot.winsB, tournament.bestOf)
                            : new SeriesLine(slot.winsB, slot.winsA, tournament.bestOf));
                }
                return Optional.empty();
            }

            @Override
            public Optional<TournamentBrowser.ViewerScore> viewerScore(UUID viewer) {
                return openOf(viewer).map(t -> new TournamentBrowser.ViewerScore(t.id, t.state,
                        t.stats.containsKey(viewer) ? t.stat(viewer).score : 0, t.maxScore(),
                        unit(host.defs().get(t.playlistId))));
            }

            @Override
            public List<TournamentBrowser.BrowserRow> browserRows(UUID viewer) {
                List<TournamentBrowser.BrowserRow> rows = new ArrayList<>();
                for (Tournament t : tournaments.values()) {
                    MultilobbiesConfig.PlaylistDef def = host.defs().get(t.playlistId);
                    // The leader is the player with the top score; with no stats, the name is
                    // empty and the score is 0.
                    Optional<Map.Entry<UUID, Stat>> leader = t.stats.entrySet().stream()
                            .max(Comparator.comparingInt(e -> e.getValue().score));
                    // Done counts decided non-bye slots plus decided fixtures, so walkovers count
                    // and byes do not.
                    int done = (int) (t.rounds.stream().flatMap(List::stream).filter(s -> !s.bye() && s.winner != null).count()
                            + t.fixtures.stream().filter(f -> f.winner != null).count());
                    rows.add(new TournamentBrowser.BrowserRow(t.id, name(t), t.bestOf, t.brackets, t.roundRobin, t.ranked,
                            def == null ? 0 : def.getComposition().getSpeedrunners(),
                            def == null ? 0 : def.getComposition().getHunters(),
                            leader.map(e -> PlaylistMatchService.nameOf(e.getKey())).orElse(""),
                            leader.map(e -> e.getValue().score).orElse(0), t.live.size(), done));
                }
                return rows;
            }

            @Override
            public List<TournamentBrowser.PanelMatch> panelMatches(int tournamentId) {
                Tournament tournament = tournaments.get(tournamentId);
                if (tournament == null) {
                    return List.of();
                }
                Map<Object, Long> running = new HashMap<>();
                // Slots and fixtures are used as map keys by identity, mapping each running
                // pairing to its match id.
                tournament.live.forEach((matchId, game) -> running.put(game.slot() != null ? game.slot() : game.fixture(), matchId));
                List<TournamentBrowser.PanelMatch> cards = new ArrayList<>();
                for (Slot slot : tournament.rounds.stream().flatMap(List::stream).toList()) {
                    // -1 marks a pairing with no running match; the card's live flag is derived
                    // from it.
                    long matchId = running.getOrDefault(slot, -1L);
                    cards.add(new TournamentBrowser.PanelMatch(matchId, matchId >= 0, slot.round, false, slot.a.names(),
                            slot.bye() ? "" : slot.b.names(), slot.winsA, slot.winsB,
                            slot.winner == null ? null : slot.winner.names()));
                }
                for (Fixture fixture : tournament.fixtures) {
                    long matchId = running.getOrDefault(fixture, -1L);
                    // Fixture cards use round 0 and the round-robin flag, and show the result as
                    // 1-0 or 0-1.
                    cards.add(new TournamentBrowser.PanelMatch(matchId, matchId >= 0, 0, true, fixture.a.names(),
                            fixture.b.names(), fixture.winner == fixture.a ? 1 : 0, fixture.winner == fixture.b ? 1 : 0,
                            fixture.winner == null ? null : fixture.winner.names()));
                }
                return cards;
            }

            @Override
            public List<Long> liveMatchesOf(int tournamentId, int round) {
                Tournament tournament = tournaments.get(tournamentId);
                if (tournament == null) {
                    return List.of();
                }
                List<Long> out = new ArrayList<>();
                tournament.live.forEach((matchId, game) -> {
                    // A round of 0 or less selects round-robin games; otherwise only bracket games
                    // of that exact round are returned.
                    if (game.slot() == null ? round <= 0 : game.slot().round == round) {
                        out.add(matchId);
                    }
                });
                return out;
            }
        };
    }

    /** The tournament as it stands now, while it is held in memory. */
    public Optional<TournamentHistoryView> liveHistoryView(int tournamentId) {
        // Built fresh from the held state, so an open tournament shows its standings so far.
        return Optional.ofNullable(tournaments.get(tournamentId)).map(this::view);
    }

    /** The tournament as written to the ledger; without a ledger, a finished tournament in memory. */
    public Optional<TournamentHistoryView> storedHistoryView(int tournamentId) {
        // Without a ledger, an open tournament has no stored history, and only closed ones in
        // memory are shown.
        if (ledgers == null) {
            Tournament tournament = tournaments.get(tournamentId);
            return tournament == null || tournament.open() ? Optional.empty() : Optional.of(view(tournament));
        }
        try {
            // With a ledger, only what persist wrote is visible, which is cancelled and finished
            // runs.
            Optional<TournamentLedgerStore.MetaRow> meta = ledgers.meta(tournamentId);
            if (meta.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(storedView(meta.get()));
        } catch (SQLException failed) {
            host.warnOnce("tournament-history", "Tournament history could not be read: " + failed.getMessage());
            return Optional.empty();
        }
    }

    /** The history lines of a view, in the requester's language. */
    public List<Component> renderHistory(TournamentHistoryView view, UUID requesterId) {
        MessageService messages = host.texts().messages();
        Player requester = org.bukkit.Bukkit.getPlayer(requesterId);
        // An offline requester gets the default tournament messages instead of their own language.
        TournamentMessages t = requester == null ? messages.tournament() : messages.configFor(requester).getTournament();
        List<Component> lines = new ArrayList<>();
        String format = format(t, view.bestOf(), view.brackets(), view.roundRobin());
        lines.add(messages.componentRaw(t.getHistoryHeader(), Map.of("tournament", view.name(), "format", format,
                "mode", view.ranked() ? t.getHistoryModeRanked() : t.getHistoryModeStandard(), "state", view.state())));
        if (view.live()) {
            lines.add(messages.componentRaw(t.getHistoryLiveNote()));
        }
        for (TournamentHistoryView.StandingRow row : view.standings()) {
            lines.add(messages.componentRaw(t.getHistoryStanding(), Map.of("place", String.valueOf(row.placement()),
                    "name", row.name(), "record", row.won() + "-" + row.lost(), "score", String.valueOf(row.score()),
                    "byes", String.valueOf(row.byes()), "left", row.leftEarly() ? t.getHistoryLeftMark() : "")));
            // The Elo line appears only for rows that have settled totals, which only ranked runs
            // produce.
            if (row.pooled() != null) {
                lines.add(messages.componentRaw(t.getHistoryElo(), eloSlots(row.pooled(), row.loss(), row.net())));
            }
        }
        for (TournamentHistoryView.BracketRound round : view.rounds()) {
            lines.add(messages.componentRaw(t.getHistoryBracketRound(), Map.of("round", String.valueOf(round.round()))));
            for (TournamentHistoryView.SlotView slot : round.slots()) {
                // A bye line names only side A, the entry that advanced.
                if (slot.bye()) {
                    lines.add(messages.componentRaw(t.getHistoryBracketBye(), Map.of("names", slot.sideA())));
                } else {
                    lines.add(messages.componentRaw(t.getHistoryBracketMatch(), Map.of("side-a", slot.sideA(),
                            "side-b", slot.sideB(), "series-a", String.valueOf(slot.seriesA()),
                            "series-b", String.valueOf(slot.seriesB()), "winner", slot.winner() == null ? "" : slot.winner())));
                }
            }
        }
        for (TournamentHistoryView.RrEntry entry : view.rrTable()) {
            lines.add(messages.componentRaw(t.getHistoryRrStanding(), Map.of("place", String.valueOf(entry.place()),
                    "members", entry.members(), "points", String.valueOf(entry.points()),
                    "wins", String.valueOf(entry.wins()), "played", String.valueOf(entry.played()))));
        }
        // Only round-robin runs that were cut short have unplayed fixtures.
        if (view.unplayedFixtures() > 0) {
            lines.add(messages.componentRaw(t.getHistoryUnplayed(), Map.of("count", String.valueOf(view.unplayedFixtures()))));
        }
        return lines;
    }

    /** The format's name: round robin, a (bracketed) best-of series, or single elimination. */
    static String format(TournamentMessages t, int bestOf, boolean brackets, boolean roundRobin) {
        // Worked cases: round robin first; best-of 3 with brackets gives the bracketed form;
        // best-of 3 without brackets gives the plain best-of form; best-of -1 outside round robin
        // gives single elimination. {n} takes the best-of count.
        return roundRobin ? t.getHistoryFormatRr()
                : bestOf > 0 && brackets ? t.getHistoryFormatBracketedBo().replace("{n}", String.valueOf(bestOf))
                : bestOf > 0 ? t.getHistoryFormatBo().replace("{n}", String.valueOf(bestOf))
                : t.getHistoryFormatBracket();
    }

    /** Every known tournament id, held or written, ascending. */
    public List<Integer> tournamentIds() {
        // The tree set merges held and written ids without duplicates and keeps them ascending.
        TreeSet<Integer> ids = new TreeSet<>(tournaments.keySet());
        if (ledgers != null) {
            try {
                ids.addAll(ledgers.tournamentIds());
            } catch (SQLException failed) {
                host.warnOnce("tournament-ids", "Tournament ids could not be read: " + failed.getMessage());
            }
        }
        return List.copyOf(ids);
    }

    // ---- internals ---------------------------------------------------------------------------

    /**
     * Opens the next bracket round: entries pair in order; the odd one out gets a bye, the last
     * entry among those with the fewest byes so far.
     */
    private void openRound(Tournament tournament, List<Entry> entries) {
        // The new round's number is one past the rounds already opened.
        int round = tournament.rounds.size() + 1;
        if (entries.size() % 2 == 1) {
            // The scan starts with the last entry and moves to any entry whose bye count is at
            // most the candidate's, so it ends on the last entry with the fewest byes. For
            // example, byes A0, B1, C0 pick C; byes A0, B0, C1 pick B.
            Entry bye = entries.get(entries.size() - 1);
            for (Entry entry : entries) {
                if (byes(tournament, entry) <= byes(tournament, bye)) {
                    bye = entry;
                }
            }
            // Moving the bye entry to the end puts it alone in the last slot with no second entry,
            // while the others pair in order.
            entries.remove(bye);
            entries.add(bye);
        }
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < entries.size(); i += 2) {
            Entry a = entries.get(i);
            Entry b = i + 1 < entries.size() ? entries.get(i + 1) : null;
            Slot slot = new Slot(round, slots.size(), a, b);
            // A bye advances the entry but counts as a bye and a loss for each member. Their pool
            // settles with a loss and stays open for later games.
            if (b == null) {
                slot.winner = a;
                for (UUID id : a.members) {
                    tournament.stat(id).byes++;
                    tournament.stat(id).lost++;
                }
                host.tell(PlaylistMatchService.online(a.members), c -> c.getTournament().getByeGranted(),
                        Map.of("tournament", name(tournament)));
                a.members.forEach(id -> settle(tournament, id, true, TournamentMessages::getByeSettled, false));
            }
            slots.add(slot);
        }
        tournament.rounds.add(slots);
        // No round-start message for round 1, since startTournament has already announced the
        // start. The recipients include the entry with the bye.
        if (round > 1) {
            host.tell(PlaylistMatchService.online(entries.stream().flatMap(e -> e.members.stream()).toList()),
                    c -> c.getTournament().getRoundStart(), Map.of("round", String.valueOf(round), "tournament", name(tournament)));
        }
        // Walkovers of entries that already left resolve at once.
        for (Slot slot : slots) {
            // Bye slots already have a winner, so side b is only read when it exists. If both
            // sides left, side b wins.
            if (slot.winner == null && (slot.a.left || slot.b.left)) {
                slot.winner = slot.a.left ? slot.b : slot.a;
                eliminate(tournament, slot.winner == slot.a ? slot.b : slot.a, round);
            }
        }
        // If byes and walkovers resolved every slot, this opens the next round or finishes
        // straight away, which may recurse back here.
        advanceIfDone(tournament);
    }

    /** The next game to play: the first unresolved pairing of the current round, or the next fixture. */
    private Game nextGame(Tournament tournament) {
        if (tournament.roundRobin) {
            // The first undecided fixture in index order plays next, with side a running.
            for (Fixture fixture : tournament.fixtures) {
                if (fixture.winner == null) {
                    return new Game(null, fixture, fixture.a, fixture.b);
                }
            }
            return null;
        }
        // Rounds are empty before start.
        if (tournament.rounds.isEmpty()) {
            return null;
        }
        // Only the last round is searched, so earlier rounds are never replayed.
        for (Slot slot : tournament.rounds.get(tournament.rounds.size() - 1)) {
            if (slot.winner == null) {
                // Sides swap each game of the series.
                return slot.games % 2 == 0 ? new Game(slot, null, slot.a, slot.b) : new Game(slot, null, slot.b, slot.a);
            }
        }
        return null;
    }

    private void recordSeriesGame(Tournament tournament, Slot slot, Entry winner) {
        // Counts only decided games, so the side swap in nextGame follows played games.
        slot.games++;
        if (winner == slot.a) {
            slot.winsA++;
        } else {
            slot.winsB++;
        }
        int needed = tournament.winsNeeded();
        // For example, best-of 3 needs 2 wins; after 1-0, both sides are told the series score and
        // the pairing stays open.
        if (slot.winsA < needed && slot.winsB < needed) {
            tellSeries(slot.a, slot.winsA, slot.winsB);
            tellSeries(slot.b, slot.winsB, slot.winsA);
            return;
        }
        // The side that reached the needed wins takes the pairing; the other is eliminated in this
        // slot's round.
        slot.winner = slot.winsA >= needed ? slot.a : slot.b;
        Entry loser = slot.winner == slot.a ? slot.b : slot.a;
        // Series totals only count real series; a single-game pairing adds no series won or lost.
        if (tournament.bestOf > 0) {
            slot.winner.members.forEach(id -> tournament.stat(id).seriesWon++);
            loser.members.forEach(id -> tournament.stat(id).seriesLost++);
        }
        eliminate(tournament, loser, slot.round);
        advanceIfDone(tournament);
    }

    /**
     * Chooses the lead, trail or tied text from the entry's own score against the opponent's.
     */
    private void tellSeries(Entry entry, int own, int opp) {
        host.tell(PlaylistMatchService.online(entry.members),
                c -> own > opp ? c.getTournament().getSeriesPointLead()
                        : own < opp ? c.getTournament().getSeriesPointTrail() : c.getTournament().getSeriesPointTied(),
                Map.of("own", String.valueOf(own), "opp", String.valueOf(opp)));
    }

    /** A bracket loser places just below the entries still in: one below the round's winners, one a pairing. */
    private void eliminate(Tournament tournament, Entry loser, int round) {
        // The place is one below the number of slots in the round. For example, a round with 4
        // slots places its losers 5th, and the final (1 slot) places its loser 2nd.
        int place = tournament.rounds.get(round - 1).size() + 1;
        loser.members.forEach(id -> tournament.stat(id).placement = place);
        host.tell(PlaylistMatchService.online(loser.members), c -> c.getTournament().getEliminatedNow(),
                Map.of("tournament", name(tournament), "place", String.valueOf(place)));
        // Elimination closes the pool with a loss; a member who left earlier is already closed and
        // settle skips them.
        loser.members.forEach(id -> settle(tournament, id, true, TournamentMessages::getEliminationSettled, true));
        // Only the first running game is offered, and the move's result is not checked. The game
        // that just ended was already removed from live in onMatchEnd, so this finds a game only
        // when another is still in flight.
        for (long matchId : tournament.live.keySet()) {
            loser.members.forEach(id -> spectateMove.apply(id, matchId));
            break;
        }
    }

    /** Opens the next round once every pairing has a winner, or crowns the last entry standing. */
    private void advanceIfDone(Tournament tournament) {
        // Works on the last round only.
        List<Slot> current = tournament.rounds.get(tournament.rounds.size() - 1);
        if (current.stream().anyMatch(s -> s.winner == null)) {
            return;
        }
        List<Entry> winners = current.stream().map(s -> s.winner).toList();
        // Each winner is told the next round number before it opens. The list is copied because
        // toList gives an unmodifiable list and openRound moves the bye entry.
        if (winners.size() > 1) {
            winners.forEach(e -> host.tell(PlaylistMatchService.online(e.members), c -> c.getTournament().getBracketAdvance(),
                    Map.of("round", String.valueOf(tournament.rounds.size() + 1))));
            openRound(tournament, new ArrayList<>(winners));
            return;
        }
        // One winner left means the bracket is over and that entry is champion.
        Entry champion = winners.get(0);
        champion.members.forEach(id -> tournament.stat(id).placement = 1);
        finish(tournament, champion.names());
    }

    private void finishRoundRobin(Tournament tournament) {
        // Places come from rrTable's order, so entries tied on points get distinct places in entry
        // order.
        List<TournamentHistoryView.RrEntry> table = rrTable(tournament);
        for (TournamentHistoryView.RrEntry row : table) {
            // Relies on entry indexes matching list positions, which renumber keeps.
            tournament.entries.get(row.entry()).members.forEach(id -> tournament.stat(id).placement = row.place());
        }
        List<Player> everyone = PlaylistMatchService.online(tournament.stats.keySet());
        host.tell(everyone, c -> c.getTournament().getRrStandingsHeader(), Map.of("tournament", name(tournament)));
        for (TournamentHistoryView.RrEntry row : table) {
            host.tell(everyone, c -> c.getTournament().getRrStandingsLine(), Map.of("place", String.valueOf(row.place()),
                    "members", row.members(), "points", String.valueOf(row.points()), "wins", String.valueOf(row.wins())));
        }
        // Only the top row is named champion, even when others tie it on points.
        finish(tournament, table.isEmpty() ? "" : table.get(0).members());
    }

    private void finish(Tournament tournament, String champions) {
        tournament.state = FINISHED;
        // Champions is stored before settling and persisting so the ledger and summaries carry it.
        tournament.champions = champions;
        tournament.endedAt = host.config().clock().getAsLong();
        host.tell(PlaylistMatchService.online(tournament.stats.keySet()), c -> c.getTournament().getChampionBroadcast(),
                Map.of("names", champions, "tournament", name(tournament)));
        // Champions settle without a loss and every other player with one; pools already closed by
        // elimination or leaving are skipped inside settle.
        tournament.stats.forEach((id, s) -> settle(tournament, id, s.placement != 1, null, true));
        // Persisted before summaries and events, so the stored run reflects the final settled
        // totals.
        persist(tournament);
        for (Entry entry : tournament.entries) {
            for (UUID id : entry.members) {
                Stat s = tournament.stat(id);
                // Players without a placement get no summary and no run-end event.
                if (s.placement < 1) {
                    continue;
                }
                sendSummary(tournament, id, s);
                // One event per player; only placement 1 reports a win.
                ApiEvents.fireTournamentRunEnd(new TournamentRunResult(tournament.id, name(tournament),
                        tournament.bestOf > 0, tournament.bestOf, tournament.brackets, tournament.roundRobin,
                        tournament.ranked, id, PlaylistMatchService.nameOf(id), entry.party,
                        s.placement == 1 ? TournamentRunResult.Result.WIN : TournamentRunResult.Result.LOSE,
                        s.placement, s.played(), s.won, s.lost, s.byes, s.seriesWon, s.seriesLost, s.score,
                        tournament.maxScore(), s.pooledGains, s.lossApplied, s.netChange, s.leftEarly));
            }
        }
    }

    /** The player's end-of-tournament summary, in their language. */
    private void sendSummary(Tournament tournament, UUID id, Stat s) {
        Player player = org.bukkit.Bukkit.getPlayer(id);
        // Offline players get no summary.
        if (player == null) {
            return;
        }
        // Unranked runs have no settled totals, so the Elo slots are empty and the Elo row below
        // is left out.
        Map<String, String> slots = new HashMap<>(eloSlots(s.pooledGains, s.lossApplied, s.netChange));
        slots.putAll(Map.of("place", String.valueOf(s.placement), "record", s.won + "-" + s.lost,
                "byes", String.valueOf(s.byes), "series-won", String.valueOf(s.seriesWon),
                "series-lost", String.valueOf(s.seriesLost), "score", String.valueOf(s.score),
                "max", String.valueOf(tournament.maxScore()), "names", tournament.champions));
        // Rows are kept as functions of the message set so each line is resolved in the language
        // the message service picks for the player.
        List<Function<TournamentMessages, List<String>>> rows = new ArrayList<>();
        rows.add(t -> List.of(t.getSummaryCatResult(),
                s.placement == 1 ? t.getSummaryValChampion() : t.getSummaryValEliminated()));
        rows.add(t -> List.of(t.getSummaryCatRecord(), t.getSummaryValRecord()));
        // The series row appears only for best-of runs.
        if (tournament.bestOf > 0) {
            rows.add(t -> List.of(t.getSummaryCatSeries(), t.getSummaryValSeries()));
        }
        rows.add(t -> List.of(t.getSummaryCatScore(), t.getSummaryValScore()));
        if (s.pooledGains != null) {
            rows.add(t -> List.of(t.getSummaryCatElo(), t.getSummaryValElo()));
        }
        rows.add(t -> List.of(t.getSummaryCatChampions(), t.getSummaryValChampions()));
        MessageService messages = host.texts().messages();
        messages.messageEach(player, c -> c.getTournament().getSummaryHeader(), Map.of("tournament", name(tournament)));
        for (Function<TournamentMessages, List<String>> row : rows) {
            // Each row is resolved twice, once for its category and once for its text, before the
            // shared slots fill it.
            messages.messageEach(player, c -> c.getGame().getMatchSummaryBullet(), c -> Map.of(
                    "category", row.apply(c.getTournament()).get(0),
                    "message", MessageService.fillReasonSlots(row.apply(c.getTournament()).get(1), slots)));
        }
    }

    /** Pools a ranked game: each winner's gain joins their pool; everyone caches the game's stakes. */
    private void pool(Tournament tournament, long matchId, Game game, Entry winner) {
        List<UUID> runners = game.runners().members;
        List<UUID> hunters = game.hunters().members;
        // The host returns each player's stakes as a pair: index 0 is what a win moves, index 1
        // what a loss moves.
        Map<UUID, int[]> stakes = host.stakes(tournament.playlistId, runners, hunters, host.ratings(runners, hunters));
        for (Map.Entry<UUID, int[]> e : stakes.entrySet()) {
            Stat s = tournament.stat(e.getKey());
            // Only the latest game's stakes are kept; earlier games' loss stakes are overwritten.
            s.stakeWin = e.getValue()[0];
            s.stakeLoss = e.getValue()[1];
            s.poolGames++;
            if (winner.members.contains(e.getKey())) {
                // Only winners add to their pool. For example, with a win stake of 12 and a loss
                // stake of 10, each winner's pool grows by 12 while each loser's pool is unchanged
                // but caches 10.
                s.pooled += s.stakeWin;
            }
            if (ledgers != null) {
                try {
                    // One row per player per game, keyed by match, so wireTournamentElo can pick
                    // the row with the most games after a crash. A failed save warns and the loop
                    // goes on.
                    ledgers.saveLedgerRow(tournament.id, e.getKey(), String.valueOf(matchId),
                            PlaylistMatchService.nameOf(e.getKey()), s.pooled, s.stakeWin, s.stakeLoss, s.poolGames);
                } catch (SQLException failed) {
                    host.warnOnce("tournament-pool", "A tournament Elo pool could not be saved: " + failed.getMessage());
                }
            }
        }
    }

    /**
     * Settles the player's pool onto the ladder: the pooled gains less, when the run took a loss,
     * the latest loss stake (at even odds when no game cached one); {@code out} closes the pool
     * for good. Nothing happens on unranked tournaments or to a pool closed before.
     */
    private void settle(Tournament tournament, UUID id, boolean lost, Function<TournamentMessages, String> text,
                        boolean out) {
        Stat s = tournament.stat(id);
        // Unranked runs, an unwired ladder and pools already closed for good are left untouched.
        if (!tournament.ranked || ladder == null || s.out) {
            return;
        }
        // With out false, as for a bye, the pool reopens empty and later games keep pooling into
        // it.
        s.out = out;
        // The check on stakeLoss covers a pool reset by an earlier bye settle: its cached stake is
        // still used. Even-odds stakes from the current rating are used only when no game ever
        // cached one.
        int loss = !lost ? 0 : s.poolGames > 0 || s.stakeLoss > 0 ? s.stakeLoss
                : ladder.stakes(ladder.rating(id).elo(), RankedWeightsTuner.EVEN)[1];
        // For example, two wins at 12 pool 24; a loss stake of 10 gives a net of 14 sent to the
        // ladder with the pool's game count.
        int net = s.pooled - loss;
        int applied = ladder.adjust(id, net, s.poolGames);
        // Totals record the ladder's applied amount, which is what adjust returned, not the
        // requested net.
        s.pooledGains = (s.pooledGains == null ? 0 : s.pooledGains) + s.pooled;
        s.lossApplied = (s.lossApplied == null ? 0 : s.lossApplied) + loss;
        s.netChange = (s.netChange == null ? 0 : s.netChange) + applied;
        if (ledgers != null) {
            try {
                ledgers.markSettled(tournament.id, id, applied);
            } catch (SQLException failed) {
                host.warnOnce("tournament-pool", "A tournament Elo pool could not be settled: " + failed.getMessage());
            }
        }
        Player player = org.bukkit.Bukkit.getPlayer(id);
        if (text != null && player != null) {
            // The message shows this settle's own figures, not the accumulated totals.
            host.texts().messages().messageEach(player, c -> text.apply(c.getTournament()),
                    eloSlots(s.pooled, loss, net));
        }
        // The pool is emptied so the next settle only counts games after this one.
        s.pooled = 0;
        s.poolGames = 0;
    }

    /** The slots of the "+{pooled} {loss} = {net}" lines; the loss carries its minus sign. */
    private static Map<String, String> eloSlots(Integer pooled, Integer loss, Integer net) {
        // Worked case: pooled 24, loss 10, net 14 fill as "24", "-10" and "14". A missing pooled
        // value yields no slots.
        return pooled == null ? Map.of() : Map.of("pooled", String.valueOf(pooled), "loss", "-" + loss,
                "net", String.valueOf(net));
    }

    /** An entry whose every member left loses its open pairing or fixtures by walkover. */
    private void forfeit(Tournament tournament, Entry entry) {
        if (tournament.roundRobin) {
            // Every undecided fixture of the entry goes to its opponent without touching won or
            // lost stats.
            for (Fixture fixture : tournament.fixtures) {
                if (fixture.winner == null && (fixture.a == entry || fixture.b == entry)) {
                    fixture.winner = fixture.a == entry ? fixture.b : fixture.a;
                }
            }
            if (tournament.fixtures.stream().allMatch(f -> f.winner != null)) {
                finishRoundRobin(tournament);
            }
            return;
        }
        // Only an undecided pairing in the current round is forfeited. If the entry has a bye or
        // already won this round, nothing happens now and openRound resolves its next pairing as a
        // walkover through the left flag.
        for (Slot slot : tournament.rounds.get(tournament.rounds.size() - 1)) {
            if (slot.winner == null && (slot.a == entry || slot.b == entry)) {
                slot.winner = slot.a == entry ? slot.b : slot.a;
                eliminate(tournament, entry, slot.round);
                advanceIfDone(tournament);
                return;
            }
        }
    }

    /** Round-robin rows: a point per win, ties kept in entry order. */
    private static List<TournamentHistoryView.RrEntry> rrTable(Tournament tournament) {
        Map<Entry, int[]> counts = new LinkedHashMap<>();
        // Index 0 counts wins and index 1 fixtures played, for every entry including those with
        // none.
        tournament.entries.forEach(e -> counts.put(e, new int[2]));
        for (Fixture fixture : tournament.fixtures) {
            if (fixture.winner != null) {
                counts.get(fixture.a)[1]++;
                counts.get(fixture.b)[1]++;
                counts.get(fixture.winner)[0]++;
            }
        }
        List<Entry> order = new ArrayList<>(counts.keySet());
        // Sorts by wins, highest first; List.sort is stable, which is what keeps ties in entry
        // order.
        order.sort(Comparator.comparingInt((Entry e) -> -counts.get(e)[0]));
        List<TournamentHistoryView.RrEntry> rows = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            Entry e = order.get(i);
            // Points and wins are the same count, one point per win.
            rows.add(new TournamentHistoryView.RrEntry(e.index, e.names(), i + 1, counts.get(e)[0], counts.get(e)[0],
                    counts.get(e)[1]));
        }
        return rows;
    }

    private TournamentHistoryView view(Tournament tournament) {
        List<TournamentHistoryView.StandingRow> standings = new ArrayList<>();
        tournament.stats.forEach((id, s) -> standings.add(new TournamentHistoryView.StandingRow(id,
                PlaylistMatchService.nameOf(id), s.placement, s.won, s.lost, s.byes, s.seriesWon, s.seriesLost, s.score,
                s.pooledGains, s.lossApplied, s.netChange, s.leftEarly, s.placement == 1 && tournament.state.equals(FINISHED),
                !tournament.open() || s.placement > 0)));
        // Unplaced players sort last; the stable sort keeps them in stats order.
        standings.sort(Comparator.comparingInt(r -> r.placement() <= 0 ? Integer.MAX_VALUE : r.placement()));
        List<TournamentHistoryView.BracketRound> rounds = new ArrayList<>();
        for (List<Slot> round : tournament.rounds) {
            List<TournamentHistoryView.SlotView> slots = new ArrayList<>();
            for (Slot slot : round) {
                slots.add(new TournamentHistoryView.SlotView(slot.a.names(), slot.b == null ? "" : slot.b.names(),
                        slot.winner == null ? null : slot.winner.names(), slot.bye(), slot.winsA, slot.winsB));
            }
            // Every stored round has at least one slot, since a round always opens with two or
            // more entries.
            rounds.add(new TournamentHistoryView.BracketRound(round.get(0).round, slots));
        }
        int unplayed = (int) tournament.fixtures.stream().filter(f -> f.winner == null).count();
        return new TournamentHistoryView(tournament.id, name(tournament), tournament.state, tournament.playlistId,
                tournament.ranked, tournament.bestOf, tournament.brackets, tournament.roundRobin, tournament.open(),
                tournament.maxScore(), tournament.champions, standings, rounds,
                tournament.roundRobin ? rrTable(tournament) : List.of(), unplayed);
    }

    private TournamentHistoryView storedView(TournamentLedgerStore.MetaRow meta) throws SQLException {
        int id = meta.tournamentId();
        List<TournamentHistoryView.StandingRow> standings = new ArrayList<>();
        int maxScore = 0;
        String champions = "";
        // Each run row yields a standing; champions are joined by name in row order, and the top
        // score is taken over all rows.
        for (TournamentLedgerStore.RunRow run : ledgers.runRows(id)) {
            boolean champion = run.placement() == 1;
            standings.add(new TournamentHistoryView.StandingRow(run.playerId(), run.playerName(), run.placement(),
                    run.won(), run.lost(), run.byes(), run.seriesWon(), run.seriesLost(), run.score(), run.pooledGains(),
                    run.lossApplied(), run.netChange(), run.leftEarly(), champion, true));
            maxScore = Math.max(maxScore, run.score());
            if (champion) {
                champions = champions.isEmpty() ? run.playerName() : champions + ", " + run.playerName();
            }
        }
        standings.sort(Comparator.comparingInt(r -> r.placement() <= 0 ? Integer.MAX_VALUE : r.placement()));
        Map<Integer, List<TournamentHistoryView.SlotView>> byRound = new LinkedHashMap<>();
        for (TournamentLedgerStore.SlotRow slot : ledgers.slotRows(id)) {
            byRound.computeIfAbsent(slot.round(), r -> new ArrayList<>()).add(new TournamentHistoryView.SlotView(
                    slot.sideA(), slot.sideB(), slot.winner(), slot.bye(), slot.seriesA(), slot.seriesB()));
        }
        List<TournamentHistoryView.BracketRound> rounds = new ArrayList<>();
        byRound.forEach((round, slots) -> rounds.add(new TournamentHistoryView.BracketRound(round, slots)));
        Map<Integer, String> members = new HashMap<>();
        for (TournamentLedgerStore.EntryRow entry : ledgers.entryRows(id)) {
            members.put(entry.entry(), entry.members());
        }
        Map<Integer, int[]> counts = new LinkedHashMap<>();
        members.keySet().forEach(e -> counts.put(e, new int[2]));
        int unplayed = 0;
        for (TournamentLedgerStore.FixtureRow fixture : ledgers.fixtureRows(id)) {
            // A negative winner index is how persist writes an undecided fixture.
            if (fixture.winnerEntry() < 0) {
                unplayed++;
                continue;
            }
            // computeIfAbsent also counts entry indexes that appear in fixtures but have no entry
            // row.
            counts.computeIfAbsent(fixture.entryA(), e -> new int[2])[1]++;
            counts.computeIfAbsent(fixture.entryB(), e -> new int[2])[1]++;
            counts.computeIfAbsent(fixture.winnerEntry(), e -> new int[2])[0]++;
        }
        List<TournamentHistoryView.RrEntry> table = new ArrayList<>();
        // The points table is built only for round-robin runs; bracket runs carry an empty table.
        if (meta.roundRobin()) {
            List<Integer> order = new ArrayList<>(counts.keySet());
            order.sort(Comparator.comparingInt((Integer e) -> -counts.get(e)[0]));
            for (int i = 0; i < order.size(); i++) {
                int e = order.get(i);
                table.add(new TournamentHistoryView.RrEntry(e, members.getOrDefault(e, ""), i + 1, counts.get(e)[0],
                        counts.get(e)[0], counts.get(e)[1]));
            }
        }
        // The name follows the same display-name-and-id form as name(), and a stored view is never
        // marked live.
        return new TournamentHistoryView(id, host.displayName(meta.playlistId()) + " #" + id, meta.state(),
                meta.playlistId(), meta.ranked(), meta.bestOf(), meta.brackets(), meta.roundRobin(), false, maxScore,
                champions, standings, rounds, table, unplayed);
    }

    /** Writes a closed tournament to the ledger tables, when a ledger store is wired. */
    private void persist(Tournament tournament) {
        if (ledgers == null) {
            return;
        }
        try {
            // Writes the meta row, then entries, slots, fixtures and run rows. A failure in any
            // write skips the rest, and one warning covers it.
            ledgers.saveMeta(new TournamentLedgerStore.MetaRow(tournament.id, tournament.playlistId, tournament.lobbyId,
                    tournament.bestOf, tournament.brackets, tournament.roundRobin, tournament.ranked, tournament.state,
                    tournament.createdAt, tournament.endedAt));
            for (Entry entry : tournament.entries) {
                ledgers.saveEntryRow(tournament.id, new TournamentLedgerStore.EntryRow(entry.index, entry.names(), false));
            }
            for (List<Slot> round : tournament.rounds) {
                for (Slot slot : round) {
                    ledgers.saveSlotRow(tournament.id, new TournamentLedgerStore.SlotRow(slot.round, slot.slot,
                            slot.a.names(), slot.b == null ? "" : slot.b.names(),
                            slot.winner == null ? null : slot.winner.names(), slot.bye(), slot.winsA, slot.winsB));
                }
            }
            for (Fixture fixture : tournament.fixtures) {
                ledgers.saveFixtureRow(tournament.id, new TournamentLedgerStore.FixtureRow(fixture.index, fixture.a.index,
                        fixture.b.index, fixture.winner == null ? -1 : fixture.winner.index, false));
            }
            for (Map.Entry<UUID, Stat> e : tournament.stats.entrySet()) {
                Stat s = e.getValue();
                // Leaving early takes precedence, so a champion who left is stored as LEFT.
                String result = s.leftEarly ? "LEFT" : s.placement == 1 ? "CHAMPION" : "ELIMINATED";
                ledgers.saveRunRow(tournament.id, new TournamentLedgerStore.RunRow(e.getKey(),
                        PlaylistMatchService.nameOf(e.getKey()), result, s.placement, s.played(), s.won, s.lost,
                        s.byes, s.seriesWon, s.seriesLost, s.score, s.pooledGains, s.lossApplied, s.netChange,
                        s.leftEarly));
            }
        } catch (SQLException failed) {
            host.warnOnce("tournament-ledger", "Tournament " + tournament.id + " could not be saved: " + failed.getMessage());
        }
    }

    private Optional<Tournament> registering(String playlistId) {
        return tournaments.values().stream()
                .filter(t -> t.state.equals(REGISTERING) && t.playlistId.equals(playlistId)).findFirst();
    }

    private Optional<Tournament> openOf(UUID playerId) {
        // The containsKey guard lets a registered player without a stat pass without stat()
        // creating one.
        return tournaments.values().stream().filter(Tournament::open)
                .filter(t -> t.entryOf(playerId).isPresent() && !(t.stats.containsKey(playerId) && t.stat(playerId).leftEarly))
                .findFirst();
    }

    /** The next id after every held and written one. */
    private int nextId() {
        // For example, held ids up to 3, a ledger maximum of 5 and recovered pools up to 7 give 8.
        // A ledger failure falls back to the held and recovered ids.
        int max = Math.max(recoveredMax, tournaments.keySet().stream().mapToInt(Integer::intValue).max().orElse(0));
        if (ledgers != null) {
            try {
                max = Math.max(max, ledgers.maxTournamentId());
            } catch (SQLException failed) {
                host.warnOnce("tournament-ids", "Tournament ids could not be read: " + failed.getMessage());
            }
        }
        return max + 1;
    }

    private static void renumber(Tournament tournament) {
        // Builds new entries with fresh indexes from the kept order; the left flag is not carried
        // over.
        List<Entry> kept = new ArrayList<>(tournament.entries);
        tournament.entries.clear();
        for (Entry entry : kept) {
            tournament.entries.add(new Entry(tournament.entries.size(), entry.members, entry.party));
        }
    }

    private static int byes(Tournament tournament, Entry entry) {
        // All members of an entry receive byes together in openRound, so the first member's count
        // stands for the entry.
        return tournament.stat(entry.members.get(0)).byes;
    }

    /** The largest entry a playlist takes: its larger side. */
    private static int unit(MultilobbiesConfig.PlaylistDef def) {
        // For example, 1 runner and 3 hunters give 3; a missing playlist or an empty composition
        // gives 1.
        return def == null ? 1 : Math.max(1, Math.max(def.getComposition().getSpeedrunners(), def.getComposition().getHunters()));
    }

    private String name(Tournament tournament) {
        // Playlist display name followed by "#" and the id, the same form storedView uses.
        return host.displayName(tournament.playlistId) + " #" + tournament.id;
    }
}
