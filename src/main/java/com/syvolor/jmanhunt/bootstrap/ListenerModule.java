/*
 * Builds and wires the plugin's commands, event listeners and the runtime services that belong to
 * them, using the shared ServiceRegistry and the Bukkit plugin handle. The install entry point
 * runs four stages in a fixed order: content listeners, pending joins, the manhunt command, then
 * all other listeners. Each later stage needs something an earlier one made. The respawn listener
 * is passed to the command, and the command is passed to the lobby-bounds and spectator-toolbar
 * setup. Services built here are registered back into the registry, so later lookups can find
 * them: PendingJoinService, LobbyToolbar and SpectatorToolbarService.
 */
package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.cinematic.CinematicHooks;
import com.syvolor.jmanhunt.cinematic.CinematicListener;
import com.syvolor.jmanhunt.command.CommandDeps;
import com.syvolor.jmanhunt.command.ManhuntCommand;
import com.syvolor.jmanhunt.command.PluginBuild;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.compass.CompassProtectionListener;
import com.syvolor.jmanhunt.config.AdvancedConfig;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.DevConfigRegistrar;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.config.MatchConfig;
import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.config.ServerSettings;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.DebugService;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.PluginReloadService;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.core.SettingsListeners;
import com.syvolor.jmanhunt.core.SetupFlags;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiConfigRegistrar;
import com.syvolor.jmanhunt.gui.GuiListener;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.gui.menus.ManhuntMenus;
import com.syvolor.jmanhunt.gui.menus.SpectatorMenus;
import com.syvolor.jmanhunt.lobby.LobbyAdvancementService;
import com.syvolor.jmanhunt.lobby.LobbyGamemodeListener;
import com.syvolor.jmanhunt.lobby.LobbyProtectionService;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.lobby.LobbyToolbarDeps;
import com.syvolor.jmanhunt.lobby.LobbyToolbarListener;
import com.syvolor.jmanhunt.lobby.LobbyToolbarTexts;
import com.syvolor.jmanhunt.lobby.PendingJoinService;
import com.syvolor.jmanhunt.lobby.RolePadService;
import com.syvolor.jmanhunt.lobby.bounds.LobbyBoundsService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.loot.PiglinBarterListener;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.GameWiring;
import com.syvolor.jmanhunt.match.TeamChatService;
import com.syvolor.jmanhunt.match.WinConditionEngine;
import com.syvolor.jmanhunt.match.WorldEditWandGuard;
import com.syvolor.jmanhunt.match.WorldEditWandSessionApplier;
import com.syvolor.jmanhunt.match.listeners.MatchListenerFactory;
import com.syvolor.jmanhunt.match.listeners.PlayerMovementListener;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.match.listeners.PrestartShieldListener;
import com.syvolor.jmanhunt.match.listeners.TeamChatListener;
import com.syvolor.jmanhunt.match.listeners.WorldEditWandListener;
import com.syvolor.jmanhunt.message.FirstJoinLocalizer;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.PlayerLanguage;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.paid.PaidFirstJoinLocalizer;
import com.syvolor.jmanhunt.party.PartyFacade;
import com.syvolor.jmanhunt.player.DoubleShiftDetector;
import com.syvolor.jmanhunt.player.FakeSpectatorListener;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.player.SpectatorSnowballListener;
import com.syvolor.jmanhunt.player.SpectatorSnowballService;
import com.syvolor.jmanhunt.player.SpectatorToolbarListener;
import com.syvolor.jmanhunt.player.SpectatorToolbarService;
import com.syvolor.jmanhunt.player.SpeedrunnerDisconnectTracker;
import com.syvolor.jmanhunt.playlists.BrowserQueueDeps;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.RankedPenaltyRecorder;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.tutorial.TutorialChatListener;
import com.syvolor.jmanhunt.tutorial.TutorialService;
import com.syvolor.jmanhunt.updatechecker.UpdateCheckJoinListener;
import com.syvolor.jmanhunt.updatechecker.UpdateCheckService;
import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckNotifier;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.teleport.PortalRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitTask;

/**
 * Creates and installs commands, listeners and listener-owned runtime services.
 *
 */
