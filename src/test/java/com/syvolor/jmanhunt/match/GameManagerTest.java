/*
 * Plays whole matches through scripted sessions and checks the transcript for each match job. The
 * jobs covered are the start and headstart, first-hit starts, the API events, quickstart, endings
 * and their records, respawns and eliminations, each win condition, team chat, reconnect grace and
 * roster changes. Most tests go through match: it puts Alice on the runner side and Bob on the
 * hunter side in lobby 1, starts, waits out the headstart and then runs the test's own lines. The
 * helpers from and between cut the transcript at echoed "> " command lines, so each assertion sees
 * only the output of a chosen stretch of the script.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.api.event.GameBeginEvent;
import com.syvolor.jmanhunt.api.event.MatchCreateEvent;
import com.syvolor.jmanhunt.api.event.MatchEndEvent;
import com.syvolor.jmanhunt.api.event.MatchPlayerDeathEvent;
import com.syvolor.jmanhunt.api.event.MatchPlayerKillEvent;
import com.syvolor.jmanhunt.api.event.PlayerJoinMatchEvent;
import com.syvolor.jmanhunt.api.event.PlayerLeaveMatchEvent;
import com.syvolor.jmanhunt.api.event.PlayerRoleChangeEvent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The match jobs, each from its command or event on the stand-in server, with the GameManager as
 * MatchModule builds it: Alice runs, Bob hunts in lobby 1; a stand-in tick is 50 ms of game time,
 * so the runners' 30 s headstart is over after 600 ticks.
 */
class GameManagerTest {

    /**
     * Shared opening lines: both players join, Alice is opped and runs every /mh command, both
     * enter lobby 1, and they take opposite sides.
     */
    private static final String[] TEAMS = {
        "join Alice", "join Bob", "op Alice",
        "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
        "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter"};

    /** The two teams, the lines before the start, the start and headstart, then the lines of the match. */
    private static String match(Path server, List<String> before, String... during) throws Exception {
        List<String> lines = new ArrayList<>(List.of(TEAMS));
        lines.addAll(before);
        // The before lines come after the sides are set but ahead of the start, so a config change
        // there applies to the match. The 700 ticks after the start are 35 s, past the 30 s
        // headstart, so the during lines run with the hunters released.
        lines.add("Alice /mh start");
        lines.add("tick 700");
        lines.addAll(List.of(during));
        // Ending with stop closes the session, so play returns the complete transcript.
        lines.add("stop");
        return StandInPlay.play(server, lines.toArray(String[]::new));
    }

    /**
     * Returns a new array of the first lines followed by the others, leaving the shared TEAMS
     * array as it was.
     */
    private static String[] concat(String[] first, String... then) {
        List<String> lines = new ArrayList<>(List.of(first));
        lines.addAll(List.of(then));
        return lines.toArray(String[]::new);
    }

    /** The output from the first line that starts with {@code marker} on. */
    private static String from(String out, String marker) {
        // If the marker was never echoed, indexOf gives -1 and substring throws, so a missing
        // command fails the test instead of matching everything.
        return out.substring(out.indexOf("> " + marker));
    }

    /** The output from the line that starts with {@code marker} up to the next line that starts with {@code next}. */
    private static String between(String out, String marker, String next) {
        String tail = from(out, marker);
        // Searching for next from index 1 skips the marker's own echo at index 0, so marker and
        // next may be the same command, as with two status calls. If next never follows, indexOf
        // gives -1 and substring throws.
        return tail.substring(0, tail.indexOf("> " + next, 1));
    }

