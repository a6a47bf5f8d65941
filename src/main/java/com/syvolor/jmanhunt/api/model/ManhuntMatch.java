package com.syvolor.jmanhunt.api.model;

import com.syvolor.jmanhunt.api.MatchPhase;
import com.syvolor.jmanhunt.api.Role;

import java.util.List;
import java.util.Optional;

/**
 * A view of one running match. Address a match by {@link #matchId()}.
 */
public interface ManhuntMatch {

  /** The match's id (an ID assigned by the plugin). */
  long matchId();

  /** The id of the lobby that owns this match. */
  int lobbyId();

  /** The match's current phase. */
  MatchPhase phase();

  /** Whether gameplay has begun. */
  boolean begun();

  /** Whether the match is ending right now. */
  boolean ending();

  /** The wall-clock start time (epoch millis). */
  long startedAtMillis();

  /** Milliseconds since {@link #startedAtMillis()}. */
  long elapsedMillis();

  /** All of the match's players. */
  List<ManhuntPlayer> players();

  /** The hunters for this match. */
  List<ManhuntPlayer> hunters();

  /** The runners for this match. */
  List<ManhuntPlayer> runners();

  /** The spectators for this match. */
  List<ManhuntPlayer> spectators();

  /** The winning role once known, otherwise empty. */
  Optional<Role> winner();
}