public final class ListenerModule {

    /**
     * Private and empty, so the class cannot be instantiated; every member is static.
     */
    private ListenerModule() {
    }

    /**
     * Carries the two listeners that installContent builds early, so installCommand and
     * installListeners can use the same instances instead of building new ones.
     */
    public record ListenerContent(PlayerRespawnListener respawn, PiglinBarterListener piglinBarter) {
    }

    /**
     * The order of these calls matters. installCommand needs the respawn listener from
     * installContent, and it needs the PendingJoinService registered by installPendingJoins, which
     * newCommand requires. installListeners needs the finished command because the lobby-bounds
     * and spectator-toolbar wiring read from it.
     */
    public static void install(ServiceRegistry r, BukkitPluginHandle h) {
        ListenerContent content = installContent(r, h);
        installPendingJoins(r, h);
        ManhuntCommand command = installCommand(r, h, content.respawn());
        installListeners(r, h, command, content);
    }

    /**
     * Registers PendingJoinService, so it must run before installCommand and before the lobby
     * listeners, which both require it. The game manager is passed twice because it fills two
     * separate dependency slots. Roles come from PlayerStateStore, and players are resolved
     * through Bukkit::getPlayer.
     */
    public static void installPendingJoins(ServiceRegistry r, BukkitPluginHandle h) {
        GameManager game = r.require(GameManager.class);
        PlayerStateStore playerStates = r.require(PlayerStateStore.class);
        r.register(PendingJoinService.class, new PendingJoinService(new PendingJoinService.PendingDeps(
                game,
                game,
                r.require(LobbyService.class),
                h,
                r.require(JManhuntLogger.class),
                playerStates::role,
                Bukkit::getPlayer)));
    }

    /**
     * Builds the respawn and piglin barter listeners without registering them as event handlers;
     * installListeners does that later. The world engine and the barter listener are enrolled in
     * SettingsListeners here. The match settings are read once from the current config root.
     */
    public static ListenerContent installContent(ServiceRegistry r, BukkitPluginHandle h) {
        ConfigRegistrar configs = r.require(ConfigRegistrar.class);
        JManhuntConfig cfg = configs.getRoot();
        MatchSettings match = cfg.getSettings().getMatch();
        JManhuntLogger logger = r.require(JManhuntLogger.class);
        GameManager game = r.require(GameManager.class);
        WorldEngineService worldEngine = r.require(WorldEngineService.class);

        // The barter listener gets the plugin data folder and the game-boost settings object that
        // the root holds at this moment.
        PiglinBarterListener piglinBarter = new PiglinBarterListener(
                h.dataFolder(), logger, game, match.getGameplay().getGameBoosts());
        SettingsListeners settingsListeners = r.require(SettingsListeners.class);
        settingsListeners.add(worldEngine);
        settingsListeners.add(piglinBarter);

        // Building the respawn listener needs PlayerStateStore, FakeSpectatorService,
        // CompassManager, MessagesRegistrar, MessageService and ScoreService to be registered
        // already.
        PlayerRespawnListener respawn = createRespawnListener(r, h, game);
        // Hands the new respawn listener to the RespawnHolder found in the registry, so holders of
        // that object can reach this instance.
        r.require(RespawnHolder.class).set(respawn);
        return new ListenerContent(respawn, piglinBarter);
    }

    /**
     * Sets up the lobby toolbar before building the command. This registers LobbyToolbar, and
     * setupLobbyToolbar also needs PlaylistQueueFacade and OverrideService in the registry.
     */
    public static ManhuntCommand installCommand(ServiceRegistry r, BukkitPluginHandle h,
                                                PlayerRespawnListener respawn) {
        GameManager game = r.require(GameManager.class);
        setupLobbyToolbar(r, h, game);
        ManhuntCommand command = newCommand(r, h, game, respawn);
        // Executor and tab completer are the same object. h.command("manhunt") is looked up twice,
        // and it must resolve to a declared command for these calls to succeed.
        h.command("manhunt").setExecutor(command);
        h.command("manhunt").setTabCompleter(command);
        return command;
    }

