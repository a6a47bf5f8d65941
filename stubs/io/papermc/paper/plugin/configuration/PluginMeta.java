// Stand-in for the Paper API: what plugin.yml says about a plugin.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getVersion();
}
