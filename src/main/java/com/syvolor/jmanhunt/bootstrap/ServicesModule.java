/*
 * Builds the plugin's concrete services at boot and registers each one in the ServiceRegistry, in
 * four phases that install runs in a fixed order. Each phase pulls its inputs with require, so it
 * depends on what earlier phases and earlier modules registered, and it adds the objects that
 * later phases then require. The statistics and engine-state stores may end up null; later code
 * reaches them through find(...).orElse(null) or receives the null directly. Some links are made
 * after construction through setters such as setCosmeticHooks and setScoreService. Others use
 * suppliers that look up the game, the world engine or config values each time they are called.
 */
package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.cinematic.CinematicAnimations;
import com.syvolor.jmanhunt.command.QuietConsoleDispatch;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.DevConfigRegistrar;
import com.syvolor.jmanhunt.config.EditionStateStore;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.FreeValueReset;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.CrashFlagService;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.PluginReloadService;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.cosmetics.CosmeticsRegistrar;
import com.syvolor.jmanhunt.cosmetics.EffectDeps;
import com.syvolor.jmanhunt.cosmetics.MatchDropsRegistrar;
import com.syvolor.jmanhunt.cosmetics.XpDropDeps;
import com.syvolor.jmanhunt.economy.VaultHook;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiConfigRegistrar;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.gui.menus.ManhuntMenus;
import com.syvolor.jmanhunt.gui.menus.ModifierConfigMenus;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.StatisticWipe;
import com.syvolor.jmanhunt.match.lifecycle.ScorePollService;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.PlayerLanguage;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.modifiers.files.EditionSwapBackfill;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.player.SpawnCampService;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.score.config.ScoreConfigRegistrar;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.MatchIdAllocator;
import com.syvolor.jmanhunt.stats.RepositoryMatchIdAllocator;
import com.syvolor.jmanhunt.stats.StatisticsRepository;
import com.syvolor.jmanhunt.stats.StatsManager;
import com.syvolor.jmanhunt.tutorial.TutorialConfigRegistrar;
import com.syvolor.jmanhunt.tutorial.TutorialService;
import com.syvolor.jmanhunt.tutorial.jmanhunt.JManhuntTutorialCommands;
import com.syvolor.jmanhunt.tutorial.jmanhunt.JManhuntTutorialLogger;
import com.syvolor.jmanhunt.tutorial.jmanhunt.JManhuntTutorialMessenger;
import com.syvolor.jmanhunt.tutorial.jmanhunt.JManhuntTutorialSounds;
import com.syvolor.jmanhunt.updatechecker.UpdateCheckService;
import com.syvolor.jmanhunt.updatechecker.jmanhunt.JManhuntUpdateCheckHttp;
import com.syvolor.jmanhunt.updatechecker.jmanhunt.JManhuntUpdateCheckLogger;
import com.syvolor.jmanhunt.updatechecker.jmanhunt.JManhuntUpdateCheckNotifier;
import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckNotifier;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.teleport.LobbyWorldService;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;

/**
 * Registers the concrete services: messaging, configuration, GUI, lobby, world engine, stats,
 * compass, cosmetics, rewards. Each is built from its config and the services it depends on,
 * then registered with the {@link ServiceRegistry}.
 */
public final class ServicesModule {

  /**
   * Only static wiring lives here, so the constructor is private and no instance is ever made.
   */
  private ServicesModule() {}

  /**
   * The order matters. installStats requires GameHolder and OverrideService from the first phase.
   * The GUI phase requires MatchHistoryService and the cosmetics registrars from installStats. The
   * world phase calls checkCrashFlag on the CrashFlagService that setupEngineState registered
   * during installStats.
   */
  public static void install(ServiceRegistry registry, BukkitPluginHandle plugin) {
    installConfigAndPlayers(registry, plugin);
    installStats(registry, plugin);
    installGuiTutorialAndCompass(registry, plugin);
    installWorldAndUpdates(registry, plugin);
  }

