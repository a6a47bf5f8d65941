package com.syvolor.jmanhunt.gui;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

/**
 * The menu icons, read from the bundled {@code gui.yml}: one icon per setting type and one
 * per modifier editor row. An icon is a material name, optionally followed by item data in
 * brackets ({@code NAME_TAG[...]}), which {@link IconDataButtons} applies. A missing or
 * unknown icon shows as paper.
 */
@Getter @Setter
public class GuiConfig extends OkaeriConfig {

    @Comment("Icon of each setting type (BOOLEAN, INTEGER, ..., and FOLDER for a settings folder).")
    private Map<String, String> types = new LinkedHashMap<>();

    @Comment("Icon of each modifier editor row, by its path (config.advanced.exclusive-group, ...).")
    private Map<String, String> modifiers = new LinkedHashMap<>();

    /** The icon of setting type {@code typeName}. */
    public Material typeItem(final String typeName) {
        return material(typeIconRaw(typeName));
    }

    /** The icon text of setting type {@code typeName}, or null when none is set. */
    public String typeIconRaw(final String typeName) {
        // A load can leave the map null, so null reads as no icon.
        return types == null || typeName == null ? null : types.get(typeName);
    }

    /** The icon of the modifier editor row at {@code path}. */
    public Material modifierItem(final String path) {
        return material(modifierIconRaw(path));
    }

    /** The icon text of the modifier editor row at {@code path}, or null when none is set. */
    public String modifierIconRaw(final String path) {
        return modifiers == null || path == null ? null : modifiers.get(path);
    }

    /** The material an icon text names, the bracketed data ignored; paper when it names none. */
    static Material material(final String raw) {
        // Null, blank, unknown and air all become paper, so callers always get a showable item.
        if (raw == null || raw.isBlank()) return Material.PAPER;
        final int bracket = raw.indexOf('[');
        // Only the part before '[' is matched, e.g. "NAME_TAG[...]" looks up "NAME_TAG".
        final Material material = Material.matchMaterial(bracket < 0 ? raw : raw.substring(0, bracket));
        // Air cannot be shown as a menu item.
        return material == null || material.isAir() ? Material.PAPER : material;
    }
}
