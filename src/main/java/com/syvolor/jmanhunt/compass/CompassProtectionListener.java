package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.match.MatchQuery;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Keeps the hunter's compass with its holder during a match, and re-points it as soon as it is
 * used.
 */
public final class CompassProtectionListener implements Listener {

    private final CompassManager compass;

    private final MatchQuery queries;

    public CompassProtectionListener(BukkitPluginHandle plugin, CompassManager compass, MatchQuery queries) {
        this.compass = compass;
        this.queries = queries;
    }

    /** A match player cannot drop their compass. */
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (compass.isCompass(event.getItemDrop().getItemStack())
                && queries.instanceOf(event.getPlayer().getUniqueId()).isPresent()) {
            event.setCancelled(true);
        }
    }

    /** Using the compass re-points it at once rather than at the next refresh. */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (compass.isCompass(player.getInventory().getItemInMainHand())) {
            compass.refreshCompass(player);
        }
    }
}
