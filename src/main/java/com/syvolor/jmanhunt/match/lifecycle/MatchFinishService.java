package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.apiimpl.ApiRoles;
import com.syvolor.jmanhunt.command.FlagStore;
import com.syvolor.jmanhunt.command.TagCooldownStore;
import com.syvolor.jmanhunt.command.TagMovementStore;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.EffectLedgerService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.KillAttributionService;
import com.syvolor.jmanhunt.match.MaxHealthService;
import com.syvolor.jmanhunt.match.autostart.AutostartService;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.match.prestart.PrestartService;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.NametagVisibilityService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.player.SpawnCampService;
import com.syvolor.jmanhunt.playlists.TournamentReads;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Ends matches: the verdict (finish) or no verdict (cancel), the announcement, the scores and
 * history, then after the end delay the wrap-up that moves spectators on, restores every player
 * and sends them back to the lobby. Also watches rosters (a side that runs out ends the match) and
 * keeps the crash-cleanup marks of players caught in a match when the server stopped uncleanly.
 */
public final class MatchFinishService {
    /** Per-lobby settings and the engine settings the finish reads. */
    public record FinishReads(PlayersSettingsFacade players, MatchSettingsFacade match, WorldEngineConfig engine,
                              OverrideService overrides, JManhuntLogger log) {}

    /** The match graph the finish tears down. */
    public record FinishMatch(PlayerStateStore playerStates, CompassManager compass, StatsManager stats,
                              GameStateCommandManager stateCommands, WorldEngineService worldEngine,
                              MatchStore store, TimeLimitService timeLimits, PrestartService prestart,
                              AutostartService autostart, FlagStore flags, TagCooldownStore cooldowns,
                              TagMovementStore movement, ScoreService scores) {}

    /** The player-side services a finished match's players are restored through. */
    public record FinishEdge(FakeSpectatorService fakes, RoleTeamService roleTeams, SpawnCampService spawnCamp,
                             TaskScheduler tasks, LobbyService lobbies, Supplier<JManhuntConfig> configRoot,
                             MaxHealthService maxHealth, EffectLedgerService effects,
                             KillAttributionService kills, NametagVisibilityService nametags,
                             Supplier<PlayerRespawnListener> respawn) {}

    /** The texts of the end announcement. */
    public record FinishTexts(MessageService messages, GameMessages game, MatchMessaging messaging,
                              SoundService sounds) {}

    /** Engine-state key prefix of a player caught in a running match. */
    static final String CRASH_WIPE_PREFIX = "crash_wipe:";

    private final FinishReads reads;
    private final FinishMatch match;
    private final FinishEdge edge;
    private final FinishTexts texts;
    private final FinishScoreService scoring;
    private final SpectatorTransferService transfers;
    private final EndToolbarService endToolbar;
    private final MatchTitles titles;
    private final List<Consumer<GameInstance>> endListeners = new ArrayList<>();
    private final Set<UUID> pendingCrashWipes = new HashSet<>();
    /** Matches whose roles go back to none at their end whatever the setting: a queue assigned them. */
    private final Set<Long> queueAssigned = new HashSet<>();

    public MatchFinishService(FinishReads reads, FinishMatch match, FinishEdge edge, FinishTexts texts) {
        this.reads = reads;
        this.match = match;
        this.edge = edge;
        this.texts = texts;
        this.scoring = new FinishScoreService(
                new FinishScoreService.ScoreDeps(match.stats(), match.store(), match.stateCommands(), reads.log()),
                new FinishScoreService.ScoreTexts(texts.messages(), texts.game(), texts.sounds()));
        this.transfers = new SpectatorTransferService(
                new SpectatorTransferService.TransferMatch(
                        match.store(), match.playerStates(), match.worldEngine(), match.stateCommands()),
                new SpectatorTransferService.TransferEdge(edge.fakes(), edge.roleTeams(), edge.nametags()),
                new SpectatorTransferService.TransferTexts(texts.messaging(), texts.game(), texts.messages()));
        this.endToolbar = new EndToolbarService(
                match.store(), match.playerStates(), reads.overrides(), reads.log(), edge.tasks());
        this.titles = texts.messaging().titles(reads.players(), edge.tasks(), reads.log());
    }

