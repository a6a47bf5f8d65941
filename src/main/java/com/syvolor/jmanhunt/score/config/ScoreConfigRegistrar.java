/*
 * Binds MatchScoreConfig to match-score.yml through one AdvancedFileStore built at construction,
 * with MatchScoreConfig.validate supplied as the store's check. register(), reload() and
 * getScoreConfig() all go to that single store.
 */
package com.syvolor.jmanhunt.score.config;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.cosmetics.AdvancedFileStore;
import com.syvolor.jmanhunt.edition.Edition;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Function;

/** Registers match-score.yml with the advanced store. */
public final class ScoreConfigRegistrar {

    private final AdvancedFileStore<MatchScoreConfig> store;

    public ScoreConfigRegistrar(Path dataFolder, Function<String, InputStream> resources,
                                Edition edition, JManhuntLogger log) {
        // The lambda passes the store's own warning sink into validate(), so the section-prefixed
        // messages end up wherever the store sends its warnings.
        this.store = new AdvancedFileStore<>(
                MatchScoreConfig.class,
                "match-score.yml",
                dataFolder, resources, edition, log,
                AdvancedFileStore.FreePolicy.JAR_RESOURCE,
                (config, warn) -> config.validate(warn));
    }

    public void register() { store.register(); }

    public void reload() { store.reload(); }

    public MatchScoreConfig getScoreConfig() { return store.get(); }
}
