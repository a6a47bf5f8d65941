package com.syvolor.jmanhunt.cinematic;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.cosmetics.AdvancedFileStore;
import com.syvolor.jmanhunt.edition.Edition;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Function;

/**
 * Loads the camera tunings, animations.yml, through an {@link AdvancedFileStore}. The cinematic
 * is a premium feature, so the free edition keeps the declared defaults in memory.
 */
public final class CinematicAnimations {

    /**
     * The store owns the file and the free-edition fallback.
     */
    private final AdvancedFileStore<AnimationsConfig> store;

    /**
     * @param dataFolder the plugin data folder
     * @param resources looks up a bundled resource by name
     * @param edition the running edition
     * @param log the shared logger
     */
    public CinematicAnimations(final Path dataFolder,
                               final Function<String, InputStream> resources,
                               final Edition edition,
                               final JManhuntLogger log) {
        // AnimationsConfig::validate only reports, so a nonsensical tuning still loads as written
        // and its notices go to the store's warning sink.
        this.store = new AdvancedFileStore<>(AnimationsConfig.class, "animations.yml", dataFolder, resources,
                edition, log, AdvancedFileStore.FreePolicy.IN_MEMORY_DEFAULTS, AnimationsConfig::validate);
    }

    /** Registers the store. */
    public void register() {
        this.store.register();
    }

    /** Reloads the store. */
    public void reload() {
        // Later getAnimationsConfig calls see the reloaded values.
        this.store.reload();
    }

    /** @return the current camera tunings. */
    public AnimationsConfig getAnimationsConfig() {
        // Fetched on every call, so callers see the new config after reload().
        return this.store.get();
    }
}
