package com.syvolor.jmanhunt.playlists;

import com.syvolor.jmanhunt.config.PlaylistsConfig;
import com.syvolor.jmanhunt.lobby.config.OverrideService;

/** Everything the browser reads: the queue facade, the playlists config and the overrides. */
public record BrowserQueueDeps(PlaylistQueueFacade queues, PlaylistsConfig playlists, OverrideService overrides) {}
