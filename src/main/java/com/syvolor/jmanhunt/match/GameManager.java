package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.apiimpl.ApiRoles;
import com.syvolor.jmanhunt.command.StatValues;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.MidMatchPolicy;
import com.syvolor.jmanhunt.match.GameWiring.GameEdge;
import com.syvolor.jmanhunt.match.GameWiring.GameReads;
import com.syvolor.jmanhunt.match.GameWiring.GameServices;
import com.syvolor.jmanhunt.match.GameWiring.GameTexts;
import com.syvolor.jmanhunt.match.lifecycle.QuickStartOutcome;
import com.syvolor.jmanhunt.match.prestart.HeadstartState;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.LongPredicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * The match core: owns the assembled match parts and answers for every running match. It is the
 * {@link MatchQuery}, {@link MatchAdmin} (and so {@link com.syvolor.jmanhunt.match.lifecycle.MatchControl})
 * and {@link MatchSettings} the other layers are handed; the lifecycle work itself is done by the
 * start and finish services in {@link #parts()}.
 */
public final class GameManager implements MatchQuery, MatchAdmin, MatchSettings {
    private final GameServices services;
    private final GameReads reads;
    private final GameTexts texts;
    private final GameEdge edge;
    private final MatchAssembly.Parts parts;
    /** Set by the playlist layer; until then no match counts as ranked. */
    private LongPredicate rankedMatches = matchId -> false;

    public GameManager(GameServices services, GameReads reads, GameTexts texts, GameEdge edge) {
        this.services = services;
        this.reads = reads;
        this.texts = texts;
        this.edge = edge;
        // The manager passes itself as query, admin and settings before parts is assigned, so the
        // parts field is still null while the assembly runs. The four fields above are set first
        // so they are already filled in at that point.
        this.parts = MatchAssembly.parts(this, this, this, services, reads, texts, edge);
        // These hooks need the assembled parts, so they can only be wired after the assignment
        // above.
        parts.listeners().setRejoinCleanup(this::cleanUpRejoin);
        parts.matchStart().addStartListener(instance -> parts.stateCommands().gameRulesAtStart(instance.matchId()));
        parts.matchFinish().addEndListener(instance -> parts.stateCommands().gameRulesAtEnd(instance.matchId()));
        GameWiring.subscribeMatchLifecycle(
                new GameWiring.MatchEvents(parts.matchStart()::addStartListener,
                        parts.matchStart()::addBeginListener, parts.matchFinish()::addEndListener),
                parts.matchFinish()::markCrashWipes,
                this::scoreBegin,
                instance -> parts.kills().clearMatch(instance.matchId()));
    }

    // The score ledger starts with the game, with the roster it begins with.
    private void scoreBegin(GameInstance instance) {
        services.scores().matchBegun(instance.matchId(), instance.startedAtMillis());
        // The ledger's roster is the set of assigned players who are online at the moment the game
        // begins.
        ScoreRoster.snapshot(onlineAssignedPlayers(instance), services.playerStates(), instance, services.scores());
    }

    /**
     * A player who joins without a running match: one marked by a crash is reset, as is one who
     * still holds a match role from a match that ended while they were away. True when reset.
     */
    private boolean cleanUpRejoin(Player player) {
        // A crash mark takes precedence over any leftover role.
        if (parts.matchFinish().applyCrashWipe(player)) {
            return true;
        }
        Role role = services.playerStates().role(player);
        // A player holding neither a participant nor a watching role is left alone.
        if (!role.isParticipant() && !role.isWatching()) {
            return false;
        }
        parts.matchFinish().restorePlayer(player);
        parts.matchFinish().sendToLobby(player);
        return true;
    }

    /** The assembled match collaborators. */
    public MatchAssembly.Parts parts() {
        return parts;
    }

    /** Late-wires the ranked-match lookup of the playlist layer. */
    public void setRankedMatches(LongPredicate ranked) {
        // A null lookup falls back to "never ranked" rather than being stored as null.
        this.rankedMatches = ranked == null ? matchId -> false : ranked;
    }

    /** Registers a hook run whenever a match ends (finished or cancelled). */
    public void addGameEndListener(Consumer<GameInstance> listener) {
        parts.matchFinish().addEndListener(listener);
    }

    /** The live stat values of one match, for the stat tags. */
    public StatValues matchStatValues(long matchId) {
        return new MatchStatValues(services.stats(), parts.store(), matchId,
                MatchAssembly::maxHealthAttribute, services.playerStates()::role);
    }

    /** Reapplies the toggled modifiers to every running match. */
    public void syncModifierToggles(List<String> names) {
        for (GameInstance instance : liveInstances()) {
            // Ending matches keep their current modifiers.
            if (instance.ending()) {
                continue;
            }
            parts.stateCommands().syncModifierToggles(instance.matchId(), names);
        }
    }

    /** Loads the crash-cleanup marks left by a previous run and wipes what they name. */
    public void loadCrashCleanup() {
        parts.matchFinish().loadCrashCleanup();
    }

    /** Whether a crash cleanup is still waiting to run (so the crash flag must stay set). */
    public boolean hasPendingCrashWipes() {
        return parts.matchFinish().hasPendingCrashWipes();
    }

    // ---- MatchQuery -------------------------------------------------------------------------

    @Override
    public Optional<ScoreService> scores() {
        // The score service may be absent, so callers get it wrapped.
        return Optional.ofNullable(services.scores());
    }

    @Override
    public Optional<GameInstance> instance(long matchId) {
        return parts.store().instance(matchId);
    }

    @Override
    public List<GameInstance> liveInstances() {
        return parts.store().liveInstances();
    }

    @Override
    public Optional<GameInstance> instanceOf(UUID player) {
        return parts.store().instanceOf(player);
    }

    @Override
    public Optional<GameInstance> assignedInstanceOf(UUID player) {
        return parts.store().assignedInstanceOf(player);
    }

    /** The lobby's main (oldest) running match. */
    @Override
    public Optional<GameInstance> instanceForLobby(int lobbyId) {
        // "Oldest" relies on the order in which the store lists a lobby's matches.
        return instancesForLobby(lobbyId).stream().findFirst();
    }

    @Override
    public List<GameInstance> instancesForLobby(int lobbyId) {
        return parts.store().instancesForLobby(lobbyId);
    }

    @Override
    public Integer lobbyOf(long matchId) {
        return instance(matchId).map(GameInstance::originLobbyId).orElse(null);
    }

    /** The lobby of the player's match, else of the lobby they wait in; null when neither. */
    @Override
    public Integer lobbyOfPlayer(UUID player) {
        Optional<GameInstance> match = instanceOf(player);
        if (match.isPresent()) {
            return match.get().originLobbyId();
        }
        return reads.lobbies().lobbyOf(player).map(Lobby::id).orElse(null);
    }

    /**
     * The single-match queries below answer only for the first live match. Other matches running
     * at the same time are not reflected in them.
     */
    private Optional<GameInstance> current() {
        return liveInstances().stream().findFirst();
    }

    @Override
    public boolean isActive() {
        return !liveInstances().isEmpty();
    }

    @Override
    public boolean isGameBegun() {
        return current().map(GameInstance::begun).orElse(false);
    }

    @Override
    public boolean isEnding() {
        return current().map(GameInstance::ending).orElse(false);
    }

    /** The current match's id, -1 when none runs. */
    @Override
    public long matchId() {
        // -1 is the value callers see when no match runs.
        return current().map(GameInstance::matchId).orElse(-1L);
    }

    @Override
    public List<Player> onlineParticipants(long matchId) {
        return instance(matchId).map(parts.store()::onlineParticipants).orElse(List.of());
    }

    @Override
    public List<Player> onlineActivePlayers(GameInstance instance) {
        return parts.store().onlineActivePlayers(instance);
    }

    @Override
    public List<Player> onlineAssignedPlayers(GameInstance instance) {
        return parts.store().onlineAssignedPlayers(instance);
    }

    /** Everyone who follows the match: its active players plus the online members of its lobby. */
    @Override
    public List<Player> onlineMatchRoster(GameInstance instance) {
        // Active players come first, so a lobby member who is also active is not listed twice.
        List<Player> roster = new ArrayList<>(onlineActivePlayers(instance));
        Set<UUID> seen = new HashSet<>();
        roster.forEach(p -> seen.add(p.getUniqueId()));
        for (UUID id : lobbyMemberIds(instance.originLobbyId())) {
            Player player = Bukkit.getPlayer(id);
            // Members active in another match of the lobby follow that one instead.
            if (player != null && seen.add(id) && instanceOf(id).isEmpty()) {
                roster.add(player);
            }
        }
        return roster;
    }

    @Override
    public boolean isActiveInInstance(long matchId, UUID player) {
        return instance(matchId).map(i -> i.isActive(player)).orElse(false);
    }

    @Override
    public int activeRunnerCount(GameInstance instance) {
        return countActive(instance, Role.SPEEDRUNNER);
    }

    @Override
    public int activeHunterCount(GameInstance instance) {
        return countActive(instance, Role.HUNTER);
    }

    private int countActive(GameInstance instance, Role role) {
        int count = 0;
        for (UUID id : instance.activeIds()) {
            if (services.playerStates().role(id) == role) {
                count++;
            }
        }
        return count;
    }

    /** The players waiting in the lobby. */
    @Override
    public Set<UUID> lobbyMemberIds(int lobbyId) {
        return reads.lobbies().get(lobbyId).map(Lobby::memberIds).orElse(Set.of());
    }

    /**
     * Where a mid-match joiner goes: with a sub-lobby policy participants go to the lobby's newest
     * running match (the open sub-lobby), spectators and every other policy to the player's match.
     */
    @Override
    public GameInstance midMatchJoinTarget(MidMatchPolicy policy, int lobbyId, GameInstance playerInstance,
                                           Role side) {
        // A null policy, a null side or a non-participant always returns playerInstance.
        if (policy != null && policy.opensSublobby() && side != null && side.isParticipant()) {
            // The last non-ending match in the list is taken to be the newest, which relies on the
            // store's lobby ordering. When every lobby match is ending, the player's own match is
            // used.
            List<GameInstance> lobbyMatches = instancesForLobby(lobbyId).stream()
                    .filter(i -> !i.ending()).toList();
            if (!lobbyMatches.isEmpty()) {
                return lobbyMatches.get(lobbyMatches.size() - 1);
            }
        }
        return playerInstance;
    }

    /**
     * Resolves a match token: a match id ({@code 12}, {@code G12}, {@code L1|G12}) or a lobby tag
     * ({@code L1}), which names the lobby's main match.
     */
    @Override
    public Optional<GameInstance> resolveInstance(String token) {
        if (token == null || token.isBlank()) {
            return Optional.empty();
        }
        // Only the part after the last bar counts, so "l1|g12" becomes "L1|G12", then "G12", then
        // match 12, and the lobby part is ignored. Case and surrounding spaces do not matter.
        String raw = token.trim().toUpperCase(Locale.ROOT);
        int bar = raw.lastIndexOf('|');
        if (bar >= 0) {
            raw = raw.substring(bar + 1);
        }
        if (raw.startsWith("G")) {
            return parseLong(raw.substring(1)).flatMap(this::instance);
        }
        if (raw.startsWith("L")) {
            return parseLong(raw.substring(1)).flatMap(id -> instanceForLobby((int) (long) id));
        }
        return parseLong(raw).flatMap(this::instance);
    }

    /**
     * Anything that is not a number, such as a bare prefix, gives an empty result instead of an
     * exception.
     */
    private static Optional<Long> parseLong(String raw) {
        try {
            return Optional.of(Long.parseLong(raw));
        } catch (NumberFormatException notNumber) {
            return Optional.empty();
        }
    }

    @Override
    public EliminatedRejoin eliminatedRejoin(Integer lobbyId) {
        return EliminatedRejoin.forLobby(parts.matchSettings(), lobbyId);
    }

    // ---- MatchControl / MatchAdmin ---------------------------------------------------------

    @Override
    public boolean start(int lobbyId) {
        return start(lobbyId, null);
    }

    @Override
    public boolean start(int lobbyId, Location countdownFocus) {
        return parts.matchStart().start(lobbyId, countdownFocus);
    }

    @Override
    public void beginGame(GameInstance instance) {
        parts.matchStart().beginGame(instance);
    }

    @Override
    public void cancel(GameInstance instance) {
        cancel(instance, true);
    }

    @Override
    public void cancel(GameInstance instance, boolean redirectToSpawn) {
        parts.matchFinish().cancel(instance, redirectToSpawn);
    }

    @Override
    public void finish(GameInstance instance, Role verdict, boolean announce, String overrideWinner) {
        parts.matchFinish().finish(instance, verdict, announce, overrideWinner);
    }

    @Override
    public void finishLater(Role verdict, String overrideWinner) {
        // Without an instance this targets the first live match, and it does nothing when no match
        // runs.
        current().ifPresent(instance -> finishLater(instance, verdict, overrideWinner));
    }

    /** Finishes on the next tick, so the event that decided the match completes first. */
    @Override
    public void finishLater(GameInstance instance, Role verdict, String overrideWinner) {
        // The check runs again inside the task, because the match may have ended or been finished
        // between scheduling and running. When several deciding events land in one tick, only the
        // first of them finishes the match.
        edge.tasks().run(() -> {
            if (instance.active() && !instance.ending()) {
                finish(instance, verdict, true, overrideWinner);
            }
        });
    }

    /**
     * Adds players to a running match on the given side, within the edition's team-size caps.
     * Returns how many joined.
     */
    @Override
    public int joinPlayers(GameInstance instance, List<Player> players, Role side) {
        if (instance == null || !instance.active() || instance.ending()) {
            return 0;
        }
        int joined = 0;
        for (Player player : players) {
            // Room on the side is checked again for each player, because every activation in this
            // loop raises the count that later players are checked against.
            if (instance.isActive(player.getUniqueId()) || !roomOnSide(instance, side)) {
                continue;
            }
            // A player still active in another match leaves it first.
            instanceOf(player.getUniqueId())
                    .filter(other -> other != instance)
                    .ifPresent(other -> leaveMatch(other, List.of(player), false));
            // The old role is read before it is overwritten, because the role-change event below
            // needs it.
            Role before = services.playerStates().role(player);
            services.playerStates().setRole(player.getUniqueId(), side);
            instance.activate(player.getUniqueId());
            scatterEntrantToSpawn(instance, player);
            // A joiner can only be held by the opposite side's headstart, and spectators are never
            // held.
            HeadstartState hold = side.isParticipant() ? instance.headstart(side.opposite()) : null;
            if (hold != null && hold.armed() && reads.lobbies().joinersWaitOutHeadstarts()) {
                // join-timing HEADSTART: the outsider waits out the headstart that holds their side.
                hold.returnPoints().put(player.getUniqueId(), player.getLocation().clone());
            }
            edge.roleTeams().sync(player);
            if (side.isParticipant()) {
                services.compass().giveCompass(player);
            }
            ApiEvents.firePlayerJoin(instance.matchId(), player.getUniqueId(), ApiRoles.from(side));
            // A role-change event fires only when the side really changes. The join event fires
            // every time.
            if (before != side) {
                ApiEvents.fireRoleChange(instance, player.getUniqueId(), before, side);
            }
            parts.messaging().sendToInstance(instance, c -> c.getGame().getJoinAnnounce(),
                    Map.of("player", player.getName(), "role", texts.messages().roleName(side)));
            joined++;
        }
        // The entry is tracked only when at least one player joined.
        if (joined > 0) {
            Set<UUID> ids = new HashSet<>();
            players.forEach(p -> ids.add(p.getUniqueId()));
            parts.stateCommands().trackMatchEntry(ids);
        }
        return joined;
    }

    // The free edition caps each side; spectators never count.
    private boolean roomOnSide(GameInstance instance, Role side) {
        if (side == Role.HUNTER) {
            // The count is taken before the joiner is added, so a side fills exactly up to its
            // cap.
            return activeHunterCount(instance) < edge.edition().maxHunters();
        }
        if (side == Role.SPEEDRUNNER) {
            return activeRunnerCount(instance) < edge.edition().maxRunners();
        }
        // Spectators and any other role are never capped.
        return true;
    }

    /** Switches a named player of the match to the given side ("hunter"/"speedrunner"/...). */
    @Override
    public boolean switchPlayerRole(long matchId, String name, String side) {
        Optional<GameInstance> instance = instance(matchId);
        // Only an online player with this exact name is found.
        Player player = name == null ? null : Bukkit.getPlayerExact(name);
        Role role = parseRole(side);
        if (instance.isEmpty() || player == null || role == null) {
            return false;
        }
        return switchMemberRole(instance.get(), player, role);
    }

    @Override
    public boolean switchMemberRole(GameInstance instance, Player player, Role side) {
        if (instance == null || !instance.isActive(player.getUniqueId())) {
            return false;
        }
        Role before = services.playerStates().role(player);
        // Staying on the same side is refused. The room check counts the target side, which does
        // not yet include this player.
        if (before == side || !roomOnSide(instance, side)) {
            return false;
        }
        // The prestart hold is released before the role changes.
        parts.prestart().letGo(instance, player);
        services.playerStates().setRole(player.getUniqueId(), side);
        // A player switched to watching becomes a fake spectator, as an eliminated one does.
        if (side == Role.SPECTATOR) {
            edge.fakes().enable(player);
        } else if (before == Role.SPECTATOR) {
            edge.fakes().disable(player);
        }
        edge.roleTeams().sync(player);
        if (side.isParticipant()) {
            services.compass().giveCompass(player);
        }
        ApiEvents.fireRoleChange(instance, player.getUniqueId(), before, side);
        parts.messaging().announceRoleChange(instance, player, side);
        // The roster is reassessed once the side change has been applied.
        parts.matchFinish().checkRoster(instance);
        return true;
    }

    /** Joins the player, as a spectator, to the running match that has played the least time. */
    @Override
    public boolean joinLeastTimeMatch(Player player) {
        // Only matches that have begun and are not ending are candidates, and the one with the
        // smallest elapsed time wins.
        Optional<GameInstance> target = liveInstances().stream()
                .filter(i -> i.begun() && !i.ending())
                .min((a, b) -> Long.compare(
                        a.elapsedMillis(System.currentTimeMillis()), b.elapsedMillis(System.currentTimeMillis())));
        // This is true only when exactly one player joined. It is false when no match qualifies or
        // the player is already active in the target.
        return target.isPresent() && joinPlayers(target.get(), List.of(player), Role.SPECTATOR) == 1;
    }

    @Override
    public boolean isRankedMatch(long matchId) {
        return rankedMatches.test(matchId);
    }

    @Override
    public QuickStartOutcome quickStart(int lobbyId, int maxParticipants) {
        return quickStart(lobbyId, maxParticipants, null);
    }

    /**
     * Splits the lobby's waiting players into teams (runners first, up to a third of them, at
     * least one) and starts at once.
     */
    @Override
    public QuickStartOutcome quickStart(int lobbyId, int maxParticipants, Location countdownFocus) {
        // Any match running for the lobby blocks a quick start.
        if (instanceForLobby(lobbyId).isPresent()) {
            return QuickStartOutcome.MATCH_RUNNING;
        }
        List<Player> waiting = new ArrayList<>();
        for (UUID id : lobbyMemberIds(lobbyId)) {
            Player player = Bukkit.getPlayer(id);
            // Spectators and AFK players are left out of the draw.
            if (player != null && services.playerStates().role(player) != Role.SPECTATOR
                    && services.playerStates().role(player) != Role.AFK) {
                waiting.add(player);
            }
        }
        // The shuffle comes before the cap, so when there are too many players the ones who take
        // part are picked at random.
        Collections.shuffle(waiting);
        if (maxParticipants > 0 && waiting.size() > maxParticipants) {
            waiting = waiting.subList(0, maxParticipants);
        }
        // The size check runs after the cap, so a maxParticipants of 1 always ends in
        // NOT_ENOUGH_PLAYERS.
        if (waiting.size() < 2) {
            return QuickStartOutcome.NOT_ENOUGH_PLAYERS;
        }
        // Worked example: with 7 waiting and caps of 3 runners and 10 hunters, runners = min(3,
        // max(1, 7 / 3 = 2)) = 2 and hunters = min(10, 7 - 2) = 5. With 2 waiting, runners =
        // max(1, 0) = 1 and hunters = 1. With 10 waiting and caps of 3 and 3, three run, three
        // hunt and four watch.
        int runners = Math.min(edge.edition().maxRunners(), Math.max(1, waiting.size() / 3));
        int hunters = Math.min(edge.edition().maxHunters(), waiting.size() - runners);
        for (int i = 0; i < waiting.size(); i++) {
            Player player = waiting.get(i);
            // Positions in the shuffled list decide the side: the first ones run, the next ones
            // hunt, and anyone past both caps waits as a spectator.
            Role side = i < runners ? Role.SPEEDRUNNER : i < runners + hunters ? Role.HUNTER : Role.SPECTATOR;
            services.playerStates().setRole(player.getUniqueId(), side);
            edge.roleTeams().sync(player);
        }
        return start(lobbyId, countdownFocus) ? QuickStartOutcome.STARTED : QuickStartOutcome.START_REFUSED;
    }

    /**
     * Removes players from the match; returns how many left. Sent back to the lobby, a participant
     * stays to watch as a spectator instead unless the lobby's leavers go to the lobby.
     */
    @Override
    public int leaveMatch(GameInstance instance, List<Player> players, boolean redirectToSpawn) {
        // mayWatch follows redirectToSpawn, so a leave that is not redirected always takes the
        // player fully out of the match.
        return leaveMatch(instance, players, redirectToSpawn, redirectToSpawn);
    }

    private int leaveMatch(GameInstance instance, List<Player> players, boolean redirectToSpawn, boolean mayWatch) {
        int left = 0;
        for (Player player : players) {
            UUID id = player.getUniqueId();
            if (!instance.isActive(id)) {
                continue;
            }
            // Only a leave with mayWatch set can turn into watching. The player is eliminated into
            // a spectator, stays active in the match and still counts as having left.
            if (mayWatch && services.playerStates().role(player).isParticipant()
                    && !parts.matchSettings().leaversGoToLobby(instance.originLobbyId())) {
                // settings.match.leaving.destination SPECTATOR: the leaver stays to watch their match.
                ApiEvents.firePlayerLeave(instance.matchId(), id);
                eliminate(instance, player);
                left++;
                continue;
            }
            // The prestart hold is released before the player is deactivated. The leave event is
            // fired only once match state, respawn pin and compass have been cleared.
            parts.prestart().letGo(instance, player);
            instance.deactivate(id);
            parts.stateCommands().ghostSessions().onLeave(player);
            services.playerStates().clearMatchState(id);
            services.playerStates().restoreRespawnPin(player);
            services.compass().removeCompass(player);
            ApiEvents.firePlayerLeave(instance.matchId(), id);
            if (redirectToSpawn) {
                parts.matchFinish().restorePlayer(player);
                parts.matchFinish().sendToLobby(player);
            }
            left++;
        }
        // The roster is checked once per batch, after every leaver has been handled, and not once
        // per player.
        if (left > 0) {
            parts.matchFinish().checkRoster(instance);
        }
        return left;
    }

    /** Takes the player out of the match and back to the lobby with the given waiting role. */
    @Override
    public int leaveMatchToLobby(GameInstance instance, Player player, Role side) {
        // mayWatch is false here, so the player always leaves outright. The waiting role is set
        // only when they actually left.
        int left = leaveMatch(instance, List.of(player), true, false);
        if (left > 0) {
            services.playerStates().setRole(player.getUniqueId(), side);
            edge.roleTeams().sync(player);
        }
        return left;
    }

    /**
     * A player teleported into a world no match uses leaves their match on their own; true when they
     * left.
     */
    @Override
    public boolean autoLeaveIfOutside(Player player, Location destination) {
        Optional<GameInstance> instance = instanceOf(player.getUniqueId());
        // Without a match, a destination or a world, nothing happens.
        if (instance.isEmpty() || destination == null || destination.getWorld() == null) {
            return false;
        }
        if (reads.worldEngine().isMatchWorld(destination.getWorld())) {
            return false;
        }
        // No redirect is made, so the player stays where the teleport took them.
        return leaveMatch(instance.get(), List.of(player), false) == 1;
    }

    /** Blocks an ender pearl that would carry a match player out of the match worlds. */
    @Override
    public boolean blockPearlTeleport(Player player, Location destination) {
        // The pearl is blocked only for a player in a match whose destination lies outside the
        // match worlds.
        return instanceOf(player.getUniqueId()).isPresent()
                && destination != null && destination.getWorld() != null
                && !reads.worldEngine().isMatchWorld(destination.getWorld());
    }

    /** A named participant loses one life (as if they died); true when applied. */
    @Override
    public boolean losePlayer(long matchId, String name, String roleRaw) {
        Optional<GameInstance> instance = instance(matchId);
        Player player = name == null ? null : Bukkit.getPlayerExact(name);
        if (instance.isEmpty() || player == null || !instance.get().isActive(player.getUniqueId())) {
            return false;
        }
        Role role = services.playerStates().role(player);
        // A role filter that does not match, or that names no known role, refuses the action.
        if (roleRaw != null && !roleRaw.isBlank() && parseRole(roleRaw) != role) {
            return false;
        }
        if (!role.isParticipant()) {
            return false;
        }
        // Example: a player with 1 life drops to 0 and is eliminated. UNLIMITED_LIVES is never
        // eliminated this way.
        services.playerStates().decrementLives(player.getUniqueId());
        int lives = services.playerStates().getLives(player.getUniqueId());
        if (lives != PlayerStateStore.UNLIMITED_LIVES && lives <= 0) {
            return eliminate(instance.get(), player);
        }
        return true;
    }

    /** Eliminates a named player whatever their side (role filter optional). */
    @Override
    public boolean eliminateAnyRole(long matchId, String name, String roleRaw) {
        Optional<GameInstance> instance = instance(matchId);
        Player player = name == null ? null : Bukkit.getPlayerExact(name);
        if (instance.isEmpty() || player == null || !instance.get().isActive(player.getUniqueId())) {
            return false;
        }
        if (roleRaw != null && !roleRaw.isBlank()
                && parseRole(roleRaw) != services.playerStates().role(player)) {
            return false;
        }
        return eliminate(instance.get(), player);
    }

    /**
     * Elimination keeps the player active in the match as a spectator, and it always reports true.
     */
    private boolean eliminate(GameInstance instance, Player player) {
        Role before = services.playerStates().role(player);
        parts.prestart().letGo(instance, player);
        services.playerStates().setRole(player.getUniqueId(), Role.SPECTATOR);
        edge.fakes().enable(player);
        edge.roleTeams().sync(player);
        ApiEvents.fireRoleChange(instance, player.getUniqueId(), before, Role.SPECTATOR);
        parts.matchFinish().checkRoster(instance);
        return true;
    }

    private static Role parseRole(String raw) {
        if (raw == null) {
            return null;
        }
        // Singular and plural spellings are accepted, and any other text gives null.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "hunter", "hunters" -> Role.HUNTER;
            case "runner", "runners", "speedrunner", "speedrunners" -> Role.SPEEDRUNNER;
            case "spectator", "spectators" -> Role.SPECTATOR;
            case "afk" -> Role.AFK;
            case "none" -> Role.NONE;
            default -> null;
        };
    }

    @Override
    public void updateAutostartState() {
        parts.autostart().update();
    }

    @Override
    public void broadcastAutostartShortfalls() {
        parts.autostart().broadcastShortfalls();
    }

    @Override
    public String speedrunnerWinConditions() {
        return parts.winConditions().speedrunnerWinConditions();
    }

    @Override
    public String hunterWinConditions() {
        return parts.winConditions().hunterWinConditions();
    }

    @Override
    public void scatterEntrantToSpawn(GameInstance instance, Player player) {
        parts.matchStart().scatterEntrant(instance, player);
    }

    @Override
    public void ensureValidRespawn(GameInstance instance, Player player, PlayerRespawnEvent event) {
        parts.matchStart().ensureValidRespawn(instance, player, event);
    }

    @Override
    public void ensureValidRespawnWithoutMatch(Player player, PlayerRespawnEvent event) {
        parts.matchStart().ensureValidRespawnWithoutMatch(player, event);
    }

    @Override
    public void refreshRespawnPin(GameInstance instance, Player player) {
        parts.matchStart().refreshRespawnPin(instance, player);
    }

    // ---- MatchSettings ---------------------------------------------------------------------

    @Override
    public Object getSettingValue(String path) {
        return reads.configService().getValue(path);
    }

    @Override
    public ConfigService.SetOutcome setSetting(String path, String rawValue) {
        return reads.configService().setValue(path, rawValue);
    }
}
