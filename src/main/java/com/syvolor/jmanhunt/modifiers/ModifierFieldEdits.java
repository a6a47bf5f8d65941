package com.syvolor.jmanhunt.modifiers;

import java.util.Map;

import org.bukkit.Material;

/**
 * Parses the free-text fields of the modifier editors into their stored form; a failure is returned
 * as an {@link EditError}. Stateless.
 */
public final class ModifierFieldEdits {

    private ModifierFieldEdits() {
    }

    /** A parsed field: the stored {@code value} on success, else the rejection {@code error}. */
    public record Parsed<T>(T value, EditError error) {
        public boolean ok() {
            return error == null;
        }
    }

    /**
     * An icon field: blank input is {@link EditError#FIELD_EMPTY}, and input that names no item (or
     * air) is {@link EditError#UNKNOWN_ITEM}. Text carrying icon data ({@code [..]}) is kept as typed,
     * trimmed; a plain material is stored under its canonical name.
     */
    public static Parsed<String> icon(String raw, String label) {
        // A null input is handled like a blank one, so it yields FIELD_EMPTY instead of throwing.
        String input = raw == null ? "" : raw.strip();
        if (input.isEmpty()) {
            return new Parsed<>(null, EditError.of(EditError.FIELD_EMPTY, Map.of("label", label)));
        }
        Material material = ModifierItemResolver.parseIconMaterial(input);
        // AIR is a real material, but it counts here as naming no item.
        if (material == null || material == Material.AIR) {
            return new Parsed<>(null, EditError.of(EditError.UNKNOWN_ITEM, Map.of("label", label, "input", input)));
        }
        // Any '[' keeps the trimmed text so its icon data survives. Otherwise the enum constant's
        // name is stored, whatever case was typed.
        return new Parsed<>(input.indexOf('[') >= 0 ? input : material.name(), null);
    }
}
