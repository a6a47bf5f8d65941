package com.syvolor.jmanhunt.apiimpl;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;

/**
 * Releases a plugin's addon handles when that plugin disables, so its hooks do
 * not outlive it.
 */
public final class ApiDisableListener implements Listener {

  private final ApiRoot root;

  public ApiDisableListener(ApiRoot root) {
    this.root = root;
  }

  @EventHandler
  public void onPluginDisable(PluginDisableEvent event) {
    // Runs for every plugin that disables, including plugins that hold no addon handles.
    root.releaseAddons(event.getPlugin());
  }
}
