// Stand-in for the Paper API: the base of a plugin's main class. A loader calls init, then
// setEnabled(true) to run onEnable and setEnabled(false) to run onDisable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    public final void init(String name, String version, File dataFolder) {
        this.meta = new PluginMeta() {
            @Override public String getName() { return name; }
            @Override public String getVersion() { return version; }
        };
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable();
        else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return meta.getName(); }
    @Override public final Logger getLogger() { return logger; }
    @Override public final PluginMeta getPluginMeta() { return meta; }
    public final File getDataFolder() { return dataFolder; }
    public final Server getServer() { return Bukkit.getServer(); }
    /**
     * Paper lower-cases the name, tries the plugin-prefixed form and returns only a command this
     * plugin owns; this stub returns whatever the server gives.
     */
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    public void saveResource(String path, boolean replace) {
        Path target = dataFolder.toPath().resolve(path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file is kept silently in this stub; Paper logs a warning that it already
            // exists.
            if (Files.exists(target) && !replace) return;
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e);
        }
    }
}
