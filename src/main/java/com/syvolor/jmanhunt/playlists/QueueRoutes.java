package com.syvolor.jmanhunt.playlists;

/** Route identifiers recorded on a playlist queue join, naming where the join came from. */
public final class QueueRoutes {
  /**
   * Static helpers only; never instantiated.
   */
  private QueueRoutes() {}

  /** The GUI route. */
  public static String gui() {
    return "gui";
  }

  /** The toolbar route. */
  public static String toolbar() {
    return "toolbar";
  }

  /** The route of a pad in a lobby. */
  public static String pad(int lobbyId, String padId) {
    // For example lobby 2 and pad "north" give "pad:2:north".
    return "pad:" + lobbyId + ":" + padId;
  }

  /** Is this a pad route? */
  public static boolean isPad(String route) {
    // Matches any pad route regardless of lobby or pad id.
    return route != null && route.startsWith("pad:");
  }

  /** Does this route name {@code padId} in {@code lobbyId}? */
  public static boolean samePad(String route, int lobbyId, String padId) {
    // Exact match on the rebuilt string, so a pad id containing ":" still compares correctly.
    return route != null && route.equals(pad(lobbyId, padId));
  }
}
