package com.syvolor.jmanhunt.modifiers.config;

import lombok.Getter;
import lombok.Setter;

/**
 * A named child in a folder, keeping both the key and the node, so the folder
 * can be kept as an ordered list rather than a keyed map.
 */
@Getter
@Setter
public class ModifierSettingChild {
    private String name;
    private ModifierSettingNode node = new ModifierSettingNode();

    /**
     * The node is stored as given, so the default node set on the field is replaced. Passing null
     * leaves node null.
     */
    public ModifierSettingChild(String name, ModifierSettingNode node) {
        this.name = name;
        this.node = node;
    }
}
