package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.api.service.QueueActionbarPriorities;
import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.config.MultilobbiesConfig;
import com.syvolor.jmanhunt.config.PlaylistsConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.CountdownService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.lifecycle.MatchFinishService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStartService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.MultilobbiesMessages;
import com.syvolor.jmanhunt.message.PlaylistLocale;
import com.syvolor.jmanhunt.message.QuickmatchMessages;
import com.syvolor.jmanhunt.message.RankedMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.TournamentMessages;
import com.syvolor.jmanhunt.party.PartyFacade;
import com.syvolor.jmanhunt.party.paid.Party;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.ExtraPadHandler;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade.PlaylistEntry;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade.PlaylistStats;
import com.syvolor.jmanhunt.playlists.PlaylistStanding;
import com.syvolor.jmanhunt.playlists.QueueRoutes;
import com.syvolor.jmanhunt.playlists.RankedPenaltyReads;
import com.syvolor.jmanhunt.playlists.RankedStatus;
import com.syvolor.jmanhunt.stats.RankedHistorySource;
import com.syvolor.jmanhunt.stats.RankedNames;
import com.syvolor.jmanhunt.stats.paid.RankedEloService;
import com.syvolor.jmanhunt.stats.paid.RankedTabService;
import com.syvolor.jmanhunt.stats.paid.RankedWeightsTuner;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The playlist queue engine (premium). Each playlist ({@code multilobbies.playlists}) names a
 * composition of speedrunners and hunters; players (with their party, which always queues
 * together) join an open instance of the playlist in their lobby, and a full instance counts down
 * {@code multilobbies.countdown} seconds and starts its match in that lobby with the sides
 * assigned. Ranked playlists rate the match on the elo ladder when it ends, gate joins by the
 * leave-penalty cooldown and the party rank spread, and join instances whose average elo lies
 * within the gate that widens with the oldest entry's wait. Tournament playlists register entries
 * instead (see {@link PlaylistTournaments}).
 */
public final class PlaylistMatchService {

    /** The settings and clocks. */
    public record QueueConfig(PlaylistsConfig playlists, OverrideService overrides, LobbiesConfig lobbySettings,
                              CountdownService countdowns, LongSupplier clock, Supplier<LobbyConfig> lobbyData,
                              RankedPenaltyReads penalties) {}

    /** What the queues read and drive. */
    public record QueueMatch(MatchStore store, MatchStartService matchStart, PlayerStateStore playerStates,
                             LobbyService lobbies, RoleTeamService roleTeams, WorldEngineService worldEngine,
                             PartyFacade parties, MatchFinishService matchFinish) {}

    /** The message catalogues and sounds. */
    public record QueueTexts(MessageService messages, SoundService sounds, ManhuntMessages manhunt,
                             QuickmatchMessages quickmatch, MultilobbiesMessages multilobbies, RankedMessages ranked,
                             GameMessages game, TournamentMessages tournament) {}

    /** Logging, the party snapshot, saving and scheduling. */
    public record QueueEdge(JManhuntLogger log, Logger bukkitLog, Function<Player, Party> parties, Runnable saver,
                            TaskScheduler tasks) {}

    private static final String RANKED = "RANKED";
    private static final String STANDARD = "STANDARD";
    /** The pad ids of the quick-match role pads. */
    private static final String QUICK_STANDARD = "quickmatch-standard";
    private static final String QUICK_RANKED = "quickmatch-ranked";
    private static final String COUNTDOWN_PREFIX = "playlist:";

    /** One group in a queue: a party (or a player alone) and when it queued. */
    record Group(Party party, long queuedAt, String route) {}

    /** One open queue of a playlist in a lobby. */
    static final class Instance {
        final int id;
        final String playlistId;
        final int lobbyId;
        final List<Group> groups = new ArrayList<>();
        /**
         * Starts at creation time, so the first reminder comes one interval later.
         */
        long lastReminder;
        /** Seconds left on the start countdown, as it last ticked. */
        long secondsLeft;

        Instance(int id, String playlistId, int lobbyId, long now) {
            this.id = id;
            this.playlistId = playlistId;
            this.lobbyId = lobbyId;
            this.lastReminder = now;
        }

        int size() {
            // Counts players, not groups.
            return groups.stream().mapToInt(g -> g.party().size()).sum();
        }

        Set<UUID> members() {
            Set<UUID> out = new LinkedHashSet<>();
            groups.forEach(g -> out.addAll(g.party().members()));
            return out;
        }

        long oldestQueuedAt(long now) {
            return groups.stream().mapToLong(Group::queuedAt).min().orElse(now);
        }
    }

    /** A match this engine started. */
    record MatchRecord(String playlistId, boolean ranked, List<UUID> runners, List<UUID> hunters) {}

    private final QueueConfig config;
    private final QueueMatch match;
    private final QueueTexts texts;
    private final QueueEdge edge;
    private final QueueActionbarBoard board;
    private final PlaylistTournaments tournaments;
    private final Map<String, List<Instance>> instances = new LinkedHashMap<>();
    /**
     * Every member of a queued group maps to that group's instance; removing a group removes its
     * members here.
     */
    private final Map<UUID, Instance> queuedIn = new HashMap<>();
    private final Map<Long, MatchRecord> matches = new HashMap<>();
    /** The record of the match {@link #launch} is starting, until the start has handed out its id. */
    private MatchRecord launching;
    /** Each rated match's elo changes, for the match history. */
    private final Map<Long, Map<UUID, Integer>> eloChanges = new HashMap<>();
    /** Each player's last rated move, for the end-of-match subtitle: {before, after}. */
    private final Map<UUID, int[]> lastMove = new HashMap<>();
    private final Set<String> warned = new HashSet<>();
    private int nextInstanceId = 1;
    private long lastBroadcast;
    private RankedEloService ladder;
    private RankedTabService tab;
    private RankedWeightsTuner tuner;
    /** Told of each queued player a launched match takes, with the match's lobby id. */
    private BiConsumer<UUID, Integer> matched = (id, lobbyId) -> { };

    public PlaylistMatchService(QueueConfig config, QueueMatch match, QueueTexts texts, QueueEdge edge) {
        this.config = config;
        this.match = match;
        this.texts = texts;
        this.edge = edge;
        this.board = new QueueActionbarBoard(edge.log());
        this.lastBroadcast = config.clock().getAsLong();
        this.tournaments = new PlaylistTournaments(this);
        registerBoardPoints();
        match.matchFinish().addEndListener(this::onMatchEnd);
    }

