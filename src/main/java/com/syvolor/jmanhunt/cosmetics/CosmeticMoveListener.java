package com.syvolor.jmanhunt.cosmetics;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Forwards player movement to the cosmetic hooks, which draw trails and footsteps from it.
 */
public final class CosmeticMoveListener implements Listener {

    /**
     * The hooks may be null; the handler checks it on every event rather than the listener
     * failing when it is built.
     */
    private final CosmeticHooks hooks;

    /**
     * @param hooks the cosmetic hooks, or null to leave the listener inert
     */
    public CosmeticMoveListener(final CosmeticHooks hooks) {
        // Null is kept as given, so the listener can always be registered whether or not cosmetics
        // are available.
        this.hooks = hooks;
    }

    /**
     * Forwards a completed move. Cancelled moves are skipped, since the player stays where they
     * were.
     *
     * @param event the move notification
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(final PlayerMoveEvent event) {
        // Either null drops the event without a call. Head-only turns also fire move events and
        // pass through to the hooks.
        if (this.hooks == null || event.getTo() == null) return;
        this.hooks.onMove(event.getPlayer(), event.getTo());
    }
}
