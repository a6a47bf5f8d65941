// Stand-in for the Paper API: a stack of items with its meta and data components.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import io.papermc.paper.datacomponent.DataComponentType;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    private Map<DataComponentType, Object> data = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Reads only the material here, unlike Paper, where a max stack size set on the item overrides
     * it.
     */
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : ItemMeta.forType(type);
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here, unlike Paper, which returns false when the meta does not apply to the
        // item's material.
        return true;
    }

    public <T> void setData(DataComponentType.Valued<T> component, T value) {
        data.put(component, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> component) {
        return (T) data.get(component);
    }

    public void unsetData(DataComponentType component) { data.remove(component); }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta) && other.data.equals(data);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.data = new HashMap<>(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta, data);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
