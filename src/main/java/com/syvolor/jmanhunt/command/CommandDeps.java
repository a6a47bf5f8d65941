package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.config.DevConfig;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.PluginReload;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.party.PartyFacade;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.tutorial.TutorialService;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * The dependencies handed to the command layer. Suppliers and runnables let values that change on
 * reload or setup be read at call time.
 */
public record CommandDeps(
        TaskScheduler tasks,
        JManhuntLogger log,
        Logger bukkitLog,
        Path dataFolder,
        RoleTeamService roleTeams,
        Supplier<LobbyConfig> lobbies,
        Supplier<GuiConfig> guis,
        Supplier<DevConfig> devs,
        StatsManager stats,
        EngineStateRepository engineStates,
        OverrideService overrides,
        GuiService guiService,
        TutorialService tutorial,
        Supplier<JManhuntConfig> configRoot,
        PluginReload reload,
        Supplier<PlayerRespawnListener> respawnListener,
        Runnable observeWorldEngine,
        BooleanSupplier setupDone,
        Runnable markSetupDone,
        Function<String, InputStream> resource,
        WorldEngineService worldEngine,
        MatchHistoryService history,
        Edition edition,
        PluginBuild pluginBuild,
        Supplier<LobbyToolbar> lobbyToolbar,
        Supplier<CosmeticHooks> cosmetics,
        Supplier<PlaylistQueueFacade> queues,
        Supplier<PartyFacade> parties
) {
}
