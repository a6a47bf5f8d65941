package com.syvolor.jmanhunt.api;

/**
 * Constants are declared in match lifecycle order, so ordinal() comparisons follow that order;
 * reordering them changes any such comparison.
 */
public enum MatchPhase {
    /**
     * The match cell has not yet been built.
     */
    LOBBY,
    /**
     * The cell is being built but not yet ready for players.
     */
    PREPARING,
    /**
     * The countdown is running after the cell was built
     */
    PRESTART,
    /**
     * The match is running
     */
    IN_PROGRESS,
    /**
     * The match ended.
     */
    ENDING
    ;
}
