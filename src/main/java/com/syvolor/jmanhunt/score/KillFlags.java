/*
 * Carries the killer, the victim and the boolean classifications of one kill, plus the kill's
 * index within a streak.
 */
package com.syvolor.jmanhunt.score;

import java.util.UUID;

/**
 * Classification of one kill.
 */
public record KillFlags(
        UUID killerId,
        UUID victimId,
        boolean firstBlood,
        boolean clutch,
        boolean outnumbered,
        boolean longRange,
        boolean flawless,
        boolean cherryPicked,
        boolean revengeSelf,
        boolean revengeTeammate,
        boolean save,
        boolean multiKill,
        int streakIndex,
        boolean elimination,
        boolean friendlyFire,
        boolean selfKill
) {
    /**
     * Builds flags for a kill with no classification: every boolean is false and streakIndex is 0.
     */
    public static KillFlags none(UUID killerId, UUID victimId) {
        return new KillFlags(killerId, victimId,
                false, false, false, false, false, false,
                false, false, false, false, 0, false, false, false);
    }
}
