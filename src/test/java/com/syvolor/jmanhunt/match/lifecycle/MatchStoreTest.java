/*
 * Checks MatchStore capacity per edition: FREE refuses a second instance until the first is
 * removed, while PAID creates a second one next to the first.
 */
package com.syvolor.jmanhunt.match.lifecycle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.player.PlayerStateStore;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class MatchStoreTest {

    @Test
    void theFreeEditionRunsOneMatchAtATime() {
        MatchStore free = new MatchStore(new PlayerStateStore(), Edition.FREE);
        // orElseThrow fails the test if even the first creation is refused.
        long first = free.createInstance(1, Optional.empty()).orElseThrow().matchId();
        assertTrue(free.createInstance(1, Optional.empty()).isEmpty());
        // An ended match frees the slot.
        free.removeInstance(first);
        assertTrue(free.createInstance(1, Optional.empty()).isPresent());
    }

    @Test
    void thePremiumEditionRunsMatchesSideBySide() {
        MatchStore paid = new MatchStore(new PlayerStateStore(), Edition.PAID);
        paid.createInstance(1, Optional.empty()).orElseThrow();
        // The first paid instance is never removed, so this success shows two instances can exist
        // at once.
        assertTrue(paid.createInstance(2, Optional.empty()).isPresent());
    }
}
