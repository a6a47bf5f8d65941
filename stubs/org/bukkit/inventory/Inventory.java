// Stand-in for the Paper API: a fixed number of item slots with a title.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(int size, Component title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public Component title() { return title; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getContents() { return slots.clone(); }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (slots[i] == null || slots[i].getType().isAir()) return i;
        return -1;
    }

    /** Merges into similar stacks, then empty slots; what does not fit comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null item throws NullPointerException here; Paper checks the argument first and
            // throws IllegalArgumentException.
            ItemStack rest = items[i].clone();
            for (int s = 0; s < storageSize() && rest.getAmount() > 0; s++) {
                ItemStack in = slots[s];
                if (in != null && in.isSimilar(rest) && in.getAmount() < in.getMaxStackSize()) {
                    int moved = Math.min(rest.getAmount(), in.getMaxStackSize() - in.getAmount());
                    in.setAmount(in.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            while (rest.getAmount() > 0 && firstEmpty() >= 0) {
                ItemStack put = rest.clone();
                put.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                slots[firstEmpty()] = put;
                rest.setAmount(rest.getAmount() - put.getAmount());
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Slots that addItem and firstEmpty use. */
    protected int storageSize() {
        return slots.length;
    }
}
