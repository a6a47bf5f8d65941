package com.syvolor.jmanhunt.api.model;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A lobby: its members and the matches currently running for it.
 */
public interface ManhuntLobby {

  /** The lobby's id (an ID assigned by the plugin). */
  int id();

  /** The members' player UUIDs. */
  Set<UUID> members();

  /** The match ids currently running for this lobby (possibly empty). */
  List<Long> runningMatchIds();
}
