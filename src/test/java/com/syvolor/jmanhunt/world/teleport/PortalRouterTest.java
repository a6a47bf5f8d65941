package com.syvolor.jmanhunt.world.teleport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalRouterTest {

    @Test
    void portalsOfMatchPlayersStayInsideTheirMatchWorlds(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh config world-engine.enabled true", "Alice /mh config settings.match.headstart.speedrunner.enabled false",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5",
                "Alice move world 80 64 -16", "Alice portal nether", "Alice move world_nether 12 64 4",
                "Alice portal nether", "Bob portal end", "Bob portal end", "Carol portal nether", "stop");
        assertTrue(out.contains("> Alice portal nether\n[server] portal -> Location{world=world_nether,x=10.0,y=64.0,z=-2.0"),
                out);
        assertTrue(out.contains("[server] portal -> Location{world=world,x=96.0,y=64.0,z=32.0"), out);
        // The End is the match's own; leaving it returns to the match world at the respawn point.
        Matcher end = Pattern.compile("> Bob portal end\n\\[server] portal -> Location\\{world=jmh_end_\\d+,x=100.5,y=49.0")
                .matcher(out);
        assertTrue(end.find(), out);
        assertTrue(out.contains("> Bob portal end\n[server] portal -> Location{world=world,"), out);
        // A player outside any match is not routed.
        assertTrue(out.contains("> Carol portal nether\n[server] portal -> nowhere"), out);
    }
}