    // ---- wiring ------------------------------------------------------------------------------

    public void setLadder(RankedEloService ladder) {
        this.ladder = ladder;
    }

    public void setTab(RankedTabService tab) {
        this.tab = tab;
    }

    public void setTuner(RankedWeightsTuner tuner) {
        this.tuner = tuner;
    }

    public void setMatched(BiConsumer<UUID, Integer> matched) {
        this.matched = matched;
    }

    /** The tournament side of the engine. */
    public PlaylistTournaments tournament() {
        return tournaments;
    }

    /** The shared queue actionbar. */
    public QueueActionbarBoard actionbarBoard() {
        return board;
    }

    /** Drops every player from the queues when they leave the server. */
    public List<Listener> listeners() {
        return List.of(new Listener() {
            @EventHandler
            public void onQuit(PlayerQuitEvent event) {
                leaveQueue(event.getPlayer().getUniqueId(), LeaveCause.DISCONNECT);
            }
        });
    }

    /** Forgets the warnings already logged, so a reload reports problems again. */
    public void clearWarnings() {
        warned.clear();
    }

    // ---- playlists ---------------------------------------------------------------------------

    /** Every playlist id, in configured order. */
    public List<String> playlistIds() {
        return List.copyOf(defs().keySet());
    }

    /** The playlists offered in a lobby: every standard one, and the ranked ones while ranked is on. */
    public List<PlaylistEntry> entries(int lobbyId) {
        List<PlaylistEntry> out = new ArrayList<>();
        for (Map.Entry<String, MultilobbiesConfig.PlaylistDef> e : defs().entrySet()) {
            MultilobbiesConfig.PlaylistDef def = e.getValue();
            boolean ranked = ranked(def);
            if (ranked && !rankedEnabled()) {
                continue;
            }
            out.add(new PlaylistEntry(e.getKey(), material(def.getIcon(), Material.IRON_SWORD),
                    material(def.getBlock(), Material.STONE), ranked,
                    def.getComposition().getSpeedrunners(), def.getComposition().getHunters()));
        }
        return out;
    }

    /** Switches a playlist between ranked and standard and saves; false for an unknown id. */
    public boolean setPlaylistMode(String id, boolean ranked) {
        MultilobbiesConfig.PlaylistDef def = defs().get(id);
        if (def == null) {
            return false;
        }
        def.setMode(ranked ? RANKED : STANDARD);
        edge.saver().run();
        return true;
    }

    /** The players a playlist's match holds, or -1 for an unknown id. */
    public int playlistMax(String playlistId) {
        MultilobbiesConfig.PlaylistDef def = defs().get(playlistId);
        return def == null ? -1 : total(def);
    }

    /** Live counters of one playlist. */
    public PlaylistStats stats(String playlistId) {
        MultilobbiesConfig.PlaylistDef def = defs().get(playlistId);
        if (def == null) {
            return PlaylistStats.EMPTY;
        }
        int queued = 0;
        int countdown = 0;
        for (Instance instance : instances.getOrDefault(playlistId, List.of())) {
            // Players in an instance counting down are counted as starting, not queued.
            if (config.countdowns().isRunning(countdownKey(instance))) {
                countdown += instance.size();
            } else {
                queued += instance.size();
            }
        }
        int playing = 0;
        for (GameInstance live : match.store().liveInstances()) {
            // Only live matches this engine recorded count toward the playlist's playing total.
            MatchRecord record = matches.get(live.matchId());
            if (record != null && record.playlistId().equals(playlistId)) {
                playing += live.assignedPlayerIds().size();
            }
        }
        if (tournaments.isTournamentPlaylist(playlistId)) {
            queued += tournaments.registeredOn(playlistId);
        }
        // Starting outranks queueing, which outranks playing; idle only when all three counts are
        // 0.
        String state = countdown > 0 ? "STARTING" : queued > 0 ? "QUEUEING" : playing > 0 ? "PLAYING" : PlaylistStats.IDLE;
        return new PlaylistStats(queued, total(def), playing, countdown, state, tournaments.shownMax(playlistId));
    }

    // ---- joining and leaving -----------------------------------------------------------------

    /** Whether the player waits in any playlist queue (tournament registrations included). */
    public boolean isQueued(UUID playerId) {
        return queuedIn.containsKey(playerId) || tournaments.isRegistered(playerId);
    }

    /**
     * Queues the player's party (or the player alone) for the playlist.
     *
     * @param route where the join came from (see {@link QueueRoutes})
     * @return whether the group was queued
     */
    public boolean joinPlaylist(Player player, String playlistId, String route) {
        MultilobbiesConfig.PlaylistDef def = defs().get(playlistId);
        if (player == null || def == null) {
            return false;
        }
        Optional<Party> checked = checkJoin(player, def);
        if (checked.isEmpty()) {
            return false;
        }
        Party party = checked.get();
        // Tournament playlists take a registration instead of an instance.
        if (tournaments.isTournamentPlaylist(playlistId)) {
            return tournaments.register(party, playlistId, lobbyOf(player));
        }
        long now = config.clock().getAsLong();
        int lobbyId = lobbyOf(player);
        Instance instance = pickInstance(playlistId, def, lobbyId, party, now);
        if (instance == null) {
            // No fitting instance: a new one gets the next id in this lobby.
            instance = new Instance(nextInstanceId++, playlistId, lobbyId, now);
            instances.computeIfAbsent(playlistId, id -> new ArrayList<>()).add(instance);
            tell(online(party.members()), c -> c.getQuickmatch().getInstanceCreated(),
                    Map.of("playlist", displayName(playlistId)));
        }
        // The group and each member's queuedIn entry are in place before the size check.
        // startCountdown and later leaves rely on them.
        instance.groups.add(new Group(party, now, route));
        for (UUID member : party.members()) {
            queuedIn.put(member, instance);
        }
        if (party.size() > 1) {
            tell(online(party.members()), c -> c.getQuickmatch().getPartyGathered(),
                    Map.of("leader", player.getName()));
        }
        tell(online(party.members()), c -> c.getQuickmatch().getQueueEntered(),
                Map.of("playlist", displayName(playlistId)));
        announcePad(instance, party, true);
        // Reaching the full count starts the countdown at once rather than waiting for the
        // heartbeat.
        if (instance.size() >= total(def)) {
            startCountdown(instance);
        }
        return true;
    }