  /** Message service, the persisted override layer, shared player-state maps, the lobby. */
  private static void installConfigAndPlayers(ServiceRegistry registry, BukkitPluginHandle plugin) {
    // These lookups read registrations made before install runs; this phase registers none of them
    // itself.
    var config = registry.require(ConfigRegistrar.class);
    var log = registry.require(JManhuntLogger.class);

    MessageService messageService = registry.require(MessageService.class);
    var reloadService = registry.require(PluginReloadService.class);
    var lobbyConfig = registry.require(LobbyConfigRegistrar.class);

    // ConfigService wraps the loaded root config and the reload service's modifier store. It
    // receives config::saveRoot as its write-back callback, so changes persist through the
    // registrar.
    var configService = new ConfigService(
        config.getRoot(), reloadService.modifierStore(), config::saveRoot);
    registry.register(ConfigService.class, configService);
    // The hub's first reload ran before ConfigService existed, so premium values a hand edit put
    // back are reset here, before anything reads them.
    FreeValueReset.reset(configService, registry.require(Edition.class), log::warning);

    var messages = registry.require(MessagesRegistrar.class);

    // When the server language changes, reload the message files and push them to the
    // MessageService. Callback is (oldValue, newValue).
    configService.onStringChange("settings.server.language", (oldLang, newLang) -> {
      // This reloads only on a real change; setting "en" when it was already "en" does nothing.
      if (!oldLang.equals(newLang)) {
        // The files are reloaded first so that getMessagesConfig on the next line hands the fresh
        // texts to the MessageService.
        messages.reload();
        messageService.reload(messages.getMessagesConfig());
      }
    });

    Edition edition = registry.require(Edition.class);
    // OverrideService keeps its persisted values in the lobby config and writes them with that
    // config's save method. The edition and the plugin logger are passed in as well.
    var overrideService =
        new OverrideService(
            configService,
            lobbyConfig.getLobbyConfig(),
            lobbyConfig.getLobbyConfig()::save,
            edition,
            plugin.logger());
    registry.register(OverrideService.class, overrideService);
    // Bind the modifier store's state backend once OverrideService exists.
    reloadService.modifierStore().setStateBackend(overrideService);
    // This one store instance is shared by the role-team, fake-spectator, compass, score-poll and
    // world-engine services built below, so they all see the same per-player state.
    var playerStateStore = new PlayerStateStore();
    // The listener looks the player up by id each time a role changes; Bukkit.getPlayer gives null
    // for an id that is not online, and wipeOnRoleSwitch receives that value as-is.
    registry.register(PlayerStateStore.class, playerStateStore);
    // A player switching into a match role starts from zeroed vanilla statistics, so the tags read
    // the match's.
    playerStateStore.addRoleListener(
        (id, from, to) -> StatisticWipe.wipeOnRoleSwitch(from, to, Bukkit.getPlayer(id)));
    // The player-list name-colour identity layer, toggled by players.identity.nameColors.
    var roleTeamService =
        new RoleTeamService(
            playerStateStore,
            () ->
                config.getRoot()
                    .getSettings()
                    .getPlayers()
                    .getIdentity()
                    .getNameColors()
                    .isEnabled(),
            (player, order) -> player.setPlayerListOrder(order));
    // The nameColors flag is read through a supplier on every call rather than copied once, so a
    // toggle in the current root config takes effect without rebuilding the service. List ordering
    // is applied through player.setPlayerListOrder.
    registry.register(RoleTeamService.class, roleTeamService);
    var fakeSpectatorService = new FakeSpectatorService(plugin, playerStateStore);
    registry.register(FakeSpectatorService.class, fakeSpectatorService);
    // GameHolder is registered before any game exists. Consumers get its queries() view or call
    // get(), and setupEngineState treats a null get() as no game.
    var gameHolder = new GameHolder();
    registry.register(GameHolder.class, gameHolder);
    // LobbyService reads players through the holder's queries and takes the manhunt texts, the
    // lobbies and world-engine config sections, the role-team service and the edition.
    var lobbyService =
        new LobbyService(
            new LobbyService.LobbyPlayers(gameHolder.queries()),
            new LobbyService.LobbyTexts(messageService, messageService.manhunt()),
            config.getRoot().getAdvanced().getLobbies(),
            config.getRoot().getWorldEngine(),
            roleTeamService,
            edition);
    registry.register(LobbyService.class, lobbyService);
    // SoundService takes the lobby service, so the lobby has to be built first.
    var soundService = new SoundService(log, config.getSounds(), lobbyService);
    registry.register(SoundService.class, soundService);
  }

