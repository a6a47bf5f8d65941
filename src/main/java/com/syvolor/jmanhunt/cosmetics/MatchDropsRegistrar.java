/*
 * Binds match-drops.yml to an AdvancedFileStore that is typed to MatchDropsConfig and uses
 * MatchDropsConfig::validate as its validator. register, reload and the getter each pass straight
 * through to that single store. The store is built once in the constructor and never replaced.
 */
package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Function;

/**
 * Owns {@code match-drops.yml}: XP curve and per-match gains,
 * match cosmetic drops, and match economy payouts.
 */
public final class MatchDropsRegistrar {

    private final AdvancedFileStore<MatchDropsConfig> store;

    public MatchDropsRegistrar(Path dataFolder, Function<String, InputStream> resources, Edition edition, JManhuntLogger log) {
        this.store = new AdvancedFileStore<>(
            MatchDropsConfig.class, "match-drops.yml", dataFolder, resources, edition, log,
            AdvancedFileStore.FreePolicy.IN_MEMORY_DEFAULTS, MatchDropsConfig::validate);
    }

    public void register() {
        this.store.register();
    }

    public void reload() {
        this.store.reload();
    }

    /**
     * Returns whatever config the store currently holds; it does not load or validate anything
     * itself.
     */
    public MatchDropsConfig getMatchDropsConfig() {
        return this.store.get();
    }
}