    /**
     * Queues the player for the best playlist of the category: the one whose open instance in the
     * player's lobby is closest to full while still having room, else the first of the category.
     */
    public boolean joinAnyCategory(Player player, boolean ranked, String route) {
        if (player == null) {
            return false;
        }
        String category = ranked ? RANKED : STANDARD;
        List<String> candidates = new ArrayList<>();
        for (Map.Entry<String, MultilobbiesConfig.PlaylistDef> e : defs().entrySet()) {
            if (ranked(e.getValue()) == ranked && !tournaments.isTournamentPlaylist(e.getKey())) {
                candidates.add(e.getKey());
            }
        }
        if (candidates.isEmpty()) {
            refuse(player, c -> c.getQuickmatch().getQueueCategoryUndefined(),
                    Map.of("category", category.charAt(0) + category.substring(1).toLowerCase(Locale.ROOT)));
            return false;
        }
        int lobbyId = lobbyOf(player);
        int partySize = edge.parties().apply(player).size();
        // Defaults to the first candidate. Otherwise it takes the lobby instance with the fewest
        // free seats that still fit the party: with free seats 3 and 1 and a party of 1, the one
        // with 1. joinPlaylist then picks its own instance.
        String best = candidates.get(0);
        int bestFree = Integer.MAX_VALUE;
        for (String id : candidates) {
            int total = total(defs().get(id));
            for (Instance instance : instances.getOrDefault(id, List.of())) {
                int free = total - instance.size();
                if (instance.lobbyId == lobbyId && free >= partySize && free < bestFree) {
                    best = id;
                    bestFree = free;
                }
            }
        }
        return joinPlaylist(player, best, route);
    }

    /**
     * Takes the player's whole group out of its queue (or its tournament registration).
     *
     * @return whether anything was left
     */
    public boolean leaveQueue(UUID playerId, LeaveCause cause) {
        Instance instance = queuedIn.get(playerId);
        if (instance == null) {
            // A player in no instance may still hold a tournament registration.
            return tournaments.unregister(playerId, cause);
        }
        Group group = instance.groups.stream().filter(g -> g.party().members().contains(playerId))
                .findFirst().orElse(null);
        if (group == null) {
            // A queuedIn entry with no matching group is dropped and counts as nothing left.
            queuedIn.remove(playerId);
            return false;
        }
        instance.groups.remove(group);
        // Any member leaving takes the whole party out.
        group.party().members().forEach(queuedIn::remove);
        List<Player> leaving = online(group.party().members());
        switch (cause) {
            case TIMEOUT -> tell(leaving, c -> c.getQuickmatch().getQueueTimeout(), Map.of());
            case RANKED_DISABLED -> tell(leaving, c -> c.getQuickmatch().getQueueRankedDisabled(), Map.of());
            // A disconnect gets no message.
            case DISCONNECT -> { }
            default -> tell(leaving, c -> c.getQuickmatch().getQueueLeft(), Map.of());
        }
        announcePad(instance, group.party(), false);
        MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
        // Falling below full, or a definition that is gone, stops the countdown.
        if (def == null || instance.size() < total(def)) {
            config.countdowns().cancel(countdownKey(instance));
        }
        // An empty instance is removed so it is no longer offered.
        if (instance.groups.isEmpty()) {
            instances.getOrDefault(instance.playlistId, new ArrayList<>()).remove(instance);
        }
        return true;
    }

    // ---- heartbeat ---------------------------------------------------------------------------

    /** Once a second: timeouts, reminders, need-players broadcasts and stalled full instances. */
    public void tick() {
        long now = config.clock().getAsLong();
        // A timeout of 0 or less turns timeouts off. The reminder interval is floored at 1 s.
        long timeout = Math.max(0, config.playlists().getQuickmatch().getTimeout()) * 1000L;
        long reminder = Math.max(1, config.playlists().getMultilobbies().getReminderInterval()) * 1000L;
        for (Instance instance : allInstances()) {
            if (timeout > 0) {
                // Copied because leaveQueue removes groups from the list being walked.
                for (Group group : List.copyOf(instance.groups)) {
                    // Groups in an instance that is counting down never time out.
                    if (now - group.queuedAt() >= timeout && !config.countdowns().isRunning(countdownKey(instance))) {
                        // Leaving through the leader removes the whole party.
                        leaveQueue(group.party().leader(), LeaveCause.TIMEOUT);
                    }
                }
            }
            MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
            if (def == null || instance.groups.isEmpty()) {
                continue;
            }
            int needed = total(def) - instance.size();
            if (needed > 0 && now - instance.lastReminder >= reminder) {
                instance.lastReminder = now;
                tell(online(instance.members()), c -> c.getQuickmatch().getReminderNeedPlayers(),
                        Map.of("playlist", displayName(instance.playlistId), "needed", String.valueOf(needed)));
            }
            // A full instance with no countdown running, such as after a refused launch, is
            // counted down again.
            if (needed <= 0 && !config.countdowns().isRunning(countdownKey(instance))) {
                startCountdown(instance);
            }
        }
        broadcastNeeds(now);
        tournaments.tick();
    }

    /** Renders the queue actionbar for every queued online player. */
    public void tickActionbars() {
        long now = config.clock().getAsLong();
        for (Instance instance : allInstances()) {
            MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
            if (def == null) {
                continue;
            }
            boolean starting = config.countdowns().isRunning(countdownKey(instance));
            for (Group group : instance.groups) {
                for (Player player : online(group.party().members())) {
                    QueueActionbarBoard.BoardContext context = new QueueActionbarBoard.BoardContext(
                            player.getUniqueId(), (now - group.queuedAt()) / 1000L, instance.playlistId,
                            instance.size(), total(def), starting, starting ? instance.secondsLeft : 0L);
                    Component separator = texts.messages().componentRaw(
                            view(player).getQuickmatch().getActionbarSeparator());
                    Component line = board.render(context, separator);
                    // An empty render sends no actionbar.
                    if (!line.equals(Component.empty())) {
                        player.sendActionBar(line);
                    }
                }
            }
        }
    }

    // ---- ranked ------------------------------------------------------------------------------