    /** Whether a roster with these side counts can still play: both sides need a player. */
    public static boolean canProgress(int hunters, int runners) {
        return hunters > 0 && runners > 0;
    }

    /** Registers a hook run for every match that ends (finished or cancelled). */
    public void addEndListener(Consumer<GameInstance> listener) {
        endListeners.add(listener);
    }

    /** Marks a match whose sides a queue assigned: its roles go back to none at its end. */
    public void resetRolesAtEnd(GameInstance instance) {
        queueAssigned.add(instance.matchId());
    }

    /** Late-wires the match history the scores are recorded in. */
    public void setHistoryService(MatchHistoryService history) {
        scoring.setHistoryService(history);
    }

    /** Late-wires the tournament reads: spectator redirects and the end report. */
    public void setTournamentRedirect(Supplier<TournamentReads> reads) {
        transfers.setTournamentRedirect(reads);
        scoring.setTournamentReads(reads);
    }

    /**
     * Ends the match with a verdict: announces the winner (or {@code overrideWinner}), records the
     * scores, fires the end event and wraps up after the configured end delay.
     */
    public void finish(GameInstance instance, Role verdict, boolean announce, String overrideWinner) {
        if (instance == null || !instance.active() || instance.ending()) {
            return;
        }
        instance.setEnding(true);
        instance.setWinner(verdict);
        stopMatchTimers(instance);
        if (announce) {
            announceWinner(instance, verdict, overrideWinner);
        }
        scoring.finishScores(instance, verdict);
        ApiEvents.fireMatchEnd(instance.matchId(), ApiRoles.from(verdict));
        notifyEnd(instance);
        long delayTicks = Math.max(0, reads.match().endDelaySeconds(instance.originLobbyId())) * 20L;
        endToolbar.schedule(instance, delayTicks);
        if (delayTicks == 0L) {
            wrapUp(instance, true);
        } else {
            edge.tasks().runLater(() -> wrapUp(instance, true), delayTicks);
        }
    }

    /**
     * The win line and sound to the match, and the result titles: victory to the winning side,
     * defeat to the other side, eliminated players by the side they started on.
     */
    private void announceWinner(GameInstance instance, Role verdict, String overrideWinner) {
        String winner = overrideWinner != null ? overrideWinner : texts.messages().rolePlural(verdict);
        texts.messaging().sendToInstance(instance, cfg -> cfg.getGame().getWinAnnounce(), cfg -> Map.of(
                "winner", winner));
        texts.messaging().playInstanceSound(instance, "game.win");
        for (Player player : match.store().onlineAssignedPlayers(instance)) {
            Role side = startingSide(instance, player);
            if (side.isParticipant()) {
                titles.showResult(player, side == verdict, winner);
            }
        }
    }

    /** The side the player started the match on (an eliminated player's too), else their role now. */
    private Role startingSide(GameInstance instance, Player player) {
        return match.stats().matchStats(instance.matchId(), player.getUniqueId()).map(s -> s.role)
                .filter(Role::isParticipant).orElse(match.playerStates().role(player));
    }

    /** Cancels the match without a verdict; its players go back to the lobby at once. */
    public void cancel(GameInstance instance, boolean redirectToSpawn) {
        if (instance == null || !instance.active() || instance.ending()) {
            return;
        }
        instance.setEnding(true);
        stopMatchTimers(instance);
        texts.messaging().sendToInstance(instance, cfg -> cfg.getGame().getMatchCancelled(), Map.of());
        match.store().onlineAssignedPlayers(instance).forEach(titles::showCancelled);
        scoring.cancelScores(instance);
        ApiEvents.fireMatchCancel(instance.matchId());
        notifyEnd(instance);
        wrapUp(instance, redirectToSpawn);
    }

    /** Cancels a match whose roster can no longer form both sides. */
    public void cancelUnviable(GameInstance instance) {
        if (instance == null || instance.ending()) {
            return;
        }
        texts.messaging().sendToInstance(instance, cfg -> cfg.getGame().getNotEnoughPlayers(), Map.of());
        cancel(instance, true);
    }

