/*
 * Turns icon and item strings into Bukkit Material values, falling back to STONE. A null string
 * gives STONE silently, while a string that names no usable material logs one warning per label.
 * The static helpers parse names through KnownMaterials.normalize and test whether a material is a
 * non-air block or a block with collision.
 */
package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.core.IconData;
import com.syvolor.jmanhunt.modifiers.config.ModifierMeta;
import com.syvolor.jmhvalidator.core.ports.KnownMaterials;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.block.BlockType;

public final class ModifierItemResolver {

    private final Logger log;
    private final Set<String> warnedItems = new HashSet<>();

    ModifierItemResolver(Logger log) {
        this.log = log;
    }

    void clearWarnings() {
        warnedItems.clear();
    }

    Material resolveMetaIcon(ModifierMeta meta, String label) {
        String icon = meta == null || meta.getVisibility() == null ? null : meta.getVisibility().getIcon();
        return resolve(icon, label);
    }

    Material resolve(String raw, String label) {
        if (raw == null) {
            return Material.STONE;
        }
        Material parsed = parseMaterial(IconData.materialName(raw));
        // AIR counts as unusable, so a string that parses to AIR also warns and yields STONE.
        if (parsed != null && parsed != Material.AIR) {
            return parsed;
        }
        // Warnings are keyed by label, not by the raw string, so a later different bad value under
        // the same label stays silent until clearWarnings.
        if (warnedItems.add(label)) {
            log.warning(label + " has invalid item '" + raw + "'; using stone.");
        }
        return Material.STONE;
    }

    static Material parseMaterial(String raw) {
        try {
            // Material.valueOf throws IllegalArgumentException for an unknown name, which becomes
            // null here.
            return Material.valueOf(KnownMaterials.normalize(raw));
        } catch (IllegalArgumentException notAMaterial) {
            return null;
        }
    }

    static Material parseIconMaterial(String raw) {
        if (raw == null) {
            return null;
        }
        return parseMaterial(IconData.materialName(raw));
    }

    public static boolean isBlockMaterial(Material material) {
        if (material.isLegacy()) {
            return false;
        }
        BlockType type = material.asBlockType();
        // A block material needs a non-air block type; isSolidBlockMaterial differs only in
        // requiring collision instead.
        return type != null && !type.isAir();
    }

    public static boolean isSolidBlockMaterial(Material material) {
        if (material.isLegacy()) {
            return false;
        }
        BlockType type = material.asBlockType();
        return type != null && type.hasCollision();
    }
}
