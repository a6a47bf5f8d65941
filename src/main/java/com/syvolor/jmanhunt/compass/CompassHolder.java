package com.syvolor.jmanhunt.compass;

import java.util.UUID;

/**
 * What the compass remembers of one holder between refreshes: the lock and teammate mode, the
 * last reading's distance for the distance arrows, the accuracy, the action cooldowns (server
 * ticks) and a running analysis.
 */
final class CompassHolder {

    /** A running right-click analysis: when it ends, when it next ticks, and whether it was cut short. */
    static final class Analysis {
        int endsAt;
        int nextTick;
        boolean shortened;
    }

    /** The locked target, or null to track the nearest. */
    UUID locked;
    /**
     * True while the compass tracks the holder's own side. Toggling it also drops the lock, since
     * the locked player belongs to the other side.
     */
    boolean teammateMode;
    /** The target and shown distance of the last tracking reading, for the next delta. */
    UUID lastTarget;
    /**
     * Distance shown at that reading. The next reading of the same target subtracts it to get the
     * delta.
     */
    long lastShown;
    /** The last reading's distance change (0 for none) and the tick it was read. */
    long delta;
    int deltaAt;
    /** The last reading's accuracy share, -1 without inaccuracy. */
    double accuracy = -1;
    /** Ticks before which a refresh click, a lock scroll, a teammate switch or any paid click is refused. */
    int nextRefresh;
    int nextScroll;
    int nextSwitch;
    int failedUntil;
    /** The tick of the next automatic refresh, -1 while the clock is off. */
    int nextAuto = -1;
    /**
     * Null while no analysis runs. While it is set, the actionbar shows the analysing line instead
     * of the reading.
     */
    Analysis analysis;
}
