/*
 * Runs the free edition through StandInPlay and checks that /mh cosmetics is refused as premium
 * while the preference commands still answer. Whatever value a player asks for, effects and
 * visibility both report ALL.
 */
package com.syvolor.jmanhunt.cosmetics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CosmeticHooksTest {

    @Test
    void theFreeEditionSaysCosmeticsNeedPremiumWhileThePreferencesStillAnswer(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "Alice /mh cosmetics", "Alice /mh prefs fx off",
                "Alice /mh prefs visibility self", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Cosmetics needs premium: cosmetic effects."), out);
        // Without the premium backend every player sees every effect.
        assertTrue(out.contains("> Alice /mh prefs fx off\n[Alice] chat: [Manhunt] Effects: ALL."), out);
        assertTrue(out.contains("> Alice /mh prefs visibility self\n[Alice] chat: [Manhunt] Visibility: ALL."), out);
    }
}