    /** Turns ranked on or off; off drops every ranked queue and cancels running ranked matches. */
    public void setRankedEnabled(boolean enabled) {
        config.playlists().getRanked().setEnabled(enabled);
        // The setting is saved before ranked queues and matches are dropped.
        edge.saver().run();
        if (enabled) {
            return;
        }
        for (Instance instance : allInstances()) {
            MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
            if (def != null && ranked(def)) {
                for (Group group : List.copyOf(instance.groups)) {
                    leaveQueue(group.party().leader(), LeaveCause.RANKED_DISABLED);
                }
            }
        }
        for (GameInstance live : match.store().liveInstances()) {
            if (isRankedMatch(live.matchId())) {
                match.matchFinish().cancel(live, true);
            }
        }
    }

    /** Whether ranked is on, and the current season (0 without a ladder). */
    public RankedStatus rankedStatus() {
        return new RankedStatus(rankedEnabled(), ladder == null ? 0 : ladder.season());
    }

    /** The player's current-season standing; empty without a ladder. */
    public Optional<PlaylistStanding> seasonStanding(UUID playerId) {
        return ladder == null ? Optional.empty() : Optional.of(ladder.standing(playerId));
    }

    /** Drops the playlist's weight samples. */
    public void clearWeights(String playlistId) {
        if (tuner != null) {
            tuner.clear(playlistId);
        }
    }

    /** Whether the engine started the match from a ranked playlist. */
    public boolean isRankedMatch(long matchId) {
        MatchRecord record = matches.get(matchId);
        return (record != null && record.ranked()) || tournaments.isRankedMatch(matchId);
    }

    /** The match's ranked history: whether it was ranked and each player's elo change once rated. */
    public Optional<RankedHistorySource.RankedHistory> historyFor(long matchId) {
        if (!isRankedMatch(matchId)) {
            // An unranked match this engine started reports not ranked with no changes. An unknown
            // match gives empty, and a ranked match not yet rated reports null changes.
            return matches.containsKey(matchId)
                    ? Optional.of(new RankedHistorySource.RankedHistory(false, Map.of())) : Optional.empty();
        }
        Map<UUID, Integer> changes = eloChanges.get(matchId);
        return Optional.of(new RankedHistorySource.RankedHistory(true, changes == null ? null : Map.copyOf(changes)));
    }

    /** The player's latest rated change as a subtitle line, or empty. */
    public Optional<String> changeSubtitle(UUID playerId) {
        int[] move = lastMove.get(playerId);
        if (move == null || ladder == null) {
            return Optional.empty();
        }
        RankedMessages ranked = texts.ranked();
        // From 1180 to 1165 the change is -15: the loss text with 15. The rank name is appended
        // only when it changed.
        int change = move[1] - move[0];
        String diff = (change >= 0 ? ranked.getFeedbackEloGain() : ranked.getFeedbackEloLoss())
                .replace("{value}", String.valueOf(Math.abs(change)));
        String before = ladder.rankName(move[0], true);
        String after = ladder.rankName(move[1], true);
        String nextRank = before.equals(after) ? "" : " " + after;
        return Optional.of(ranked.getEndValue().replace("{elo-diff}", diff)
                .replace("{value}", String.valueOf(move[1])).replace("{nextrank}", nextRank));
    }

    /** The ranked panel at match start: every participant's stakes, and whether the match is decisive. */
    public void sendStartChat(long matchId) {
        // The start calls this before launch() has stored the record, so the record waiting in
        // launching is filed under the id the start handed out. putIfAbsent leaves an existing
        // record alone.
        if (launching != null) {
            matches.putIfAbsent(matchId, launching);
        }
        MatchRecord record = matches.get(matchId);
        if (record == null || !record.ranked() || ladder == null) {
            return;
        }
        Map<UUID, RankedEloService.Rating> ratings = ratings(record.runners(), record.hunters());
        Map<UUID, int[]> allStakes = stakes(record.playlistId(), record.runners(), record.hunters(), ratings);
        for (UUID id : ratings.keySet()) {
            Player player = Bukkit.getPlayer(id);
            if (player == null) {
                continue;
            }
            RankedEloService.Rating rating = ratings.get(id);
            int[] stakes = allStakes.get(id);
            MessageService messages = texts.messages();
            RankedMessages ranked = view(player).getRanked();
            messages.messageRaw(player, ranked.getStartHeader(), Map.of("suffix", ""));
            if (ladder.decisivePromotion(rating.elo())) {
                messages.messageRaw(player, ranked.getStartDecisivePromotion());
            } else if (ladder.decisiveDemotion(rating.elo())) {
                messages.messageRaw(player, ranked.getStartDecisiveDemotion());
            }
            String rankName = ladder.rankName(rating.elo(), ladder.placed(rating.games()));
            messages.messageRaw(player, ranked.getStartChangeNumbers(), Map.of(
                    "loss", "-" + stakes[1], "gain", "+" + stakes[0], "elo", String.valueOf(rating.elo()),
                    "rank-color", RankedNames.rankColor(rankName)));
        }
    }

    /** The current ratings of both sides. */
    Map<UUID, RankedEloService.Rating> ratings(List<UUID> runners, List<UUID> hunters) {
        Map<UUID, RankedEloService.Rating> ratings = new HashMap<>(ladder.ratings(runners));
        ratings.putAll(ladder.ratings(hunters));
        return ratings;
    }

    /** What a game of the playlist puts at stake for each rated player: {gain, loss}. */
    Map<UUID, int[]> stakes(String playlistId, List<UUID> runners, List<UUID> hunters,
                            Map<UUID, RankedEloService.Rating> ratings) {
        // Without a tuner the even base is used for expectations here, matching rate().
        double base = tuner == null ? RankedWeightsTuner.EVEN : tuner.runnerBase(playlistId, ladder);
        double runnerExpected = ladder.expectedRunnerScore(base, average(runners, ratings),
                average(hunters, ratings), runners.size(), hunters.size());
        Map<UUID, int[]> out = new HashMap<>();
        ratings.forEach((id, rating) -> out.put(id,
                ladder.stakes(rating.elo(), runners.contains(id) ? runnerExpected : 1.0 - runnerExpected)));
        return out;
    }

    // ---- pads --------------------------------------------------------------------------------