  /** Statistics, the engine's cross-restart state, the score family and match history. */
  private static void installStats(ServiceRegistry registry, BukkitPluginHandle plugin) {
    var config = registry.require(ConfigRegistrar.class);
    var log = registry.require(JManhuntLogger.class);
    var messages = registry.require(MessageService.class);
    var gameHolder = registry.require(GameHolder.class);
    var overrideService = registry.require(OverrideService.class);

    // The career-statistics database. A database that cannot be opened must not take the
    // game down: fall back to no stats and say so.
    var statistics = setupStatistics(config, log, plugin, registry.require(Edition.class));
    // A null result means statistics are off or the database failed to open. Only a non-null
    // repository is registered, but the raw value, null included, is still passed to StatsManager,
    // the match-id allocator and MatchHistoryService below.
    if (statistics != null) {
      registry.register(StatisticsRepository.class, statistics);
    }
    // The world engine's cross-restart state. If it cannot be opened, cell allocation falls
    // back to memory instead of failing boot.
    var engineState = setupEngineState(plugin, log, gameHolder, registry);
    // The edition-swap check keeps its last-run flag in this store, so it is skipped entirely when
    // the store could not be opened.
    if (engineState != null) {
      registry.register(EngineStateRepository.class, engineState);
      backfillAfterSwap(plugin, engineState, log, registry);
    }
    // This runs even when engineState is null, in which case PlayerLanguage receives null as its
    // store.
    installPlayerLanguage(registry, engineState, log, messages);
    // StatsManager combines the loggers, the live-game queries, the override layer, the game texts
    // and the possibly-null repository.
    var statsManager =
        new StatsManager(
            new StatsManager.StatsLogs(log, plugin.logger(), plugin),
            gameHolder.queries(),
            overrideService,
            new StatsManager.StatsTexts(messages, messages.game()),
            statistics);
    registry.register(StatsManager.class, statsManager);
    // The lobby-session load starts only after registration, so other code can already find the
    // manager while it runs.
    statsManager.loadLobbySessionsAsync();
    // The score registrar must run register() to load its file before getScoreConfig is used; it
    // is added to the registry after that.
    var scoreRegistrar =
        new ScoreConfigRegistrar(plugin.dataFolder(), plugin::resource, registry.require(Edition.class), log);
    scoreRegistrar.register();
    registry.register(ScoreConfigRegistrar.class, scoreRegistrar);
    // The cosmetics, drops and animation registrars installed here are required later by
    // registerCosmetics, so they must exist before the GUI phase.
    installAdvancedStores(registry, plugin, log);
    // The method reference makes ScoreService read the registrar's current score config on each
    // use instead of a copy taken here.
    var scoreService = new ScoreService(scoreRegistrar::getScoreConfig);
    registry.register(ScoreService.class, scoreService);
    // SpawnCampService was registered before this module ran, so the score service reaches it
    // through a setter and not its constructor.
    registry.require(SpawnCampService.class).setScoreService(scoreService);
    // The combat-logging window is fetched through a lambda each time, so it follows whatever root
    // config is current when polled.
    var scorePollService =
        new ScorePollService(
            gameHolder.queries(),
            registry.require(PlayerStateStore.class),
            registry.require(FakeSpectatorService.class),
            scoreService,
            () -> config.getRoot().getAdvanced().getAdvancedMatchControls()
                .getDisconnectHandling().getCombatLogging().getWindowSeconds());
    registry.register(ScorePollService.class, scorePollService);

    // The allocator is built on the repository even when that repository is null.
    registry.register(MatchIdAllocator.class, new RepositoryMatchIdAllocator(statistics, log));
    // The read service behind match history, warmed up asynchronously.
    var matchHistoryService =
        new MatchHistoryService(statistics, scoreService, statsManager, log);
    registry.register(MatchHistoryService.class, matchHistoryService);
    // The preload starts after registration; callers may reach the service before warm-up ends.
    matchHistoryService.preloadAsync();
  }

