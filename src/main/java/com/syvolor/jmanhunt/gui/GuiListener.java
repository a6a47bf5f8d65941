package com.syvolor.jmanhunt.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds inventory events to {@link GuiService}. While a menu is open no item moves: every
 * click and drag in the view is cancelled, and a click in the chest runs its button.
 */
public final class GuiListener implements Listener {

    private final GuiService gui;

    public GuiListener(final GuiService gui) {
        this.gui = gui;
    }

    @EventHandler
    public void onClick(final InventoryClickEvent event) {
        // Other inventories, and non-player clickers, are left alone.
        if (!(event.getWhoClicked() instanceof Player player) || !gui.viewing(player)) return;
        // Cancelled before the action runs, so a button that opens another menu never leaves the
        // clicked item on the cursor.
        event.setCancelled(true);
        // The raw slot numbers the chest first and the player's inventory after it. The service
        // decides which slots are buttons.
        gui.click(player, event.getRawSlot(), event.getClick());
    }

    @EventHandler
    public void onDrag(final InventoryDragEvent event) {
        // A drag touching the view is cancelled whole; it never runs a button.
        if (event.getWhoClicked() instanceof Player player && gui.viewing(player)) event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // Drops the quitting player's open-menu state so it is not kept after they leave.
        gui.forget(event.getPlayer());
    }
}
