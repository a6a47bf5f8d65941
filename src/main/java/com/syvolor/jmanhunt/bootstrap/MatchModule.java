/*
 * Builds the gameplay layer from services already in the registry and registers what it builds
 * back into it. install reads the required collaborators, builds the win-condition engine, then
 * the GameManager from four wiring bundles, then the cinematic hooks and the party and queue
 * facades with their ranked stores. The last step installs callbacks in both directions between
 * the game, compass, world engine, modifiers and overrides. The order matters: each later step
 * reads game.parts(), and the queue facade is finished before its methods are handed to the game.
 * The registry is the shared state, and so is the ModifierEnableGate that toggle listeners and the
 * reload clamp both use.
 */
package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.cinematic.CinematicAnimations;
import com.syvolor.jmanhunt.cinematic.CinematicHooks;
import com.syvolor.jmanhunt.cinematic.CinematicMessenger;
import com.syvolor.jmanhunt.cinematic.CinematicReads;
import com.syvolor.jmanhunt.compass.CompassGame;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.RankedPenaltyStore;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.JManhuntPlaceholders;
import com.syvolor.jmanhunt.core.PluginReloadService;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.WinConditionsSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.GameWiring;
import com.syvolor.jmanhunt.match.ModifierEnableGate;
import com.syvolor.jmanhunt.match.WinConditionEngine;
import com.syvolor.jmanhunt.match.listeners.MatchListenerFactory;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.UpsellMessages;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.party.PartyFacade;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.player.SpawnCampService;
import com.syvolor.jmanhunt.player.SpectatorToolbarService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.RankedPenaltyReads;
import com.syvolor.jmanhunt.playlists.RankedPenaltyRecorder;
import com.syvolor.jmanhunt.playlists.paid.RankedPenaltyService;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.MatchIdAllocator;
import com.syvolor.jmanhunt.stats.StatisticsRepository;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.stats.WeightSampleStore;
import com.syvolor.jmanhunt.stats.paid.RankedFingerprint;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Assembles the gameplay layer: the win-condition engine, the {@link GameManager} aggregate with
 * its every collaborator (injected through the {@link com.syvolor.jmanhunt.match.GameWiring
 * GameWiring record bundles}), the cinematic and party/queue facades, and the ranked stores,
 * then the post-construction cross-wiring.
 */
public final class MatchModule {

  /**
   * Holds static install helpers only, so it is never instantiated.
   */
  private MatchModule() {}

