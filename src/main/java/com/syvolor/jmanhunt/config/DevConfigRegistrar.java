package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.function.Function;

/**
 * Owns {@link DevConfig}, read from the bundled {@code dev.yml}. Without a bundled file the
 * defaults stand. One instance lives for the whole run; a reload reads into it again.
 */
public final class DevConfigRegistrar {
    /**
     * The jar path of the bundled file. It is looked up on every reload, so a dev.yml added to the
     * jar is only seen on the next call.
     */
    static final String RESOURCE = "dev.yml";

    private final Function<String, InputStream> resources;
    private DevConfig devConfig;

    /** @param resources opens a bundled file by its jar path; null when it is absent */
    public DevConfigRegistrar(Function<String, InputStream> resources) {
        this.resources = resources;
    }

    public void register() {
        // The instance is made once here. Later reloads load into this same object, so anything
        // holding getDevConfig sees the reloaded values.
        devConfig = ConfigManager.create(DevConfig.class, it -> it.withConfigurer(new YamlBukkitConfigurer()));
        reload();
    }

    /** Reads the bundled file again into the live instance. */
    public void reload() {
        // A null resource is allowed in try-with-resources and is simply not closed. A jar without
        // dev.yml leaves every value as it already was.
        try (InputStream bundled = resources.apply(RESOURCE)) {
            if (bundled != null) devConfig.load(bundled);
        } catch (IOException unreadable) {
            throw new UncheckedIOException("cannot read bundled " + RESOURCE, unreadable);
        }
    }

    /**
     * Null until register has run.
     */
    public DevConfig getDevConfig() {
        return devConfig;
    }
}