  /** Per-player language selection and the message localization hook. */
  private static void installPlayerLanguage(ServiceRegistry registry, EngineStateRepository engineState,
                                            JManhuntLogger log, MessageService messages) {
    // Per-player language choices are kept in the engine state store, which may be null. Problems
    // are reported through log::warning.
    var playerLanguage = new PlayerLanguage(engineState, log::warning);
    registry.register(PlayerLanguage.class, playerLanguage);
    // Localization is only active when the edition allows paid content.
    var edition = registry.require(Edition.class);
    var messagesRegistrar = registry.require(MessagesRegistrar.class);
    // All three parts are late-bound: the config for a language, the language a player chose, and
    // whether localization is on. For the third, edition.refusesPaidContent() is re-checked on
    // every call.
    messages.setLocalization(new MessageService.Localization(
        messagesRegistrar::configFor,
        playerLanguage::get,
        () -> !edition.refusesPaidContent()));
  }

  /** Cosmetics, match drops, cinematic animations and the Vault bridge. */
  private static void installAdvancedStores(ServiceRegistry registry, BukkitPluginHandle plugin,
                                            JManhuntLogger log) {
    // Each registrar follows the same pattern. It is built from the data folder, the resource
    // loader, the edition and the log; register() loads its file; then it goes into the registry.
    var cosmeticsRegistrar =
        new CosmeticsRegistrar(plugin.dataFolder(), plugin::resource, registry.require(Edition.class), log);
    cosmeticsRegistrar.register();
    registry.register(CosmeticsRegistrar.class, cosmeticsRegistrar);
    var matchRegistrar =
        new MatchDropsRegistrar(plugin.dataFolder(), plugin::resource, registry.require(Edition.class), log);
    matchRegistrar.register();
    registry.register(MatchDropsRegistrar.class, matchRegistrar);
    var cinematicRegistrar =
        new CinematicAnimations(plugin.dataFolder(), plugin::resource, registry.require(Edition.class), log);
    cinematicRegistrar.register();
    registry.register(CinematicAnimations.class, cinematicRegistrar);
    // rewardDeps later reads this back with find(...).orElse(null) rather than require.
    var vaultHook = VaultHook.start(registry.require(Edition.class), log);
    registry.register(VaultHook.class, vaultHook);
  }

  /** GUI and the tutorial; then the compass and the cosmetics that hang off it. */
  private static void installGuiTutorialAndCompass(ServiceRegistry registry, BukkitPluginHandle plugin) {
    var config = registry.require(ConfigRegistrar.class);
    var log = registry.require(JManhuntLogger.class);
    var messages = registry.require(MessageService.class);
    var tutorialRegistrar = registry.require(TutorialConfigRegistrar.class);
    var messagesRegistrar = registry.require(MessagesRegistrar.class);
    var soundService = registry.require(SoundService.class);
    var playerStateStore = registry.require(PlayerStateStore.class);
    var fakeSpectatorService = registry.require(FakeSpectatorService.class);
    var overrideService = registry.require(OverrideService.class);
    var edition = registry.require(Edition.class);

    // The GUI service gets the sound service for click feedback and the edition for gating.
    var guiService = new GuiService(soundService, edition);
    registry.register(GuiService.class, guiService);
    // The tutorial engine talks to the rest of the plugin only through these four adapters over
    // messages, sounds, commands and logging; the tutorial config feeds both the service and its
    // sound adapter.
    var tutorialService =
        new TutorialService(
            tutorialRegistrar.getTutorialConfig(),
            new JManhuntTutorialMessenger(messages),
            new JManhuntTutorialSounds(tutorialRegistrar.getTutorialConfig(), soundService),
            new JManhuntTutorialCommands(soundService),
            new JManhuntTutorialLogger(log));
    registry.register(TutorialService.class, tutorialService);
    var texts = messagesRegistrar.getMessagesConfig();
    // The chat prompts of the menus; ListenerModule registers it as a listener.
    var dialogs = new SettingDialog(plugin.plugin(), messages);
    registry.register(SettingDialog.class, dialogs);
    // The same text and dependency bundles are shared by ManhuntMenus and the ModifierConfigMenus
    // nested inside it.
    var menuTexts = new ModifierConfigMenus.ConfigTexts(messages, texts.getModifiersGui(), texts.getManhuntGui(),
        texts.getModifiers(), texts.getCommand(), soundService);
    var menuDeps = new ModifierConfigMenus.ConfigDeps(guiService, dialogs,
        registry.require(GuiConfigRegistrar.class).getGuiConfig(), plugin.logger(), overrideService);
    var configService = registry.require(ConfigService.class);
    // lobbyIds is passed as a method reference, so the menus list the lobbies that exist when they
    // open.
    registry.register(ManhuntMenus.class, new ManhuntMenus(configService,
        new ModifierConfigMenus(configService.modifiers(), menuTexts, menuDeps), menuTexts, menuDeps,
        registry.require(LobbyService.class)::lobbyIds));
    var root = config.getRoot();
    // PlaceholderHolder is registered here and handed to the compass through its edge bundle.
    var placeholderHolder = new PlaceholderHolder();
    registry.register(PlaceholderHolder.class, placeholderHolder);
    // The compass reads its settings through a facade over the override layer, the compass config
    // section and the edition. The NamespacedKey is scoped to the plugin under the name
    // "hunters_compass".
    var compassManager =
        new CompassManager(
            new CompassSettingsFacade(
                overrideService, root.getSettings().getCompass(), edition),
            new CompassManager.ManagerTexts(
                messages, texts.getCompass(), texts.getModifiers(), soundService),
            new CompassManager.ManagerPlayers(playerStateStore, fakeSpectatorService),
            new CompassManager.ManagerEdge(
                plugin,
                log,
                placeholderHolder,
                new NamespacedKey(plugin.plugin(), "hunters_compass")));
    registry.register(CompassManager.class, compassManager);
    // Cosmetics come after the compass because registerCosmetics calls setCosmeticHooks on this
    // compass manager.
    registerCosmetics(registry, plugin, config, edition, messages, guiService, log, soundService, playerStateStore, fakeSpectatorService, compassManager);
  }