    /**
     * Re-checks a roster after someone left, was eliminated or switched: before the game began an
     * unplayable roster cancels; once begun, a side with no active player loses.
     */
    public void checkRoster(GameInstance instance) {
        if (instance == null || !instance.active() || instance.ending()) {
            return;
        }
        int hunters = 0;
        int runners = 0;
        for (UUID id : instance.activeIds()) {
            Role role = match.playerStates().role(id);
            if (role == Role.HUNTER) {
                hunters++;
            } else if (role == Role.SPEEDRUNNER) {
                runners++;
            }
        }
        if (canProgress(hunters, runners)) {
            return;
        }
        if (!instance.begun()) {
            cancelUnviable(instance);
        } else if (runners == 0 && hunters == 0) {
            cancel(instance, true);
        } else {
            finish(instance, runners == 0 ? Role.HUNTER : Role.SPEEDRUNNER, true, null);
        }
    }

    private void stopMatchTimers(GameInstance instance) {
        match.timeLimits().stop(instance.matchId());
        match.prestart().stop(instance);
        match.stateCommands().stopMatch(instance.matchId());
    }

    private void notifyEnd(GameInstance instance) {
        for (Consumer<GameInstance> listener : List.copyOf(endListeners)) {
            try {
                listener.accept(instance);
            } catch (RuntimeException broken) {
                reads.log().warning("A match end hook failed: " + broken.getMessage());
            }
        }
    }

    /**
     * The wrap-up: end stats, spectators moved to a sibling match, everyone else restored (and sent
     * to the lobby when asked), then the instance and its per-match state freed.
     */
    private void wrapUp(GameInstance instance, boolean redirectToSpawn) {
        if (match.store().instance(instance.matchId()).orElse(null) != instance) {
            return;
        }
        scoring.showEndStatsOnce(instance);
        List<Player> players = match.store().onlineAssignedPlayers(instance);
        // Players of a match cancelled before they were placed never left the lobby.
        boolean placed = instance.begun() || instance.startCenter() != null;
        Set<UUID> moved = placed ? transfers.transferSpectators(instance, players) : Set.of();
        edge.nametags().restoreAll(instance);
        // At a match's end roles go back to none when settings.players.identity.roles says so (or a
        // queue assigned them), else to the side each player started on, ready for the next match.
        boolean resetRoles = queueAssigned.remove(instance.matchId())
                || reads.players().identity().getRoles().getResetOnGameEnd().isEnabled();
        List<Player> sent = new ArrayList<>();
        for (Player player : players) {
            if (moved.contains(player.getUniqueId()) || !placed) {
                continue;
            }
            restorePlayer(player, resetRoles ? Role.NONE : startingSide(instance, player));
            if (redirectToSpawn) {
                sendToLobby(player);
                sent.add(player);
            }
        }
        long matchId = instance.matchId();
        match.flags().clearMatch(matchId);
        match.cooldowns().clearMatch(matchId);
        match.movement().clearMatch(matchId);
        edge.effects().clearPlayers(instance.assignedPlayerIds());
        // A match cancelled while preparing had its cell released by the preparing phase already.
        if (!instance.preparing()) {
            match.store().cellOf(matchId).ifPresent(match.worldEngine()::discardMatchCell);
        }
        match.worldEngine().releaseMatchEnd(matchId);
        match.store().removeInstance(matchId);
        // Out of the match now, the players sent back take the lobby world's game mode.
        sent.forEach(edge.lobbies()::enforceLobbyGamemode);
        match.scores().clearMatch(matchId);
        forgetCrashWipes(instance.assignedPlayerIds());
        match.autostart().update();
    }

    /**
     * Clears a player's match state: role back to none, the respawn pin from before the match,
     * health, effects, compass, spectator mode.
     */
    public void restorePlayer(Player player) {
        restorePlayer(player, Role.NONE);
    }

