// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs;

import java.util.function.Consumer;

/** Creates config objects. */
public final class ConfigManager {
    private ConfigManager() {}

    /** A new config of the type, with its field defaults, set up by the initializer. */
    public static <T extends OkaeriConfig> T create(Class<T> type, Consumer<T> initializer) {
        T config = OkaeriConfig.instantiate(type);
        initializer.accept(config);
        return config;
    }
}
