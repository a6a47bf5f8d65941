// Stand-in for the Paper API: an item's name, lore, enchantments and tags. Each item kind gets
// its own subclass, chosen by forType.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private boolean unbreakable;
    private Boolean glintOverride;
    private PersistentDataContainer data = new PersistentDataContainer();

    /** The meta kind an item of this material carries. */
    public static ItemMeta forType(Material type) {
        String n = type.name();
        if (n.equals("POTION") || n.endsWith("_POTION") || n.equals("TIPPED_ARROW")) return new PotionMeta();
        // Only PLAYER_HEAD gets SkullMeta in this stub, whereas Paper gives skull meta to the
        // other head and skull materials as well.
        if (n.equals("PLAYER_HEAD")) return new SkullMeta();
        if (n.startsWith("LEATHER_")) return new LeatherArmorMeta();
        if (n.endsWith("_BANNER")) return new BannerMeta();
        if (n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")) {
            return new ArmorMeta();
        }
        return new ItemMeta();
    }

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    public boolean addEnchant(Enchantment enchant, int level, boolean ignoreLevelRestriction) {
        // Levels below the enchantment's start level are accepted in this stub; Paper refuses them
        // unless the level restriction is ignored.
        if (!ignoreLevelRestriction && level > enchant.getMaxLevel()) return false;
        return !Objects.equals(enchants.put(enchant, level), level);
    }

    public Boolean getEnchantmentGlintOverride() { return glintOverride; }
    public void setEnchantmentGlintOverride(Boolean glint) { this.glintOverride = glint; }
    public boolean isUnbreakable() { return unbreakable; }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.enchants.equals(enchants) && m.unbreakable == unbreakable
                && Objects.equals(m.glintOverride, glintOverride)
                && m.data.equals(data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, unbreakable, data);
    }
}