  /** The cosmetics hooks and their wiring into the compass and match history. */
  private static void registerCosmetics(ServiceRegistry registry, BukkitPluginHandle plugin,
                                        ConfigRegistrar config, Edition edition, MessageService messages,
                                        GuiService guiService, JManhuntLogger log,
                                        SoundService soundService, PlayerStateStore playerStateStore,
                                        FakeSpectatorService fakeSpectatorService,
                                        CompassManager compassManager) {
    // The hooks get their own PlayersSettingsFacade over the override layer and the players
    // section.
    var playersFacadeForHooks =
        new PlayersSettingsFacade(registry.require(OverrideService.class), config.getRoot().getSettings().getPlayers(), edition);
    // The engine state is fetched with find because setupEngineState registers it only when it
    // opened. The cosmetics config is passed as a method reference so the registrar's current
    // config is read on use.
    var cosmeticHooks =
        new CosmeticHooks(
            new CosmeticHooks.HooksDeps(
            edition,
            registry.require(CosmeticsRegistrar.class)::getCosmeticsConfig,
            registry.find(EngineStateRepository.class).orElse(null),
            messages,
            guiService,
            plugin.plugin().getLogger(),
            log,
            cosmeticEffects(registry, plugin, config, soundService, playerStateStore),
            rewardDeps(registry, config, fakeSpectatorService),
            playersFacadeForHooks,
            plugin.dataFolder(),
            plugin::resource,
            plugin));
    // The compass and match history were built before the hooks, so both receive them through
    // setters once the hooks exist.
    registry.register(CosmeticHooks.class, cosmeticHooks);
    compassManager.setCosmeticHooks(cosmeticHooks);
    registry.require(MatchHistoryService.class).setCosmeticHooks(cosmeticHooks);
  }

