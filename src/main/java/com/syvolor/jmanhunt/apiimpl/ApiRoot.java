/*
 * Builds one adapter per API service in the constructor, each wrapping the core stores it needs,
 * and returns those same instances from its accessors. It also keeps the shared set of addon
 * handles. registerAddon checks version compatibility before creating a handle, passes that handle
 * the set and adds it to the set. The prepare-hook and release methods walk the set while holding
 * its lock. Hook lists are rebuilt on each call, so callers can iterate them while addons register
 * or leave.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.AddonHandle;
import com.syvolor.jmanhunt.api.ApiVersion;
import com.syvolor.jmanhunt.api.JManhuntApi;
import com.syvolor.jmanhunt.api.PrepareHook;
import com.syvolor.jmanhunt.api.service.CompassService;
import com.syvolor.jmanhunt.api.service.LobbyService;
import com.syvolor.jmanhunt.api.service.MatchService;
import com.syvolor.jmanhunt.api.service.ModifierService;
import com.syvolor.jmanhunt.api.service.PlaceholderService;
import com.syvolor.jmanhunt.api.service.PlayerService;
import com.syvolor.jmanhunt.api.service.QueueService;
import com.syvolor.jmanhunt.api.service.ScoreService;
import com.syvolor.jmanhunt.bootstrap.PlaceholderHolder;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.modifiers.ModifierPresetStore;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * The concrete {@link JManhuntApi} root: one accessor per service over the core stores.
 *
 * <p>Addon-created {@link AddonHandle}s are tracked here so their prepare hooks can be collected
 * and their handles released per plugin.
 */
public final class ApiRoot implements JManhuntApi {
  private final MatchService matches;
  private final LobbyService lobbies;
  private final PlayerService players;
  private final CompassService compass;
  private final ScoreService scores;
  private final PlaceholderService placeholders;
  private final ModifierService modifiers;
  private final QueueService queues;

  /**
   * This is a synchronized wrapper, so single add and remove calls are locked. Iteration must hold
   * the set's monitor, which the methods below do. Each handle is also given this same set at
   * creation.
   */
  private final Set<AddonHandleImpl> addons = Collections.synchronizedSet(new HashSet<>());

  public ApiRoot(MatchQuery game, MatchControl control, com.syvolor.jmanhunt.lobby.LobbyService lobbies,
      PlayerStateStore states, StatsManager stats, com.syvolor.jmanhunt.score.ScoreService scores,
      CompassManager compass, PlaceholderHolder holder, ModifierStore store,
      ModifierPresetStore presets, PlaylistQueueFacade queues) {
    // ApiMatchService and ApiPlayerService each build their own PlayerViews over the same stores,
    // so their player snapshots read identical data.
    this.matches = new ApiMatchService(game, control, lobbies, states, stats, scores);
    this.lobbies = new ApiLobbyService(lobbies, game);
    this.players = new ApiPlayerService(game, states, stats, scores);
    this.compass = new ApiCompassService(compass);
    this.scores = new ApiScoreService(game, scores, stats);
    this.placeholders = new ApiPlaceholderService(holder);
    this.modifiers = new ApiModifierService(store, presets);
    this.queues = new ApiQueueService(queues);
  }

  @Override public ApiVersion version() { return ApiVersion.CURRENT; }

  @Override public MatchService matches() { return matches; }
  @Override public LobbyService lobbies() { return lobbies; }
  @Override public PlayerService players() { return players; }
  @Override public CompassService compass() { return compass; }
  @Override public ScoreService scores() { return scores; }
  @Override public PlaceholderService placeholders() { return placeholders; }
  @Override public ModifierService modifiers() { return modifiers; }
  @Override public QueueService queues() { return queues; }

  @Override public AddonHandle registerAddon(Plugin plugin, ApiVersion minVersion) {
    Objects.requireNonNull(plugin, "plugin");
    Objects.requireNonNull(minVersion, "minVersion");
    // An incompatible minimum version throws instead of returning a handle, and nothing is added
    // to the set.
    if (!ApiVersion.compatible(minVersion, version())) {
      throw new IllegalStateException("JManhunt API " + version() + " does not satisfy "
          + plugin.getName() + " requiring " + minVersion);
    }
    // The handle receives the shared set as a constructor argument as well as being added to it on
    // the next line.
    AddonHandleImpl handle = new AddonHandleImpl(plugin, minVersion, addons);
    addons.add(handle);
    return handle;
  }

  /** Snapshot of all registered addons' before-prepare hooks. */
  public List<PrepareHook> prepareBefore() {
    // Holding the set's own monitor keeps adds and removes from other threads out during
    // iteration. The returned list is a new copy the caller owns.
    synchronized (addons) {
      List<PrepareHook> all = new ArrayList<>();
      // Hooks come out grouped per addon, in the HashSet's iteration order, which is not
      // registration order.
      for (AddonHandleImpl h : addons) all.addAll(h.beforeHooks());
      return all;
    }
  }

  /** Snapshot of all registered addons' after-prepare hooks. */
  public List<PrepareHook> prepareAfter() {
    synchronized (addons) {
      List<PrepareHook> all = new ArrayList<>();
      for (AddonHandleImpl h : addons) all.addAll(h.afterHooks());
      return all;
    }
  }

  /**
   * Unregisters every addon handle registered by {@code plugin}. Returns how many handles were
   * released.
   */
  public int releaseAddons(Plugin plugin) {
    int released = 0;
    synchronized (addons) {
      // The loop runs over a copy, so it does not iterate the live set while unregister runs. The
      // held lock still keeps other threads out.
      for (AddonHandleImpl h : Set.copyOf(addons)) {
        // Handles are matched by plugin equality, so a plugin that registered several times has
        // every one of its handles released and counted.
        if (h.plugin().equals(plugin)) {
          h.unregister();
          released++;
        }
      }
    }
    return released;
  }
}
