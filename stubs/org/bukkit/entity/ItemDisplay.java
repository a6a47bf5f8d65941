// Stand-in for the Paper API: a display entity showing an item.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    private ItemStack stack;

    public ItemDisplay(UUID id, Location location) {
        super(id, EntityType.ITEM_DISPLAY, location);
    }

    public ItemStack getItemStack() { return stack == null ? null : stack.clone(); }
    public void setItemStack(ItemStack stack) { this.stack = stack == null ? null : stack.clone(); }
}
