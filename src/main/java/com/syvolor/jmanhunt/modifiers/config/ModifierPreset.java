package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One preset file: its {@code meta}, the modifier ids it enables ({@code modifiers}) and the presets
 * nested in it ({@code presets}). Both lists may be absent.
 */
@Getter
@Setter
public class ModifierPreset extends OkaeriConfig {
    private ModifierMeta meta;
    /**
     * May name modifiers that did not load. Loading warns about them but leaves the list as
     * written.
     */
    private List<String> modifiers;
    private List<String> presets;

    /** Preset files register the file model's serializer like modifier files do. */
    public ModifierPreset() {
        // Set in the constructor, so presets made by ModifierPreset::new during load carry it.
        withSerializer(new ModifierConfigSerdes());
    }
}