    /** As {@link #restorePlayer(Player)}, with the role set to {@code role}. */
    private void restorePlayer(Player player, Role role) {
        UUID id = player.getUniqueId();
        match.playerStates().clearMatchState(id);
        match.playerStates().restoreRespawnPin(player);
        if (match.playerStates().role(player) != Role.AFK) {
            match.playerStates().setRole(player.getUniqueId(), role);
        }
        if (edge.fakes().isFakeSpectator(player)) {
            edge.fakes().disable(player);
        }
        match.compass().removeCompass(player);
        edge.maxHealth().reset(player);
        edge.effects().removeManaged(player);
        player.getInventory().clear();
        player.setFoodLevel(20);
        player.setGameMode(GameMode.SURVIVAL);
        edge.roleTeams().sync(player);
    }

    /** Sends the player back to the lobby world. */
    public void sendToLobby(Player player) {
        match.worldEngine().sendToLobby(player);
        edge.lobbies().enforceLobbyGamemode(player);
    }

    // ---- crash cleanup ----------------------------------------------------------------------

    /**
     * Marks the match's players in the engine state, so a crash before the match ends leaves a
     * record that their match state must be wiped when they come back.
     */
    public void markCrashWipes(GameInstance instance) {
        EngineStateRepository states = engineStates();
        if (states == null) {
            return;
        }
        try (Connection connection = states.connection();
             PreparedStatement upsert = connection.prepareStatement(
                     "INSERT INTO engine_state (state_key, state_value) VALUES (?, ?) "
                             + "ON CONFLICT (state_key) DO UPDATE SET state_value=EXCLUDED.state_value")) {
            for (UUID id : instance.assignedPlayerIds()) {
                upsert.setString(1, CRASH_WIPE_PREFIX + id);
                upsert.setLong(2, instance.matchId());
                upsert.executeUpdate();
            }
        } catch (SQLException broken) {
            reads.log().warning("Could not record the crash-cleanup marks: " + broken.getMessage());
        }
    }

    /**
     * Reads the marks a previous run left behind (those players are wiped when they rejoin) and
     * deletes the End cells a stop mid-match left behind.
     */
    public void loadCrashCleanup() {
        match.worldEngine().deleteOrphanedEndCells();
        EngineStateRepository states = engineStates();
        if (states == null) {
            return;
        }
        try (Connection connection = states.connection();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT state_key FROM engine_state WHERE state_key LIKE ?")) {
            select.setString(1, CRASH_WIPE_PREFIX + "%");
            try (ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    try {
                        pendingCrashWipes.add(UUID.fromString(
                                rows.getString(1).substring(CRASH_WIPE_PREFIX.length())));
                    } catch (IllegalArgumentException malformed) {
                        reads.log().warning("Skipping a malformed crash-cleanup mark: " + rows.getString(1));
                    }
                }
            }
        } catch (SQLException broken) {
            reads.log().warning("Could not read the crash-cleanup marks: " + broken.getMessage());
        }
        if (!pendingCrashWipes.isEmpty()) {
            reads.log().warning(pendingCrashWipes.size()
                    + " player(s) were in a match when the server stopped; they are reset on rejoin.");
        }
    }

    /** Whether some marked player has not rejoined yet. */
    public boolean hasPendingCrashWipes() {
        return !pendingCrashWipes.isEmpty();
    }

    /** Resets a rejoining player left in a match by a crash; true when a wipe ran. */
    public boolean applyCrashWipe(Player player) {
        if (!pendingCrashWipes.contains(player.getUniqueId())) {
            return false;
        }
        restorePlayer(player);
        sendToLobby(player);
        forgetCrashWipes(Set.of(player.getUniqueId()));
        return true;
    }

    private void forgetCrashWipes(Set<UUID> ids) {
        pendingCrashWipes.removeAll(ids);
        EngineStateRepository states = engineStates();
        if (states == null) {
            return;
        }
        try (Connection connection = states.connection();
             PreparedStatement delete = connection.prepareStatement(
                     "DELETE FROM engine_state WHERE state_key=?")) {
            for (UUID id : ids) {
                delete.setString(1, CRASH_WIPE_PREFIX + id);
                delete.executeUpdate();
            }
        } catch (SQLException broken) {
            reads.log().warning("Could not clear the crash-cleanup marks: " + broken.getMessage());
        }
    }

    private EngineStateRepository engineStates() {
        return match.stateCommands().engineStates();
    }
}
