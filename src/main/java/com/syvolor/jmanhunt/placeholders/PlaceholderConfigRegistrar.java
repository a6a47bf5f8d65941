package com.syvolor.jmanhunt.placeholders;

import com.syvolor.jmanhunt.config.OkaeriFiles;
import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.nio.file.Path;

/**
 * Loads placeholders.yml from the data folder; a first start writes it from the defaults. The
 * loaded config is one instance for the plugin's life, refilled by each reload.
 */
public final class PlaceholderConfigRegistrar {

    static final String FILE = "placeholders.yml";

    private final Path dataFolder;
    private PlaceholderConfig config;

    public PlaceholderConfigRegistrar(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Creates the bound config, writes the file when missing and loads it. */
    public void register() {
        // The config is created once. Reloads refill this same instance, so holders of it see new
        // values.
        config = ConfigManager.create(PlaceholderConfig.class, it -> {
            it.withConfigurer(new YamlBukkitConfigurer());
            it.withBindFile(dataFolder.resolve(FILE).toFile());
        });
        reload();
    }

    /** Re-reads placeholders.yml, writing back keys the file lacks. */
    public void reload() {
        // Before register there is nothing to reload, so the call does nothing.
        if (config == null) {
            return;
        }
        // Defaults are written before loading, so a missing file or missing keys exist on disk
        // before the file is read.
        OkaeriFiles.saveDefaults(config);
        OkaeriFiles.load(config, true);
    }

    /** @return the loaded placeholder texts. */
    public PlaceholderConfig getPlaceholderConfig() {
        // This is null until register has run.
        return config;
    }
}
