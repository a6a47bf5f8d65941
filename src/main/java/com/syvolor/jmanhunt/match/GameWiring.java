/*
 * Bundles the services a running match needs into small immutable records, so they can be passed
 * around as a few grouped arguments instead of many loose ones. Two static helpers then attach
 * behaviour. One hands three lifecycle hooks to the event registrars held in a MatchEvents. The
 * other ties config keys to reactions: autostart, world-engine reloads, lobby collisions and role
 * name colors. No state is kept here; every effect comes from the services passed in.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.FlagStore;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.JManhuntPlaceholders;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.WinconMessages;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.player.SpawnCampService;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.function.Consumer;
import java.util.function.Supplier;

/// Wiring records for a running match, plus the match lifecycle subscriptions and the config `onChange`
/// reactions.
public final class GameWiring {
    /**
     * There are only static members and nested records, so no instance is ever needed.
     */
    private GameWiring() {
    }

    public record GameServices(PlayerStateStore playerStates, CompassManager compass,
                               StatsManager stats, ScoreService scores) {
    }

    public record GameReads(ConfigService configService, WorldEngineService worldEngine,
                            WinConditionEngine winConditionEngine, LobbyService lobbies) {
    }

    public record GameTexts(MessageService messages, ManhuntMessages manhunt, GameMessages gameTexts,
                            WinconMessages wincon, SoundService sounds) {
    }

    /**
     * Respawn listener and config root are held as suppliers, so their values are fetched only
     * when get is called rather than fixed when the record is built.
     */
    public record GameEdge(EngineStateRepository engineStates, FakeSpectatorService fakes,
                           JManhuntLogger log, OverrideService overrides, JManhuntPlaceholders placeholders,
                           Supplier<PlayerRespawnListener> respawn, RoleTeamService roleTeams,
                           SpawnCampService spawnCamp, LobbyConfig lobbyConfig, TaskScheduler tasks,
                           Supplier<JManhuntConfig> configRoot, Edition edition) {
    }

    public record MatchPorts(MatchQuery queries, MatchAdmin admin, MatchSettings settings, MatchControl control) {
    }

    public record MatchLeaves(GameStateCommandManager stateCommands, DeathMessageService deaths,
                              FlagStore flags, MatchMessaging messaging, MaxHealthService health,
                              EffectLedgerService effects, MatchSettingsFacade matchSettings,
                              KillAttributionService kills, DisconnectDeathService deathCredit) {
    }

    /**
     * Each component takes a per-instance hook, so a listener can be handed to a phase without
     * knowing how that phase stores it.
     */
    public record MatchEvents(Consumer<Consumer<GameInstance>> onStart, Consumer<Consumer<GameInstance>> onBegin,
                              Consumer<Consumer<GameInstance>> onEnd) {
    }

    /// Hands the start, begin and end hooks to the match's lifecycle events.
    public static void subscribeMatchLifecycle(MatchEvents events, Consumer<GameInstance> startHook,
                                               Consumer<GameInstance> beginHook, Consumer<GameInstance> endHook) {
        // Each hook goes to its matching phase by position, so swapping arguments would run a hook
        // at the wrong point in the match.
        events.onStart().accept(startHook);
        events.onBegin().accept(beginHook);
        events.onEnd().accept(endHook);
    }

    /**
     * Registers one reaction per key, and every reaction ignores both the old and the new value,
     * so only the fact that a change happened matters.
     */
    public static void subscribeSettingChanges(ConfigService config, LobbyService lobbies,
                                               RoleTeamService roleTeams, WorldEngineService worldEngine,
                                               Runnable autostart) {
        config.onChange("settings.match.start.autostart.enabled", (oldValue, newValue) -> autostart.run());
        // The enable flag, cell size, cell layout, world name and both structure flags all lead to
        // the same full world-engine reload.
        config.onChange("world-engine.enabled", (oldValue, newValue) -> worldEngine.onReload());
        // Int and string keys use the typed registrars that match their setting type, while the
        // boolean flags use the plain onChange.
        config.onIntChange("world-engine.general.cell-size", (oldValue, newValue) -> worldEngine.onReload());
        config.onStringChange("world-engine.general.cell-layout", (oldValue, newValue) -> worldEngine.onReload());
        config.onStringChange("world-engine.general.world-name", (oldValue, newValue) -> worldEngine.onReload());
        config.onChange("settings.match.gameplay.game-boosts.nether-structures.enabled", (oldValue, newValue) -> worldEngine.onReload());
        config.onChange("settings.match.gameplay.game-boosts.overworld-structures.enabled", (oldValue, newValue) -> worldEngine.onReload());
        // A collision toggle reapplies collision rules across lobbies instead of waiting for
        // players to rejoin.
        config.onChange("advanced.lobbies.general.disable-player-collisions", (oldValue, newValue) -> lobbies.reapplyCollisions());
        // Toggling name colors makes the role-team service apply its colors again.
        config.onChange("settings.players.identity.name-colors.enabled", (oldValue, newValue) -> roleTeams.applyColors());
    }
}