    /**
     * Registers the match, world, chat, spectator, content, lobby, GUI and update listeners.
     * Bukkit runs handlers of the same priority in the order they were registered, so moving a
     * registerEvents call can change the order in which handlers of one event run.
     */
    public static void installListeners(ServiceRegistry r, BukkitPluginHandle h, ManhuntCommand command,
                                        ListenerContent content) {
        ConfigRegistrar configs = r.require(ConfigRegistrar.class);
        JManhuntConfig cfg = configs.getRoot();
        PlayerSettings players = cfg.getSettings().getPlayers();
        MatchSettings match = cfg.getSettings().getMatch();
        AdvancedConfig advanced = cfg.getAdvanced();
        GameManager game = r.require(GameManager.class);
        MatchListenerFactory listeners = r.require(MatchListenerFactory.class);
        CompassManager compass = r.require(CompassManager.class);
        PluginManager pm = h.pluginManager();

        registerWorldInteractionListeners(r, h, game);

        // One disconnect tracker and one task map, keyed by player UUID, are shared by the
        // connection and combat listeners below. Both listeners see the same pending disconnect
        // state. A fresh pair is made on each call.
        SpeedrunnerDisconnectTracker disconnectState = new SpeedrunnerDisconnectTracker();
        Map<UUID, BukkitTask> disconnectTasks = new HashMap<>();
        MatchConfig.DisconnectHandling disconnectHandling =
                advanced.getAdvancedMatchControls().getDisconnectHandling();
        GameMessages gameTexts = r.require(MessagesRegistrar.class).getMessagesConfig().getGame();
        // Chooses between the paid localizer and the no-op one based on the edition; see
        // firstJoinLocalizer.
        FirstJoinLocalizer firstJoinLocalizer = firstJoinLocalizer(r);
        // The connection listener also gets the ranked penalty recorder, so RankedPenaltyRecorder
        // must be registered before this stage.
        pm.registerEvents(listeners.connectionListener(
                players, disconnectHandling, content.respawn(), disconnectState, disconnectTasks, compass,
                gameTexts, firstJoinLocalizer, r.require(RankedPenaltyRecorder.class)), h.plugin());
        pm.registerEvents(listeners.combatListener(
                players, content.respawn(), disconnectState, disconnectTasks, compass, gameTexts), h.plugin());
        pm.registerEvents(listeners.killAttributionListener(), h.plugin());
        pm.registerEvents(listeners.craftListener(), h.plugin());
        pm.registerEvents(listeners.mineListener(), h.plugin());
        pm.registerEvents(listeners.scoreDamageListener(), h.plugin());
        pm.registerEvents(listeners.scoreActivityListener(), h.plugin());
        pm.registerEvents(listeners.blockTriggerListener(), h.plugin());
        // The cinematic listener is registered among the trigger listeners, after block triggers
        // and before craft triggers.
        registerCinematicListener(r, h, pm);
        pm.registerEvents(listeners.craftTriggerListener(), h.plugin());
        pm.registerEvents(listeners.clickTriggerListener(), h.plugin());
        pm.registerEvents(listeners.ghostListener(), h.plugin());

        setupChatListeners(r, h, game);
        setupPlayerWorldListeners(r, h, game);
        setupSpectatorToolbar(r, h, game, command);

        // These two were built in installContent but only start receiving events from this point
        // on.
        pm.registerEvents(content.respawn(), h.plugin());
        pm.registerEvents(content.piglinBarter(), h.plugin());
        // The brute-spawn listener gets the game-boost settings object as it is at install time.
        pm.registerEvents(new com.syvolor.jmanhunt.loot.BruteSpawnListener(match.getGameplay().getGameBoosts()), h.plugin());

        // Lobby, cosmetic, GUI and update-check listeners come last. The command is passed on
        // because lobby bounds read its position views.
        registerLobbyGuiAndUpdateListeners(r, h, advanced.getLobbies(), command);
    }

    /// Registers the cinematic entry listener with a fresh double-shift detector.
    private static void registerCinematicListener(ServiceRegistry r, BukkitPluginHandle h, PluginManager pm) {
        // Each call creates a new DoubleShiftDetector, so this listener's double-shift state is
        // not shared with any other component.
        pm.registerEvents(new CinematicListener(
                r.require(CinematicHooks.class),
                new DoubleShiftDetector()), h.plugin());
    }

