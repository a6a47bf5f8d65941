/*
 * Resolves JManhunt placeholders in two ways: through the public API on the free edition after a
 * real kill, and through a resolver built directly on the premium edition for the leaderboards.
 * The first test collects results inside a probe callback, since it runs on the live server, and
 * asserts on them after play returns. The second finishes a match by hand and shows that the KDR
 * board stays empty until the minimum-matches setting is lowered with /mh config.
 */
package com.syvolor.jmanhunt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.StandInProbe;
import com.syvolor.jmanhunt.api.JManhuntApi;
import com.syvolor.jmanhunt.api.service.PlaceholderService;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.placeholders.PlaceholderConfigRegistrar;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.stats.MatchHistoryService;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JManhuntPlaceholdersTest {

    @Test
    void aPlayersCareerKillsResolveThroughTheApi(@TempDir Path server) throws Exception {
        List<String> read = new ArrayList<>();
        // The callback runs at the "#probe Bob" step with Bob's name and writes into the list,
        // since play returns only its text output.
        StandInProbe.play(server, name -> {
            PlaceholderService placeholders = Bukkit.getServicesManager().load(JManhuntApi.class).placeholders();
            OfflinePlayer bob = Bukkit.getOfflinePlayer(name);
            // The keys cover the player's own career, another player's career lookup, and an
            // unknown key; an empty result becomes "-".
            for (String key : List.of("career_kills", "career_deaths", "player_kills_Bob", "no_such_key")) {
                read.add(key + "=" + placeholders.resolve(bob, key).orElse("-"));
            }
        }, "join Alice", "join Bob", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 700", "Alice die Bob", "tick 20", "#probe Bob", "stop");
        // The lookup of another player's career is premium: the free edition leaves it unresolved.
        assertEquals(List.of("career_kills=1", "career_deaths=0", "player_kills_Bob=-", "no_such_key=-"),
                read);
    }

    @Test
    void theRatioBoardsRankOnlyPlayersWithTheSetMatches(@TempDir Path dir) throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            Player alice = bench.join("Alice");
            bench.join("Bob");
            alice.setOp(true);
            // The @a selector puts both online players into lobby 1 with one command.
            for (String line : List.of("mh lobby join 1 @a", "mh setplayer Alice speedrunner", "mh setplayer Bob hunter",
                    "mh start")) {
                bench.server.dispatchCommand(alice, line);
            }
            GameManager game = bench.get(GameManager.class);
            // Ending the match by hand with HUNTER passed gives both players one finished match
            // for the boards to count.
            game.finish(game.instanceOf(alice.getUniqueId()).orElseThrow(), Role.HUNTER, true, null);
            // The leaderboards are premium: the resolver is built on that edition, as JManhunt builds it.
            JManhuntPlaceholders paid = new JManhuntPlaceholders(new JManhuntPlaceholders.PlaceholderDeps(Edition.PAID,
                    bench.get(StatsManager.class), () -> bench.get(MatchHistoryService.class), game,
                    bench.get(PlayerStateStore.class), bench.get(CompassManager.class), bench.get(MessageService.class),
                    bench.get(PlaceholderConfigRegistrar.class), () -> null, () -> null, () -> null,
                    () -> bench.get(ConfigRegistrar.class).getPlaylists().getRanked(), bench.get(ConfigService.class),
                    bench.get(OverrideService.class)));
            // Under the default minimum neither player qualifies, so the first name slot resolves
            // to an empty string.
            assertEquals("", paid.resolve(alice, "top_kdr_1_name"));
            // The setting changes live through ConfigService, and the same resolver reads the new
            // minimum without being rebuilt.
            bench.server.dispatchCommand(alice, "mh config statistics.leaderboards.min-matches 1");
            // Replacing Bob with Alice accepts either player as rank one, since with one match
            // each the order is not fixed.
            assertEquals("Alice", paid.resolve(alice, "top_kdr_1_name").replace("Bob", "Alice"));
        }
    }
}
