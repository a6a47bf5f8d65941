// Stand-in for the Paper server API (plain, in memory); not part of the plugin.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
    /** Child keys and values; with deep, nested sections' keys too, as dotted paths. */
    Map<String, Object> getValues(boolean deep);
}