    /// Picks the join localizer: the paid player-language provider when paid content is
    /// available, the no-op otherwise.
    private static FirstJoinLocalizer firstJoinLocalizer(ServiceRegistry r) {
        // If the edition refuses paid content, PlayerLanguage is never required. It only needs to
        // be registered when paid content is allowed.
        if (r.require(Edition.class).refusesPaidContent()) {
            return FirstJoinLocalizer.NONE;
        }
        return new PaidFirstJoinLocalizer(r.require(PlayerLanguage.class));
    }

    /**
     * Registers the compass protection, WorldEdit wand and portal routing listeners. The first two
     * get the game manager passed in by the caller.
     */
    private static void registerWorldInteractionListeners(ServiceRegistry r, BukkitPluginHandle h, GameManager game) {
        JManhuntConfig cfg = r.require(ConfigRegistrar.class).getRoot();
        AdvancedConfig advanced = cfg.getAdvanced();
        CompassManager compass = r.require(CompassManager.class);
        PlayerStateStore playerStates = r.require(PlayerStateStore.class);
        JManhuntLogger logger = r.require(JManhuntLogger.class);
        WorldEngineService worldEngine = r.require(WorldEngineService.class);
        PluginManager pm = h.pluginManager();

        // Compass protection gets the plugin handle, the compass manager and the game manager.
        pm.registerEvents(new CompassProtectionListener(h, compass, game), h.plugin());
        // The wand guard only acts when WorldEdit or FastAsyncWorldEdit is enabled.
        pm.registerEvents(new WorldEditWandListener(advanced.getMisc().getInterop(), game, playerStates,
                new WorldEditWandGuard(new WorldEditWandGuard.Backend(
                        () -> h.pluginManager().isPluginEnabled("WorldEdit")
                                || h.pluginManager().isPluginEnabled("FastAsyncWorldEdit"),
                        logger::warning,
                        WorldEditWandSessionApplier::new))), h.plugin());
        // The portal router gets the world-engine section of the config root as it is when this
        // runs.
        pm.registerEvents(new PortalRouter(logger, game, worldEngine, cfg.getWorldEngine()), h.plugin());
    }

    /**
     * The movement listener and the target-shielding listeners share the same PlayerStateStore and
     * FakeSpectatorService instances.
     */
    private static void setupPlayerWorldListeners(ServiceRegistry r, BukkitPluginHandle h, GameManager game) {
        PlayerStateStore playerStates = r.require(PlayerStateStore.class);
        FakeSpectatorService fakeSpectators = r.require(FakeSpectatorService.class);
        PluginManager pm = h.pluginManager();

        // game::addGameEndListener lets the listener subscribe to game end itself. The
        // cameraActive reference is bound to the CinematicHooks instance looked up now, so later
        // registry changes do not affect it.
        pm.registerEvents(new PlayerMovementListener(
                playerStates, game, game, game.parts().stateCommands(),
                game::addGameEndListener,
                r.require(WinConditionEngine.class),
                r.require(WorldEngineService.class), fakeSpectators,
                r.require(MessageService.class),
                r.require(CinematicHooks.class)::cameraActive), h.plugin());
        // Fake-spectator and prestart shield listeners are registered right after the movement
        // listener.
        setupTargetShielding(h, game, fakeSpectators, playerStates);
    }

