package com.syvolor.jmanhunt.modifiers.config;

import lombok.Getter;
import lombok.Setter;

/**
 * A scalar leaf's descriptor, stored under {@code def.value} in the modifier YAML.
 */
@Getter
@Setter
public class ModifierSettingSpec {
    private String type;
    /**
     * A null default is omitted on write, just like an absent one.
     */
    private Object defaultValue;  // the YAML's "default"
    private Object allowed;
}
