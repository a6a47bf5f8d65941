/*
 * Groups the collaborators that the match-start classes need into four records: settings and
 * config reads with the logger, the concrete match services and stores, the spectator, team,
 * sound, scheduler and nametag pieces, and the message services. A start class such as
 * MatchStartPublishing takes a few of these bundles instead of a long constructor list, and
 * reaches each collaborator through the record's accessor. The respawn listener and the two winner
 * texts are held as Suppliers, so their values are only fetched when get() is called, not when the
 * bundle is built.
 */
package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.autostart.AutostartService;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.match.prestart.PrestartService;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.NametagVisibilityService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.function.Supplier;

/**
 * Dependency bundles handed to the match-start classes.
 */
public final class MatchStartWiring {
    /**
     * Private and empty, because the class only serves as a namespace for the nested records and
     * is never instantiated; callers name the records as MatchStartWiring.StartReads and so on.
     */
    private MatchStartWiring() {}

    /** Engine + match-settings reads. */
    public record StartReads(MatchSettingsFacade match, PlayersSettingsFacade players, ConfigService config,
            WorldEngineConfig engineSettings, JManhuntLogger log) {}

    /** Concrete services and collaborators cluster. */
    public record StartMatch(PlayerStateStore playerStates, CompassManager compass, StatsManager stats,
            GameStateCommandManager stateCommands, WorldEngineService worldEngine, LobbyService lobbies,
            MatchStore store, TimeLimitService timeLimits, PrestartService prestart, AutostartService autostart,
            ScoreService scores) {}

    /** Spectator/role/listener/sound/scheduler + winner texts. */
    public record StartEdge(FakeSpectatorService fakes, RoleTeamService roleTeams,
            Supplier<PlayerRespawnListener> respawn, SoundService sounds, TaskScheduler tasks,
            Supplier<String> runnerWins, Supplier<String> hunterWins, NametagVisibilityService nametags) {}

    /** Message services cluster. */
    public record StartTexts(MessageService messages, GameMessages game, ManhuntMessages manhunt,
            MatchMessaging messaging) {}
}
