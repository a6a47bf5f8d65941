package com.syvolor.jmanhunt.player;

import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Hands snowball throws and hits by players to the {@link SpectatorSnowballService}: a fake
 * spectator may throw the toolbar snowball, though the fake-spectator rules refuse other uses, and a
 * hit that locks a spectator is cancelled so it does not touch the target.
 */
public final class SpectatorSnowballListener implements Listener {

    private final SpectatorSnowballService snowballs;

    public SpectatorSnowballListener(SpectatorSnowballService snowballs) {
        this.snowballs = snowballs;
    }

    /** Runs after the fake-spectator rules, which refuse every use, so the throw goes ahead. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onThrow(PlayerInteractEvent event) {
        // Only right-clicks throw. Left-clicks and physical triggers are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (snowballs.onThrow(event.getPlayer())) {
            // ALLOW overrides the deny set earlier by the fake-spectator rules at a lower
            // priority, so the snowball launches.
            event.setUseItemInHand(Event.Result.ALLOW);
        }
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        // Other projectiles, and snowballs not shot by a player (such as from a dispenser), are
        // ignored.
        if (event.getEntity().getType() != EntityType.SNOWBALL
                || !(event.getEntity().getShooter() instanceof Player thrower)) {
            return;
        }
        if (snowballs.onSnowballHit(thrower, event.getHitEntity())) {
            // Cancelled so the snowball does not affect the target it locked onto.
            event.setCancelled(true);
        }
    }
}
