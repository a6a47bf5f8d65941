package com.syvolor.jmanhunt.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvolor.jmanhunt.player.Role;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StaggerPlanTest {

    @Test
    void theOrderFloatsTheNamedSideToTheFrontAndShufflesTheRest() {
        Server server = new Server();
        Bukkit.setServer(server);
        Player h1 = server.join("H1");
        Player h2 = server.join("H2");
        Player r1 = server.join("R1");
        Player r2 = server.join("R2");
        Player spectator = server.join("S");
        // The cohort mixes roles and includes a spectator, so the tests show that roles outside
        // the named side stay in the rest.
        List<Player> cohort = List.of(r1, h1, spectator, r2, h2);
        Map<Player, Role> roles = Map.of(h1, Role.HUNTER, h2, Role.HUNTER, r1, Role.SPEEDRUNNER,
                r2, Role.SPEEDRUNNER, spectator, Role.SPECTATOR);
        Function<Player, Role> role = roles::get;

        // The seeded Random makes the shuffle repeatable. Order within a side is still shuffled,
        // so only which players fill each slice is asserted.
        List<Player> hunters = StaggerPlan.order(cohort, role, StaggerOrder.HUNTERS_FIRST, new Random(1));
        assertEquals(Set.of(h1, h2), Set.copyOf(hunters.subList(0, 2)));
        assertEquals(Set.of(r1, r2, spectator), Set.copyOf(hunters.subList(2, 5)));
        List<Player> runners = StaggerPlan.order(cohort, role, StaggerOrder.RUNNERS_FIRST, new Random(1));
        assertEquals(Set.of(r1, r2), Set.copyOf(runners.subList(0, 2)));
        // Without a side first, the cohort comes out as the same shuffle.
        assertEquals(StaggerPlan.order(cohort, role, StaggerOrder.RANDOM, new Random(1)),
                StaggerPlan.order(cohort, role, null, new Random(1)));
        assertEquals(Set.copyOf(cohort), Set.copyOf(StaggerPlan.order(cohort, role, null, new Random(2))));
        assertEquals(List.of(r1, h1, spectator, r2, h2), cohort);
    }

    @Test
    void orderNamesParseLooselyAndReleasesSpreadOverTheWindow() {
        // Parsing ignores surrounding spaces and case, and an unknown name falls back to the given
        // default.
        assertEquals(StaggerOrder.RUNNERS_FIRST, StaggerOrder.parse(" runners_first ", StaggerOrder.RANDOM));
        assertEquals(StaggerOrder.RANDOM, StaggerOrder.parse("sideways", StaggerOrder.RANDOM));
        assertNull(StaggerOrder.parse(null, null));
        // NaN gives 0, a fraction of 0.5 of 7 gives 3 (3.5 comes out as 3), and a fraction above 1
        // is capped at the cohort size of 7.
        assertEquals(0, StaggerPlan.targetCount(7, Double.NaN));
        assertEquals(3, StaggerPlan.targetCount(7, 0.5));
        assertEquals(7, StaggerPlan.targetCount(7, 1.2));
        assertEquals(12, StaggerPlan.soundsEarned(StaggerPlan.soundBudget(2.55), 0.5));
    }
}
