// Stand-in for the Paper API: a player's 36 storage slots, four armour slots and the off hand.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(41, Component.text("Inventory"));
    }

    private int heldItemSlot;

    /** The held slot is the selected hotbar slot, the first until another is selected. */
    public ItemStack getItemInMainHand() { return orAir(getItem(heldItemSlot)); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.heldItemSlot = slot;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    private static ItemStack orAir(ItemStack s) {
        return s == null ? new ItemStack(org.bukkit.Material.AIR, 0) : s;
    }
}