  /** Wires the gameplay layer; see the class javadoc. */
  public static void install(ServiceRegistry registry, BukkitPluginHandle handle) {
    OverrideService overrideService = registry.require(OverrideService.class);
    ConfigRegistrar configRegistrar = registry.require(ConfigRegistrar.class);

    // Built before the GameManager because the GameReads bundle takes the engine, and it is
    // registered here so other modules can look it up.
    WinConditionEngine winConditionEngine =
        registerWinConditions(registry, overrideService, configRegistrar);

    MessagesConfig gameTexts = registry.require(MessagesRegistrar.class).getMessagesConfig();
    MessageService messages = registry.require(MessageService.class);
    SoundService sounds = registry.require(SoundService.class);
    PlayerStateStore playerStates = registry.require(PlayerStateStore.class);
    CompassManager compass = registry.require(CompassManager.class);
    StatsManager stats = registry.require(StatsManager.class);
    ConfigService configService = registry.require(ConfigService.class);
    WorldEngineService worldEngine = registry.require(WorldEngineService.class);
    LobbyService lobbyService = registry.require(LobbyService.class);
    FakeSpectatorService fakes = registry.require(FakeSpectatorService.class);
    JManhuntLogger logger = registry.require(JManhuntLogger.class);
    RoleTeamService roleTeams = registry.require(RoleTeamService.class);
    SpawnCampService spawnCamp = registry.require(SpawnCampService.class);
    // Optional service: when it is not registered, the game edge and the penalty store receive
    // null instead.
    EngineStateRepository engineState =
        registry.find(EngineStateRepository.class).orElse(null);
    // Registered empty, so get() returns null until some caller invokes set, and the game must
    // cope with a null respawn listener until then.
    RespawnHolder respawnHolder = new RespawnHolder();
    registry.register(RespawnHolder.class, respawnHolder);
    // The game is built without a placeholder set.
    JManhuntPlaceholders placeholders = null;
    Edition edition = registry.require(Edition.class);
    // The four records group the collaborators by role: services, read-only sources, texts and
    // sounds, and edge concerns. The root config is passed as the method reference
    // configRegistrar::getRoot, so it is read each time it is called rather than captured now.
    GameManager game =
        new GameManager(
            new GameWiring.GameServices(playerStates, compass, stats, registry.require(ScoreService.class)),
            new GameWiring.GameReads(configService, worldEngine, winConditionEngine, lobbyService),
            new GameWiring.GameTexts(messages, gameTexts.getManhunt(), gameTexts.getGame(),
                gameTexts.getWincon(), sounds),
            new GameWiring.GameEdge(engineState, fakes, logger, overrideService, placeholders,
                respawnHolder, roleTeams, spawnCamp,
                registry.require(LobbyConfigRegistrar.class).getLobbyConfig(), handle,
                configRegistrar::getRoot, edition));
    registry.register(GameManager.class, game);
    // The listener factory is a part of the game, so it can only be registered once the game
    // exists.
    registry.register(MatchListenerFactory.class, game.parts().listeners());
    // GameHolder must already be in the registry; this hands it the built game so code holding the
    // holder sees the instance from now on.
    registry.require(GameHolder.class).set(game);

    // Cinematics and playlists are wired before the post-construction step, so the queue callbacks
    // and the enable cap are attached to parts that already exist.
    registerCinematics(registry, handle, game, worldEngine, configService, logger, messages, sounds);
    registerPlaylists(registry, handle, game, gameTexts, configRegistrar, playerStates,
        lobbyService, roleTeams, messages, sounds, logger);
    wirePostConstruction(registry, game, compass, worldEngine, configService, lobbyService,
        roleTeams, overrideService);
  }

  /**
   * Builds the cinematic hooks from the game's parts, and reaches the animations config and its
   * reload through method references so each call reads the current config. The role lookup is
   * bound to the PlayerStateStore instance the game held at this moment.
   */
  private static void registerCinematics(ServiceRegistry registry, BukkitPluginHandle handle,
      GameManager game, WorldEngineService worldEngine, ConfigService configService,
      JManhuntLogger logger, MessageService messages, SoundService sounds) {
    CinematicAnimations animations = registry.require(CinematicAnimations.class);
    CinematicHooks cinematics = new CinematicHooks(new CinematicHooks.HooksDeps(
        registry.require(Edition.class),
        new CinematicReads(configService, logger),
        animations::getAnimationsConfig,
        animations::reload,
        game.parts().store(),
        worldEngine,
        handle,
        logger,
        game.parts().matchStart(),
        narration(messages),
        game.parts().matchSettings(),
        game.parts().limbo(),
        sounds,
        messages,
        game.parts().countdowns(),
        game.parts().services().playerStates()::role));
    registry.register(CinematicHooks.class, cinematics);
  }

