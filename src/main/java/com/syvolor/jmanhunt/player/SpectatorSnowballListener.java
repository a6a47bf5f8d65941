package com.syvolor.jmanhunt.player;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;

/**
 * Hands snowball hits by players to the {@link SpectatorSnowballService}; a hit that locks a
 * spectator is cancelled so it does not touch the target.
 */
public final class SpectatorSnowballListener implements Listener {

    private final SpectatorSnowballService snowballs;

    public SpectatorSnowballListener(SpectatorSnowballService snowballs) {
        this.snowballs = snowballs;
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        if (event.getEntity().getType() != EntityType.SNOWBALL
                || !(event.getEntity().getShooter() instanceof Player thrower)) {
            return;
        }
        if (snowballs.onSnowballHit(thrower, event.getHitEntity())) {
            event.setCancelled(true);
        }
    }
}
