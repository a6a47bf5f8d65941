/*
 * Cancels natural piglin brute spawns while the disable-brutes boost is on; spawns with any other
 * reason, or of any other entity, go through untouched.
 */
package com.syvolor.jmanhunt.loot;

import com.syvolor.jmanhunt.config.MatchSettings;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Game boost {@code disable-brutes}: natural piglin brute spawns are blocked.
 */
public final class BruteSpawnListener implements Listener {

    /**
     * Kept by reference; the boost's enabled flag is read afresh on every spawn event.
     */
    private final MatchSettings.GameBoosts boosts;

    public BruteSpawnListener(MatchSettings.GameBoosts boosts) {
        this.boosts = boosts;
    }

    @EventHandler
    public void onSpawn(CreatureSpawnEvent event) {
        if (boosts.getDisableBrutes().isEnabled() && event.getEntity().getType() == EntityType.PIGLIN_BRUTE
                && event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.NATURAL) {
            event.setCancelled(true);
        }
    }
}
