package com.syvolor.jmanhunt.world.border.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * wavePhase takes two offsets, a direction in degrees and a wave length. waveVisible takes a
 * phase, a frequency in Hz and a tick.
 */
class PaidPulseTest {

    @Test
    void theCrestTravelsAlongItsDirectionAtItsSpeed() {
        // A quarter wave length along the travel direction sits on the crest at tick 0.
        double crest = PaidPulse.wavePhase(1, 0, 0, 4);
        assertEquals(Math.PI / 2, crest, 1e-9);
        assertTrue(PaidPulse.waveVisible(crest, 1.0, 0));
        assertFalse(PaidPulse.waveVisible(-crest, 1.0, 0));
        // Half a second at 1 Hz moves the wave by half a period: the crest point is now dark.
        assertFalse(PaidPulse.waveVisible(crest, 1.0, 10));
        assertTrue(PaidPulse.waveVisible(crest, 1.0, 20));
        // Travelling north, an east offset lies on the wave front; no wave length gives a flat phase.
        assertEquals(0.0, PaidPulse.wavePhase(1, 0, 90, 4), 1e-9);
        // The check is for an exact 0.0 with no tolerance, so a wave length of 0 must not give NaN
        // or infinity.
        assertEquals(0.0, PaidPulse.wavePhase(1, 0, 0, 0));
    }
}