    @Test
    void startRunsTheHeadstartAndTheCompassAndEndCancels(@TempDir Path server) throws Exception {
        String out = match(server, List.of(), "Alice /mh status", "Alice /mh end", "Alice /mh status");
        assertTrue(out.contains("[Bob] chat: [Manhunt] You are Hunter in lobby 1."), out);
        assertTrue(out.contains("[Bob] chat: [Manhunt] The Speedrunners get a 30s headstart."), out);
        // Bob, as a hunter, is held and shown a title while the runners get their headstart.
        assertTrue(out.contains("[Bob] title: Hold on | You are released in 5s"), out);
        assertTrue(out.contains("[Bob] actionbar: Tracking Alice"), out);
        assertTrue(from(out, "tick 700").contains("[Bob] chat: [Manhunt] The headstart is over: the Hunters are released!"));
        assertTrue(between(out, "Alice /mh status", "Alice /mh end").contains(
                "[Alice] chat: [Manhunt] Match status: ACTIVE\n[Alice] chat: L1|G1"), out);
        assertTrue(between(out, "Alice /mh end", "Alice /mh status").contains(
                "[Bob] chat: [Manhunt] The match was cancelled."), out);
        // The nested from finds the status call after end, not the first one, so INACTIVE is
        // checked after the cancel.
        assertTrue(from(from(out, "Alice /mh end"), "Alice /mh status").contains(
                "[Alice] chat: [Manhunt] Match status: INACTIVE"), out);
    }

