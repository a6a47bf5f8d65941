/*
 * Resolves placeholder keys through whichever JManhuntPlaceholders the PlaceholderHolder holds at
 * call time. Keys are listed from the static PlaceholderKeys registry, whether or not a resolver
 * is held yet.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.service.PlaceholderService;
import com.syvolor.jmanhunt.bootstrap.PlaceholderHolder;
import com.syvolor.jmanhunt.core.JManhuntPlaceholders;
import com.syvolor.jmanhunt.placeholders.PlaceholderKeys;

import java.util.Optional;
import java.util.Set;

import org.bukkit.OfflinePlayer;

/** {@link PlaceholderService} resolving through the currently held {@link JManhuntPlaceholders}, if any. */
public final class ApiPlaceholderService implements PlaceholderService {
  private final PlaceholderHolder holder;

  public ApiPlaceholderService(PlaceholderHolder holder) {
    this.holder = holder;
  }

  @Override public Optional<String> resolve(OfflinePlayer player, String key) {
    // Null or blank keys return empty before the holder is read.
    if (key == null || key.isBlank()) return Optional.empty();
    JManhuntPlaceholders ph = holder.get();
    // When no resolver is held, the result is empty; a null result from resolve also maps to
    // empty.
    if (ph == null) return Optional.empty();
    return Optional.ofNullable(ph.resolve(player, key));
  }

  @Override public Set<String> keys() {
    // The registry keys are copied into an unmodifiable set, so callers receive a snapshot.
    return Set.copyOf(PlaceholderKeys.registry().keySet());
  }
}
