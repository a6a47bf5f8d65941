// Stand-in for the Paper API: a potion effect kind, keyed in the minecraft namespace.
package org.bukkit.potion;

import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface PotionEffectType extends Keyed {
    PotionEffectType SPEED = () -> NamespacedKey.minecraft("speed");
    PotionEffectType INVISIBILITY = () -> NamespacedKey.minecraft("invisibility");
    PotionEffectType SLOWNESS = () -> NamespacedKey.minecraft("slowness");

    List<PotionEffectType> ALL = List.of(SPEED, INVISIBILITY, SLOWNESS);
}
