/*
 * Forwards actionbar item registration and ranked penalty lookups unchanged to
 * PlaylistQueueFacade. It adds no checks of its own, so null handling, duplicate ids and ordering
 * are whatever the facade does. The class is package-private and is constructed by ApiRoot.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.QueueActionbarContext;
import com.syvolor.jmanhunt.api.service.QueueService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;

import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

/** {@link QueueService} backed by the {@link PlaylistQueueFacade}. */
final class ApiQueueService implements QueueService {
  private final PlaylistQueueFacade queues;

  ApiQueueService(PlaylistQueueFacade queues) {
    this.queues = queues;
  }

  /**
   * The id, priority and renderer pass through as given; how items with different priorities are
   * ordered and drawn is decided by the facade.
   */
  @Override public void addQueueActionbarItem(String id, int priority, Function<QueueActionbarContext, Component> renderer) {
    queues.addQueueActionbarItem(id, priority, renderer);
  }

  @Override public boolean removeQueueActionbarItem(String id) {
    return queues.removeQueueActionbarItem(id);
  }

  @Override public int rankedPenaltyStrikes(UUID playerId) {
    return queues.rankedPenaltyStrikes(playerId);
  }

  @Override public OptionalLong rankedPenaltyExpiryMillis(UUID playerId) {
    return queues.rankedPenaltyExpiryMillis(playerId);
  }
}
