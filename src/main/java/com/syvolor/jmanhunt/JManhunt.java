/*
 * Builds and tears down the plugin's runtime. On enable, five bootstrap modules run in a fixed
 * order and fill a fresh ServiceRegistry through a handle that wraps this plugin. Services are
 * then drawn from the registry to build the ApiRoot and the placeholder provider. The API is
 * published on the services manager and wired into match start. On disable, the same registry is
 * read again to stop matches and close storage, and is then dropped, so a later disable finds
 * nothing to do.
 */
package com.syvolor.jmanhunt;

import com.syvolor.jmanhunt.api.JManhuntApi;
import com.syvolor.jmanhunt.apiimpl.ApiDisableListener;
import com.syvolor.jmanhunt.apiimpl.ApiRoot;
import com.syvolor.jmanhunt.bootstrap.CoreModule;
import com.syvolor.jmanhunt.bootstrap.ListenerModule;
import com.syvolor.jmanhunt.bootstrap.MatchModule;
import com.syvolor.jmanhunt.bootstrap.PlaceholderHolder;
import com.syvolor.jmanhunt.bootstrap.SchedulingModule;
import com.syvolor.jmanhunt.bootstrap.ServicesModule;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.CrashFlagService;
import com.syvolor.jmanhunt.core.JManhuntPlaceholders;
import com.syvolor.jmanhunt.core.PluginReloadService;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.placeholders.PlaceholderConfigRegistrar;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.StatisticsRepository;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server loads: builds the services through the bootstrap modules on enable, offers
 * the addon API, and stops what it started on disable.
 */
public final class JManhunt extends JavaPlugin {

    /**
     * Null before onEnable and after onDisable, and onDisable's guard relies on that.
     */
    private ServiceRegistry registry;

    @Override
    public void onEnable() {
        // A new registry for each enable, so enabling again after a disable starts empty instead
        // of reusing old services.
        registry = new ServiceRegistry();
        // Modules reach the host only through this handle, so they never need the JavaPlugin class
        // itself.
        BukkitPluginHandle handle = new PluginHandle(this);
        // Each module requires services the ones before it registered.
        CoreModule.install(registry, handle);
        // The modules run in this order because each one requires services that the earlier ones
        // registered.
        ServicesModule.install(registry, handle);
        MatchModule.install(registry, handle);
        ListenerModule.install(registry, handle);
        SchedulingModule.install(registry, handle);

        // Services read with require must have been registered by the modules above; the
        // placeholder wiring below uses find for those it only reads lazily.
        GameManager game = registry.require(GameManager.class);
        // The modifier store comes from the reload service instead of the registry, and the same
        // store also supplies the presets argument.
        ModifierStore modifiers = registry.require(PluginReloadService.class).modifierStore();
        PlaceholderHolder placeholders = registry.require(PlaceholderHolder.class);
        // The same GameManager fills both of the first two constructor parameters.
        ApiRoot api = new ApiRoot(game, game, registry.require(LobbyService.class),
                registry.require(PlayerStateStore.class), registry.require(StatsManager.class),
                registry.require(ScoreService.class), registry.require(CompassManager.class), placeholders,
                modifiers, modifiers.presets(), registry.require(PlaylistQueueFacade.class));
        // Match start calls back into the API's prepareBefore and prepareAfter, so the API has to
        // exist before any match can start.
        game.parts().matchStart().setPrepareHooks(api::prepareBefore, api::prepareAfter);
        // Registered under this plugin, so unregisterAll(this) in onDisable takes it down again.
        getServer().getServicesManager().register(JManhuntApi.class, api, this, ServicePriority.Normal);
        getServer().getPluginManager().registerEvents(new ApiDisableListener(api), this);

        // The lambda below calls getPlaylists() on each use, so it sees the ranked playlist as it
        // is at that moment.
        ConfigRegistrar config = registry.require(ConfigRegistrar.class);
        // The holder was already handed to the API above, so filling it here still reaches the
        // API. The suppliers call find on each use and give null when that service is absent.
        placeholders.set(new JManhuntPlaceholders(new JManhuntPlaceholders.PlaceholderDeps(
                registry.require(Edition.class), registry.require(StatsManager.class),
                () -> registry.find(MatchHistoryService.class).orElse(null), game,
                registry.require(PlayerStateStore.class), registry.require(CompassManager.class),
                registry.require(MessageService.class), registry.require(PlaceholderConfigRegistrar.class),
                () -> registry.find(CosmeticHooks.class).orElse(null),
                () -> registry.find(PlaylistQueueFacade.class).orElse(null),
                () -> registry.find(EloStore.class).orElse(null),
                () -> config.getPlaylists().getRanked(), registry.require(ConfigService.class),
                registry.require(OverrideService.class))));
    }

    @Override
    public void onDisable() {
        // Covers a disable with no finished enable, and a repeated disable.
        if (registry == null) {
            return;
        }
        // Running matches end without a verdict, so their players are sent back before the
        // server stops; then the pending history and the database go.
        registry.find(GameManager.class).ifPresent(game -> {
            for (GameInstance instance : game.liveInstances()) {
                // Each live instance is cancelled one at a time, so no running match outlives the
                // plugin.
                game.cancel(instance);
            }
        });
        // Each shutdown step uses find, so a service that was never registered is skipped and the
        // rest still run.
        registry.find(MatchHistoryService.class).ifPresent(MatchHistoryService::flush);
        registry.find(StatisticsRepository.class).ifPresent(StatisticsRepository::close);
        // A clean stop clears the crash flag the boot check set.
        registry.find(CrashFlagService.class).ifPresent(CrashFlagService::clearCrashFlag);
        // Stops every scheduler task this plugin still owns, including timers the modules started.
        getServer().getScheduler().cancelTasks(this);
        getServer().getServicesManager().unregisterAll(this);
        // Later calls return at the null guard.
        registry = null;
    }

    /** The plugin host's surface that the bootstrap modules build on. */
    private record PluginHandle(JManhunt plugin) implements BukkitPluginHandle {
        @Override public Logger logger() { return plugin.getLogger(); }
        @Override public Path dataFolder() { return plugin.getDataFolder().toPath(); }
        /**
         * Bukkit returns null when the resource isn't bundled in the jar.
         */
        @Override public InputStream resource(String resourcePath) { return plugin.getResource(resourcePath); }
        @Override public void saveResource(String resourcePath, boolean replace) { plugin.saveResource(resourcePath, replace); }
        @Override public Server server() { return plugin.getServer(); }
        @Override public PluginManager pluginManager() { return plugin.getServer().getPluginManager(); }
        /**
         * Bukkit returns null for a command that plugin.yml does not declare.
         */
        @Override public PluginCommand command(String name) { return plugin.getCommand(name); }
    }
}
