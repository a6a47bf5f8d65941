/*
 * Sends several /mh config commands as an op on the free edition and checks each kind of refusal
 * message: an unknown path, a premium value, and a setting inside a premium-locked group. The two
 * reads come last, so they show whether any refused write changed a stored value.
 */
package com.syvolor.jmanhunt.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigServiceTest {

    private static final String LIMBO = "settings.match.leaving.limbo-broadcast-interval";
    private static final String LAYOUT = "world-engine.general.cell-layout";

    @Test
    void anUnknownPathAPremiumValueAndALockedGroupOnTheFreeEditionAreRefused(@TempDir Path server) throws Exception {
        // The three refused writes come before the reads of LIMBO and LAYOUT, so the later reads
        // prove the refusals stored nothing.
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh config settings.nope 3",
                "Alice /mh config " + LAYOUT + " SCATTER",
                "Alice /mh config settings.match.start.autostart.enabled true",
                "Alice /mh config " + LIMBO, "Alice /mh config " + LAYOUT, "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Unknown setting: settings.nope."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] The '" + LAYOUT + "' setting needs premium: non-default values."), out);
        // A plain boolean is refused because its whole group is premium, so the message names the
        // group rather than the value.
        assertTrue(out.contains("[Alice] chat: [Manhunt] The 'settings.match.start.autostart' settings group needs premium:"
                + " unattended match starting."), out);
        // Nothing refused was stored.
        assertTrue(out.contains(LIMBO + " = 10") && out.contains(LAYOUT + " = SPIRAL"), out);
    }
}
