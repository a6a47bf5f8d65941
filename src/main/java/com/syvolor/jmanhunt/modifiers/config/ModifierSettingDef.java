package com.syvolor.jmanhunt.modifiers.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A node's definition: display {@link #meta}, a value spec {@link #value}, or a {@link #folder}. */
@Getter
@Setter
public class ModifierSettingDef {
    private ModifierSettingMeta meta;
    private ModifierSettingSpec value;                     // scalar spec
    private List<ModifierSettingChild> folder;   // child folder entries

    /** The folder's children in declaration order, or an empty list when there are none. */
    public List<ModifierSettingChild> children() {
        // The live list is returned, not a copy, when a folder exists. The empty fallback is
        // immutable, so use addChild to add.
        return folder == null ? List.of() : folder;
    }

    /** Append a child, creating the folder list if absent. */
    public void addChild(ModifierSettingChild child) {
        // The list is created lazily, so an untouched folder stays null and is not written out.
        if (folder == null) folder = new ArrayList<>();
        folder.add(child);
    }
}
