// Stand-in for the Paper API: a player acting on an open inventory; cancellable.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends Event implements Cancellable {
    private final InventoryView view;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
