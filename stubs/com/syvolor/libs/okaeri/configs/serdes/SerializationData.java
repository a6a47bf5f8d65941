// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.serdes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The section a serializer writes, key by key in the order added. */
public class SerializationData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Puts a plain value (scalar, list or map tree) under the key as it is. */
    public void addRaw(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, Object> asMap() {
        return values;
    }
}