  /** World engine, the boot-time lobby-world load, the crash check and the update checker. */
  private static void installWorldAndUpdates(ServiceRegistry registry, BukkitPluginHandle plugin) {
    var config = registry.require(ConfigRegistrar.class);
    var log = registry.require(JManhuntLogger.class);
    var messages = registry.require(MessageService.class);
    var lobbyConfig = registry.require(LobbyConfigRegistrar.class);
    var lobbyService = registry.require(LobbyService.class);
    var devConfig = registry.require(DevConfigRegistrar.class);
    var playerStateStore = registry.require(PlayerStateStore.class);
    var fakeSpectatorService = registry.require(FakeSpectatorService.class);
    var root = config.getRoot();
    var edition = registry.require(Edition.class);
    // The world engine gets server access, file and resource access, the lobby config and lobby
    // service, its texts, and the config sections it reads. It also gets the possibly-absent
    // engine store and the shared player-state services.
    var worldEngineService =
        new WorldEngineService(
            new WorldEngineService.EngineEdge(
                plugin.server(),
                plugin.dataFolder(),
                log,
                plugin,
                name -> plugin.saveResource(name, false),
                plugin::resource,
                edition),
            new WorldEngineService.EngineLobby(
                lobbyConfig.getLobbyConfig(), lobbyService, devConfig.getDevConfig()),
            new LobbyWorldService.LobbyWorldTexts(messages, messages.manhunt()),
            new WorldEngineService.EngineState(
                root.getWorldEngine(),
                root.getSettings().getMatch().getGameplay().getGameBoosts(),
                root.getAdvanced().getLobbies(),
                registry.find(EngineStateRepository.class).orElse(null),
                playerStateStore,
                fakeSpectatorService));
    registry.register(WorldEngineService.class, worldEngineService);
    // Orphaned End cells are cleared right after registration and before any lobby world is loaded
    // or the crash flag is checked.
    worldEngineService.deleteOrphanedEndCells();
    loadLobbyWorldOnBoot(config, worldEngineService, log);
    // CrashFlagService was registered back in setupEngineState; its check runs only now, after the
    // world engine exists.
    registry.require(CrashFlagService.class).checkCrashFlag();

    // The notifier is registered before the UpdateCheckService that uses it.
    UpdateCheckNotifier updateCheckNotifier = new JManhuntUpdateCheckNotifier(messages);
    registry.register(UpdateCheckNotifier.class, updateCheckNotifier);
    var updateCheckService =
        new UpdateCheckService(
            new JManhuntUpdateCheckHttp("example-owner", "JManhunt-Versions"),
            updateCheckNotifier,
            new JManhuntUpdateCheckLogger(log));
    registry.register(UpdateCheckService.class, updateCheckService);
  }

  /**
   * Builds the career-statistics repository, or returns {@code null} to run with statistics off.
   * A null return is never fatal: a database problem disables stats loudly rather than blocking
   * the game.
   */
  private static StatisticsRepository setupStatistics(
      ConfigRegistrar config, JManhuntLogger log, BukkitPluginHandle plugin, Edition edition) {
    // A disabled statistics section returns null without opening anything.
    var statsConfig = config.getRoot().getStatistics();
    if (!statsConfig.isEnabled()) {
      return null;
    }
    try {
      StatisticsRepository repository =
          StatisticsRepository.open(
              plugin.dataFolder(), statsConfig, edition, log::warning);
      log.info("Career statistics database initialized.");
      return repository;
    } catch (Exception exception) {
      log.severe(
          "Career statistics are disabled because the database could not be initialized: "
              + exception.getMessage());
      return null;
    }
  }

  /**
   * Restores bundled modifiers and presets when the edition changed since the last run, then
   * records the current edition. A failure downgrades to a warning and boot proceeds.
   */
  private static void backfillAfterSwap(BukkitPluginHandle plugin, EngineStateRepository engineState,
                                        JManhuntLogger log, ServiceRegistry registry) {
    var edition = registry.require(Edition.class);
    // EditionStateStore keeps the last-run paid flag inside the engine state repository.
    var editions = new EditionStateStore(engineState);
    try {
      // The backfill is decided by comparing the current edition with the paid flag recorded on
      // the last run.
      if (EditionSwapBackfill.needsBackfill(edition, editions.getLastRunPaid())) {
        int restored = EditionSwapBackfill.backfill(plugin.dataFolder(), plugin::saveResource);
        // The modifier set is reloaded only when files were actually restored; a count of 0 skips
        // the reload.
        if (restored > 0) {
          log.info("Restored " + restored + " bundled modifiers and presets after the edition swap.");
          var reloadService = registry.require(PluginReloadService.class);
          reloadService.applyModifierReload(reloadService.loadModsSnapshot());
        }
      }
      // The flag is written only after the backfill succeeds. If needsBackfill or backfill throws,
      // the old flag stays, and the next boot makes the same comparison again.
      editions.setLastRunPaid(!edition.refusesPaidContent());
    } catch (Exception swapFailure) {
      log.warning("Edition swap check failed (" + swapFailure.getMessage() + "); continuing.");
    }
  }

