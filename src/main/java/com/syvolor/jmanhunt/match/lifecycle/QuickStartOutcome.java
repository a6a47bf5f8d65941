package com.syvolor.jmanhunt.match.lifecycle;

/** How a {@code /mh quickstart} request ended. */
public enum QuickStartOutcome {
    /** Teams were assigned and the match started. */
    STARTED,
    /** The lobby already has a running match. */
    MATCH_RUNNING,
    /** Too few players to form both sides. */
    NOT_ENOUGH_PLAYERS,
    /** The teams were assigned but the start was refused. */
    START_REFUSED
}
