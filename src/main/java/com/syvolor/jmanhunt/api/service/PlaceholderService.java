package com.syvolor.jmanhunt.api.service;

import java.util.Optional;
import java.util.Set;

import org.bukkit.OfflinePlayer;

/**
 * Read-only access to jManhunt's own placeholders, so a consumer renders them
 * without raw PlaceholderAPI string building.
 */
public interface PlaceholderService {

  /**
   * Resolve a single jManhunt placeholder for a player.
   *
   * @param player the player
   * @param key the placeholder key
   * @return the resolved value, or empty when the key is not a jManhunt
   *         placeholder
   */
  Optional<String> resolve(OfflinePlayer player, String key);

  /**
   * The keys of every jManhunt placeholder this plugin exposes.
   *
   * @return the placeholder keys
   */
  Set<String> keys();
}
