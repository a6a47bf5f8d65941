/*
 * Builds MATERIAL setting descriptors and validates their text through IconDataValidator. Any
 * reported problem becomes a failure with the invalid-material message key and a reason
 * placeholder. Otherwise the trimmed text itself is accepted as the value.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.jmanhunt.core.IconDataValidator;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class SettingMaterials {
    private SettingMaterials() {}

    public static SettingDescriptor material(String path, String def) {
        return new SettingDescriptor(path, SettingType.MATERIAL, def, null, null,
                List.of(), Map.of(), false, SettingDescriptor.DynamicBound.NONE, false);
    }

    /**
     * The caller passes text that is already trimmed, and it is stored exactly as given.
     */
    public static SettingRegistry.ValidationOutcome validateMaterial(String trimmed) {
        Optional<String> problem = IconDataValidator.problem(trimmed);
        if (problem.isEmpty()) return SettingRegistry.ValidationOutcome.ok(trimmed);
        return SettingRegistry.ValidationOutcome.fail("manhunt.setting-invalid-material",
                Map.of("reason", problem.get()));
    }
}
