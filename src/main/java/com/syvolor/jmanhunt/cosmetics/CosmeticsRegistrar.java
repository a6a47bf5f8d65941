package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Function;

/**
 * Loads the cosmetics store, cosmetics.yml, through an {@link AdvancedFileStore}.
 */
public final class CosmeticsRegistrar {

    private final AdvancedFileStore<CosmeticsConfig> store;

    /**
     * @param dataFolder the plugin data folder
     * @param resources looks up a bundled resource by name
     * @param edition the running edition
     * @param log the shared logger
     */
    public CosmeticsRegistrar(final Path dataFolder,
                              final Function<String, InputStream> resources,
                              final Edition edition,
                              final JManhuntLogger log) {
        // CosmeticsConfig::validate is passed as the validator, so the clamps and normalisation
        // run on every load through this store and their notices go to the store's warning sink.
        this.store = new AdvancedFileStore<>(CosmeticsConfig.class, "cosmetics.yml", dataFolder, resources, edition, log,
                AdvancedFileStore.FreePolicy.IN_MEMORY_DEFAULTS, CosmeticsConfig::validate);
    }

    /** Registers the store. */
    public void register() {
        this.store.register();
    }

    /** Reloads the store. */
    public void reload() {
        this.store.reload();
    }

    /** @return the current cosmetics store config. */
    public CosmeticsConfig getCosmeticsConfig() {
        // The current config is fetched on every call instead of cached here, so callers see the
        // new config after reload().
        return this.store.get();
    }
}
