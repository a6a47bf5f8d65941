/*
 * Merges the A and B description tables into one new LinkedHashMap, A first; on a shared key B's
 * text wins while the key keeps A's position.
 */
package com.syvolor.jmanhunt.message;

import java.util.LinkedHashMap;
import java.util.Map;

final class SettingDescriptionDefaults {

    private SettingDescriptionDefaults() {
    }

    static Map<String, String> all() {
        Map<String, String> descriptions = new LinkedHashMap<>(SettingDescriptionDefaultsA.all());
        descriptions.putAll(SettingDescriptionDefaultsB.all());
        return descriptions;
    }
}
