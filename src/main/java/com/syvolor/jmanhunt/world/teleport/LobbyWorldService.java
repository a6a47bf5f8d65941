package com.syvolor.jmanhunt.world.teleport;

import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.io.File;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;

/**
 * The lobby world: its configured name ({@code advanced.lobbies.general.lobby-world-name}),
 * loading or generating it, and sending players to their lobby's teleport point or else its spawn.
 */
public final class LobbyWorldService {

    /** Texts for lobby-world teleports. */
    public record LobbyWorldTexts(MessageService messages, ManhuntMessages manhunt) {}

    private final Server server;

    private final LobbiesConfig settings;

    private final LobbyWorldTexts texts;

    private final JManhuntLogger log;

    private final WorldEngineService.EngineLobby lobby;

    public LobbyWorldService(Server server, LobbiesConfig settings, LobbyWorldTexts texts, JManhuntLogger log,
            WorldEngineService.EngineLobby lobby) {
        this.server = server;
        this.settings = settings;
        this.texts = texts;
        this.log = log;
        this.lobby = lobby;
    }

    /** The configured lobby world name. */
    public String worldName() {
        return settings.getGeneral().getLobbyWorldName();
    }

    /** Whether the lobby world is loaded or its folder exists on disk. */
    public boolean exists() {
        // A folder on disk counts even when the world is not loaded; nothing is loaded or created
        // here.
        return server.getWorld(worldName()) != null || new File(server.getWorldContainer(), worldName()).isDirectory();
    }

    /** Whether {@code world} is the lobby world. */
    public boolean isLobbyWorld(World world) {
        // Exact, case-sensitive name match; null is never the lobby world.
        return world != null && world.getName().equals(worldName());
    }

    /** The lobby world, loading or generating it when needed; empty when the server refused. */
    public Optional<World> ensure() {
        World loaded = server.getWorld(worldName());
        if (loaded != null) {
            return Optional.of(loaded);
        }
        // Loads the existing folder or generates a new normal-environment world under the
        // configured name.
        World created = server.createWorld(new WorldCreator(worldName()).environment(World.Environment.NORMAL));
        if (created == null) {
            log.warning("Could not load or generate the lobby world '" + worldName() + "'.");
        }
        return Optional.ofNullable(created);
    }

    /**
     * Sends the player to the teleport point of their lobby ({@code /mh worldengine settp}), else
     * to the lobby world spawn, telling them when the lobby world is unavailable.
     */
    public boolean teleport(Player player) {
        Optional<Location> point = lobbyPoint(player);
        // A stored lobby point wins; the lobby spawn is used only when there is none.
        if (point.isPresent()) {
            return player.teleport(point.get());
        }
        Optional<World> world = ensure();
        if (world.isEmpty()) {
            // The missing-world message is sent only here, on the spawn fallback path.
            texts.messages().messageRaw(player, texts.manhunt().getLobbyWorldMissing());
            return false;
        }
        return player.teleport(world.get().getSpawnLocation());
    }

    /** The stored teleport point of the player's lobby, when it has one in a world that can be had. */
    private Optional<Location> lobbyPoint(Player player) {
        // Lobby entries are keyed by the lobby id as a string; no lobby, no entry or no stored
        // point all give null.
        LobbyConfig.PositionData at = lobby.lobbies().lobbyOf(player.getUniqueId())
                .map(member -> lobby.lobbyConfig().getLobbies().get(String.valueOf(member.id())))
                .map(LobbyConfig.LobbyEntry::getLobbytp).orElse(null);
        if (at == null) {
            return Optional.empty();
        }
        // The lobby world may be loaded or generated for this; any other world counts only when
        // already loaded, else the spawn fallback is used.
        Optional<World> world = at.getWorld().equals(worldName()) ? ensure()
                : Optional.ofNullable(server.getWorld(at.getWorld()));
        return world.map(in -> new Location(in, at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
    }
}