  /**
   * The party facade is built first and passed into the queue facade, and setQueues then closes
   * the loop in the other direction, so parties must not use their queues before that call.
   */
  private static void registerPlaylists(ServiceRegistry registry, BukkitPluginHandle handle, GameManager game,
      MessagesConfig gameTexts, ConfigRegistrar configRegistrar, PlayerStateStore playerStates,
      LobbyService lobbyService, RoleTeamService roleTeams, MessageService messages, SoundService sounds,
      JManhuntLogger logger) {
    PartyFacade parties = new PartyFacade(new PartyFacade.PartyFacadeDeps(
        registry.require(Edition.class),
        configRegistrar.getPlaylists(),
        messages,
        sounds,
        gameTexts.getParty(),
        logger));
    // Penalty ports are registered before the queue facade is built because the facade receives
    // the reads port.
    RankedPenaltyReads penaltyReads = registerPenalties(registry, configRegistrar);
    // The Elo and weight stores can be null when statistics are missing or broken. The lobby
    // config and the ranked fingerprint are suppliers evaluated on each call. The fingerprint
    // ignores playlistId and is rebuilt each time from the current modifier store, overrides and
    // ranked settings.
    PlaylistQueueFacade queues = new PlaylistQueueFacade(new PlaylistQueueFacade.FacadeDeps(
        registry.require(Edition.class),
        configRegistrar.getPlaylists(),
        registry.require(OverrideService.class),
        game.parts().store(),
        game.parts().matchStart(),
        playerStates,
        lobbyService,
        roleTeams,
        messages,
        sounds,
        gameTexts.getManhunt(),
        gameTexts.getQuickmatch(),
        gameTexts.getMultilobbies(),
        game.parts().countdowns(),
        configRegistrar.getRoot().getAdvanced().getLobbies(),
        registry.require(WorldEngineService.class),
        logger,
        handle.logger(),
        configRegistrar::savePlaylists,
        handle,
        registry.require(GuiService.class),
        setupEloStore(registry, logger),
        parties,
        gameTexts.getRanked(),
        game.parts().matchFinish(),
        () -> registry.require(LobbyConfigRegistrar.class).getLobbyConfig(),
        gameTexts.getGame(),
        setupWeightStore(registry, logger),
        playlistId ->
            RankedFingerprint.of(registry.require(PluginReloadService.class).modifierStore(),
                registry.require(OverrideService.class),
                configRegistrar.getPlaylists().getRanked()),
        penaltyReads));
    registry.register(PlaylistQueueFacade.class, queues);
    registry.register(PartyFacade.class, parties);
    // Gives parties the queue facade that was just built, finishing the two-way link.
    parties.setQueues(queues);
    registry.require(MatchHistoryService.class).setRankedSource(queues::historyFor);
    // From here on, the game's ranked checks, ranked start chat, limbo subtitles and autostart
    // filter all ask the queue facade.
    game.setRankedMatches(queues::isRankedMatch);
    game.parts().matchStart().setRankedStartChat(queues::sendRankedStartChat);
    game.parts().limbo().setTitleSubtitles(queues::rankedSubtitle);
    game.parts().autostart().setQueueFilter(queues::isQueued);
    wireTournamentPorts(registry, game, queues);
  }

  /**
   * Connects the tournament side of the queue facade to match finish, spectating and scoring.
   */
  private static void wireTournamentPorts(ServiceRegistry registry, GameManager game,
      PlaylistQueueFacade queues) {
    // The spectate move and the score lookup fall back when their service is absent.
    game.parts().matchFinish().setTournamentRedirect(queues.tournaments()::tournamentReads);
    // Looks the toolbar up on each call, so a toolbar registered later is still found. The move
    // returns false when the toolbar is absent or Bukkit.getPlayer finds no online player with
    // that id. Because of short-circuiting, swapSpectator runs only when both are present.
    queues.tournaments().setTournamentSpectateMove((playerId, matchId) -> {
      SpectatorToolbarService toolbar =
          registry.find(SpectatorToolbarService.class).orElse(null);
      Player player = Bukkit.getPlayer(playerId);
      return toolbar != null && player != null && toolbar.swapSpectator(player, matchId);
    });
    // Looked up on each call; every player counts as scoring 0 while no ScoreService is
    // registered.
    queues.tournaments().setMatchScoreLookup((matchId, playerId) -> {
      ScoreService scores = registry.find(ScoreService.class).orElse(null);
      return scores == null ? 0 : scores.scoreOf(matchId, playerId);
    });
  }

