package com.syvolor.jmanhunt.gui;

import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.function.Function;

/**
 * Owns {@link GuiConfig}, read from the bundled {@code gui.yml}. Without a bundled file the
 * defaults stand. One instance lives for the whole run; a reload reads into it again.
 */
public final class GuiConfigRegistrar {
    static final String RESOURCE = "gui.yml";

    private final Function<String, InputStream> resources;
    private GuiConfig guiConfig;

    /** @param resources opens a bundled file by its jar path; null when it is absent */
    public GuiConfigRegistrar(Function<String, InputStream> resources) {
        this.resources = resources;
    }

    public void register() {
        // register() must run before reload(), which loads into this instance.
        guiConfig = ConfigManager.create(GuiConfig.class, it -> it.withConfigurer(new YamlBukkitConfigurer()));
        reload();
    }

    /** Reads the bundled file again into the live instance. */
    public void reload() {
        try (InputStream bundled = resources.apply(RESOURCE)) {
            // Loads into the same instance, so anyone holding getGuiConfig() sees the new values.
            // Without a bundled file the current values stay.
            if (bundled != null) guiConfig.load(bundled);
        } catch (IOException unreadable) {
            // A failure while closing the stream also ends up here.
            throw new UncheckedIOException("cannot read bundled " + RESOURCE, unreadable);
        }
    }

    public GuiConfig getGuiConfig() {
        return guiConfig;
    }
}