    /**
     * Cosmetics are optional: find() is used, so a missing CosmeticHooks only skips its listeners.
     * GuiService, SettingDialog, UpdateCheckService and UpdateCheckNotifier are required.
     */
    private static void registerLobbyGuiAndUpdateListeners(
            ServiceRegistry r, BukkitPluginHandle h, LobbiesConfig lobbies, ManhuntCommand command) {
        PluginManager pm = h.pluginManager();
        registerLobbyListeners(r, h, lobbies, command);
        // Cosmetic listeners register only when the cosmetics hooks are present.
        CosmeticHooks cosmetics = r.find(CosmeticHooks.class).orElse(null);
        // With no cosmetics hooks registered, none of the cosmetic session, move, highlight or
        // guard listeners are installed.
        if (cosmetics != null) {
            pm.registerEvents(new com.syvolor.jmanhunt.cosmetics.CosmeticSessionListener(cosmetics), h.plugin());
            pm.registerEvents(new com.syvolor.jmanhunt.cosmetics.CosmeticMoveListener(cosmetics), h.plugin());
            pm.registerEvents(new com.syvolor.jmanhunt.cosmetics.CosmeticHighlightListener(cosmetics), h.plugin());
            // Optional guard listeners; null entries are skipped.
            for (org.bukkit.event.Listener guard : cosmetics.guardListeners()) {
                if (guard != null) {
                    pm.registerEvents(guard, h.plugin());
                }
            }
        }
        // Every GUI click routes through a listener backed by the registered GuiService.
        pm.registerEvents(new GuiListener(r.require(GuiService.class)), h.plugin());
        // SettingDialog is itself a listener, and the registry's own instance is registered, not a
        // copy.
        pm.registerEvents(r.require(SettingDialog.class), h.plugin());
        // Update-checker join notice.
        pm.registerEvents(new UpdateCheckJoinListener(
                r.require(UpdateCheckService.class),
                r.require(UpdateCheckNotifier.class)), h.plugin());
    }

    // CommandDeps carries the shared collaborators a ManhuntCommand needs, keeping the command
    // construction below readable.
    private static CommandDeps newCommandDeps(ServiceRegistry r, BukkitPluginHandle h, PlayerRespawnListener respawn) {
        // Mixes eager values with suppliers. EngineStateRepository is resolved once here and may
        // be null. LobbyToolbar, CosmeticHooks, PlaylistQueueFacade and PartyFacade are looked up
        // each time their supplier is called, and those suppliers return null when the service is
        // absent. The lobby, GUI and dev configs are passed as getter references, so the command
        // reads their current values.
        ConfigRegistrar configs = r.require(ConfigRegistrar.class);
        return new CommandDeps(
                h,
                r.require(JManhuntLogger.class),
                h.logger(),
                h.dataFolder(),
                r.require(RoleTeamService.class),
                r.require(LobbyConfigRegistrar.class)::getLobbyConfig,
                r.require(GuiConfigRegistrar.class)::getGuiConfig,
                r.require(DevConfigRegistrar.class)::getDevConfig,
                r.require(StatsManager.class),
                r.find(EngineStateRepository.class).orElse(null),
                r.require(OverrideService.class),
                r.require(GuiService.class),
                r.require(TutorialService.class),
                // Accessor rather than a captured value, so the command sees the current root after a reload.
                configs::getRoot,
                r.require(PluginReloadService.class),
                () -> respawn,
                r.require(SetupFlags.class)::observeWorldEngine,
                r.require(SetupFlags.class)::isSetupDone,
                r.require(SetupFlags.class)::markSetupDone,
                h::resource,
                r.require(WorldEngineService.class),
                r.require(MatchHistoryService.class),
                r.require(Edition.class),
                // Plugin name and version from the plugin descriptor.
                new PluginBuild(h.plugin().getName(), h.plugin().getPluginMeta().getVersion()),
                () -> r.find(LobbyToolbar.class).orElse(null),
                () -> r.find(CosmeticHooks.class).orElse(null),
                () -> r.find(PlaylistQueueFacade.class).orElse(null),
                () -> r.find(PartyFacade.class).orElse(null));
    }

    /**
     * Builds the command from the shared deps plus services it needs directly. PendingJoinService
     * and ManhuntMenus must already be registered, or require() will not produce them.
     */
    private static ManhuntCommand newCommand(ServiceRegistry r, BukkitPluginHandle h, GameManager game,
                                             PlayerRespawnListener respawn) {
        return new ManhuntCommand(
                newCommandDeps(r, h, respawn),
                r.require(MessageService.class),
                r.require(ConfigService.class),
                r.require(SoundService.class),
                r.require(PlayerStateStore.class),
                // The game instance serves all four match ports.
                new GameWiring.MatchPorts(game, game, game, game),
                game.parts().stateCommands(),
                game.parts().messaging(),
                r.require(WorldEngineService.class).teleportService(),
                r.require(DebugService.class),
                r.require(LobbyService.class),
                r.require(PendingJoinService.class),
                r.require(ManhuntMenus.class));
    }

