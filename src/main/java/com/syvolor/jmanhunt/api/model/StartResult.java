package com.syvolor.jmanhunt.api.model;

/**
 * The result of starting a match for a lobby, as returned by
 * {@link com.syvolor.jmanhunt.api.service.MatchService#start(int)}.
 */
public enum StartResult {

  /** The match was started. */
  OK,

  /** The lobby id does not name a known lobby. */
  UNKNOWN_LOBBY,

  /** A match for that lobby is already running. */
  ALREADY_RUNNING,

  /** The concurrent-match cap is reached. */
  CONCURRENCY_CAPPED,

  /** The start was refused. */
  REFUSED
}
