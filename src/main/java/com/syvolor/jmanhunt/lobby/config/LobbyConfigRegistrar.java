package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.OkaeriFiles;
import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Owns the lobby data file, {@code lobbies.yml} in the data folder. One {@link LobbyConfig}
 * instance lives for the whole run: a reload reads the file into that same instance, so every
 * holder of it sees the new data.
 */
public final class LobbyConfigRegistrar {
    static final String FILE_NAME = "lobbies.yml";

    private final Path dataFolder;
    private LobbyConfig lobbyConfig;

    public LobbyConfigRegistrar(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Binds the file and loads it; a missing file is written out empty first. */
    public void register() {
        // The bind file is set before the first reload, because reload reads it.
        lobbyConfig = ConfigManager.create(LobbyConfig.class, it -> {
            it.withConfigurer(new YamlBukkitConfigurer());
            it.withBindFile(dataFolder.resolve(FILE_NAME).toFile());
        });
        reload();
    }

    /** Reads the file again into the live instance, writing it out first when it is missing. */
    public void reload() {
        // A missing file is written from the live instance and is not read back. On a later
        // reload, the data already in memory stays.
        if (!Files.exists(lobbyConfig.getBindFile())) {
            OkaeriFiles.saveDefaults(lobbyConfig);
            return;
        }
        // Loading fills the existing instance, so holders of getLobbyConfig() see the new data.
        OkaeriFiles.load(lobbyConfig, false);
    }

    public LobbyConfig getLobbyConfig() {
        // This is null until register() has run.
        return lobbyConfig;
    }
}