  /**
   * Registers both penalty ports in either branch, so later lookups of RankedPenaltyReads or
   * RankedPenaltyRecorder find one whatever the edition.
   */
  private static RankedPenaltyReads registerPenalties(
      ServiceRegistry registry, ConfigRegistrar configRegistrar) {
    if (registry.require(Edition.class).refusesPaidContent()) {
      // Editions refusing paid content get the empty read interface and the no-op recorder.
      registry.register(RankedPenaltyReads.class, RankedPenaltyReads.EMPTY);
      registry.register(RankedPenaltyRecorder.class, RankedPenaltyRecorder.NONE);
      return RankedPenaltyReads.EMPTY;
    }
    RankedPenaltyService rankedPenalties = penaltyService(registry, configRegistrar);
    // One instance serves both the read and the recording port.
    registry.register(RankedPenaltyReads.class, rankedPenalties);
    registry.register(RankedPenaltyRecorder.class, rankedPenalties);
    return rankedPenalties;
  }

  /**
   * The penalty window is read from the ranked playlist config on each call, so a config reload
   * changes it without a rebuild. Time comes from the system clock in epoch milliseconds, and the
   * store receives null when no engine-state repository is registered.
   */
  private static RankedPenaltyService penaltyService(
      ServiceRegistry registry, ConfigRegistrar configRegistrar) {
    return new RankedPenaltyService(
        new RankedPenaltyStore(
            registry.find(EngineStateRepository.class).orElse(null)),
        () -> configRegistrar.getPlaylists().getRanked().getPenaltyWindowDays(),
        System::currentTimeMillis);
  }

  private static void wirePostConstruction(ServiceRegistry registry, GameManager game,
      CompassManager compass, WorldEngineService worldEngine, ConfigService configService,
      LobbyService lobbyService, RoleTeamService roleTeams, OverrideService overrideService) {
    // Runs first, before any listener below can react to a toggle or setting change.
    game.loadCrashCleanup();
    // The compass reads match state through this seam.
    compass.setCompassGame(new CompassGame(
        game,
        game,
        game::matchStatValues,
        game.parts().flagStore(),
        game.parts().maxHealth(),
        game.parts().effects()));
    // The world engine reads whether a match is running through this seam.
    worldEngine.setMatchRunningSupplier(game::isActive);
    // Taken from the reload service, so these listeners attach to the same store that reloads
    // change.
    ModifierStore modifiers = registry.require(PluginReloadService.class).modifierStore();
    // A modifier toggle resyncs the game's modifier state.
    modifiers.addToggleListener(
        name -> game.syncModifierToggles(java.util.List.of(name)));
    // Toggles are also published as API events.
    modifiers.addToggleListener(
        name -> ApiEvents.fireModifierToggle(name, modifiers.isEnabled(name)));
    // An override toggle resyncs the same way.
    overrideService.addToggleListener(name -> game.syncModifierToggles(List.of(name)));
    // One gate guards both the global and the override enable path.
    ModifierEnableGate enableGate =
        new ModifierEnableGate(
            registry.require(Edition.class), game, overrideService, configService);
    // The global path asks the gate with a null lobby, while overrides pass their own lobby
    // through allowsEnable.
    modifiers.setEnabledGuard(names -> enableGate.allowsEnables(null, names));
    overrideService.setModifierOverrideGuard(enableGate::allowsEnable);
    wireEnableCap(registry, game, enableGate, modifiers, overrideService);
    // The autostart state is recomputed whenever one of these services reports a setting change.
    GameWiring.subscribeSettingChanges(
        configService, lobbyService, roleTeams, worldEngine, game::updateAutostartState);
    // Match ids come from the allocator from now on, and finished matches are recorded through the
    // history service.
    game.parts().store().setMatchIdAllocator(registry.require(MatchIdAllocator.class));
    game.parts().matchFinish().setHistoryService(registry.require(MatchHistoryService.class));
    // A match ended while it prepares leaves its preparing phase before the wrap-up.
    game.parts().matchFinish().addEndListener(game.parts().matchStart()::abandonPreparing);
    // A cancelled prepare after roster loss is cancelled as unviable, otherwise as a recovery cancel.
    game.parts().matchStart().setPrepareCancel(
        (instance, rosterLoss) -> {
          // rosterLoss selects between the two cancel paths: true goes to the unviable cancel,
          // false to cancel with its flag set to true.
          if (rosterLoss) {
            game.parts().matchFinish().cancelUnviable(instance);
          } else {
            game.parts().matchFinish().cancel(instance, true);
          }
        });
  }

