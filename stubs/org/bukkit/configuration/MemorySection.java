// Stand-in for the Paper server API (plain, in memory); not part of the plugin.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                child.getValues(true).forEach((path, value) -> out.put(entry.getKey() + "." + path, value));
            }
        }
        return out;
    }
}
