// Stand-in for the Paper API: a crafting grid changed and shows a result, which may be replaced.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final CraftingInventory inventory;
    private final InventoryView view;

    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
        this.inventory = inventory;
        this.view = view;
    }

    public CraftingInventory getInventory() { return inventory; }
    public InventoryView getView() { return view; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
