package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.api.PrepareHook;
import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.cinematic.StaggerReleases;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.world.cell.CellOrigin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Starts matches: gathers the lobby's players, reserves the match cell, creates the instance, runs
 * the preparing phase when one is needed, places the players, publishes the start and hands over to
 * the prestart countdown; {@link #beginGame} then begins the game itself. Also owns the spawn
 * placement of entrants and respawns.
 */
public final class MatchStartService {
    private final MatchStartWiring.StartReads reads;
    private final MatchStartWiring.StartMatch services;
    private final MatchStartWiring.StartEdge edge;
    private final MatchStartWiring.StartTexts texts;
    private final MatchSpawnService spawns;
    private final MatchStartPublishing publishing;
    private final MatchStartToolbar toolbar = new MatchStartToolbar();
    private final MatchPrepareService prepare;
    private final List<Consumer<GameInstance>> startListeners = new ArrayList<>();
    private final List<Consumer<GameInstance>> beginListeners = new ArrayList<>();
    /**
     * A no-op default lets the start call it without a null check; the setter maps null back to
     * it.
     */
    private LongConsumer rankedStartChat = matchId -> {};
    private StaggerReleases staggers;

    public MatchStartService(MatchStartWiring.StartReads reads, MatchStartWiring.StartMatch services,
                             MatchStartWiring.StartEdge edge, MatchStartWiring.StartTexts texts) {
        this.reads = reads;
        this.services = services;
        this.edge = edge;
        this.texts = texts;
        this.spawns = new MatchSpawnService(reads.engineSettings(), services.playerStates(), services.store(),
                services.worldEngine(), edge.fakes(), this::respawnPending);
        MatchAnnounceService announce = new MatchAnnounceService(services.playerStates(), texts.messages(),
                texts.manhunt(), reads.config(), edge.respawn(), edge.runnerWins(), edge.hunterWins(),
                new MatchAnnounceService.Reveal(reads.players(), edge.sounds(),
                        texts.messaging().titles(reads.players(), edge.tasks(), reads.log())));
        this.publishing = new MatchStartPublishing(reads, services, texts, announce, startListeners);
        this.prepare = new MatchPrepareService(new MatchPrepareService.PrepareDeps(reads.engineSettings(),
                reads.log(), services.playerStates(), services.worldEngine(), services.store(), edge.tasks(),
                this::placeAndPublish));
    }

    private boolean respawnPending(UUID playerId) {
        // The respawn listener is supplied lazily and may not be wired yet; then no respawn is
        // pending.
        var respawn = edge.respawn().get();
        return respawn != null && respawn.hasPendingRespawn(playerId);
    }

    /** Registers a hook run when a match starts (players placed, before the countdown). */
    public void addStartListener(Consumer<GameInstance> listener) {
        startListeners.add(listener);
    }

    /** Registers a hook run when a match's game begins (after the countdown). */
    public void addBeginListener(Consumer<GameInstance> listener) {
        beginListeners.add(listener);
    }

    /** Late-wires the ranked start chat of the playlist layer. */
    public void setRankedStartChat(LongConsumer chat) {
        this.rankedStartChat = chat == null ? matchId -> {} : chat;
    }

    /** Late-wires the film's staggered spawn-in: players it still holds are staged and released one by one. */
    public void setStaggerReleases(StaggerReleases staggers) {
        this.staggers = staggers;
    }

    /** Late-wires the lobby toolbar stripped from players when their match starts. */
    public void setLobbyToolbar(LobbyToolbar lobbyToolbar) {
        toolbar.setLobbyToolbar(lobbyToolbar);
    }

    /** Late-wires the addons' prepare hooks, run before and after the cell preload. */
    public void setPrepareHooks(Supplier<List<PrepareHook>> before, Supplier<List<PrepareHook>> after) {
        prepare.setPrepareHooks(before, after);
    }

    /** Late-wires the hooks that run last in the preparing phase (the start cinematic). */
    public void setPrepareTail(Supplier<List<PrepareHook>> tail) {
        prepare.setPrepareTail(tail);
    }

    /** Late-wires what a cancelled preparing phase does (true = the roster was lost). */
    public void setPrepareCancel(BiConsumer<GameInstance, Boolean> cancel) {
        prepare.setPrepareCancel(cancel);
    }

    /**
     * Abandons the preparing phase of a match ended from outside (/mh end, a stop): its watchdog
     * and poll stop, its cell is freed and a preload it waits on is cancelled.
     */
    public void abandonPreparing(GameInstance instance) {
        prepare.session(instance.matchId()).ifPresent(session -> {
            // A preload is cancelled only when the session is still polling for one.
            if (session.poll != null) {
                services.worldEngine().cancelMatchPreload();
            }
            prepare.abandonMatch(instance.matchId());
        });
    }

    /**
     * Starts a match for the lobby's waiting players. Refused (false) when the edition's match cap
     * is reached, a side is empty, or a side is over the edition's size cap.
     */
    public boolean start(int lobbyId, Location countdownFocus) {
        // The match cap is checked before any player is gathered or any cell is reserved.
        if (!services.store().hasRoom()) {
            return false;
        }
        List<Player> participants = new ArrayList<>();
        List<Player> spectators = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID id = player.getUniqueId();
            // Players already in a match, or outside this lobby, are skipped.
            if (services.store().instanceOf(id).isPresent()
                    || services.lobbies().lobbyOf(id).map(Lobby::id).filter(l -> l == lobbyId).isEmpty()) {
                continue;
            }
            Role role = services.playerStates().role(player);
            // Only hunters, runners and spectators enter. Players with no role or AFK stay in the
            // lobby.
            if (role.isParticipant()) {
                participants.add(player);
            } else if (role == Role.SPECTATOR) {
                spectators.add(player);
            }
        }
        int hunters = count(participants, Role.HUNTER);
        int runners = count(participants, Role.SPEEDRUNNER);
        // Both sides need at least one player, and neither may exceed its side cap.
        if (!MatchFinishService.canProgress(hunters, runners)
                || hunters > services.store().sideCap(Role.HUNTER)
                || runners > services.store().sideCap(Role.SPEEDRUNNER)) {
            return false;
        }
        // With the world engine off no cell is reserved, and the match runs without one.
        Optional<CellOrigin> cell = reads.engineSettings().isEnabled()
                ? services.worldEngine().reserveMatchCell()
                : Optional.empty();
        Optional<GameInstance> created = services.store().createInstance(lobbyId, cell);
        if (created.isEmpty()) {
            // A reserved cell is given back when the instance cannot be created.
            cell.ifPresent(services.worldEngine()::releaseMatchCell);
            return false;
        }
        GameInstance instance = created.get();
        List<Player> everyone = new ArrayList<>(participants);
        everyone.addAll(spectators);
        // Players are assigned before the preparing phase, so they count as in a match from here
        // on.
        everyone.forEach(p -> instance.assign(p.getUniqueId()));
        toolbar.strip(everyone);
        MatchPrepareService.PrepareSession session = new MatchPrepareService.PrepareSession(
                instance, participants, spectators, lobbyId, cell, countdownFocus);
        if (prepare.needsPreparing(session)) {
            prepare.enterPreparing(session);
        } else {
            placeAndPublish(session);
        }
        return true;
    }

    private int count(List<Player> players, Role role) {
        return (int) players.stream().filter(p -> services.playerStates().role(p) == role).count();
    }

    /** Places the prepared match's players, publishes the start and runs the prestart. */
    private void placeAndPublish(MatchPrepareService.PrepareSession session) {
        GameInstance instance = session.instance;
        // Players are read again because some may have left during the preparing phase.
        List<Player> participants = prepare.liveParticipants(session);
        if (!prepare.sidesViable(participants)) {
            texts.messaging().sendToInstance(instance, cfg -> cfg.getGame().getNotEnoughPlayers(), Map.of());
            // An unviable roster drops the instance and its cell before anything is placed or
            // published.
            services.store().removeInstance(instance.matchId());
            session.cell.ifPresent(services.worldEngine()::releaseMatchCell);
            return;
        }
        OptionalLong cell = instance.cellIndex();
        Location center;
        if (cell.isPresent()) {
            services.worldEngine().teleportJoinersToCell(instance, participants, cell.getAsLong());
            center = services.worldEngine().cellCenter(cell.getAsLong()).orElse(null);
        } else {
            // Without a cell the center comes from the engine-off helper, falling back to the
            // countdown focus, which may itself be null.
            center = MatchStartToolbar.engineOffStartCenter(reads, spawns, participants, session.surroundOrigin, cell);
            if (center == null) {
                center = session.surroundOrigin;
            }
        }
        // The finish treats a match with a start center as placed, and restores its players at the
        // end.
        instance.setStartCenter(center);
        List<Player> spectators = session.spectators.stream().filter(Player::isOnline).toList();
        for (Player participant : participants) {
            readyParticipant(instance, participant, center);
        }
        for (Player spectator : spectators) {
            spawns.scatterJoinerToStartCenter(instance, spectator);
            if (!edge.fakes().isFakeSpectator(spectator)) {
                edge.fakes().enable(spectator);
            }
            edge.roleTeams().sync(spectator);
        }
        List<Player> everyone = new ArrayList<>(participants);
        everyone.addAll(spectators);
        Set<UUID> ids = new HashSet<>();
        everyone.forEach(p -> ids.add(p.getUniqueId()));
        services.stateCommands().trackMatchEntry(ids);
        publishing.applyStartState(instance, everyone, spectators, session.lobbyId);
        // A staggered start publishes only its hooks now; each player's start follows their release.
        session.staggered = staggers != null && staggers.beginStaggered(instance.matchId()).isPresent();
        if (session.staggered) {
            participants.forEach(p -> staggers.stageArrival(instance.matchId(), p.getUniqueId()).ifPresent(p::teleport));
            publishing.publishMatchStartTail(instance, session.lobbyId, cell);
        } else {
            publishing.publishMatchStart(instance, everyone, session.lobbyId, cell);
        }
        edge.nametags().apply(instance);
        rankedStartChat.accept(instance.matchId());
        // The prestart countdown gets participants only; spectators are already placed and
        // fake-spectating.
        services.prestart().begin(instance, participants);
        services.autostart().update();
    }

    private void readyParticipant(GameInstance instance, Player player, Location center) {
        Role role = services.playerStates().role(player);
        services.playerStates().setLives(player.getUniqueId(),
                reads.players().lives(instance.originLobbyId(), role));
        // The role recorded here is the starting side the finish reads for result titles and role
        // restore.
        services.stats().getOrCreate(instance.matchId(), player.getUniqueId()).role = role;
        var maxHealth = player.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
        // Heals to the max-health attribute, or to 20 when the player has none.
        player.setHealth(maxHealth == null ? 20.0 : maxHealth.getValue());
        player.setFoodLevel(20);
        // A respawn pin is set only when the center has a loaded world.
        if (center != null && center.getWorld() != null) {
            services.playerStates().pinRespawn(player, center);
        }
        edge.roleTeams().sync(player);
    }

    /**
     * Begins the game of a counted-down match: the match clock, the begin event and hooks, the time
     * limit and the ON_START modifiers.
     */
    public void beginGame(GameInstance instance) {
        // The game begins at most once and only for a live match that is not ending.
        if (instance == null || !instance.active() || instance.ending() || instance.begun()) {
            return;
        }
        // The match clock starts from wall-clock milliseconds.
        instance.begin(System.currentTimeMillis());
        ApiEvents.fireGameBegin(instance.matchId());
        services.timeLimits().start(instance);
        services.prestart().startHeadstarts(instance);
        services.stateCommands().runModifierStarts(instance.matchId());
        texts.messaging().sendToInstance(instance, cfg -> cfg.getManhunt().getGameBegun(), Map.of());
        // Unlike the end hooks these are not guarded, so a hook that throws stops the hooks after
        // it.
        beginListeners.forEach(l -> l.accept(instance));
    }

    /** Places a mid-match entrant: into the match cell when there is one, else around the start center. */
    public void scatterEntrant(GameInstance instance, Player player) {
        // In a cell the entrant goes to the cell's joiner spots. Without one, to the start center.
        if (instance.cellIndex().isPresent()) {
            services.worldEngine().teleportJoinersToCell(instance, List.of(player), instance.cellIndex().getAsLong());
            return;
        }
        spawns.scatterJoinerToStartCenter(instance, player);
    }

    /** Corrects a match player's death respawn point. */
    public void ensureValidRespawn(GameInstance instance, Player player, PlayerRespawnEvent event) {
        spawns.ensureValidRespawn(instance, player, event);
    }

    /** Corrects the death respawn point of a player in no match. */
    public void ensureValidRespawnWithoutMatch(Player player, PlayerRespawnEvent event) {
        spawns.ensureValidRespawnWithoutMatch(player, event);
    }

    /** Re-pins a match player's respawn point when it is stale or unsafe. */
    public void refreshRespawnPin(GameInstance instance, Player player) {
        spawns.refreshRespawnPin(instance, player);
    }

    /** Runs the start broadcasts and commands for entrants who arrived while the start was staggered. */
    public void catchUpStaggerJoiners(GameInstance instance, List<Player> stragglers) {
        publishing.catchUpStaggerJoiners(instance, stragglers);
    }
}
