package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.cinematic.CinematicHooks;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.DevConfigRegistrar;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.SettingsListener;
import com.syvolor.jmanhunt.core.BukkitDebugSink;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.DebugService;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.PluginReloadDeps;
import com.syvolor.jmanhunt.core.PluginReloadService;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.core.SettingsListeners;
import com.syvolor.jmanhunt.core.SetupFlags;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.cosmetics.CosmeticsRegistrar;
import com.syvolor.jmanhunt.cosmetics.MatchDropsRegistrar;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiConfigRegistrar;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.placeholders.PlaceholderConfigRegistrar;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.player.SpawnCampService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.score.config.ScoreConfigRegistrar;
import com.syvolor.jmanhunt.tutorial.TutorialConfigRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Installs the core of the composition root: edition detection, the
 * foundational config registrars, and {@link PluginReloadService} — the hub that needs nearly every
 * service below it.
 */
public final class CoreModule {

    private CoreModule() {}

    /**
     * Installs core services into {@code registry}: the {@link Edition} marker, the config
     * registrars ({@link ConfigRegistrar}, {@link LobbyConfigRegistrar},
     * {@link TutorialConfigRegistrar}, {@link GuiConfigRegistrar}, {@link PlaceholderConfigRegistrar},
     * {@link DevConfigRegistrar}), and finally the {@link PluginReloadService} hub itself, all behind
     * the plugin host's side-effect surface in {@code handle}. The hub's first
     * {@link PluginReloadService#reload()} runs before this method returns.
     *
     * @param registry the root registry the services register into
     * @param handle   the plugin host's lifecycle access (logger, data folder, resources)
     */
    public static void install(ServiceRegistry registry, BukkitPluginHandle handle) {
        // Edition is resolved and registered first because ConfigRegistrar and MessagesRegistrar
        // require it from the registry.
        Edition edition = readEdition(CoreModule.class, handle.logger()::info);
        registry.register(Edition.class, edition);
        registerConfigRegistrars(registry, handle);
        registerCoreServices(registry, handle);
    }

    private static void registerConfigRegistrars(ServiceRegistry registry, BukkitPluginHandle handle) {
        Path dataFolder = handle.dataFolder();

        // Each registrar loads via register() before it is put in the registry, so a registry
        // lookup never returns an unloaded registrar.
        LobbyConfigRegistrar lobbyConfigs = new LobbyConfigRegistrar(dataFolder);
        lobbyConfigs.register();
        registry.register(LobbyConfigRegistrar.class, lobbyConfigs);

        TutorialConfigRegistrar tutorialConfigs =
                new TutorialConfigRegistrar(dataFolder, handle.logger(), handle::resource);
        tutorialConfigs.register();
        registry.register(TutorialConfigRegistrar.class, tutorialConfigs);

        GuiConfigRegistrar guiConfigs = new GuiConfigRegistrar(handle::resource);
        guiConfigs.register();
        registry.register(GuiConfigRegistrar.class, guiConfigs);

        PlaceholderConfigRegistrar placeholderConfigs = new PlaceholderConfigRegistrar(dataFolder);
        placeholderConfigs.register();
        registry.register(PlaceholderConfigRegistrar.class, placeholderConfigs);

        DevConfigRegistrar devConfigs = new DevConfigRegistrar(handle::resource);
        devConfigs.register();
        registry.register(DevConfigRegistrar.class, devConfigs);

        // Comes last among the registrars and needs Edition, so install must register Edition
        // before calling this method.
        ConfigRegistrar configRegistrar =
                new ConfigRegistrar(dataFolder, handle.logger(), registry.require(Edition.class));
        configRegistrar.register();
        registry.register(ConfigRegistrar.class, configRegistrar);
    }

    private static void registerCoreServices(ServiceRegistry registry, BukkitPluginHandle handle) {
        MessageService messages = new MessageService();
        registry.register(MessageService.class, messages);

        DebugService debugService = new DebugService();
        registry.register(DebugService.class, debugService);

        Path dataFolder = handle.dataFolder();
        // ConfigRegistrar must already be registered and loaded; registerConfigRegistrars runs
        // first for this reason, and getRoot() is read once here for SpawnCampService.
        ConfigRegistrar configRegistrar = registry.require(ConfigRegistrar.class);
        JManhuntConfig root = configRegistrar.getRoot();

        SpawnCampService spawnCamp = new SpawnCampService(handle.logger(),
                root.getSettings().getServer().getAntiSpawnCamp(), messages, messages.game());
        registry.register(SpawnCampService.class, spawnCamp);

        // Language is passed as a method reference on the current root, so a reload that replaces
        // the settings is read at call time.
        MessagesRegistrar messageConfigs =
                new MessagesRegistrar(dataFolder, handle.logger(),
                        configRegistrar.getRoot().getSettings().getServer()::getLanguage, handle::resource);
        messageConfigs.setEdition(registry.require(Edition.class));
        messageConfigs.register();
        registry.register(MessagesRegistrar.class, messageConfigs);

        // Built after MessagesRegistrar because it takes the debug section of the loaded messages
        // config.
        JManhuntLogger logger = new JManhuntLogger(handle.logger(), debugService, messages,
                messageConfigs.getMessagesConfig().getDebug(), BukkitDebugSink.INSTANCE);
        registry.register(JManhuntLogger.class, logger);

        SettingsListeners settings = new SettingsListeners();
        registry.register(SettingsListeners.class, settings);

        // EngineStateRepository is looked up on every call rather than captured, because it
        // registers after this module; until then the supplier yields null.
        SetupFlags setupFlags = new SetupFlags(
                () -> registry.find(EngineStateRepository.class).orElse(null),
                configRegistrar::getRoot, logger);
        registry.register(SetupFlags.class, setupFlags);

        // Runs after the message configs are loaded by register(), since it acts on the loaded
        // messages; Edition was set before register() for the same reason.
        messageConfigs.enforceFreePrefix();

        // Takes settings.list() now, so listeners must be added to this SettingsListeners instance
        // rather than to a copy if the hub is to see them.
        PluginReloadService reloadService = newPluginReloadService(registry, handle, configRegistrar,
                messages, messageConfigs, settings.list(), setupFlags, logger);
        registry.register(PluginReloadService.class, reloadService);
        // The first reload runs only after the hub is in the registry, so anything it triggers
        // that looks the hub up will find it.
        reloadService.reload();
    }

