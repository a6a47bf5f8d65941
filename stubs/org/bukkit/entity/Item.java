// Stand-in for the Paper API: an item lying in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;
    private int pickupDelay;

    public Item(UUID id, Location location, ItemStack stack) {
        super(id, EntityType.ITEM, location);
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() { return stack.clone(); }
    /** Ticks before a player can pick the item up. */
    public int getPickupDelay() { return pickupDelay; }
    public void setPickupDelay(int ticks) { this.pickupDelay = ticks; }
}
