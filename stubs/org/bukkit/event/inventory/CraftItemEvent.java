// Stand-in for the Paper API: a player takes a crafting result out of the result slot.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryClickEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    /** Taking {@code result} from the result slot (raw slot 0) of the view. */
    public CraftItemEvent(InventoryView view, ClickType click, ItemStack result) {
        super(view, click, 0, result, null, -1);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
