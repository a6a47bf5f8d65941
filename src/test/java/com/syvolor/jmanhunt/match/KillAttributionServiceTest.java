/*
 * Checks how KillAttributionService.decide picks the kind of killer from the killer the server
 * reports, the damage cause, the last-hit mark and the clock. Every case goes through kind, which
 * fixes the victim, the current match id 7 and the 15 s window, so only the inputs a case varies
 * differ between asserts.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.match.KillAttributionService.KillerKind;
import com.syvolor.jmanhunt.match.KillAttributionService.Mark;

import java.util.UUID;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

class KillAttributionServiceTest {

    private static final UUID VICTIM = UUID.randomUUID();
    private static final UUID STRIKER = UUID.randomUUID();
    /**
     * The window is in milliseconds: with a mark at 1_000, a death at 16_000 still counts the hit
     * and one at 16_001 does not.
     */
    private static final long WINDOW = 15_000L;

    /**
     * Passes the name "Bob" only when a server killer is given, and always the current match id 7,
     * so a mark carrying another id belongs to another match.
     */
    private static KillerKind kind(UUID vanillaKiller, DamageCause cause, Mark mark, long now, boolean quiet) {
        return KillAttributionService.decide(VICTIM, vanillaKiller, vanillaKiller == null ? null : "Bob",
                cause, mark, 7L, now, quiet, WINDOW).kind();
    }

    @Test
    void aLastHitCountsAsTheKillOnlyWithinTheWindowAndItsOwnMatch() {
        Mark mark = new Mark(7L, STRIKER, "Alice", 1_000L);
        // The window end is inclusive: now minus the mark's time equals WINDOW exactly and the hit
        // still decides the kill.
        assertEquals(KillerKind.STRUGGLE, kind(null, DamageCause.FALL, mark, 1_000L + WINDOW, false));
        assertEquals(KillerKind.NATURAL, kind(null, DamageCause.FALL, mark, 1_001L + WINDOW, false));
        // Same moment as the mark, but the mark's match id 8 differs from the current 7, so the
        // hit is ignored.
        assertEquals(KillerKind.NATURAL, kind(null, DamageCause.FALL, new Mark(8L, STRIKER, "Alice", 1_000L), 1_000L, false));
    }

    @Test
    void aServerKillerASelfKillAndASpawnCampPunishmentOutrankTheLastHit() {
        Mark mark = new Mark(7L, STRIKER, "Alice", 1_000L);
        assertEquals(KillerKind.VANILLA, kind(UUID.randomUUID(), DamageCause.ENTITY_ATTACK, mark, 1_000L, false));
        assertEquals(KillerKind.SELF, kind(VICTIM, DamageCause.ENTITY_ATTACK, mark, 1_000L, false));
        assertEquals(KillerKind.SELF, kind(null, DamageCause.SUICIDE, mark, 1_000L, false));
        // With quiet set, even a killer UUID from the server yields NATURAL, ahead of both the
        // server killer and the mark.
        assertEquals(KillerKind.NATURAL, kind(UUID.randomUUID(), DamageCause.ENTITY_ATTACK, mark, 1_000L, true));
    }
}
