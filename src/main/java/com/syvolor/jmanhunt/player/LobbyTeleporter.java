package com.syvolor.jmanhunt.player;

import org.bukkit.entity.Player;

/**
 * Sends players back to the lobby world.
 */
public interface LobbyTeleporter {

    /**
     * Teleports the player to the lobby spawn.
     *
     * @return whether the player was moved; false when no lobby world is available
     */
    boolean teleportToLobby(Player player);
}