    /**
     * Physical pads: a playlist's block under a lobby player's feet queues them for it, and the
     * quick-match role pads ({@code advanced.lobbies.role-pads.blocks.quickmatch-*}) for any
     * playlist of their category.
     */
    public ExtraPadHandler padHandler() {
        return new ExtraPadHandler() {
            @Override
            public Optional<String> padAt(Player player, World world, int x, int y, int z) {
                if (world == null || !match.worldEngine().isLobbyWorld(world)) {
                    return Optional.empty();
                }
                LobbiesConfig.Blocks quick = config.lobbySettings().getRolePads().getBlocks();
                String pad = world.getType(x, y, z).name();
                // Quick-match pads are read at the block the player stands in, and work even with
                // playlist pads off. If both names match the same block, the ranked pad wins.
                if (pad.equalsIgnoreCase(quick.getQuickmatchStandard()) || pad.equalsIgnoreCase(quick.getQuickmatchRanked())) {
                    return Optional.of(pad.equalsIgnoreCase(quick.getQuickmatchRanked()) ? QUICK_RANKED : QUICK_STANDARD);
                }
                if (!config.playlists().getMultilobbies().isUsePads()) {
                    return Optional.empty();
                }
                // Playlist pads are the block under the feet; the first playlist in config order
                // with that block wins.
                Material under = world.getBlockAt(x, y - 1, z).getType();
                for (Map.Entry<String, MultilobbiesConfig.PlaylistDef> e : defs().entrySet()) {
                    // A null fallback means an unreadable playlist block never matches.
                    if (material(e.getValue().getBlock(), null) == under) {
                        return Optional.of(e.getKey());
                    }
                }
                return Optional.empty();
            }

            @Override
            public void onEnter(Player player, String padId) {
                // Stepping on a pad while queued or registered does nothing.
                if (isQueued(player.getUniqueId())) {
                    return;
                }
                String route = QueueRoutes.pad(lobbyOf(player), padId);
                if (padId.equals(QUICK_STANDARD) || padId.equals(QUICK_RANKED)) {
                    joinAnyCategory(player, padId.equals(QUICK_RANKED), route);
                } else {
                    joinPlaylist(player, padId, route);
                }
            }

            @Override
            public void onExit(Player player, String padId) {
                Instance instance = queuedIn.get(player.getUniqueId());
                if (instance == null) {
                    return;
                }
                for (Group group : instance.groups) {
                    if (group.party().members().contains(player.getUniqueId())
                            && QueueRoutes.samePad(group.route(), instance.lobbyId, padId)) {
                        leaveQueue(player.getUniqueId(), LeaveCause.EXIT);
                        return;
                    }
                }
            }

            @Override
            public void onQuit(UUID playerId) {
                leaveQueue(playerId, LeaveCause.DISCONNECT);
            }
        };
    }

    // ---- match launch and results ------------------------------------------------------------

    /**
     * Starts a match in the lobby with the given sides: the players move into the lobby, take
     * their roles and the lobby's match starts. Refused (false) while the lobby already runs a match
     * or holds other players with a participant role, or when the start is refused.
     *
     * @param tournamentId the tournament the match belongs to, or -1
     * @return the started match's id, or empty
     */
    OptionalLong launch(int lobbyId, List<UUID> runners, List<UUID> hunters, String playlistId, boolean ranked,
                        int tournamentId) {
        Set<UUID> roster = new HashSet<>(runners);
        roster.addAll(hunters);
        // A lobby already running a match, or holding another participant not in this roster,
        // refuses the launch.
        if (!match.store().instancesForLobby(lobbyId).isEmpty()) {
            return OptionalLong.empty();
        }
        Lobby lobby = match.lobbies().get(lobbyId).orElse(null);
        if (lobby != null) {
            for (UUID other : lobby.memberIds()) {
                if (!roster.contains(other) && match.playerStates().role(other).isParticipant()) {
                    return OptionalLong.empty();
                }
            }
        }
        Player focus = null;
        for (UUID id : roster) {
            Player player = Bukkit.getPlayer(id);
            // Every roster member must be online and not already in a match.
            if (player == null || match.store().instanceOf(id).isPresent()) {
                return OptionalLong.empty();
            }
            LobbyService.JoinResult joined = match.lobbies().join(player, lobbyId);
            if (joined != LobbyService.JoinResult.JOINED && joined != LobbyService.JoinResult.ALREADY_MEMBER) {
                return OptionalLong.empty();
            }
            match.playerStates().setRole(player, runners.contains(id) ? Role.SPEEDRUNNER : Role.HUNTER);
            match.roleTeams().sync(player);
            // The focus is whichever roster member the set yields first. Its location is passed to
            // the start, and its id finds the started match.
            if (focus == null) {
                focus = player;
            }
        }
        if (focus == null) {
            return OptionalLong.empty();
        }
        // The start publishes (and sends the ranked panel) before it returns, so the record waits
        // in launching until the placed match claims it.
        MatchRecord record = new MatchRecord(playlistId, ranked, List.copyOf(runners), List.copyOf(hunters));
        launching = record;
        try {
            if (!match.matchStart().start(lobbyId, focus.getLocation())) {
                return OptionalLong.empty();
            }
        } finally {
            // Cleared even when the start is refused or throws, so a later start never picks up
            // this record.
            launching = null;
        }
        // Falls back to the assigned instance when the focus player is not yet counted as in the
        // match.
        Optional<GameInstance> started = match.store().instanceOf(focus.getUniqueId());
        if (started.isEmpty()) {
            started = match.store().assignedInstanceOf(focus.getUniqueId());
        }
        if (started.isEmpty()) {
            return OptionalLong.empty();
        }
        long matchId = started.get().matchId();
        matches.put(matchId, record);
        return OptionalLong.of(matchId);
    }

    /**
     * Rates a finished ranked match and hands tournament matches to the tournament side; the queues
     * assign the sides of the next match, so the roles of this one go back to none.
     */
    private void onMatchEnd(GameInstance instance) {
        MatchRecord record = matches.get(instance.matchId());
        if (record != null) {
            // Only matches this engine started get their roles reset; the next sides come from the
            // queues.
            match.matchFinish().resetRolesAtEnd(instance);
        }
        // A ranked tournament game is pooled by the tournament instead of rated at once.
        if (record != null && record.ranked() && !tournaments.isRankedMatch(instance.matchId())) {
            rate(instance, record);
        }
        tournaments.onMatchEnd(instance);
    }

