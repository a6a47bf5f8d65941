// Stand-in for the Paper API: a crafting grid with its result slot.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class CraftingInventory extends Inventory {
    private ItemStack result;

    public CraftingInventory(int size, Component title) {
        super(size, title);
    }

    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
