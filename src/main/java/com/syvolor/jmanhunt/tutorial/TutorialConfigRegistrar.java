package com.syvolor.jmanhunt.tutorial;

import com.syvolor.jmanhunt.config.OkaeriFiles;
import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * Loads the setup guide, tutorial.yml, from the data folder; a first start copies the bundled
 * file there. The loaded config is one instance for the plugin's life: a reload refills it, so
 * holders of {@link #getTutorialConfig()} see the new steps.
 */
public final class TutorialConfigRegistrar {

    static final String FILE = "tutorial.yml";

    private final Path dataFolder;
    private final Logger logger;
    private final Function<String, InputStream> resources;
    /**
     * Null until register(); reload() does nothing before then.
     */
    private TutorialConfig config;

    /**
     * @param dataFolder the plugin data folder
     * @param logger     the plugin logger
     * @param resources  looks up a bundled resource by name
     */
    public TutorialConfigRegistrar(Path dataFolder, Logger logger, Function<String, InputStream> resources) {
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.resources = resources;
    }

    /** Creates the bound config and loads it for the first time. */
    public void register() {
        config = ConfigManager.create(TutorialConfig.class, it -> {
            it.withConfigurer(new YamlBukkitConfigurer());
            it.withBindFile(dataFolder.resolve(FILE).toFile());
        });
        reload();
    }

    /**
     * Re-reads tutorial.yml. The file is parsed into a detached copy first, so a broken file
     * leaves the last good steps in place.
     */
    public void reload() {
        if (config == null) {
            return;
        }
        Path file = dataFolder.resolve(FILE);
        try {
            // Seeding first means the read below finds a file even on a first start.
            seed(file);
            byte[] bytes = Files.readAllBytes(file);
            // The probe has no bind file and is thrown away. It only proves the bytes parse: a
            // throw here skips the refill, so the bound instance is never touched by a broken
            // file.
            TutorialConfig probe = ConfigManager.create(TutorialConfig.class,
                    it -> it.withConfigurer(new YamlBukkitConfigurer()));
            probe.load(new ByteArrayInputStream(bytes));
            OkaeriFiles.load(config, false);
        } catch (Exception broken) {
            logger.warning("Could not load " + FILE + ", keeping the last good setup guide: "
                    + broken.getMessage());
        }
    }

    /** @return the loaded setup guide. */
    public TutorialConfig getTutorialConfig() {
        return config;
    }

    /** Copies the bundled file on a start that has none; without a bundle the defaults are written. */
    private void seed(Path file) throws IOException {
        if (Files.exists(file)) {
            return;
        }
        // A null resource is allowed here; try-with-resources skips closing it.
        try (InputStream bundled = resources.apply(FILE)) {
            if (bundled == null) {
                logger.warning("Bundled " + FILE + " is missing; writing one without steps.");
                OkaeriFiles.saveDefaults(config);
                return;
            }
            // The data folder may not exist yet on a first start, and the copy needs it.
            Files.createDirectories(dataFolder);
            Files.copy(bundled, file);
        }
    }
}
