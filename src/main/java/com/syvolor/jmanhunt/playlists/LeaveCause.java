package com.syvolor.jmanhunt.playlists;

/** Why a playlist dequeue happens. */
public enum LeaveCause {
  /**
   * Only the reasons a dequeue can happen; the backend receives one of these with every leave.
   */
  EXIT,
  ROLE_CANCEL,
  TIMEOUT,
  DISCONNECT,
  RANKED_DISABLED
}