    /**
     * Rates the sides on the ladder (a cancelled match, with no winner, is not rated), feeds the
     * weights tuner and tells every player their change.
     *
     * @return the elo changes, empty when nothing was rated
     */
    Map<UUID, Integer> rate(GameInstance instance, MatchRecord record) {
        Role winner = instance.getWinner();
        // No ladder, or no runner or hunter winner (a cancelled match), means no rating and an
        // empty result.
        if (ladder == null || (winner != Role.SPEEDRUNNER && winner != Role.HUNTER)) {
            return Map.of();
        }
        // Taken before settling, so each player's move can be reported as from and to, and the
        // tuner gets pre-match averages.
        Map<UUID, RankedEloService.Rating> before = ratings(record.runners(), record.hunters());
        boolean runnersWon = winner == Role.SPEEDRUNNER;
        double base = tuner == null ? RankedWeightsTuner.EVEN : tuner.runnerBase(record.playlistId(), ladder);
        Map<UUID, Integer> changes = ladder.settle(record.runners(), record.hunters(), runnersWon, base);
        eloChanges.put(instance.matchId(), changes);
        if (tuner != null) {
            tuner.record(record.playlistId(), runnersWon, record.runners().size(), record.hunters().size(),
                    (int) Math.round(average(record.runners(), before)),
                    (int) Math.round(average(record.hunters(), before)));
        }
        for (Map.Entry<UUID, Integer> change : changes.entrySet()) {
            int from = before.get(change.getKey()).elo();
            // The new elo is the old one plus the settled change; the pair is kept for
            // changeSubtitle.
            int to = from + change.getValue();
            lastMove.put(change.getKey(), new int[] {from, to});
            Player player = Bukkit.getPlayer(change.getKey());
            if (player != null) {
                RankedEloService.Feedback feedback = ladder.feedback(from, to);
                texts.messages().messageRaw(player, feedback.template(), feedback.values());
                if (tab != null) {
                    tab.update(player);
                }
            }
        }
        return changes;
    }

    // ---- internals ---------------------------------------------------------------------------

    /**
     * Checks that the player may queue now, with their party: leader only, everyone online and
     * free, the party fits, and for ranked the ladder is open, no one sits out a leave penalty and
     * every member is within one rank of the leader when the party rank limit is on.
     *
     * @return the queuing party, or empty after telling the player why not
     */
    private Optional<Party> checkJoin(Player player, MultilobbiesConfig.PlaylistDef def) {
        UUID id = player.getUniqueId();
        if (match.store().instanceOf(id).isPresent()) {
            refuse(player, c -> c.getQuickmatch().getCannotQueueWhile(),
                    c -> Map.of("state", c.getQuickmatch().getStatePlaying()));
            return Optional.empty();
        }
        if (isQueued(id)) {
            refuse(player, c -> c.getQuickmatch().getCannotQueueWhile(),
                    c -> Map.of("state", c.getQuickmatch().getStateQueued()));
            return Optional.empty();
        }
        Party party = edge.parties().apply(player);
        // In a party, only the leader may queue it.
        if (party.size() > 1 && !party.leader().equals(id)) {
            refuse(player, c -> c.getQuickmatch().getPartyLeaderOnly(), Map.of());
            return Optional.empty();
        }
        int total = total(def);
        if (party.size() > total) {
            refuse(player, c -> c.getQuickmatch().getPartyTooLarge(),
                    Map.of("count", String.valueOf(party.size()), "max", String.valueOf(total)));
            return Optional.empty();
        }
        for (UUID member : party.members()) {
            if (member.equals(id)) {
                continue;
            }
            Player other = Bukkit.getPlayer(member);
            String name = other == null ? nameOf(member) : other.getName();
            if (other == null) {
                refuse(player, c -> c.getQuickmatch().getPartyMemberOffline(), Map.of("player", name));
                return Optional.empty();
            }
            if (match.store().instanceOf(member).isPresent() || isQueued(member)) {
                refuse(player, c -> c.getQuickmatch().getPartyMemberBusy(), Map.of("player", name));
                return Optional.empty();
            }
        }
        if (!ranked(def)) {
            return Optional.of(party);
        }
        if (!rankedEnabled()) {
            refuse(player, c -> c.getRanked().getRankedStatusDisabled(), Map.of());
            return Optional.empty();
        }
        long now = config.clock().getAsLong();
        for (UUID member : party.members()) {
            OptionalLong expiry = config.penalties().cooldownExpiryMillis(member);
            // Any member with a leave-penalty cooldown still running blocks the whole party.
            if (expiry.isPresent() && expiry.getAsLong() > now) {
                String time = formatWait(expiry.getAsLong() - now);
                refuse(player, c -> c.getQuickmatch().getRankedCooldown(),
                        Map.of("player", nameOf(member), "time", time));
                return Optional.empty();
            }
        }
        if (ladder != null && party.size() > 1 && config.playlists().getParties().isRankedRankLimit()) {
            List<Integer> ranks = RankedNames.usableRanks(config.playlists().getRanked().getRanks());
            Map<UUID, RankedEloService.Rating> ratings = ladder.ratings(party.members());
            // Members may be at most one rank index from the leader: leader at 3 allows 2 to 4,
            // and a member at 5 is refused.
            int leaderElo = ratings.get(party.leader()).elo();
            int leaderRank = RankedNames.rankIndex(ranks, leaderElo);
            for (UUID member : party.members()) {
                if (Math.abs(RankedNames.rankIndex(ranks, ratings.get(member).elo()) - leaderRank) > 1) {
                    refuse(player, c -> c.getQuickmatch().getPartyRankSpread(), Map.of(
                            "leader", nameOf(party.leader()), "leader-rank", ladder.rankName(leaderElo, true)));
                    return Optional.empty();
                }
            }
        }
        return Optional.of(party);
    }

