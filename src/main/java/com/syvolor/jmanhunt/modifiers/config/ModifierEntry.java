package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One modifier file: whether it is on by default ({@code enabled}), its {@code meta}, its
 * {@code config} (settings and advanced, read by {@link ModifierConfigSerdes}) and its
 * {@code behavior} blocks keyed by id.
 */
@Getter
@Setter
public class ModifierEntry extends OkaeriConfig {
    /**
     * Primitive, so never null. Java's default for it is false.
     */
    private boolean enabled;
    private ModifierMeta meta;
    private ModifierConfig config;
    private Map<String, ModifierBehavior> behavior;

    /** Every modifier file reads and writes its {@code config} through {@link ModifierConfigSerdes}. */
    public ModifierEntry() {
        // Set in the constructor, so instances made by the loader's ModifierEntry::new have the
        // serializer before load.
        withSerializer(new ModifierConfigSerdes());
    }
}
