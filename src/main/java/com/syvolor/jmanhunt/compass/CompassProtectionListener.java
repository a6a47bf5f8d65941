package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.api.event.PlayerRoleChangeEvent;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.match.MatchQuery;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Keeps the compass with its holder during a match (when locked to the inventory), passes its
 * clicks on, takes it out of a dead holder's drops unless it drops on death, and takes it from a
 * player whose new role is handed none.
 */
public final class CompassProtectionListener implements Listener {

    private final CompassManager compass;

    public CompassProtectionListener(BukkitPluginHandle plugin, CompassManager compass, MatchQuery queries) {
        this.compass = compass;
    }

    /** A match player cannot drop a compass locked to the inventory. */
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        // Cancelled only for a match player whose lobby locks the compass to the inventory.
        // Otherwise the compass drops like any item.
        if (compass.isCompass(event.getItemDrop().getItemStack()) && compass.lockedToInventory(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /** Left and right clicks with the compass, a right click while sneaking apart. */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        // Pressure-plate and tripwire actions are ignored. Clicks on air and on blocks both pass,
        // and click() checks the main hand itself.
        if (event.getAction() != Action.PHYSICAL) {
            Player player = event.getPlayer();
            // Every non-physical action that is not a right click is a left click.
            compass.click(player, !event.getAction().isRightClick(), player.isSneaking());
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // The event's own drop list is passed, so removing the compass there keeps it out of the
        // world.
        compass.onDeath(event.getPlayer(), event.getDrops());
    }

    @EventHandler
    public void onRoleChange(PlayerRoleChangeEvent event) {
        // A player who is offline by now is skipped.
        Player player = Bukkit.getPlayer(event.getPlayerId());
        if (player != null) {
            compass.onRoleChange(player);
        }
    }
}