    @Test
    void aMatchWaitingForTheFirstHitBeginsWhenARunnerStrikesAHunter(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, concat(TEAMS,
                "Alice /mh config settings.match.start.start-on-speedrunner-damage.enabled true",
                "Alice /mh start", "tick 20", "Alice damage 3 Bob", "Bob damage 3 Alice", "stop"));
        assertTrue(out.contains("[Bob] chat: [Manhunt] The match starts when a runner hits a hunter."), out);
        String hunterHit = between(out, "Alice damage 3 Bob", "Bob damage 3 Alice");
        // A damage line names the one hurt first and the striker last, so here the hunter strikes
        // the runner. That hit is cancelled while the match waits and does not begin it. The next
        // line, Alice striking Bob, does begin it.
        assertTrue(hunterHit.contains("[server] damage cancelled") && !hunterHit.contains("has begun"), hunterHit);
        assertTrue(from(out, "Bob damage 3 Alice").contains("[Bob] chat: [Manhunt] The match has begun!"), out);
    }

    @Test
    void aMatchWaitingForTheFirstHitStartsOnItsOwnWhenTheWaitRunsOut(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, concat(TEAMS,
                "Alice /mh config settings.match.start.start-on-speedrunner-damage.enabled true",
                "Alice /mh config settings.match.start.start-on-speedrunner-damage.delay-seconds 5",
                "Alice /mh config settings.match.start.start-on-speedrunner-damage.on-expire START",
                "Alice /mh start", "tick 99", "tick 2", "stop"));
        // A 5 s wait at 50 ms a tick runs out at tick 100. The first 99 ticks stay short of it,
        // the next 2 pass it, and on-expire START then begins the match.
        assertFalse(between(out, "tick 99", "tick 2").contains("has begun"), out);
        assertTrue(from(out, "tick 2").contains("[Bob] chat: [Manhunt] The match has begun!"), out);
    }

    /** An addon listening to the API events, noting each with the names of its players. */
    public static final class Addon implements Listener {
        /**
         * Collects one line per event in firing order; the API test compares the whole list.
         */
        final List<String> seen = new ArrayList<>();

        private static String name(UUID id) {
            // Works only for online players: Bukkit.getPlayer returns null for an offline UUID, so
            // getName would then throw.
            return Bukkit.getPlayer(id).getName();
        }

        @EventHandler public void on(MatchCreateEvent e) { seen.add("create " + e.getMatchId() + " L" + e.getLobbyId()); }
        @EventHandler public void on(GameBeginEvent e) { seen.add("begin " + e.getMatchId()); }
        @EventHandler public void on(PlayerJoinMatchEvent e) { seen.add("join " + name(e.getPlayerId()) + " " + e.getRole()); }
        @EventHandler public void on(PlayerLeaveMatchEvent e) { seen.add("leave " + name(e.getPlayerId())); }
        @EventHandler public void on(MatchPlayerKillEvent e) { seen.add("kill " + name(e.getKillerId()) + " " + name(e.getVictimId())); }
        @EventHandler public void on(MatchPlayerDeathEvent e) { seen.add("death " + name(e.getVictimId())); }
        @EventHandler public void on(PlayerRoleChangeEvent e) {
            seen.add("role " + name(e.getPlayerId()) + " " + e.getOldRole() + " " + e.getNewRole());
        }
        @EventHandler public void on(MatchEndEvent e) { seen.add("end " + e.getMatchId() + " " + e.getWinner()); }
    }

    @Test
    void theApiEventsFireAtEachStepForAddons(@TempDir Path server) throws Exception {
        Addon addon = new Addon();
        // The addon is registered with a null plugin. The finally block unregisters every handler
        // of that same null plugin even when the run fails, so no listener is left for later
        // tests.
        new PluginManager().registerEvents(addon, null);
        try {
            match(server, List.of("join Carol", "Alice /mh lobby join 1 Carol"),
                    "Alice /mh match join Carol hunter", "Alice /mh match leave Carol", "Alice die Bob", "tick 2");
        } finally {
            HandlerList.unregisterAll(null);
        }
        // Read in order: the match is created in lobby 1 and begins, and Carol joins and gains her
        // role. Her leave makes her a spectator. Alice's death comes before Bob's kill event and
        // her switch to spectator, and then match 1 ends with the hunters winning.
        assertEquals(List.of("create 1 L1", "begin 1", "join Carol HUNTER", "role Carol NONE HUNTER", "leave Carol",
                "role Carol HUNTER SPECTATOR", "death Alice", "kill Bob Alice", "role Alice RUNNER SPECTATOR", "end 1 HUNTER"), addon.seen);
    }

    @Test
    void quickstartSplitsTheLobbyIntoTeamsAndStarts(@TempDir Path server) throws Exception {
        // The first quickstart, with Alice alone, is refused. With three players, the second
        // splits them into one runner and two hunters and begins the match. The third finds that
        // match running.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh quickstart",
                "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
                "Alice /mh quickstart", "Alice /mh quickstart", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Too few players in lobby 1 to form both sides."), out);
        String started = from(out, "Alice /mh lobby join 1 Carol");
        assertTrue(started.contains("[Carol] chat: Speedrunners (1)"), started);
        assertTrue(started.contains("[Carol] chat: Hunters (2)"), started);
        assertTrue(started.contains("[Carol] chat: [Manhunt] The match has begun!"), started);
        assertTrue(started.contains("[Alice] chat: [Manhunt] Lobby 1 already has a running match."), started);
    }

    @Test
    void theEndAnnouncesTheWinnersAndTheMvpAndRecordsTheMatch(@TempDir Path server) throws Exception {
        // Alice dies to Bob and the hunters win. The summary after 205 ticks gives the winner, the
        // 1 vs 1 sides and Bob as MVP, and the history command then finds match 1.
        String out = match(server, List.of(), "Alice die Bob", "tick 205", "Alice /mh match history 1", "tick 5");
        assertTrue(between(out, "Alice die Bob", "tick 205").contains("[Bob] chat: [Manhunt] Hunters win the match!"), out);
        assertTrue(between(out, "tick 205", "Alice /mh match history").contains(
                "[Alice] chat:  • Winner: Hunters (1 vs 1)\n[Alice] chat:  • MVP: Hunter Bob"), out);
        // The recorded match answers the history command.
        assertTrue(from(out, "Alice /mh match history 1").contains("Match summary #1"), out);
    }

    @Test
    void theEndSendsThePlayersBackToTheLobbyWorld(@TempDir Path server) throws Exception {
        // Blocks break in the match world; the lobby world guards its own.
        String out = match(server, List.of("Alice /mh config advanced.lobbies.general.lobby-world-name lobby"),
                "Bob break 1 63 1", "Alice die Bob", "tick 205", "Bob break 1 63 2");
        // The first break happens during the match. The second comes 205 ticks after the end, once
        // Bob is back in the world named lobby.
        assertTrue(between(out, "Bob break 1 63 1", "Alice die Bob").contains("[server] broken"), out);
        assertTrue(from(out, "Bob break 1 63 2").contains("[server] break cancelled"), out);
    }

    @Test
    void theEndGivesBackTheRespawnPinFromBeforeTheMatch(@TempDir Path server) throws Exception {
        // The hook runs for each script line. On the # bed line, before the start, it pins Bob's
        // respawn at 30 64 -30 in the world he is in.
        String out = StandInPlay.play(server, line -> {
            if (line.equals("# bed")) {
                Player bob = Bukkit.getPlayerExact("Bob");
                bob.setRespawnLocation(new Location(bob.getWorld(), 30, 64, -30), true);
            }
        }, concat(TEAMS, "Alice /mh config world-engine.general.world-name mh_world",
                "Alice /mh config world-engine.enabled true", "# bed", "Alice /mh start", "tick 700",
                "Alice die Bob", "tick 205", "Bob die", "Bob respawn", "stop"));
        // The match pinned Bob's respawn to its cell in mh_world; after it he respawns at his own pin.
        assertTrue(from(out, "Bob respawn").contains(
                "[server] respawned at Location{world=world,x=30.0,y=64.0,z=-30.0"), out);
    }

    @Test
    void deathsRespawnsAndEliminationFollowTheSettingsAndTheKillsAreAttributed(@TempDir Path server)
            throws Exception {
        // Runners get two lives here. Bob takes 5 from Alice, 20 to 15.0, then 20 with no striker,
        // dies and respawns. Alice dies to Bob with one life left and respawns. Bob then hits her,
        // and she dies with no striker named, which eliminates her and wins it for the hunters.
        String out = match(server, List.of("Alice /mh config settings.players.respawn.speedrunner.enabled true",
                        "Alice /mh config settings.players.respawn.speedrunner.lives 2"),
                "Bob damage 5 Alice", "Bob damage 20", "Bob respawn",
                "Alice die Bob", "Alice respawn", "Alice damage 4 Bob", "Alice die", "tick 2");
        String hits = from(out, "Bob damage 5 Alice");
        assertTrue(hits.contains("[server] health 15.0"), hits);
        // Bob died to no killer of the server's; Alice's hit just before is the kill (the wording varies).
        assertTrue(Pattern.compile("(?m)^\\[Bob\\] chat: \\[Manhunt\\] Hunter Bob [a-z ]+ Speedrunner Alice\\.$")
                .matcher(between(hits, "Bob damage 20", "Bob respawn")).find(), hits);
        assertTrue(Pattern.compile("(?m)^\\[Bob\\] chat: \\[Manhunt\\] Speedrunner Alice [a-z ]+ Hunter Bob \\(one life left\\)\\.$")
                .matcher(between(hits, "Alice die Bob", "Alice respawn")).find(), hits);
        // The newline makes the marker match only the bare "Alice die" line, not the earlier
        // "Alice die Bob".
        String last = from(hits, "Alice die\n");
        assertTrue(last.contains("[Bob] chat: [Manhunt] Speedrunner Alice was eliminated by Hunter Bob."), last);
        assertTrue(last.contains("[Bob] chat: [Manhunt] Hunters win the match!"), last);
    }

    @Test
    void aHunterRespawnsAfterTheSetDelayUntouchableWhileHeld(@TempDir Path server) throws Exception {
        // Hunters wait 3 s before respawning. Between tick 20 and tick 50 the title still reads
        // 3s, and Alice's hit on the held Bob is cancelled. After tick 50 the title has reached
        // 1s, and the next hit takes Bob from 20 to 18.0.
        String out = match(server, List.of("Alice /mh config settings.players.respawn.hunter.delay-seconds 3"),
                "Bob die Alice", "Bob respawn", "tick 20", "Bob damage 2 Alice", "tick 50", "Bob damage 2 Alice");
        String held = between(out, "tick 20", "tick 50");
        assertTrue(held.contains("[Bob] title: You died | Respawning in 3s"), held);
        assertTrue(held.contains("[server] damage cancelled"), held);
        assertTrue(from(out, "tick 50").contains("[Bob] title: You died | Respawning in 1s"), out);
        assertTrue(from(from(out, "tick 50"), "Bob damage 2 Alice").contains("[server] health 18.0"), out);
    }

    @Test
    void theLastHunterEliminatedOrRemovedGivesTheRunnersTheWin(@TempDir Path server) throws Exception {
        // Hunters get no respawn here, so Bob's death eliminates the only hunter and the runners
        // win.
        String out = match(server, List.of("Alice /mh config settings.players.respawn.hunter.enabled false"),
                "Bob die Alice", "tick 2");
        String death = between(out, "Bob die Alice", "tick 2");
        assertTrue(death.contains("[Alice] chat: [Manhunt] Hunter Bob was eliminated by Speedrunner Alice.\n"), death);
        assertTrue(death.contains("[Alice] chat: [Manhunt] Speedrunners win the match!"), death);
        // A subfolder gives the second run its own server data. That run removes Bob with match
        // leave, which also hands the runners the win.
        String removed = from(match(server.resolve("again"), List.of(), "Alice /mh match leave Bob", "tick 2"),
                "Alice /mh match leave Bob");
        assertTrue(removed.contains("[Alice] chat: [Manhunt] Speedrunners win the match!"), removed);
    }

    @Test
    void anItemPickedUpEndsTheMatchOnlyWhenItIsTheEnabledSidesTarget(@TempDir Path server) throws Exception {
        // Only the runner side's acquire-item goal is on. Bob's egg is picked up by a hunter and
        // Alice's stick is not the target, so neither ends the match; Alice's egg does.
        String out = match(server, List.of("Alice /mh config settings.match.win-conditions.speedrunner.acquire-item.enabled true"),
                "Bob pickup DRAGON_EGG", "Alice pickup STICK", "tick 2", "Alice pickup DRAGON_EGG", "tick 2");
        assertFalse(out.substring(0, out.indexOf("> Alice pickup DRAGON_EGG")).contains("win the match"), out);
        assertTrue(from(out, "Alice pickup DRAGON_EGG").contains("[Bob] chat: [Manhunt] Speedrunners win the match!"), out);
    }

    @Test
    void aMobSlainEndsTheMatchOnlyForTheSideAndMobTheSettingsName(@TempDir Path server) throws Exception {
        // Runner mob kills are off and the hunter target is a creeper. So neither dragon kill nor
        // Alice's creeper ends it; only Bob killing a creeper does.
        String out = match(server, List.of(
                        "Alice /mh config settings.match.win-conditions.speedrunner.kill-mob.enabled false",
                        "Alice /mh config settings.match.win-conditions.hunter.kill-mob.enabled true",
                        "Alice /mh config settings.match.win-conditions.hunter.kill-mob.mob minecraft:creeper"),
                "Alice kill ENDER_DRAGON", "Bob kill ENDER_DRAGON", "Alice kill CREEPER", "tick 2",
                "Bob kill CREEPER", "tick 2");
        assertFalse(out.substring(0, out.indexOf("> Bob kill CREEPER")).contains("win the match"), out);
        assertTrue(from(out, "Bob kill CREEPER").contains("[Alice] chat: [Manhunt] Hunters win the match!"), out);
    }

    @Test
    void anAdvancementReachedEndsTheMatch(@TempDir Path server) throws Exception {
        // The stone advancement does not end the match; the dragon one does.
        String out = match(server, List.of(
                        "Alice /mh config settings.match.win-conditions.speedrunner.reach-advancement.enabled true"),
                "Alice advancement minecraft:story/mine_stone", "tick 2",
                "Alice advancement minecraft:end/kill_dragon", "tick 2");
        assertFalse(out.substring(0, out.indexOf("> Alice advancement minecraft:end")).contains("win the match"), out);
        assertTrue(from(out, "Alice advancement minecraft:end").contains("[Bob] chat: [Manhunt] Speedrunners win the match!"), out);
    }

    @Test
    void portalsKeepToTheMatchWorldsAndLeavingTheEndEndsTheMatch(@TempDir Path server) throws Exception {
        // With the world engine on, Alice's nether portals lead to world_nether and her first end
        // portal to jmh_end_0. The second end portal takes her out of the end.
        String out = match(server, List.of("Alice /mh config world-engine.enabled true",
                        "Alice /mh config settings.match.win-conditions.speedrunner.exit-end.enabled true"),
                "Alice portal nether", "Alice portal nether", "Alice portal end", "tick 2", "Alice portal end", "tick 2");
        assertTrue(out.contains("[server] portal -> Location{world=world_nether,"), out);
        assertTrue(out.contains("[server] portal -> Location{world=jmh_end_0,"), out);
        String exit = from(out, "Alice portal end");
        // The first end portal is only the way in, so there is no win before the following tick.
        // The win is announced after the tick that follows the second end portal.
        assertFalse(exit.substring(0, exit.indexOf("> tick 2")).contains("win the match"), exit);
        assertTrue(from(exit, "tick 2").contains("[Bob] chat: [Manhunt] Speedrunners win the match!"), exit);
    }

    @Test
    void aHunterWhoDiesInTheEndHasNotLeftIt(@TempDir Path server) throws Exception {
        String out = match(server, List.of("Alice /mh config world-engine.enabled true",
                        "Alice /mh config settings.match.win-conditions.hunter.exit-end.enabled true"),
                "Bob portal end", "Bob die", "Bob respawn", "tick 2", "Bob portal end", "Bob portal end", "tick 2");
        // Bob dies in the end and respawns, which does not count as leaving it. No win appears
        // before the last portal line, and the hunters' win follows in the next tick.
        assertFalse(out.substring(0, out.lastIndexOf("> Bob portal end")).contains("win the match"), out);
        assertTrue(from(out, "tick 2").contains("[Alice] chat: [Manhunt] Hunters win the match!"), out);
    }

    @Test
    void theTimeSurvivedCountsGameTimeAndWarnsBeforeItEndsTheMatch(@TempDir Path server) throws Exception {
        // The 40 s survival time counts from the start, headstart included. At tick 700, 35 s in,
        // the 0:10 warning is out but no side has won. Another 200 ticks bring it to 45 s and the
        // hunters win.
        String out = match(server, List.of(
                        "Alice /mh config settings.match.win-conditions.hunter.survive-time.enabled true",
                        "Alice /mh config settings.match.win-conditions.hunter.survive-time.time 40"),
                "tick 200");
        String headstart = from(out, "tick 700");
        assertTrue(headstart.contains("[Alice] chat: [Manhunt] 0:10 left in the match."), headstart);
        assertFalse(headstart.substring(0, headstart.indexOf("> tick 200")).contains("win the match"), headstart);
        assertTrue(from(out, "tick 200").contains("[Alice] chat: [Manhunt] Hunters win the match!"), out);
    }

    @Test
    void theEarliestTimedEdgeWinsAndTheTimeLimitCancels(@TempDir Path server) throws Exception {
        // The hunters would win at 50 s, but the 36 s cancel limit comes first. 700 ticks give 35
        // s and 100 more reach 40 s, so the limit passes within that stretch and the match is
        // cancelled with no winner.
        String out = match(server, List.of(
                        "Alice /mh config settings.match.win-conditions.hunter.survive-time.enabled true",
                        "Alice /mh config settings.match.win-conditions.hunter.survive-time.time 50",
                        "Alice /mh config settings.match.win-conditions.cancel.survived-time.enabled true",
                        "Alice /mh config settings.match.win-conditions.cancel.survived-time.time 36"),
                "tick 100", "tick 400");
        String limit = between(out, "tick 100", "tick 400");
        assertTrue(limit.contains("[Alice] chat: [Manhunt] Time is up after 0:36.\n"
                + "[Alice] chat: [Manhunt] The match was cancelled."), limit);
        assertFalse(out.contains("win the match"), out);
    }

    @Test
    void teamChatStaysInTheTeam(@TempDir Path server) throws Exception {
        // A message starting with ! goes to the sender's team only, tagged [Team] with the
        // sender's role. Bob, on the other side, gets neither the team copy nor a public one,
        // while a plain message reaches him.
        String out = match(server, List.of(), "Alice chat ! hunters near", "Alice chat hello all");
        String team = from(out, "Alice chat ! hunters near");
        assertTrue(team.contains("[Alice] chat: [Team] Speedrunner Alice: hunters near"), team);
        assertFalse(team.contains("[Bob] chat: [Team]") || out.contains("[Bob] chat: <Alice> ! hunters near"), team);
        assertTrue(team.contains("[Bob] chat: <Alice> hello all"), team);
    }

    @Test
    void aRunnerBackWithinTheGraceKeepsTheSlotAndOneAwayTooLongLosesIt(@TempDir Path server) throws Exception {
        // With a 5 s grace, Alice's first absence is 60 ticks, 3 s, and she is still listed as a
        // runner after rejoining. On the second quit, 99 ticks, 4.95 s, stay within the grace. Two
        // more pass it, and she is dropped and the hunters win.
        String out = match(server, List.of(
                        "Alice /mh config advanced.advanced-match-controls.disconnect-handling.speedrunner.reconnect-grace-seconds 5"),
                "quit Alice", "tick 60", "join Alice", "tick 100", "Bob /mh status", "quit Alice", "tick 99", "tick 2");
        assertTrue(between(out, "Bob /mh status", "quit Alice").contains("[Bob] chat: Speedrunners (1)\n[Bob] chat:  Alice"), out);
        assertFalse(between(out, "tick 99", "tick 2").contains("did not come back"), out);
        String away = from(out, "tick 2");
        assertTrue(away.contains("[Bob] chat: [Manhunt] Alice did not come back in time and left the match."), away);
        assertTrue(away.contains("[Bob] chat: [Manhunt] Hunters win the match!"), away);
    }

    @Test
    void aRunnerWhoQuitsInAFightLosesTheLifeToTheLastStriker(@TempDir Path server) throws Exception {
        // Bob strikes Alice just before she quits. Her quit eliminates her with Bob named as the
        // one who did it, and the hunters win.
        String out = match(server, List.of(), "Alice damage 3 Bob", "quit Alice", "tick 2");
        String quit = between(out, "quit Alice", "tick 2");
        assertTrue(quit.contains("[Bob] chat: [Manhunt] Speedrunner Alice was eliminated by Hunter Bob.\n"), quit);
        assertTrue(quit.contains("[Bob] chat: [Manhunt] Hunters win the match!"), quit);
    }

    @Test
    void matchJoinAndLeaveChangeTheRosterWithinTheFreeTeamSizes(@TempDir Path server) throws Exception {
        // Carol is made a second runner before the start, so the free cap of two runners refuses
        // Dave as a runner. He then joins as a hunter and later leaves, and the hunter list
        // shrinks back to Bob.
        String out = match(server, List.of("join Carol", "join Dave", "Alice /mh lobby join 1 Carol",
                        "Alice /mh lobby join 1 Dave", "Alice /mh setplayer Carol speedrunner"),
                "Alice /mh match join Dave speedrunner", "Alice /mh match join Dave hunter", "Alice /mh status",
                "Alice /mh match leave Dave", "Alice /mh status");
        // The free edition holds two runners: a third is refused.
        assertTrue(from(out, "Alice /mh match join Dave speedrunner").startsWith(
                "> Alice /mh match join Dave speedrunner\n[Alice] chat: [Manhunt] 0 player(s) joined the match."), out);
        String joined = from(out, "Alice /mh match join Dave hunter");
        assertTrue(joined.contains("[Bob] chat: [Manhunt] Dave joined the match as Hunter."), joined);
        assertTrue(joined.contains("[Alice] chat: Hunters (2)\n[Alice] chat:  Bob, Dave"), joined);
        String left = from(joined, "Alice /mh match leave Dave");
        assertTrue(left.contains("[Alice] chat: Hunters (1)\n[Alice] chat:  Bob\n"), left);
    }
}
