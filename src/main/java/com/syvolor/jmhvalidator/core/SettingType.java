package com.syvolor.jmhvalidator.core;

import java.util.Locale;

/**
 * The value types a modifier setting may declare in {@code def.value.type}.
 */
public enum SettingType {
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
    public static SettingType parse(String raw) {
        if (raw == null) return null;
        try {
            // Locale.ROOT keeps "list" as "LIST" even when the default locale upper-cases 'i'
            // differently.
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            // An unknown name gives the same null as an absent one.
            return null;
        }
    }
}