    /**
     * Resolves the shipped {@link Edition} from the {@code edition.properties} marker on the plugin
     * classpath. A missing or unreadable marker, or one reading anything but {@code "free"}, resolves to
     * {@link Edition#PAID}.
     *
     * @param anchor any class on the plugin classloader; {@code edition.properties} lives at its root
     * @param info   sink for startup log lines
     * @return the resolved edition
     */
    public static Edition readEdition(Class<?> anchor, Consumer<String> info) {
        String raw = null;
        try (InputStream in = anchor.getResourceAsStream("/edition.properties")) {
            if (in != null) {
                Properties markers = new Properties();
                markers.load(in);
                raw = markers.getProperty("edition");
            }
        } catch (IOException unreadable) {
            info.accept("edition.properties is unreadable (" + unreadable.getMessage()
                    + "); assuming premium.");
            return Edition.PAID;
        }
        Edition edition = parseEdition(raw);
        // A file without an "edition" key logs as missing, same as no file.
        if (raw == null) {
            info.accept("edition.properties is missing; assuming premium.");
        } else {
            info.accept("Edition marker: '" + raw.strip() + "'.");
        }
        return edition;
    }

    /**
     * Pure-logic core of {@link #readEdition}: only the exact value {@code "free"} (after {@link
     * String#strip()} and case-insensitive compare) is Free; {@code null}, any other value, and any
     * future token all resolve to {@link Edition#PAID}.
     *
     * @param raw the marker value, or {@code null} when the key is absent
     * @return {@link Edition#FREE} for "free", {@link Edition#PAID} otherwise
     */
    static Edition parseEdition(String raw) {
        // Example: " FREE " strips and compares equal, giving FREE; "freemium" or an empty value
        // gives PAID.
        if (raw != null && raw.strip().equalsIgnoreCase("free")) {
            return Edition.FREE;
        }
        return Edition.PAID;
    }

    /**
     * Builds the hub. Services that may register later are looked up in the registry through
     * suppliers at call time and yield {@code null} while absent.
     */
    private static PluginReloadService newPluginReloadService(
            ServiceRegistry registry, BukkitPluginHandle handle, ConfigRegistrar configRegistrar,
            MessageService messages, MessagesRegistrar messageConfigs,
            List<SettingsListener> settings, SetupFlags setupFlags, JManhuntLogger logger) {
        // Only the config registrars are fetched with require, so they must already be registered;
        // the later services go through find-based suppliers so building the hub never fails on
        // their absence.
        return new PluginReloadService(new PluginReloadDeps(
                configRegistrar,
                messages,
                messageConfigs,
                registry.require(PlaceholderConfigRegistrar.class),
                registry.require(LobbyConfigRegistrar.class),
                registry.require(TutorialConfigRegistrar.class),
                registry.require(GuiConfigRegistrar.class),
                registry.require(DevConfigRegistrar.class),
                () -> registry.find(OverrideService.class).orElse(null),
                () -> registry.find(ConfigService.class).orElse(null),
                () -> registry.find(RoleTeamService.class).orElse(null),
                () -> registry.find(ScoreConfigRegistrar.class).orElse(null),
                () -> registry.find(CosmeticsRegistrar.class).orElse(null),
                () -> registry.find(MatchDropsRegistrar.class).orElse(null),
                () -> registry.find(LobbyToolbar.class).orElse(null),
                () -> registry.find(CosmeticHooks.class).orElse(null),
                () -> registry.find(CinematicHooks.class).orElse(null),
                () -> registry.find(PlaylistQueueFacade.class).orElse(null),
                settings,
                () -> registry.find(GameManager.class).orElse(null),
                () -> registry.find(GameManager.class).map(game -> game.parts().stateCommands()).orElse(null),
                setupFlags::observeWorldEngine,
                () -> handle.plugin().isEnabled(),
                logger,
                handle.logger(),
                handle.dataFolder(),
                handle::saveResource,
                registry.require(Edition.class)));
    }
}
