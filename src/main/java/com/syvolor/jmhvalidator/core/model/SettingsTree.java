/*
 * Models a settings hierarchy as root nodes, each either a folder with children or a leaf carrying
 * a SettingSpec with type, default, allowed values and live value.
 */
package com.syvolor.jmhvalidator.core.model;

import java.util.List;

public record SettingsTree(List<SettingsNode> roots) {

    public record SettingsNode(String name, boolean folder,
                               List<SettingsNode> children, SettingSpec spec,
                               boolean ambiguous, String icon) {
        public SettingsNode(String name, boolean folder,
                            List<SettingsNode> children, SettingSpec spec,
                            boolean ambiguous) {
            // Delegates with a null icon, for nodes that set none.
            this(name, folder, children, spec, ambiguous, null);
        }
    }

    public record SettingSpec(String type, Object defaultValue,
                              Object allowed, Object liveValue,
                              boolean valuePresent) {}

    public static SettingsTree empty() {
        return new SettingsTree(List.of());
    }
}
