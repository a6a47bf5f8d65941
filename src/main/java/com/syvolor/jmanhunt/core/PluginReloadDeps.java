package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.cinematic.CinematicHooks;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.DevConfigRegistrar;
import com.syvolor.jmanhunt.config.SettingsListener;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.cosmetics.CosmeticsRegistrar;
import com.syvolor.jmanhunt.cosmetics.MatchDropsRegistrar;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiConfigRegistrar;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.placeholders.PlaceholderConfigRegistrar;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.score.config.ScoreConfigRegistrar;
import com.syvolor.jmanhunt.tutorial.TutorialConfigRegistrar;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * The collaborators a plugin reload needs. Services that may not exist yet when this
 * record is built travel as {@link Supplier}s and are resolved at their point of use.
 * {@code saveResource(resource, replace)} extracts a jar resource, and {@code bukkitLog}
 * is the plain {@code java.util.logging} logger.
 */
public record PluginReloadDeps(
    ConfigRegistrar config,
    MessageService messages,
    MessagesRegistrar messageConfigs,
    PlaceholderConfigRegistrar placeholders,
    LobbyConfigRegistrar lobbies,
    TutorialConfigRegistrar tutorials,
    GuiConfigRegistrar guis,
    DevConfigRegistrar devs,
    Supplier<OverrideService> overrides,
    Supplier<ConfigService> configService,
    Supplier<RoleTeamService> roleTeams,
    Supplier<ScoreConfigRegistrar> scoreConfigs,
    Supplier<CosmeticsRegistrar> cosmeticConfigs,
    Supplier<MatchDropsRegistrar> dropConfigs,
    Supplier<LobbyToolbar> lobbyToolbar,
    Supplier<CosmeticHooks> cosmeticHooks,
    Supplier<CinematicHooks> cinematicHooks,
    Supplier<PlaylistQueueFacade> queueFacade,
    List<SettingsListener> settings,
    Supplier<MatchQuery> matches,
    Supplier<GameStateCommandManager> stateCommands,
    Runnable observeWorldEngine,
    BooleanSupplier enabled,
    JManhuntLogger log,
    Logger bukkitLog,
    Path dataFolder,
    BiConsumer<String, Boolean> saveResource,
    Edition edition) {}