  /**
   * Holds the edition's cap on enabled modifiers around matches: a starting match pins its
   * modifier history, an enable that lands while a match runs joins that match's history, and
   * every scope is clamped to the cap now (after boot) and after each modifier reload.
   */
  private static void wireEnableCap(ServiceRegistry registry, GameManager game, ModifierEnableGate gate,
      ModifierStore modifiers, OverrideService overrides) {
    // Each match start snapshots the gate's modifier history under that match's id.
    game.parts().matchStart().addStartListener(instance -> gate.snapshotMatch(instance.matchId()));
    // Disables also trigger this listener, but noteLiveEnable records a name only where it is now
    // enabled, so a disable records nothing.
    modifiers.addToggleListener(name -> noteLiveEnable(game, gate, overrides, name));
    overrides.addToggleListener(name -> noteLiveEnable(game, gate, overrides, name));
    // Counts enabled global modifiers before and after clampAll. For example, with 7 enabled and a
    // cap of 5, trimmed is 2 and the unit text is the plural one; with exactly 1 trimmed it is the
    // singular. Only names from ModifierStore are counted, so trimming done only to overrides
    // produces no warning.
    Runnable clamp = () -> {
      List<String> before = enabledNames(modifiers);
      gate.clampAll();
      int trimmed = before.size() - enabledNames(modifiers).size();
      if (trimmed > 0) {
        UpsellMessages upsell =
            registry.require(MessagesRegistrar.class).getMessagesConfig().getUpsell();
        // {count} in the subject text is replaced by the number trimmed, and {count} in the
        // blocker text by the edition's maxModsEnabled.
        registry.require(JManhuntLogger.class).warning(new EditionUpsell(upsell).refusalLog(
            upsell.getSubjectEnablingMore().replace("{count}", String.valueOf(trimmed))
                .replace("{unit}", trimmed == 1 ? upsell.getUnitMod() : upsell.getUnitMods()),
            upsell.getBlockerFreeLimitMods().replace("{count}",
                String.valueOf(registry.require(Edition.class).maxModsEnabled()))));
      }
      // What a reload brought in and the clamp kept runs in the live matches from now on.
      for (String name : modifiers.modifierNames()) {
        // Walks every modifier name, enabled or not, and relies on noteLiveEnable to skip names
        // that a live match does not run.
        noteLiveEnable(game, gate, overrides, name);
      }
    };
    // Applies the cap once now, at boot, then hands the same runnable to the reload service.
    clamp.run();
    registry.require(PluginReloadService.class).setEnableCap(clamp);
  }

  /** Notes {@code name} into the history of each live match that now runs it. */
  private static void noteLiveEnable(GameManager game, ModifierEnableGate gate, OverrideService overrides,
      String name) {
    // Checks the effective state for each match's own lobby, so one name can be noted for some
    // live matches and not others.
    for (GameInstance match : game.liveInstances()) {
      if (overrides.modifierEnabled(game.lobbyOf(match.matchId()), name)) {
        gate.noteEnabled(match.matchId(), name);
      }
    }
  }

