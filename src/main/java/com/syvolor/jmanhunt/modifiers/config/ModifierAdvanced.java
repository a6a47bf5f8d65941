/*
 * Holds two optional strings read from the hyphenated keys exclusive-group and exclusive-as;
 * ModifierConfigSerdes writes back only those that are non-null.
 */
package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The modifier's {@code advanced} block.
 */
@Getter
@Setter
public class ModifierAdvanced extends OkaeriConfig {

    @CustomKey("exclusive-group")
    private String exclusiveGroup;

    @CustomKey("exclusive-as")
    private String exclusiveAs;
}
