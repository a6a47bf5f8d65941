package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.player.Role;

/**
 * How {@code setplayer} joins a player into a lobby whose match is already running
 * ({@code advanced.lobbies.join.mid-match-setplayer}).
 */
public enum MidMatchPolicy {

    /** Only spectators join the running match; the free-edition value. */
    JOIN_SPECTATORS,

    /** Hunters, speedrunners and spectators all join the running match. */
    JOIN_ANY,

    /** Hunters and speedrunners join a match of their own in the lobby; spectators wait. */
    SUBLOBBY,

    /** Like {@link #SUBLOBBY}, and spectators join the running match. */
    SUBLOBBY_WITH_SPECTATORS;

    /** Whether a player given {@code role} mid-match joins a live match under this policy. */
    public boolean joinsMidMatch(Role role) {
        if (role == Role.SPECTATOR) {
            // Spectators join under every policy except SUBLOBBY, where they wait.
            return this != SUBLOBBY;
        }
        // A null role never joins. A participant joins under every policy except JOIN_SPECTATORS.
        return role != null && role.isParticipant() && this != JOIN_SPECTATORS;
    }

    /** Whether participants get a separate match of their own rather than joining the running one. */
    public boolean opensSublobby() {
        return this == SUBLOBBY || this == SUBLOBBY_WITH_SPECTATORS;
    }

    /**
     * Parses a configured policy; unknown or blank values fall back to {@link #JOIN_SPECTATORS}.
     *
     * @param raw configured value
     * @return the policy
     */
    public static MidMatchPolicy parse(String raw) {
        if (raw != null) {
            for (MidMatchPolicy policy : values()) {
                // Trimmed and compared without regard to case, so " join_any " parses as JOIN_ANY.
                if (policy.name().equalsIgnoreCase(raw.trim())) {
                    return policy;
                }
            }
        }
        return JOIN_SPECTATORS;
    }
}
