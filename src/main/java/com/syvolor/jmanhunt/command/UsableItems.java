package com.syvolor.jmanhunt.command;

import java.util.Optional;

import org.bukkit.Material;

/**
 * Resolves the item names tags write to the server's materials.
 */
public final class UsableItems {

    private UsableItems() {
    }

    /**
     * The material a written item name stands for ({@code diamond}, {@code minecraft:diamond},
     * {@code Diamond Sword}); empty when it is unknown, legacy, or cannot be held as an item. Air
     * resolves, so callers can name it in their own refusal.
     */
    public static Optional<Material> match(String name) {
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }
        // The name is normalised first, so forms like minecraft:diamond and Diamond Sword reach
        // matchMaterial as one key form.
        Material material = Material.matchMaterial(TagItems.normalizeMaterialKey(name));
        // Air is not an item but still passes, so callers can refuse it by name. Legacy materials
        // and blocks that cannot be held are dropped.
        if (material == null || material.isLegacy() || !(material.isItem() || material.isAir())) {
            return Optional.empty();
        }
        return Optional.of(material);
    }
}
