package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.model.QueueActionbarContext;

import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

/**
 * Integration surface for the action-bar items shown while a player waits in
 * the queue, plus read access to a player's ranked-penalty state.
 */
public interface QueueService {

  /**
   * Register an active-queue action-bar item under an id.
   *
   * @param id item id
   * @param priority render priority, between {@link QueueActionbarPriorities#MIN_PRIORITY}
   *                 and {@link QueueActionbarPriorities#MAX_PRIORITY}
   * @param renderer builds the item's component from the queue context
   */
  void addQueueActionbarItem(String id, int priority,
      Function<QueueActionbarContext, Component> renderer);

  /**
   * Remove an active-queue action-bar item by id.
   *
   * @return {@code true} when a registration was removed
   */
  boolean removeQueueActionbarItem(String id);

  /**
   * Current ranked-penalty strikes for this player.
   *
   * @return strike count
   */
  int rankedPenaltyStrikes(UUID playerId);

  /**
   * Expiry of the current ranked-penalty window, epoch milliseconds.
   *
   * @return expiry instant, or empty when no penalty window is running
   */
  OptionalLong rankedPenaltyExpiryMillis(UUID playerId);
}
