// Stand-in for the Paper API: an enchantment, keyed in the minecraft namespace.
package org.bukkit.enchantments;

import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Enchantment extends Keyed {
    Enchantment SHARPNESS = of("sharpness", 5);

    List<Enchantment> ALL = List.of(SHARPNESS);

    int getMaxLevel();

    private static Enchantment of(String key, int maxLevel) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        return new Enchantment() {
            @Override public NamespacedKey getKey() { return k; }
            @Override public int getMaxLevel() { return maxLevel; }
        };
    }
}
