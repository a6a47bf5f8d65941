package com.syvolor.jmanhunt.modifiers.config;

import lombok.Getter;
import lombok.Setter;

/**
 * One node in a modifier's settings: a scalar ({@link #value}), a folder
 * ({@link #def}{@code .folder}), or both. The kind is derived on demand instead of stored.
 */
@Getter
@Setter
public class ModifierSettingNode {
    private boolean valuePresent;          // distinguishes absent from an explicit null
    private Object value;
    /**
     * Every new node carries an empty def, so writeNode emits "def: {}" unless def is set to null.
     */
    private ModifierSettingDef def = new ModifierSettingDef();

    /** True for a pure menu: no value, but a folder list in its definition. */
    public boolean isFolder() {
        // A node that has both a value and a folder is not a folder here.
        return !valuePresent && def != null && def.getFolder() != null;
    }
}