    /**
     * Registers the role pads, the playlist queue listeners, lobby protection, gamemode,
     * advancement and bounds listeners. All of them are tied to the lobby world through
     * worldEngine::lobbyWorldName or isLobbyWorld.
     */
    private static void registerLobbyListeners(ServiceRegistry r, BukkitPluginHandle h, LobbiesConfig lobbies,
                                               ManhuntCommand command) {
        MessageService messages = r.require(MessageService.class);
        SoundService sounds = r.require(SoundService.class);
        PlayerStateStore playerStates = r.require(PlayerStateStore.class);
        FakeSpectatorService fakeSpectators = r.require(FakeSpectatorService.class);
        GameManager game = r.require(GameManager.class);
        WorldEngineService worldEngine = r.require(WorldEngineService.class);
        LobbyService lobbyService = r.require(LobbyService.class);
        PluginManager pm = h.pluginManager();

        // Role pads use System::currentTimeMillis as their clock, and the game manager fills two
        // dependency slots.
        RolePadService pads = new RolePadService(
                new RolePadService.RolePadLobby(lobbyService, lobbies, worldEngine::lobbyWorldName,
                        r.require(Edition.class)),
                new RolePadService.RolePadTexts(messages, messages.manhunt(), sounds),
                new RolePadService.RolePadPlayers(playerStates, fakeSpectators),
                game,
                game,
                game.parts().messaging(),
                new RolePadService.RolePadEdge(r.require(JManhuntLogger.class),
                        r.require(RoleTeamService.class), h, worldEngine.teleportService()),
                System::currentTimeMillis,
                r.require(PendingJoinService.class));
        // The queue facade's extra pad handler is set before the pads listener is registered, so
        // the pads have it from their first event.
        PlaylistQueueFacade queues = r.require(PlaylistQueueFacade.class);
        pads.setExtraPadHandler(queues.extraPadHandler());
        pm.registerEvents(pads, h.plugin());
        // Every listener the queue facade exposes is registered, in the order the facade returns
        // them.
        for (Listener listener : queues.listeners()) {
            pm.registerEvents(listener, h.plugin());
        }
        // Lobby protection gets the lobby config value read at this moment, not a getter. It does
        // not follow later config replacements the way the command's getLobbyConfig reference
        // does.
        pm.registerEvents(new LobbyProtectionService(r.require(LobbyConfigRegistrar.class).getLobbyConfig(),
                worldEngine::lobbyWorldName, game), h.plugin());
        pm.registerEvents(new LobbyGamemodeListener(lobbyService), h.plugin());
        // The advancement listener only gets a world predicate. Whether a world counts as the
        // lobby is decided by WorldEngineService.
        pm.registerEvents(new LobbyAdvancementService(worldEngine::isLobbyWorld), h.plugin());
        // The bounds suppliers read the command's bound and dev position views when asked. Because
        // of this, the command must exist before this registration.
        pm.registerEvents(new LobbyBoundsService(
                new LobbyBoundsService.BoundsSuppliers(worldEngine::lobbyWorldName,
                        command::boundPos1View, command::boundPos2View, command::devPos1View, command::devPos2View),
                new LobbyBoundsService.BoundsContext(lobbyService, lobbies.getBounds(), playerStates, game, game,
                        r.require(DebugService.class)),
                new LobbyBoundsService.BoundsEdge(h, r.require(RoleTeamService.class),
                        r.require(LobbyConfigRegistrar.class).getLobbyConfig(), game.parts().particleSystems(),
                        h.logger())), h.plugin());
    }