    /**
     * An open instance of the playlist the party fits into: in the player's lobby (or, once the
     * global search delay has passed for a party that has waited, any lobby), not counting down,
     * and for ranked within the elo gate of the instance's oldest entry.
     */
    private Instance pickInstance(String playlistId, MultilobbiesConfig.PlaylistDef def, int lobbyId, Party party,
                                  long now) {
        int total = total(def);
        // The party average is only needed for the ranked gate; otherwise it stays 0.
        double partyAvg = ranked(def) && ladder != null ? average(party.members(), ladder.ratings(party.members())) : 0;
        Instance best = null;
        for (Instance instance : instances.getOrDefault(playlistId, List.of())) {
            // Only instances in the same lobby, with room for the whole party and not counting
            // down, are considered.
            if (instance.lobbyId != lobbyId || total - instance.size() < party.size()
                    || config.countdowns().isRunning(countdownKey(instance))) {
                continue;
            }
            if (ranked(def) && ladder != null && !withinGate(instance, partyAvg, now)) {
                continue;
            }
            // The fullest fitting instance is preferred.
            if (best == null || instance.size() > best.size()) {
                best = instance;
            }
        }
        return best;
    }

    /** Whether an average elo lies within the instance's gate, which widens with its oldest wait. */
    private boolean withinGate(Instance instance, double partyAvg, long now) {
        var matchmaking = config.playlists().getRanked().getMatchmaking();
        List<Integer> steps = matchmaking.getEloRangeSteps();
        if (steps == null || steps.isEmpty()) {
            return true;
        }
        // The wait runs from the oldest group in the instance; an instance with no groups counts
        // as waited 0.
        long waited = (now - instance.oldestQueuedAt(now)) / 1000L;
        // The gate step is the wait in whole intervals, clamped to the last step. With steps [50,
        // 100, 200] and a 30 s interval, 20 s waited gives ±50 and 75 s gives ±200. The interval
        // is floored at 1 s.
        int step = (int) Math.min(steps.size() - 1, waited / Math.max(1, matchmaking.getEloRangeInterval()));
        int halfWidth = steps.get(step);
        // A negative half-width means no elo limit at that step.
        if (halfWidth < 0) {
            return true;
        }
        double instanceAvg = average(instance.members(), ladder.ratings(instance.members()));
        return Math.abs(instanceAvg - partyAvg) <= halfWidth;
    }

    /** Counts a full instance down, then launches it; it stops when the instance falls short. */
    private void startCountdown(Instance instance) {
        String key = countdownKey(instance);
        // A countdown below 0 runs as 0. Each tick stores the seconds left for the actionbar.
        config.countdowns().start(key, Math.max(0, config.playlists().getMultilobbies().getCountdown()),
                left -> instance.secondsLeft = left, () -> launchInstance(instance));
    }

    /** Splits a full instance into sides, parties kept whole, and starts its match. */
    private void launchInstance(Instance instance) {
        MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
        // Checked again at the end of the countdown, since the instance may have changed
        // meanwhile.
        if (def == null || instance.size() < total(def)) {
            return;
        }
        List<List<UUID>> sides = split(instance, def.getComposition().getSpeedrunners());
        if (sides == null) {
            // Logged once per playlist until clearWarnings.
            warnOnce("split:" + instance.playlistId, "Playlist " + instance.playlistId
                    + ": the queued parties cannot be split into its sides; waiting for other players.");
            return;
        }
        OptionalLong started = launch(instance.lobbyId, sides.get(0), sides.get(1), instance.playlistId, ranked(def), -1);
        if (started.isEmpty()) {
            // Retried by the heartbeat while the instance stays full.
            return;
        }
        // Queue entries go before the matched callback runs, so the players read as no longer
        // queued there.
        instance.members().forEach(queuedIn::remove);
        instances.getOrDefault(instance.playlistId, new ArrayList<>()).remove(instance);
        instance.members().forEach(id -> matched.accept(id, instance.lobbyId));
    }

    /**
     * Speedrunners and hunters from the instance's groups, each party on one side: the largest
     * groups are placed first, each on the side with more room left.
     *
     * @return {runners, hunters}, or null when the parties cannot fill the sides exactly
     */
    static List<List<UUID>> split(Instance instance, int runnerCount) {
        List<Group> groups = new ArrayList<>(instance.groups);
        groups.sort((a, b) -> Integer.compare(b.party().size(), a.party().size()));
        List<UUID> runners = new ArrayList<>();
        List<UUID> hunters = new ArrayList<>();
        int total = instance.size();
        // Hunter seats are whatever the instance holds beyond the runner count.
        int hunterCount = total - runnerCount;
        for (Group group : groups) {
            int size = group.party().size();
            int runnerRoom = runnerCount - runners.size();
            int hunterRoom = hunterCount - hunters.size();
            // Largest groups go first. A group goes to the runners when it fits there and the
            // runners have at least as much room left, or when it would not fit the hunters. With
            // 2 runners, 3 hunters and groups of 3, 1, 1, the three become hunters and the two
            // singles runners.
            if (size <= runnerRoom && (runnerRoom >= hunterRoom || size > hunterRoom)) {
                runners.addAll(group.party().members());
            } else if (size <= hunterRoom) {
                hunters.addAll(group.party().members());
            } else {
                // The greedy placement does not backtrack. A group that fits neither side fails
                // the whole split, and the instance waits.
                return null;
            }
        }
        return runners.size() == runnerCount ? List.of(runners, hunters) : null;
    }

    /** Every so often, tells the lobbies which queues still need players. */
    private void broadcastNeeds(long now) {
        // Floored at 1 s. lastBroadcast starts at construction, so the first broadcast waits one
        // interval.
        long interval = Math.max(1, config.playlists().getMultilobbies().getBroadcastInterval()) * 1000L;
        if (now - lastBroadcast < interval) {
            return;
        }
        lastBroadcast = now;
        for (Instance instance : allInstances()) {
            MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
            if (def == null || instance.size() >= total(def)) {
                continue;
            }
            List<Player> audience = new ArrayList<>();
            match.lobbies().get(instance.lobbyId).ifPresent(lobby -> lobby.memberIds().forEach(id -> {
                Player player = Bukkit.getPlayer(id);
                // Only lobby members neither queued nor playing hear it.
                if (player != null && !isQueued(id) && match.store().instanceOf(id).isEmpty()) {
                    audience.add(player);
                }
            }));
            tell(audience, c -> c.getQuickmatch().getBroadcastNeedPlayers(), Map.of(
                    "playlist", displayName(instance.playlistId), "current", String.valueOf(instance.size()),
                    "full", String.valueOf(total(def))));
        }
    }

