// Stand-in for the Paper API: a stack dragged across slots of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ItemStack cursor;
    private final ItemStack oldCursor;

    public InventoryDragEvent(InventoryView view, ItemStack cursor, ItemStack oldCursor) {
        super(view);
        this.cursor = cursor;
        this.oldCursor = oldCursor;
    }

    public ItemStack getCursor() { return cursor; }
    /**
     * Returns the stored stack itself; Bukkit returns a copy.
     */
    public ItemStack getOldCursor() { return oldCursor; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
