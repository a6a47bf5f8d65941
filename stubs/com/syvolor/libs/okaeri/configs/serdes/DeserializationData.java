// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.serdes;

import java.util.Map;

/** The section a serializer reads, as loaded from YAML. */
public class DeserializationData {
    private final Map<String, Object> values;

    public DeserializationData(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> asMap() {
        return values;
    }
}
