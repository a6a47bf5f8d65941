package com.syvolor.jmanhunt.modifiers.config;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One modifier YAML as a plain POJO, not an {@code OkaeriConfig}. It is read and
 * written as a whole by {@link ModifierConfigSerdes}.
 */
@Getter
public class ModifierConfig {
    // preserve YAML order
    private final Map<String, ModifierSettingNode> settings = new LinkedHashMap<>();
    /**
     * The setter exists so deserialization can replace this block. It may be set to null, which
     * serialize tolerates by writing no advanced section.
     */
    @Setter private ModifierAdvanced advanced = new ModifierAdvanced();
}