    /** Tells the instance's other members who joined or left; ranked queues may hide the name. */
    private void announcePad(Instance instance, Party party, boolean joined) {
        MultilobbiesConfig.PlaylistDef def = defs().get(instance.playlistId);
        if (def == null) {
            return;
        }
        boolean hide = ranked(def) && config.playlists().getMultilobbies().isHideQueuedRankeds();
        List<Player> others = new ArrayList<>(online(instance.members()));
        // The joining or leaving party is not told about itself.
        others.removeIf(p -> party.members().contains(p.getUniqueId()));
        String who = nameOf(party.leader());
        texts.messages().sendToEach(others,
                c -> joined ? c.getQuickmatch().getPadJoin() : c.getQuickmatch().getPadLeave(),
                c -> Map.of("player", hide ? c.getQuickmatch().getHiddenName() : who,
                        "playlist", displayName(instance.playlistId), "current", String.valueOf(instance.size()),
                        "full", String.valueOf(total(def))));
    }

    private void registerBoardPoints() {
        board.add("jmanhunt:queue", QueueActionbarPriorities.ROOT, c -> {
            QuickmatchMessages q = viewOf(c.viewerId()).getQuickmatch();
            String line = c.starting()
                    ? q.getActionbarStarting().replace("{time}", c.secondsLeft() + "s")
                    : q.getActionbarSearching().replace("{elapsed}", formatWait(c.elapsedSeconds() * 1000L));
            return texts.messages().componentRaw(line);
        });
        board.add("jmanhunt:match", QueueActionbarPriorities.MATCH, c -> texts.messages().componentRaw(
                viewOf(c.viewerId()).getQuickmatch().getActionbarMatch().replace("{playlist}", displayName(c.playlistId()))
                        .replace("{current}", String.valueOf(c.memberCount()))
                        .replace("{full}", String.valueOf(c.total()))));
        board.add("jmanhunt:exit", QueueActionbarPriorities.EXIT_HINT,
                c -> texts.messages().componentRaw(viewOf(c.viewerId()).getQuickmatch().getActionbarExit()));
    }

    private List<Instance> allInstances() {
        List<Instance> out = new ArrayList<>();
        instances.values().forEach(out::addAll);
        return out;
    }

    Map<String, MultilobbiesConfig.PlaylistDef> defs() {
        return config.playlists().getMultilobbies().getPlaylists();
    }

    static boolean ranked(MultilobbiesConfig.PlaylistDef def) {
        // Surrounding spaces and case are ignored; a null mode is standard.
        return def.getMode() != null && def.getMode().trim().equalsIgnoreCase(RANKED);
    }

    static int total(MultilobbiesConfig.PlaylistDef def) {
        // Negative side counts count as 0.
        return Math.max(0, def.getComposition().getSpeedrunners()) + Math.max(0, def.getComposition().getHunters());
    }

    boolean rankedEnabled() {
        return config.playlists().getRanked().isEnabled();
    }

    RankedEloService ladder() {
        return ladder;
    }

    RankedWeightsTuner tuner() {
        return tuner;
    }

    /** Writes the playlists file. */
    void save() {
        edge.saver().run();
    }

    QueueConfig config() {
        return config;
    }

    QueueMatch matchParts() {
        return match;
    }

    QueueTexts texts() {
        return texts;
    }

    QueueEdge edge() {
        return edge;
    }

    int lobbyOf(Player player) {
        return match.lobbies().lobbyOf(player.getUniqueId()).map(Lobby::id)
                .orElse(Math.max(0, config.lobbySettings().getGeneral().getDefaultLobbyId()));
    }

    /** The playlist's display name in the server's catalogue, else its id. */
    String displayName(String playlistId) {
        PlaylistLocale locale = texts.multilobbies().getPlaylists().get(playlistId);
        return locale == null || locale.getName().isBlank() ? playlistId : locale.getName();
    }

    void tell(Collection<? extends Player> players, Function<MessagesConfig, String> line, Map<String, String> values) {
        if (!players.isEmpty()) {
            texts.messages().sendToEach(players, line, values);
        }
    }

    private void refuse(Player player, Function<MessagesConfig, String> line, Map<String, String> values) {
        texts.messages().messageEach(player, line, values);
        texts.sounds().playAngrySound(player);
    }

    private void refuse(Player player, Function<MessagesConfig, String> line,
                        Function<MessagesConfig, Map<String, String>> values) {
        texts.messages().messageEach(player, line, values);
        texts.sounds().playAngrySound(player);
    }

    void warnOnce(String key, String message) {
        if (warned.add(key)) {
            edge.log().warning(message);
        }
    }

    private MessagesConfig view(Player player) {
        MessagesConfig own = texts.messages().configFor(player);
        return own == null ? texts.messages().serverConfig() : own;
    }

    private MessagesConfig viewOf(UUID playerId) {
        Player player = Bukkit.getPlayer(playerId);
        return player == null ? texts.messages().serverConfig() : view(player);
    }

    static List<Player> online(Collection<UUID> ids) {
        List<Player> out = new ArrayList<>();
        for (UUID id : ids) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                out.add(player);
            }
        }
        return out;
    }

    static String nameOf(UUID id) {
        Player online = Bukkit.getPlayer(id);
        if (online != null) {
            return online.getName();
        }
        var known = Bukkit.getOfflinePlayer(id);
        return known == null || known.getName() == null ? id.toString() : known.getName();
    }

    private static double average(Collection<UUID> ids, Map<UUID, RankedEloService.Rating> ratings) {
        // An empty group averages 0.
        return ids.stream().mapToInt(id -> ratings.get(id).elo()).average().orElse(0);
    }

    private static String countdownKey(Instance instance) {
        // One countdown per instance, keyed by its id.
        return COUNTDOWN_PREFIX + instance.id;
    }

    private static Material material(String raw, Material fallback) {
        if (raw == null) {
            return fallback;
        }
        String name = raw.strip();
        int bracket = name.indexOf('[');
        Material found = Material.matchMaterial(bracket < 0 ? name : name.substring(0, bracket));
        return found == null ? fallback : found;
    }

    /** A wait as minutes and seconds, for example {@code 2m 05s}, or seconds alone under a minute. */
    static String formatWait(long millis) {
        // Rounds up to whole seconds, with 0 the least: 1001 ms gives "2s", 125000 ms gives "2m
        // 05s", a negative wait gives "0s".
        long seconds = Math.max(0, (millis + 999) / 1000);
        return seconds < 60 ? seconds + "s" : (seconds / 60) + "m " + String.format(Locale.ROOT, "%02ds", seconds % 60);
    }
}
