package com.syvolor.jmanhunt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.StandInProbe;
import com.syvolor.jmanhunt.api.JManhuntApi;
import com.syvolor.jmanhunt.api.service.PlaceholderService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JManhuntPlaceholdersTest {

    @Test
    void aPlayersCareerKillsResolveThroughTheApi(@TempDir Path server) throws Exception {
        List<String> read = new ArrayList<>();
        StandInProbe.play(server, name -> {
            PlaceholderService placeholders = Bukkit.getServicesManager().load(JManhuntApi.class).placeholders();
            OfflinePlayer bob = Bukkit.getOfflinePlayer(name);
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
}
