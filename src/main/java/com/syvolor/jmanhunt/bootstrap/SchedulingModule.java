package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.CompassActionbarSettings;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.lifecycle.ScorePollService;
import com.syvolor.jmanhunt.player.SpectatorToolbarService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.tutorial.TutorialService;
import com.syvolor.jmanhunt.updatechecker.UpdateCheckService;
import com.syvolor.jmanhunt.updatechecker.UpdateCheckSettings;
import com.syvolor.jmanhunt.world.WorldEngineService;

import org.bukkit.Bukkit;

/**
 * Starts the periodic timers (compass, queues, spectate locks, tutorials, world care,
 * particles, input triggers, cosmetics, status effects, score polling) and runs one
 * asynchronous update check.
 */
public final class SchedulingModule {

  private SchedulingModule() {}

  /** Starts the timers and the asynchronous update check. */
  public static void install(ServiceRegistry registry, BukkitPluginHandle handle) {
    CompassManager compass = registry.require(CompassManager.class);
    // Requires MatchModule to have registered the game first.
    GameManager game = registry.require(GameManager.class);
    ConfigRegistrar configRegistrar = registry.require(ConfigRegistrar.class);

    // Compass refresh runs every 5 ticks whether or not a match is active.
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), () -> compass.refreshAllCompasses(game.isActive()), 5L, 5L);
    // Held-item actionbar readout at its configured rate, at most once per tick.
    CompassActionbarSettings.Display actionbar = configRegistrar.getRoot().getSettings().getCompass()
        .getFeedback().getActionbar().getDisplay();
    // Clamps a zero or negative configured rate to 1, since a timer period below one tick is not
    // meaningful; for example 0 becomes every tick.
    long actionbarTicks = Math.max(1L, actionbar.getRefreshTicks());
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), () -> compass.showHeldActionbars(game.isActive()), 1L, actionbarTicks);
    // Autostart shortfall broadcast once a second.
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), game::broadcastAutostartShortfalls, 20L, 20L);
    installQueueTimers(registry, handle);
    // Timed spectate locks are checked four times a second.
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), registry.require(SpectatorToolbarService.class)::tickLocks, 5L, 5L);
    // Tutorial timeouts are checked every five seconds.
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), registry.require(TutorialService.class)::checkTimeouts, 100L, 100L);
    // World care runs once a second.
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), registry.require(WorldEngineService.class)::careTick, 20L, 20L);
    // Spawn hotspots are sampled once a second.
    Bukkit.getScheduler().runTaskTimer(handle.plugin(), compass::sampleHotspots, 20L, 20L);
    // Particle systems and input triggers advance every tick.
    Bukkit.getScheduler().runTaskTimer(handle.plugin(), game.parts().particleSystems()::tick, 1L, 1L);
    Bukkit.getScheduler().runTaskTimer(handle.plugin(), game.parts().inputTriggers()::tick, 1L, 1L);
    installCosmeticTimers(registry, handle);
    // Status effects tick every 5 ticks.
    Bukkit.getScheduler().runTaskTimer(handle.plugin(), game.parts().effects()::tick, 5L, 5L);
    // Cast selects the Runnable overload of runTaskTimer for the method reference; polls every 100
    // ticks, about five seconds.
    Bukkit.getScheduler().runTaskTimer(
        handle.plugin(), (Runnable) registry.require(ScorePollService.class)::poll,
        ScorePollService.POLL_TICKS, ScorePollService.POLL_TICKS);

    UpdateCheckService updateChecks = registry.require(UpdateCheckService.class);
    // Read on the main thread here so the async task only captures the plain string.
    String version = handle.plugin().getPluginMeta().getVersion();
    // One update check, off the main thread.
    Bukkit.getScheduler().runTaskAsynchronously(
        handle.plugin(),
        () -> updateChecks.checkNow(
            UpdateCheckSettings.fromRoot(configRegistrar.getRoot().getUpdateChecker()), version));
  }

  private static void installQueueTimers(ServiceRegistry registry, BukkitPluginHandle handle) {
    // Queue ticks once a second, queue actionbars twice a second.
    PlaylistQueueFacade queues = registry.require(PlaylistQueueFacade.class);
    Bukkit.getScheduler().runTaskTimer(handle.plugin(), queues::tick, 20L, 20L);
    Bukkit.getScheduler().runTaskTimer(handle.plugin(), queues::tickActionbars, 10L, 10L);
  }

  private static void installCosmeticTimers(ServiceRegistry registry, BukkitPluginHandle handle) {
    // Lobby cosmetics tick every 2 ticks.
    registry.find(CosmeticHooks.class).ifPresent(
        hooks -> Bukkit.getScheduler().runTaskTimer(handle.plugin(), hooks::tickLobby,
            CosmeticHooks.LOBBY_TICK_PERIOD, CosmeticHooks.LOBBY_TICK_PERIOD));
    // Cosmetic drops are polled once a second.
    registry.find(CosmeticHooks.class).ifPresent(
        hooks -> Bukkit.getScheduler().runTaskTimer(handle.plugin(), hooks::pollDrops,
            CosmeticHooks.DROPS_TICK_PERIOD, CosmeticHooks.DROPS_TICK_PERIOD));
  }
}
