// Stand-in for the Paper API: keyed server registries, holding the entries the plugin names.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<PotionEffectType> EFFECT = of(PotionEffectType.ALL);
    Registry<Sound> SOUNDS = of(Sound.ALL);
    Registry<Enchantment> ENCHANTMENT = of(Enchantment.ALL);
    @SuppressWarnings({"unchecked", "rawtypes"})
    Registry<GameRule<?>> GAME_RULE = (Registry) of((List) GameRules.ALL);

    T get(NamespacedKey key);

    NamespacedKey getKey(T value);

    static <T extends Keyed> Registry<T> of(List<T> entries) {
        Map<NamespacedKey, T> byKey = new LinkedHashMap<>();
        for (T t : entries) byKey.put(t.getKey(), t);
        return new Registry<>() {
            @Override public T get(NamespacedKey key) { return byKey.get(key); }
            @Override public NamespacedKey getKey(T value) { return value.getKey(); }
            @Override public Iterator<T> iterator() { return byKey.values().iterator(); }
        };
    }
}
