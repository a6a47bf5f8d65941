package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;

import java.util.function.Supplier;

/**
 * Late-bound handle to the {@link PlayerRespawnListener} the game will hold: the
 * {@link com.syvolor.jmanhunt.match.GameManager} is constructed before the listener
 * exists, so it reads the listener through this supplier, which returns null until set.
 */
public final class RespawnHolder implements Supplier<PlayerRespawnListener> {
  /**
   * Volatile so the listener set during later startup is visible to any thread reading through
   * get.
   */
  private volatile PlayerRespawnListener respawn;

  /**
   * Callers must tolerate get returning null until this runs.
   */
  public void set(PlayerRespawnListener respawn) {
    this.respawn = respawn;
  }

  @Override
  public PlayerRespawnListener get() {
    return respawn;
  }
}
