package com.syvolor.jmanhunt.lobby;

import com.destroystokyo.paper.event.player.PlayerAdvancementCriterionGrantEvent;

import java.util.function.Predicate;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * No advancement progress is made in the lobby world, so a match starts everyone from none.
 */
public final class LobbyAdvancementService implements Listener {

    private final Predicate<World> lobbyWorld;

    public LobbyAdvancementService(Predicate<World> lobbyWorld) {
        this.lobbyWorld = lobbyWorld;
    }

    @EventHandler
    public void onCriterion(PlayerAdvancementCriterionGrantEvent event) {
        // Each criterion is cancelled as it is granted, while the player is in a world the
        // predicate accepts. Progress made in other worlds is left alone.
        if (lobbyWorld.test(event.getPlayer().getWorld())) {
            event.setCancelled(true);
        }
    }
}
