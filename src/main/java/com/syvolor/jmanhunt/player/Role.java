package com.syvolor.jmanhunt.player;

/**
 * A player's role on the server: the two sides of a match, a spectator, an AFK player or none.
 * {@code api.Role} is the addon-facing copy, mapped by {@code apiimpl.ApiRoles}.
 */
public enum Role {
    /** No role assigned. */
    NONE,
    /** Hunts the speedrunners. */
    HUNTER,
    /** Runs from the hunters and tries to beat the game. */
    SPEEDRUNNER,
    /** Away: left out of matches. */
    AFK,
    /** Watches matches. */
    SPECTATOR;

    /** {@code true} for the two sides that play a match. */
    public boolean isParticipant() {
        // AFK players and spectators take no side in a match.
        return this == HUNTER || this == SPEEDRUNNER;
    }

    /** {@code true} for the spectator role only. */
    public boolean isWatching() {
        return this == SPECTATOR;
    }

    /** The other side: hunters oppose speedrunners and back; every other role has none ({@link #NONE}). */
    public Role opposite() {
        return switch (this) {
            case HUNTER -> SPEEDRUNNER;
            case SPEEDRUNNER -> HUNTER;
            // NONE, AFK, SPECTATOR and any added constant fall here and have no opposite.
            default -> NONE;
        };
    }
}
