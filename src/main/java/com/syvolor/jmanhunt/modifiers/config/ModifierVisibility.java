/*
 * Holds a modifier's optional icon and color strings and a broadcast flag that may be null.
 */
package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ModifierVisibility extends OkaeriConfig {

    private String icon;
    private String color;
    private Boolean broadcast;
}
