// Stand-in for the Paper API: names one of the server's registries.
package io.papermc.paper.registry;

import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Registry;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffectType;

public final class RegistryKey<T extends Keyed> {
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>(Registry.of(Enchantment.ALL));
    public static final RegistryKey<PotionEffectType> MOB_EFFECT = new RegistryKey<>(Registry.EFFECT);
    public static final RegistryKey<Structure> STRUCTURE = new RegistryKey<>(Registry.of(Structure.ALL));
    /**
     * Banner patterns and both trim registries are empty in this stub, while Paper's hold every
     * pattern and material the game defines.
     */
    public static final RegistryKey<PatternType> BANNER_PATTERN = new RegistryKey<>(Registry.of(List.of()));
    public static final RegistryKey<TrimMaterial> TRIM_MATERIAL = new RegistryKey<>(Registry.of(List.of()));
    public static final RegistryKey<TrimPattern> TRIM_PATTERN = new RegistryKey<>(Registry.of(List.of()));

    private final Registry<T> registry;

    private RegistryKey(Registry<T> registry) {
        this.registry = registry;
    }

    Registry<T> registry() {
        return registry;
    }
}
