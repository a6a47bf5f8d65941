package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.particles.ParticleSystems;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.function.Supplier;

/**
 * What a cosmetic effect needs from the plugin, bundled in one record.
 *
 * @param tasks the task scheduler
 * @param sounds the sound service
 * @param config the config service
 * @param states the player state store
 * @param lobbies the lobby service
 * @param matches supplies the match query
 * @param engine supplies the world engine service
 * @param systems supplies the particle systems
 * @param worldengine supplies the world engine config
 * @param lobbyConfigs supplies the lobby config
 */
public record EffectDeps(
        TaskScheduler tasks,
        SoundService sounds,
        ConfigService config,
        PlayerStateStore states,
        LobbyService lobbies,
        Supplier<MatchQuery> matches,
        Supplier<WorldEngineService> engine,
        Supplier<ParticleSystems> systems,
        Supplier<WorldEngineConfig> worldengine,
        Supplier<LobbyConfig> lobbyConfigs) {
}
