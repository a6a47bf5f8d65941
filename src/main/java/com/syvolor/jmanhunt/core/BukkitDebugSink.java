package com.syvolor.jmanhunt.core;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Delivers debug lines to online players through the server. A viewer who is offline gets
 * nothing; their level stays set for when they return.
 */
public enum BukkitDebugSink implements JManhuntLogger.DebugSink {
  INSTANCE;

  @Override
  public void send(UUID viewer, Component line) {
    // Lookup by id finds online players only, so a line for an offline viewer is dropped, not
    // queued.
    Player player = Bukkit.getPlayer(viewer);
    if (player != null) {
      player.sendMessage(line);
    }
  }
}
