/*
 * Holds one holder's compass readout as an immutable record, built through three factories.
 * tracking is for a live or last-known target with a rounded distance, idle is for a state without
 * a target, and badSignal is for interference. The compact constructor turns null strings into
 * empty ones, so readers of targetName, reasonId and targetRole need no null checks.
 */
package com.syvolor.jmanhunt.compass;

import java.util.UUID;

/**
 * A holder's compass state. Tracking states carry the target and the rounded
 * distance; idle and bad-signal states carry only the state and its reason.
 * Null strings are normalised to empty.
 */
public record CompassStatus(UUID holderId, CompassStatus.State state, UUID targetId, String targetName, long distance,
        boolean locked, boolean teammateMode, boolean badSignal, String reasonId, boolean reasonTargetSide,
        String targetRole) {

    public enum State {
        TRACKING,
        LAST_SEEN,
        NEARBY,
        TOO_FAR,
        BAD_SIGNAL,
        NO_TARGET
    }

    /**
     * This runs for direct construction as well as for the factories, so no instance can carry a
     * null name, reason or role.
     */
    public CompassStatus {
        targetName = targetName == null ? "" : targetName;
        reasonId = reasonId == null ? "" : reasonId;
        targetRole = targetRole == null ? "" : targetRole;
    }

    /** True for a live or last-known readout. */
    public boolean tracking() {
        // LAST_SEEN counts as tracking too, so a stale target position still reads as a tracking
        // state.
        return state == State.TRACKING || state == State.LAST_SEEN;
    }

    public static CompassStatus tracking(UUID holder, State live, UUID targetId, String targetName,
            double feedbackDistance, boolean locked, boolean teammateMode, String targetRole) {
        // A NaN, infinite or negative distance becomes -1; any other value rounds to the nearest
        // whole number, so 12.5 gives 13 and 12.4 gives 12.
        long shown = Double.isFinite(feedbackDistance) && feedbackDistance >= 0
                ? Math.round(feedbackDistance) : -1;
        return new CompassStatus(holder, live, targetId, targetName, shown, locked, teammateMode, false, "", false,
                targetRole);
    }

    public static CompassStatus idle(UUID holder, State state, boolean locked, boolean teammateMode, String targetRole) {
        // Only NEARBY and TOO_FAR get a reason id. badSignal is taken from whether a reason
        // exists, so those two idle states report a bad signal while NO_TARGET does not.
        String reason = switch (state) {
            case NEARBY -> "too-close";
            case TOO_FAR -> "too-far";
            default -> "";
        };
        return new CompassStatus(holder, state, null, "", -1, locked, teammateMode, !reason.isEmpty(), reason,
                false, targetRole);
    }

    public static CompassStatus badSignal(UUID holder, SignalInterference.Reason reason, boolean locked,
            boolean teammateMode, String targetRole) {
        // With a null reason, reasonId stays empty and reasonTargetSide is false, but badSignal is
        // still true.
        return new CompassStatus(holder, State.BAD_SIGNAL, null, "", -1, locked, teammateMode, true,
                reason == null ? "" : reason.id(), reason != null && reason.targetSide(), targetRole);
    }
}
