package com.syvolor.jmanhunt.playlists;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;

/** Hook surface for extension pads. {@link #none()} claims nothing. */
public interface ExtraPadHandler {

  /** @return the pad id at the given position, or empty when no extension pad is here */
  Optional<String> padAt(Player player, World world, int x, int y, int z);

  /** Called when a player enters an extension pad. */
  void onEnter(Player player, String padId);

  /** Called when a player leaves an extension pad. */
  void onExit(Player player, String padId);

  /** Quit cleanup for the player. */
  void onQuit(UUID playerId);

  /** The inert default. */
  static ExtraPadHandler none() {
    // Every method ignores its arguments, so this handler never claims a pad and enter, exit and
    // quit calls have no effect.
    return new ExtraPadHandler() {
      @Override
      public Optional<String> padAt(Player player, World world, int x, int y, int z) {
        // Returning empty lets callers fall through to their own pad handling instead of routing
        // here.
        return Optional.empty();
      }

      @Override
      public void onEnter(Player player, String padId) {}

      @Override
      public void onExit(Player player, String padId) {}

      @Override
      public void onQuit(UUID playerId) {}
    };
  }
}
