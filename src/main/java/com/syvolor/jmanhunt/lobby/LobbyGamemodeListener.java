/*
 * Both handlers pass the event's player to LobbyService.enforceLobbyGamemode, which decides the
 * mode and whether to change it; the listener holds no state besides that service.
 */
package com.syvolor.jmanhunt.lobby;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Keeps players in the lobby's configured game mode by reconciling on their
 * join and world-change events.
 */
public final class LobbyGamemodeListener implements Listener {

  private final LobbyService lobbies;

  public LobbyGamemodeListener(LobbyService lobbies) {
    this.lobbies = lobbies;
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    if (player != null) {
      lobbies.enforceLobbyGamemode(player);
    }
  }

  @EventHandler
  public void onWorldChange(PlayerChangedWorldEvent event) {
    // Repeats the join check, because a player can change worlds while staying online.
    Player player = event.getPlayer();
    if (player != null) {
      lobbies.enforceLobbyGamemode(player);
    }
  }
}
