// Stand-in for the Paper API: a player's 36 storage slots, four armour slots and the off hand.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(41, Component.text("Inventory"));
    }

    /** The held slot is the first hotbar slot. */
    public ItemStack getItemInMainHand() { return orAir(getItem(0)); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    @Override
    protected int storageSize() {
        return 36;
    }

    private static ItemStack orAir(ItemStack s) {
        return s == null ? new ItemStack(org.bukkit.Material.AIR, 0) : s;
    }
}
