package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.PluginReload;
import com.syvolor.jmanhunt.core.TaskScheduler;

/**
 * Reload-unit dependencies: the reload runner, the task scheduler, the lobby-world-name
 * check and the logger, grouped into one record.
 */
public record ReloadDeps(PluginReload reload, TaskScheduler tasks, Runnable validateLobbyWorldName, JManhuntLogger log) {}