  /**
   * Opens the engine state database. Never fatal: an unopenable file leaves the repository
   * {@code null} and cell allocation falls back to memory. Also registers the
   * {@link CrashFlagService}, which checks the live game for pending crash wipes.
   */
  private static EngineStateRepository setupEngineState(
      BukkitPluginHandle plugin, JManhuntLogger log, GameHolder gameHolder, ServiceRegistry registry) {
    EngineStateRepository repository = null;
    try {
      // The data folder is converted with toFile for the repository's open call. Any failure
      // leaves repository null and is logged as severe.
      repository = EngineStateRepository.open(plugin.dataFolder().toFile());
      log.info("Engine state database initialized.");
    } catch (Exception exception) {
      log.severe(
          "World-engine cell allocation will fall back to memory because the engine database "
              + "could not be initialized: "
              + exception.getMessage());
    }
    EngineStateRepository engineState = repository;
    // CrashFlagService is registered whether or not the database opened. Its pending-wipe check
    // reads gameHolder each time it is called, so a null game counts as no pending wipes.
    registry.register(
        CrashFlagService.class,
        new CrashFlagService(
            engineState,
            () -> gameHolder.get() != null && gameHolder.get().hasPendingCrashWipes(),
            log,
            plugin.logger()));
    return engineState;
  }

  /** Loads an existing lobby world at boot when the world engine is enabled. */
  private static void loadLobbyWorldOnBoot(
      ConfigRegistrar config, WorldEngineService worldEngineService, JManhuntLogger log) {
    // With the world engine disabled, no lobby world is touched at boot.
    if (!config.getRoot().getWorldEngine().isEnabled()) {
      return;
    }
    String lobbyName = worldEngineService.lobbyWorldName();
    // This only loads a lobby world that is not yet loaded but already exists; it never creates
    // one here. The log line appears only when ensureLobbyWorld returns a world.
    if (Bukkit.getWorld(lobbyName) == null && worldEngineService.lobbyWorldExists()) {
      worldEngineService
          .ensureLobbyWorld()
          .ifPresent(w -> log.info("Loaded existing lobby world '" + lobbyName + "'."));
      return;
    }
  }

  /** The shared dependencies for match rewards: drops config, Vault, language and eligible players. */
  private static XpDropDeps rewardDeps(
      ServiceRegistry registry, ConfigRegistrar config, FakeSpectatorService fakeSpectatorService) {
    // The language method reference binds to the server settings object fetched now, not to a
    // later root. Reward eligibility leaves out fake spectators, and the online-player list is
    // fetched on each call.
    return new XpDropDeps(
        registry.require(MatchDropsRegistrar.class)::getMatchDropsConfig,
        registry.find(VaultHook.class).orElse(null),
        config.getRoot().getSettings().getServer()::getLanguage,
        QuietConsoleDispatch::dispatch,
        player -> !fakeSpectatorService.isFakeSpectator(player),
        Bukkit::getOnlinePlayers);
  }

  /**
   * The cosmetics {@link EffectDeps}. The game, world engine, particle and world-engine config
   * seams are resolved lazily on each call and yield {@code null} when not available.
   */
  private static EffectDeps cosmeticEffects(
      ServiceRegistry registry,
      BukkitPluginHandle plugin,
      ConfigRegistrar config,
      SoundService soundService,
      PlayerStateStore playerStateStore) {
    // These three are resolved once, when the effects bundle is built; the game and world engine
    // below are looked up on every call.
    var configService = registry.require(ConfigService.class);
    var lobbyService = registry.require(LobbyService.class);
    var lobbyConfigRegistrar = registry.require(LobbyConfigRegistrar.class);
    return new EffectDeps(
        plugin,
        soundService,
        configService,
        playerStateStore,
        lobbyService,
        () -> registry.find(GameManager.class).orElse(null),
        () -> registry.find(WorldEngineService.class).orElse(null),
        // Particle systems of the live game; null when no game exists or it cannot provide them.
        () -> {
          // A missing game gives null, and any RuntimeException from game.parts() or
          // particleSystems() is swallowed into null too.
          GameManager game = registry.find(GameManager.class).orElse(null);
          if (game == null) return null;
          try {
            return game.parts().particleSystems();
          } catch (RuntimeException ignored) {
            return null;
          }
        },
        () -> {
          try {
            // A RuntimeException while reading the world-engine section yields null instead of
            // propagating to the cosmetic effect.
            return config.getRoot().getWorldEngine();
          } catch (RuntimeException ignored) {
            return null;
          }
        },
        lobbyConfigRegistrar::getLobbyConfig);
  }

}
