/*
 * Turns a raw config string into a rejoin policy for eliminated players, which can be read
 * directly or per lobby through the match settings facade.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;

public enum EliminatedRejoin {
    ALLOW,
    FORCE_ONLY;

    public static EliminatedRejoin parse(String raw) {
        // Anything unknown falls back to the safer FORCE_ONLY.
        if (raw != null && raw.trim().equalsIgnoreCase("ALLOW")) return ALLOW;
        return FORCE_ONLY;
    }

    /**
     * The lobby may be null; whatever string the facade returns goes through parse, so a missing
     * or unknown value ends as FORCE_ONLY.
     */
    public static EliminatedRejoin forLobby(MatchSettingsFacade match, Integer lobby) {
        return parse(match.eliminatedRejoin(lobby));
    }
}