  private static List<String> enabledNames(ModifierStore modifiers) {
    // Keeps the order of modifierNames() and returns an unmodifiable list from Stream.toList.
    return modifiers.modifierNames().stream().filter(modifiers::isEnabled).toList();
  }

  private static WinConditionEngine registerWinConditions(ServiceRegistry registry,
      OverrideService overrideService, ConfigRegistrar configRegistrar) {
    // The facade reads win conditions through lobby overrides and the edition, on top of the root
    // match settings.
    WinConditionsSettingsFacade winConditions = new WinConditionsSettingsFacade(overrideService,
        configRegistrar.getRoot().getSettings().getMatch().getWinConditions(),
        registry.require(Edition.class));
    WinConditionEngine winConditionEngine = new WinConditionEngine(winConditions);
    registry.register(WinConditionEngine.class, winConditionEngine);
    return winConditionEngine;
  }

  /**
   * Builds and initializes the ranked Elo store when a statistics repository is present,
   * registers it and returns it; null when there is none or its table could not be created.
   */
  static EloStore setupEloStore(ServiceRegistry registry, JManhuntLogger logger) {
    // Optional dependency: without a StatisticsRepository there is no ranked ladder, and the queue
    // facade receives null.
    StatisticsRepository statistics =
        registry.find(StatisticsRepository.class).orElse(null);
    if (statistics == null) {
      return null;
    }
    EloStore store = new EloStore(statistics);
    try {
      // The store is registered only after initialize succeeds, so a lookup never returns a store
      // whose table failed.
      store.initialize();
      registry.register(EloStore.class, store);
      return store;
    } catch (Exception broken) {
      logger.warning("Ranked ladder disabled: the elo table could not be created: "
                  + broken.getMessage());
      return null;
    }
  }

  /**
   * Builds and initializes the ranked auto-weight sample store when a statistics repository
   * is present; null when there is none or its table could not be created.
   */
  static WeightSampleStore setupWeightStore(ServiceRegistry registry, JManhuntLogger logger) {
    StatisticsRepository statistics =
        registry.find(StatisticsRepository.class).orElse(null);
    if (statistics == null) {
      return null;
    }
    // Unlike the Elo store, this store is not registered and is only returned to the queue facade.
    WeightSampleStore store = new WeightSampleStore(statistics);
    try {
      store.initialize();
      return store;
    } catch (Exception broken) {
      logger.warning("Ranked auto-weights disabled: the samples table could not be created: "
                  + broken.getMessage());
      return null;
    }
  }

  // Cinematic narration: the per-lobby messages and the role-name values for their templates.
  private static CinematicMessenger narration(MessageService messages) {
    // Adapts MessageService to the cinematic messenger. Both methods go back to the service on
    // every call.
    return new CinematicMessenger() {
      @Override
      public List<String> forLobby(int lobbyId) {
        // Passes the server config's overrides along with the lobby id to choose the per-lobby
        // cinematic messages.
        return messages.cinematicMessages().forLobby(lobbyId, messages.serverConfig().getOverrides());
      }

      @Override
      public void show(Player viewer, String template) {
        // The role values are rebuilt on every show, so changes to role colours or names reach the
        // next line of narration.
        messages.messageRaw(
            viewer,
            template,
            narrationValues(messages));
      }
    };
  }

  /**
   * Gives templates two values, keyed hunters and runners. Map.of makes the map immutable.
   */
  static Map<String, String> narrationValues(MessageService messages) {
    return Map.of(
        "hunters", closedRolePlural(messages, Role.HUNTER),
        "runners", closedRolePlural(messages, Role.SPEEDRUNNER));
  }

  private static String closedRolePlural(MessageService messages, Role role) {
    // Wraps the plural role name in its colour: the colour prefix, then the plural, then whatever
    // closeColor returns for that same prefix, so text after the value does not inherit the
    // colour.
    String color = messages.roleColor(role);
    return color + messages.rolePlural(role) + MessageService.closeColor(color);
  }
}
