package com.syvolor.jmanhunt.lobby;

import org.bukkit.entity.Player;

/**
 * Contract for the paid quick-match backend that the {@link LobbyToolbar}
 * facade forwards to.
 */
public interface QuickMatchBackend {

  /** Starts the quick-match service. */
  void start();

  /** Opens the browser for the player. */
  void openBrowser(Player player);

  /** Queues the player; true on success. */
  boolean queue(Player player);

  /** Cancels the player's queue entry. */
  void cancel(Player player);

  /** True while the player is queued. */
  boolean isQueued(Player player);
}
