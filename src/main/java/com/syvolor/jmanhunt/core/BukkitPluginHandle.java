package com.syvolor.jmanhunt.core;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Access to the running plugin and the Bukkit services it uses.
 */
public interface BukkitPluginHandle extends TaskScheduler {
  /**
   * @return the associated plugin instance
   */
  @Override
  Plugin plugin();

  /**
   * @return the plugin logger
   */
  Logger logger();

  /**
   * @return the plugin data folder
   */
  Path dataFolder();

  /**
   * @param resourcePath plugin-relative resource path
   * @return an input stream for the bundled resource
   */
  InputStream resource(String resourcePath);

  /**
   * @param resourcePath plugin-relative resource path
   * @param replace whether an existing file should be replaced
   */
  void saveResource(String resourcePath, boolean replace);

  /**
   * @return the Bukkit server instance
   */
  Server server();

  /**
   * @return the Bukkit plugin manager
   */
  PluginManager pluginManager();

  /**
   * @param name command name
   * @return the plugin command with that name
   */
  PluginCommand command(String name);
}
