package com.syvolor.jmanhunt.api;

import com.syvolor.jmanhunt.api.service.CompassService;
import com.syvolor.jmanhunt.api.service.LobbyService;
import com.syvolor.jmanhunt.api.service.MatchService;
import com.syvolor.jmanhunt.api.service.ModifierService;
import com.syvolor.jmanhunt.api.service.PlaceholderService;
import com.syvolor.jmanhunt.api.service.PlayerService;
import com.syvolor.jmanhunt.api.service.QueueService;
import com.syvolor.jmanhunt.api.service.ScoreService;

import org.bukkit.plugin.Plugin;

/**
 * The root of the addon API. The plugin offers it through the server's services manager; an addon
 * looks it up there and registers itself with {@link #registerAddon}.
 */
public interface JManhuntApi
{

    /** @return the API version this plugin implements. */
    ApiVersion version();

    /**
     * These return the api.service types, not the plugin's own classes with the same names, such
     * as LobbyService or ScoreService.
     */
    MatchService matches();

    LobbyService lobbies();

    PlayerService players();

    CompassService compass();

    ScoreService scores();

    PlaceholderService placeholders();

    ModifierService modifiers();

    QueueService queues();

    /**
     * Registers {@code plugin} as an addon that needs at least {@code minVersion}.
     *
     * @throws IllegalStateException when this API does not satisfy {@code minVersion}
     */
    AddonHandle registerAddon(Plugin plugin, ApiVersion minVersion);

}
