package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.Role;

/** Maps the internal player role onto the API {@link Role}. */
public final class ApiRoles {
  private ApiRoles() {}

  /**
   * A null internal role maps to NONE; the switch covers every internal constant, so adding one
   * breaks compilation until it is mapped here.
   */
  public static Role from(com.syvolor.jmanhunt.player.Role r) {
    if (r == null) return Role.NONE;
    return switch (r) {
      case HUNTER -> Role.HUNTER;
      case SPEEDRUNNER -> Role.RUNNER;
      case AFK -> Role.AFK;
      case NONE -> Role.NONE;
      case SPECTATOR -> Role.SPECTATOR;
    };
  }
}
