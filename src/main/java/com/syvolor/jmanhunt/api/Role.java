package com.syvolor.jmanhunt.api;

/**
 * One of the states a player can hold on a per-match basis.
 */
public enum Role
{
    /** Not a participant in this match. */
    NONE,
    /** Hunting. */
    HUNTER,
    /** Running. */
    RUNNER,
    /** The player is AFK. */
    AFK,
    /** Spectating the match. */
    SPECTATOR;

    /** @return {@code true} for the two active combatant roles. */
    public boolean isParticipant()
    {
        // Only HUNTER and RUNNER count; NONE, AFK and SPECTATOR are all non-participants, even
        // though a spectator is still attached to the match.
        return this == HUNTER || this == RUNNER;
    }
}
