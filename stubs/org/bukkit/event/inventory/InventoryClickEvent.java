// Stand-in for the Paper API: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ClickType click;
    private final ItemStack current;
    private final ItemStack cursor;
    private final int hotbarButton;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, ClickType click, ItemStack current, ItemStack cursor,
                               int hotbarButton) {
        this(view, click, -999, current, cursor, hotbarButton);
    }

    /** A click on {@code rawSlot} of the view: top inventory slots first, then the bottom one's; -999 is outside. */
    public InventoryClickEvent(InventoryView view, ClickType click, int rawSlot, ItemStack current, ItemStack cursor,
                               int hotbarButton) {
        super(view);
        this.click = click;
        this.rawSlot = rawSlot;
        this.current = current;
        this.cursor = cursor;
        this.hotbarButton = hotbarButton;
    }

    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return current; }
    public ItemStack getCursor() { return cursor; }
    public int getHotbarButton() { return hotbarButton; }
    public int getRawSlot() { return rawSlot; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