    /**
     * The listener gets countdowns, limbo, state commands and messaging from game.parts(). It
     * subscribes to game end through game::addGameEndListener.
     */
    private static PlayerRespawnListener createRespawnListener(ServiceRegistry r, BukkitPluginHandle h,
                                                               GameManager game) {
        PlayerRespawnListener respawn = new PlayerRespawnListener(
                h,
                new PlayerRespawnListener.RespawnPlayers(r.require(PlayerStateStore.class),
                        r.require(FakeSpectatorService.class), game.parts().countdowns(), game.parts().limbo()),
                game,
                game,
                game.parts().stateCommands(),
                game.parts().messaging(),
                game::addGameEndListener,
                r.require(CompassManager.class),
                r.require(MessagesRegistrar.class).getMessagesConfig().getGame(),
                r.require(MessageService.class),
                r.require(ScoreService.class));
        // The prestart part is set after construction, not passed to the constructor; the listener
        // is only returned once it is set.
        respawn.setPrestart(game.parts().prestart());
        return respawn;
    }

    /**
     * Both listeners share the fake-spectator view of player state with the movement listener.
     */
    private static void setupTargetShielding(BukkitPluginHandle h, GameManager game,
                                             FakeSpectatorService fakeSpectators, PlayerStateStore playerStates) {
        h.pluginManager().registerEvents(new FakeSpectatorListener(fakeSpectators, playerStates, game), h.plugin());
        h.pluginManager().registerEvents(new PrestartShieldListener(game, playerStates), h.plugin());
    }

    /**
     * The team-chat settings are read once from the current config root. Team chat and tutorial
     * chat are separate listeners.
     */
    private static void setupChatListeners(ServiceRegistry r, BukkitPluginHandle h, GameManager game) {
        ConfigRegistrar configs = r.require(ConfigRegistrar.class);
        ServerSettings.TeamChat teamChat = configs.getRoot().getSettings().getServer().getTeamChat();
        PlayerStateStore playerStates = r.require(PlayerStateStore.class);
        TeamChatService.TeamReads reads = new TeamChatService.TeamReads(playerStates,
                r.require(FakeSpectatorService.class), r.require(LobbyService.class), teamChat);
        MessageService messages = r.require(MessageService.class);
        // Team chat texts come from the chat message section of MessageService, with sounds from
        // SoundService.
        TeamChatService chat = new TeamChatService(game, reads,
                new TeamChatService.TeamTexts(messages, messages.chat(), r.require(SoundService.class)));
        h.pluginManager().registerEvents(new TeamChatListener(h, chat, game, playerStates,
                r.require(ScoreService.class)), h.plugin());
        h.pluginManager().registerEvents(new TutorialChatListener(h, r.require(TutorialService.class)),
                h.plugin());
    }

    /**
     * Creates the lobby toolbar and registers it in the registry. The deps and texts are passed as
     * suppliers, so LobbyToolbar.create decides when to build them. The online-player supplier
     * returns a fresh copied list on each call.
     */
    private static void setupLobbyToolbar(ServiceRegistry r, BukkitPluginHandle h, GameManager game) {
        MessageService messages = r.require(MessageService.class);
        SoundService sounds = r.require(SoundService.class);
        JManhuntLogger logger = r.require(JManhuntLogger.class);
        GuiService guiService = r.require(GuiService.class);
        WorldEngineService worldEngine = r.require(WorldEngineService.class);

        LobbyToolbar toolbar = LobbyToolbar.create(
                r.require(Edition.class),
                () -> new LobbyToolbarDeps(
                        game.parts().playersSettings(),
                        r.require(LobbyService.class),
                        worldEngine.teleportService(),
                        r.require(LobbyConfigRegistrar.class)::getLobbyConfig,
                        worldEngine,
                        r.require(PlayerStateStore.class),
                        r.require(FakeSpectatorService.class),
                        game,
                        guiService,
                        () -> r.find(EngineStateRepository.class).orElse(null),
                        () -> List.copyOf(h.server().getOnlinePlayers()),
                        new NamespacedKey(h.plugin(), "lobby_toolbar"),
                        logger::warning,
                        h.plugin().getLogger(),
                        h,
                        r.require(RoleTeamService.class)),
                () -> new LobbyToolbarTexts(messages, messages.lobby(), messages.manhunt(), messages.manhuntGui(),
                        sounds),
                new BrowserQueueDeps(r.require(PlaylistQueueFacade.class),
                        r.require(ConfigRegistrar.class).getPlaylists(), r.require(OverrideService.class)),
                logger);
        // Registering the toolbar here lets the command's LobbyToolbar supplier find it later.
        r.register(LobbyToolbar.class, toolbar);
        // Whenever settings.players.lounge.toolbar.enabled changes, the toolbar reconciles every
        // player; the old and new values are ignored.
        r.require(ConfigService.class)
                .onChange("settings.players.lounge.toolbar.enabled", (oldValue, newValue) -> toolbar.reconcileAll());
        // Match start gets the same toolbar instance, before quick match is started.
        game.parts().matchStart().setLobbyToolbar(toolbar);
        // Quick match starts during setup, before the toolbar listener is registered.
        toolbar.startQuickMatch();
        CosmeticHooks cosmetics = r.find(CosmeticHooks.class).orElse(null);
        // The cosmetics menu opener is only wired when CosmeticHooks is registered; otherwise the
        // toolbar gets no opener.
        if (cosmetics != null) {
            toolbar.wireCosmeticsOpener(cosmetics::openMenu);
        }
        h.pluginManager().registerEvents(new LobbyToolbarListener(toolbar), h.plugin());
    }

