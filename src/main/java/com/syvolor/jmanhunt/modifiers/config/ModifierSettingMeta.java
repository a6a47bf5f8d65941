package com.syvolor.jmanhunt.modifiers.config;

import lombok.Getter;
import lombok.Setter;

/** A setting's display meta: its name, description and icon, each null when unset. */
@Getter
@Setter
public class ModifierSettingMeta {
    /**
     * A plain bean, unlike the OkaeriConfig blocks of the files.
     */
    private String name;
    private String desc;
    private String icon;
}
