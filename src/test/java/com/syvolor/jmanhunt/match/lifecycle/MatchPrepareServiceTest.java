package com.syvolor.jmanhunt.match.lifecycle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preparing phase as the plugin joins it: an addon (the example server's {@code addon} line)
 * registers a before and an after prepare hook, each finishing some ticks after it starts.
 */
class MatchPrepareServiceTest {

    /**
     * Two players in lobby 1, one on each side, put before every scenario.
     */
    private static final String[] TEAMS = {
        "join Alice", "join Bob", "op Alice",
        "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
        "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter"};

    /**
     * TEAMS first, then the test's own lines, order kept.
     */
    private static String play(Path server, String... lines) throws Exception {
        String[] all = new String[TEAMS.length + lines.length];
        System.arraycopy(TEAMS, 0, all, 0, TEAMS.length);
        System.arraycopy(lines, 0, all, TEAMS.length, lines.length);
        return StandInPlay.play(server, all);
    }

    @Test
    void aMatchWaitsForItsAddonsHooksInOrderAndTellsDebugViewers(@TempDir Path server) throws Exception {
        // Each hook takes 40 ticks: the before hook ends within the first 45-tick step, so the
        // after hook starts there and can only end in the second.
        String out = play(server, "addon Demo 40", "Alice /mh debug on", "Alice /mh start", "tick 45", "tick 45", "stop");
        String hook = "[Demo] %s hook of match 1 in lobby 1 %s";
        int beforeStarted = out.indexOf(hook.formatted("before", "started"));
        int beforeDone = out.indexOf(hook.formatted("before", "done"));
        int afterStarted = out.indexOf(hook.formatted("after", "started"));
        int afterDone = out.indexOf(hook.formatted("after", "done"));
        int secondTick = out.lastIndexOf("> tick 45");
        int begun = out.indexOf("[Bob] chat: [Manhunt] The hunt is on.");
        // beforeStarted > 0 also rules out a missing line, since the chain makes every later index
        // larger still.
        assertTrue(beforeStarted > 0 && beforeStarted < beforeDone && beforeDone < afterStarted
                && afterStarted < secondTick && secondTick < afterDone && afterDone < begun, out);
        assertTrue(out.contains("[Alice] chat: [debug] Preparing a match in lobby 1."), out);
    }

    /** Where Alice stands after the line that starts with {@code marker}: her x coordinate. */
    private static double x(String out, String marker) {
        // The first location reported after the marker line; x may be negative.
        Matcher at = Pattern.compile("Alice is at Location\\{world=world,x=(-?[0-9.]+)").matcher(out.substring(out.indexOf("> " + marker)));
        assertTrue(at.find(), out);
        return Double.parseDouble(at.group(1));
    }

    @Test
    void endingAPreparingMatchFreesItsCellAtOnce(@TempDir Path server) throws Exception {
        // The second match starts while the first one's hook still runs: it gets the freed cell 0.
        String out = play(server, "Alice /mh config world-engine.enabled true", "addon Demo 100",
                "Alice /mh start", "tick 5", "Alice /mh end", "Alice /mh start", "tick 300", "Alice where", "stop");
        // The end at tick 5 lands inside the 100-tick hook, so it cancels a match that is still
        // preparing.
        assertTrue(out.contains("[Alice] chat: [Manhunt] The match was cancelled."), out);
        // An x within 100 of the origin is taken as cell 0.
        assertTrue(Math.abs(x(out, "Alice where")) < 100, out);
    }
}
