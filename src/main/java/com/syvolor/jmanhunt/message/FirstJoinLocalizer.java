package com.syvolor.jmanhunt.message;

import org.bukkit.entity.Player;

/**
 * Hook for localizing a player when they first join.
 */
public interface FirstJoinLocalizer {

    /** No-op default. */
    FirstJoinLocalizer NONE = player -> { };

    /**
     * Run first-join localization for the player.
     *
     * @param player the joining player
     */
    void localize(Player player);
}
