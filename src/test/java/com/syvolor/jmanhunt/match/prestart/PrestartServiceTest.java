package com.syvolor.jmanhunt.match.prestart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrestartServiceTest {

    @Test
    void theWaitingSideWaitsAsFakeSpectatorsUntilTheHeadstartEnds(@TempDir Path server) throws Exception {
        List<String> bob = new ArrayList<>();
        String out = StandInPlay.play(server, line -> {
            if (line.equals("# look")) {
                Player held = Bukkit.getPlayerExact("Bob");
                bob.add(held.getGameMode() + " " + (held.getPotionEffect(PotionEffectType.INVISIBILITY) != null)
                        + " " + held.getAllowFlight());
            }
        }, "join Alice", "join Bob", "op Alice", "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start", "# look",
                "Bob damage 1 Alice", "tick 700", "# look", "Bob damage 1 Alice", "stop");
        // The runners' headstart holds hunter Bob as a fake spectator: unhurt, invisible, on the ground.
        assertEquals(List.of("ADVENTURE true false", "SURVIVAL false false"), bob);
        assertTrue(out.indexOf("[server] damage cancelled") < out.indexOf("> tick 700"), out);
        assertTrue(out.substring(out.indexOf("> tick 700")).contains("[server] health 19.0"), out);
    }
}