    /**
     * Builds the spectator toolbar, its menus and snowball handling. The command is needed for its
     * confirmation helper, which the tournament leave gate uses.
     */
    private static void setupSpectatorToolbar(ServiceRegistry r, BukkitPluginHandle h, GameManager game,
                                              ManhuntCommand command) {
        PlayerStateStore playerStates = r.require(PlayerStateStore.class);
        FakeSpectatorService fakeSpectators = r.require(FakeSpectatorService.class);
        LobbyService lobbyService = r.require(LobbyService.class);
        MessageService messages = r.require(MessageService.class);
        SoundService sounds = r.require(SoundService.class);
        WorldEngineService worldEngine = r.require(WorldEngineService.class);
        GuiService guiService = r.require(GuiService.class);

        // Leaving fake-spectator mode restores the lobby collision rules.
        fakeSpectators.addModeListener((player, enabled) -> {
            if (!enabled) {
                lobbyService.applyLobbyCollisions(player);
            }
        });
        // The toolbar gets its item marker key "spectator_toolbar", separate from the lobby
        // toolbar's key.
        SpectatorToolbarService spectatorToolbar = new SpectatorToolbarService(
                game.parts().playersSettings(),
                new SpectatorToolbarService.ToolbarTexts(messages, messages.spectator(), messages.command(), sounds,
                        r.require(JManhuntLogger.class)::warning),
                new SpectatorToolbarService.ToolbarMatch(playerStates, fakeSpectators, game, game,
                        worldEngine.teleportService(), worldEngine, lobbyService),
                new NamespacedKey(h.plugin(), "spectator_toolbar"));
        // Registered before the tournament gate and menus are attached, but the same instance is
        // updated afterward.
        r.register(SpectatorToolbarService.class, spectatorToolbar);
        // The tournament leave gate is built from the command's confirms(), so leaving a
        // tournament through the toolbar goes through the command's confirmation handling.
        spectatorToolbar.setTournamentLeave(r.require(PlaylistQueueFacade.class).tournaments()
                .tournamentLeaveGate(command.confirms()));
        // The menus and the snowball service both use this same toolbar service.
        SpectatorMenus menus = new SpectatorMenus(messages,
                r.require(MessagesRegistrar.class).getMessagesConfig().getSpectator(), guiService,
                spectatorToolbar);
        PlaylistQueueFacade queues = r.require(PlaylistQueueFacade.class);
        // The tournaments() object is resolved now, and tournamentReads is called on it each time
        // the menus ask.
        menus.setTournamentReads(queues.tournaments()::tournamentReads);
        menus.setGuiConfig(r.require(GuiConfigRegistrar.class).getGuiConfig());
        h.pluginManager().registerEvents(new SpectatorToolbarListener(spectatorToolbar, menus), h.plugin());
        // Snowball handling gets spectator-section messages and sounds, and is registered through
        // its own listener.
        SpectatorSnowballService snowballs = new SpectatorSnowballService(h, spectatorToolbar, messages,
                messages.spectator(), sounds);
        h.pluginManager().registerEvents(new SpectatorSnowballListener(snowballs), h.plugin());
    }

}
