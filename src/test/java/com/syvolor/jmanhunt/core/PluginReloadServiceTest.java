/*
 * Installs CoreModule into a fresh ServiceRegistry around a plugin instance, adds a ConfigService
 * wired to the reload hub's modifier store, edits config.yml on disk and reloads. The test asserts
 * what each registered listener heard and in what order, then reads the new value back through
 * ConfigService.
 */
package com.syvolor.jmanhunt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.bootstrap.CoreModule;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginReloadServiceTest {

    /** The plugin host's surface, as the plugin's main class hands it to the bootstrap modules. */
    private record Handle(JavaPlugin plugin) implements BukkitPluginHandle {
        /**
         * Each method hands on to the plugin or its server, giving the bootstrap modules the
         * plugin's logger, data folder, resources, commands and plugin manager.
         */
        @Override public Logger logger() { return plugin.getLogger(); }
        @Override public Path dataFolder() { return plugin.getDataFolder().toPath(); }
        @Override public InputStream resource(String path) { return plugin.getResource(path); }
        @Override public void saveResource(String path, boolean replace) { plugin.saveResource(path, replace); }
        @Override public Server server() { return plugin.getServer(); }
        @Override public PluginManager pluginManager() { return plugin.getServer().getPluginManager(); }
        @Override public PluginCommand command(String name) { return plugin.getCommand(name); }
    }

    @Test
    void aReloadRereadsTheFilesAndTellsTheRegisteredListeners(@TempDir Path data) throws Exception {
        // A server must be set first, since the plugin and CoreModule reach it through Bukkit.
        Bukkit.setServer(new Server());
        JavaPlugin plugin = new JavaPlugin() { };
        // The temporary folder becomes the plugin's data folder, where CoreModule writes
        // config.yml and the test edits it.
        plugin.init("JManhunt", "test", data.toFile());
        ServiceRegistry registry = new ServiceRegistry();
        CoreModule.install(registry, new Handle(plugin));
        // ConfigService joins the hub the way ServicesModule builds it.
        ConfigRegistrar config = registry.require(ConfigRegistrar.class);
        PluginReloadService hub = registry.require(PluginReloadService.class);
        // Built on the loaded root with the hub's modifier store and saveRoot, so a reload through
        // the hub reaches this service's change listeners.
        ConfigService settings = new ConfigService(config.getRoot(), hub.modifierStore(), config::saveRoot);
        registry.register(ConfigService.class, settings);

        List<String> heard = new ArrayList<>();
        // Listens on one int path and records the old and new values.
        settings.onIntChange("settings.match.leaving.limbo-broadcast-interval", (from, to) -> heard.add(from + "->" + to));
        // Listens for the whole reloaded root and records the interval it reads.
        registry.require(SettingsListeners.class).add(root ->
                heard.add("reloaded " + root.getSettings().getMatch().getLeaving().getLimboBroadcastInterval()));
        Path file = data.resolve("config.yml");
        // The edit happens on disk only, so the new 25 can reach the listeners only through the
        // reload.
        Files.writeString(file, Files.readString(file).replace("limbo-broadcast-interval: 10", "limbo-broadcast-interval: 25"));

        hub.reloadExceptModifiers();
        // The path listener fires before the root listener: "10->25" comes first, then "reloaded
        // 25".
        assertEquals(List.of("10->25", "reloaded 25"), heard);
        // The -1 default would show if the path were missing after reload.
        assertEquals(25, settings.getInt("settings.match.leaving.limbo-broadcast-interval", -1));
    }
}
