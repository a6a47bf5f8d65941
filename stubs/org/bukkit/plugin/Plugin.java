// Stand-in for the Paper API: a loaded plugin.
package org.bukkit.plugin;

import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

public interface Plugin {
    String getName();
    Logger getLogger();
    PluginMeta getPluginMeta();
    boolean isEnabled();
}
