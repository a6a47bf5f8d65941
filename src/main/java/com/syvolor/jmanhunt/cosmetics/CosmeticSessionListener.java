package com.syvolor.jmanhunt.cosmetics;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Warms a player's cosmetic state on join and evicts it on quit.
 */
public final class CosmeticSessionListener implements Listener {

    /**
     * The hooks may be null; both handlers check it on every event rather than the listener
     * failing when it is built.
     */
    private final CosmeticHooks hooks;

    /**
     * @param hooks the cosmetic hooks, or null to leave the listener inert
     */
    public CosmeticSessionListener(final CosmeticHooks hooks) {
        this.hooks = hooks;
    }

    /**
     * Warms the joining player's cosmetic state.
     *
     * @param event the join notification
     */
    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        // Warming on join is meant to make cosmetic lookups during the session hit the cache.
        if (this.hooks != null) this.hooks.warm(event.getPlayer().getUniqueId());
    }

    /**
     * Evicts the departing player's cosmetic state.
     *
     * @param event the quit notification
     */
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // Evicting on quit is meant to stop per-player state from building up across sessions.
        if (this.hooks != null) this.hooks.evict(event.getPlayer().getUniqueId());
    }
}
