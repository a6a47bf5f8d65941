package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.jmhvalidator.core.SettingType;

/**
 * The value types a modifier setting may declare in {@code def.value.type}; the same constants as the
 * validator's {@link SettingType}, which does the parsing.
 */
public enum ModifierSettingType {
    BOOLEAN,
    INTEGER,
    DOUBLE,
    STRING,
    ENUM,
    MATERIAL,
    BLOCK,
    SOLID_BLOCK,
    COLOR,
    LIST,
    EFFECTS,
    ITEMS,
    WEIGHTED_ITEM,
    MESSAGE,
    SOUND;

    /** The type named by {@code raw}, trimmed and case-insensitive; {@code null} when absent or unknown. */
    public static ModifierSettingType parse(String raw) {
        SettingType parsed = SettingType.parse(raw);
        // Mapped by constant name, so every SettingType constant needs a same-named constant here.
        // Otherwise valueOf throws IllegalArgumentException.
        return parsed == null ? null : valueOf(parsed.name());
    }
}
