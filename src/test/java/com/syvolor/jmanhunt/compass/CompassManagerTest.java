/*
 * Plays full matches to test the hunters' tracking compass. play puts four players in lobby 1 with
 * their roles, applies compass settings, starts the match, waits out the headstart and places
 * everyone, then runs each test's own lines. Probe callbacks run at "#probe" lines to read Bob's
 * state or the API mid-match, and at cuts the transcript after a marker so assertions see what
 * followed it. The tests cover target cycling, paid analysis, signal interference, distance
 * limits, distance-change arrows, and what happens on death and role change.
 */
package com.syvolor.jmanhunt.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInProbe;
import com.syvolor.jmanhunt.api.JManhuntApi;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tracking compass on the stand-in server: Alice and Carol run, Bob and Dave hunt in lobby 1;
 * once the headstart is over Bob stands at the origin, Alice 30 blocks east, Carol 40 south, Dave
 * 5 east. A right click ({@code use}) reads the compass.
 */
class CompassManagerTest {

    /**
     * Prefix for compass settings; each settings entry and each mid-match change is appended as
     * "<path> <value>".
     */
    private static final String C = "Alice /mh config settings.compass.";

    /** The match with the settings lines before its start, then the lines played during it. */
    private static String play(Path server, Consumer<String> probe, List<String> settings, String... during)
            throws Exception {
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "join Carol", "join Dave", "op Alice"));
        for (String name : List.of("Alice", "Bob", "Carol", "Dave")) {
            lines.add("Alice /mh lobby join 1 " + name);
        }
        lines.addAll(List.of("Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Carol speedrunner",
                "Alice /mh setplayer Bob hunter", "Alice /mh setplayer Dave hunter"));
        settings.forEach(line -> lines.add(C + line));
        // 700 ticks run past the headstart before the players are placed at their fixed spots.
        lines.addAll(List.of("Alice /mh start", "tick 700", "Bob move world 0 64 0", "Alice move world 30 64 0",
                "Carol move world 0 64 40", "Dave move world 5 64 0", "tick 20"));
        lines.addAll(List.of(during));
        lines.add("stop");
        return StandInProbe.play(server, probe, lines.toArray(String[]::new));
    }

    /** What was printed from the line {@code marker} (its last use) up to the next line. */
    private static String at(String out, String marker) {
        // Uses the last echo of the marker and keeps the marker line itself, since +2 drops only
        // "> ". With "> tick 5\nA\n> x" the result is "tick 5\nA".
        String tail = out.substring(out.lastIndexOf("> " + marker + "\n") + 2);
        int next = tail.indexOf("\n> ");
        return next < 0 ? tail : tail.substring(0, next);
    }

    /** Bob's compass placeholders and what the API's compass service reports for him. */
    private static void readBob(List<String> into) {
        // Reads four compass placeholders for Bob, with "?" where one does not resolve, then the
        // API's target name and distance truncated to whole metres, using -1 for no distance and
        // "none" for no target. For example, "Carol 40 true false Carol 40" reads as target,
        // distance, locked, bad signal, then the API's name and distance.
        JManhuntApi api = Bukkit.getServicesManager().load(JManhuntApi.class);
        Player bob = Bukkit.getPlayerExact("Bob");
        StringBuilder read = new StringBuilder();
        for (String key : List.of("compass_target", "compass_distance", "compass_locked", "compass_bad_signal")) {
            read.append(api.placeholders().resolve(bob, key).orElse("?")).append(' ');
        }
        read.append(api.compass().targetOf(bob.getUniqueId())
                .map(t -> t.targetName().orElse("") + " " + (long) t.distanceMeters().orElse(-1)).orElse("none"));
        into.add(read.toString());
    }

    @Test
    void leftClicksLockAndCycleTargetsAndASneakingRightClickTracksTeammates(@TempDir Path server) throws Exception {
        List<String> read = new ArrayList<>();
        String out = play(server, line -> readBob(read), List.of(),
                "Bob use left", "Bob use left", "tick 10", "Bob use left", "Bob use", "tick 5", "#probe Bob",
                "tick 10", "Bob use left", "Bob use sneaking", "Bob use", "tick 5", "#probe Bob");
        // Nearest first, wrapping round; the second click within the half-second scroll cooldown is refused.
        assertEquals(List.of("Alice", "Carol", "Alice"), out.lines().filter(l -> l.startsWith("[Bob] chat: Compass locked on "))
                .map(l -> l.substring(30, l.length() - 1)).toList(), out);
        assertTrue(at(out, "Bob use sneaking").contains("[Bob] chat: Compass now tracks your teammates."), out);
        assertTrue(at(out, "tick 5").contains("[Bob] actionbar: Tracking Dave (5m)"), out);
        // The placeholders and the API show the reading; the lock goes with the teammate switch.
        assertEquals(List.of("Carol 40 true false Carol 40", "Dave 5 false false Dave 5"), read);
    }

    @Test
    void anAnalysisChargesTicksWithDebuffsAndEndsInAReadingUntilTheHolderCannotPay(@TempDir Path server)
            throws Exception {
        List<String> read = new ArrayList<>();
        // The probe records Bob's level, his food level and whether he has slowness.
        String out = play(server, line -> {
            Player bob = Bukkit.getPlayerExact("Bob");
            read.add(bob.getLevel() + " " + bob.getFoodLevel() + " " + (bob.getPotionEffect(PotionEffectType.SLOWNESS) != null));
        }, List.of("actions.manual.analysis.enabled true", "actions.manual.analysis.debuffs.enabled true",
                "actions.manual.analysis.cost.enabled true", "actions.manual.analysis.cost.payment.terms.cost-on BOTH",
                "actions.manual.analysis.cost.payment.exp-level.enabled true",
                "actions.manual.analysis.cost.payment.saturation.enabled true"),
                "Bob level 2", "Bob food 20 1", "Bob use", "tick 20", "#probe Bob", "tick 25", "#probe Bob", "Bob use",
                "tick 40", "Bob use", "tick 1");
        // At tick 20 the analysis is still running, with its actionbar and ticking sound; by tick
        // 25 it has finished with a reading on Alice.
        String running = at(out, "tick 20");
        assertTrue(running.contains("[Bob] actionbar: Analysing the signal...")
                && running.contains("[Bob] sound: block.note_block.hat"), running);
        assertTrue(at(out, "tick 25").contains("[Bob] actionbar: Tracking Alice (30m)"), out);
        // One level and two hunger points at the start (the saturation first), the same at the end.
        assertEquals(List.of("1 19 true", "0 17 false"), read);
        // Then the holder lacks a level, and the failure cooldown (3 s) refuses the next click without a word.
        assertEquals(1, out.split("\\[Bob\\] chat: You cannot pay for the analysis: you lack levels.", -1).length - 1, out);
        // The third use comes 40 ticks (2 s) after the failed second one, still inside the failure
        // cooldown.
        assertFalse(at(out, "Bob use").contains("chat:"), out);
    }

    @Test
    void interferenceJamsTheSignalWithItsReasonAndSide(@TempDir Path server) throws Exception {
        List<String> read = new ArrayList<>();
        // Three cases in turn. Rain counts against the holder, a desert biome at 30 0, where Alice
        // stands, counts against the target, and Bob's food at 5 counts against himself; hiding
        // the reason then leaves just "Bad signal". The probe after the rain shows an empty
        // target, distance -1, no lock, bad signal true and no API target.
        String out = play(server, line -> readBob(read), List.of("signal.interference.enabled true",
                "signal.interference.climate.weather.enabled true",
                "signal.interference.climate.weather.interfere-during RAIN",
                "signal.interference.climate.biome.enabled true", "signal.interference.climate.biome.interfere-in desert",
                "signal.interference.holder.player-stats.hunger.enabled true"),
                "weather world rain", "Bob use", "tick 5", "#probe Bob", "weather world clear",
                "biome world 30 0 minecraft:desert", "Bob use", "tick 5", "Bob food 5", "Bob use", "tick 5",
                C + "signal.interference.policy.show-reason-in-actionbar false", "Bob use", "tick 5");
        assertTrue(out.contains("[Bob] actionbar: Bad signal: weather (self)"), out);
        assertTrue(out.contains("[Bob] actionbar: Bad signal: biome (target)"), out);
        assertTrue(out.contains("[Bob] actionbar: Bad signal: hunger (self)"), out);
        // at takes the last "tick 5", the one after the reason was hidden.
        assertTrue(at(out, "tick 5").contains("[Bob] actionbar: Bad signal\n"), out);
        assertEquals(List.of(" -1 false true none"), read);
    }

    @Test
    void theRolesRangeShowsTooCloseAndTooFarAndTheArrowsShowHowTheDistanceChanged(@TempDir Path server)
            throws Exception {
        // Hunter range of 10 to 100, with automatic readings at interval 1. Alice at 5 m reads
        // "Target nearby" and at 200 m "Target out of range". With auto off, manual reads going
        // from 40 to 25 show ▼15, which is gone by the later tick; in HOLD mode, 25 to 30 shows ▲5
        // and it stays.
        String out = play(server, line -> { }, List.of("distance-limits.hunter.min-distance.enabled true",
                "distance-limits.hunter.min-distance.distance 10", "distance-limits.hunter.max-distance.enabled true",
                "distance-limits.hunter.max-distance.distance 100", "actions.auto.enabled true",
                "actions.auto.interval 1"),
                "Carol move world 0 64 400", "Alice move world 5 64 0", "tick 25", "Alice move world 200 64 0", "tick 26",
                C + "actions.auto.enabled false", "Alice move world 40 64 0", "Bob use", "tick 5",
                "Alice move world 25 64 0", "Bob use", "tick 6", "tick 27",
                C + "feedback.actionbar.show-distance-delta.style.mode HOLD",
                "Alice move world 30 64 0", "Bob use", "tick 30");
        assertTrue(at(out, "tick 25").contains("[Bob] actionbar: Target nearby"), out);
        assertTrue(at(out, "tick 26").contains("[Bob] actionbar: Target out of range"), out);
        assertTrue(at(out, "tick 6").contains("[Bob] actionbar: Tracking Alice (25m) ▼15"), out);
        // The blink is over after a second; held arrows stay.
        assertTrue(at(out, "tick 27").contains("[Bob] actionbar: Tracking Alice (25m)\n"), out);
        String held = at(out, "tick 30");
        assertTrue(held.contains("[Bob] actionbar: Tracking Alice (30m) ▲5") && !held.contains("(30m)\n"), held);
    }

    @Test
    void theArrowColoursReadFromTheRunnersSideAndAHunterSeesGreenOnCloserThroughTheReversal(@TempDir Path server)
            throws Exception {
        // In HOLD mode Alice goes 35, 10, 38, then 10 again; "Bob actionbar" prints the raw markup
        // shown. With the hunter reversal on, closer (▼25) is green and farther (▲28) is red; with
        // it off, the last ▼28 is red.
        String out = play(server, line -> { }, List.of("feedback.actionbar.show-distance-delta.style.mode HOLD"),
                "Alice move world 35 64 0", "Bob use", "tick 5", "Alice move world 10 64 0", "Bob use", "tick 6",
                "Bob actionbar", "Alice move world 38 64 0", "Bob use", "tick 7", "Bob actionbar",
                C + "feedback.actionbar.show-distance-delta.style.reverse-on-hunter false",
                "Alice move world 10 64 0", "Bob use", "tick 8", "Bob actionbar");
        assertTrue(at(out, "Bob actionbar").contains("(10m) <red>▼28"), out);
        assertTrue(out.contains("[Bob] actionbar shown: <gray>Tracking <white>Alice</white> (10m) <green>▼25"), out);
        assertTrue(out.contains("(38m) <red>▲28"), out);
    }

    @Test
    void theCompassDropsOnDeathOnlyWhenSetAndLeavesAHunterTurnedSpectator(@TempDir Path server) throws Exception {
        List<String> read = new ArrayList<>();
        // Reads slot 0's item type and whether its tooltip hides enchantments; with the compass
        // item set to MAP, the single probe sees "MAP true".
        String out = play(server, line -> {
            Player bob = Bukkit.getPlayerExact("Bob");
            read.add(bob.getInventory().getItem(0).getType() + " " + bob.getInventory().getItem(0)
                    .getData(DataComponentTypes.TOOLTIP_DISPLAY).hiddenComponents().contains(DataComponentTypes.ENCHANTMENTS));
        }, List.of("obtaining.inventory.item MAP"),
                "Bob use left", "#probe Bob", "Bob die", "Bob respawn", "tick 5", C + "obtaining.drop-on-death.enabled true",
                "Alice die", "Bob die", "Alice /mh setplayer Dave spectator", "tick 5");
        assertEquals(List.of("MAP true"), read);
        // Bob's first death, before drop-on-death is enabled, drops nothing, while a later death
        // drops the MAP. Alice's death releases Bob's lock on her, and moving Dave to spectator
        // clears his actionbar once, with no actionbar after that.
        assertTrue(out.contains("[server] Bob died\n"), out);
        assertTrue(out.contains("[server] Bob died, dropping [MAP]"), out);
        assertTrue(at(out, "Alice die").contains("[Bob] chat: Alice died; the compass lock is released."), out);
        assertTrue(at(out, "Alice /mh setplayer Dave spectator").contains("[Dave] actionbar: \n"), out);
        assertFalse(at(out, "tick 5").contains("[Dave] actionbar"), out);
    }

    @Test
    void aHolderWhoCannotPayIsChargedWhatTheyHaveWhenNotCancelledAndOnlyAKillingChargeMayKill(@TempDir Path server)
            throws Exception {
        List<String> health = new ArrayList<>();
        String pay = "actions.manual.analysis.cost.payment.";
        // A health cost of 4 is charged on initiate against Bob's 3 health, with the reason
        // hidden. The probes read 3.0 when the use is refused with the plain message, 1.0 when
        // cancel-when-poor is off but the charge may not kill, and 0.0 once can-kill is on.
        String out = play(server, line -> health.add(String.valueOf(Bukkit.getPlayerExact("Bob").getHealth())),
                List.of("actions.manual.analysis.enabled true", "actions.manual.analysis.timing.delay-seconds 0",
                        "actions.manual.analysis.cost.enabled true", pay + "terms.cost-on INITIATE",
                        pay + "health.enabled true", pay + "health.value 4",
                        "actions.manual.analysis.cost.poverty-behavior.show-reason false"),
                "Bob health 3", "Bob use", "tick 5", "#probe Bob", "tick 60",
                C + "actions.manual.analysis.cost.poverty-behavior.cancel-when-poor false", "Bob use", "tick 10",
                "#probe Bob", C + pay + "health.can-kill true", "Bob health 3", "Bob use", "#probe Bob");
        assertTrue(at(out, "tick 10").contains("[Bob] actionbar: Tracking Alice (30m)"), out);
        assertTrue(out.contains("[Bob] chat: You cannot pay for the analysis.\n"), out);
        assertEquals(List.of("3.0", "1.0", "0.0"), health);
    }

    @Test
    void interferenceJamsOnlyWithEnoughFailedChecksCountingEachSideAndABypassIgnoresIt(@TempDir Path server)
            throws Exception {
        String stats = "signal.interference.holder.player-stats.";
        // Two failed checks are needed to jam the signal. Bob hungry alone is one failure and
        // still tracks. With Alice hungry too, check-on BOTH counts both sides and the signal
        // jams. With Alice fed again, thunder plus Bob's hunger still make two, reported as hunger
        // (self), until a bypass chance of 1 ignores the jam.
        String out = play(server, line -> { }, List.of("signal.interference.enabled true",
                "signal.interference.policy.required-to-fail 2", stats + "hunger.enabled true",
                stats + "hunger.check-on BOTH", "signal.interference.climate.weather.enabled true"),
                "Bob food 5", "Bob use", "tick 5", "Alice food 5", "Bob use", "tick 6", "Alice food 20",
                "weather world thunder", "Bob use", "tick 7",
                C + "signal.interference.policy.chance-to-bypass 1", "Bob use", "tick 8");
        assertTrue(at(out, "tick 5").contains("[Bob] actionbar: Tracking Alice (30m)"), out);
        assertTrue(at(out, "tick 6").contains("[Bob] actionbar: Bad signal: hunger (self)"), out);
        assertTrue(at(out, "tick 7").contains("[Bob] actionbar: Bad signal: hunger (self)"), out);
        assertTrue(at(out, "tick 8").contains("[Bob] actionbar: Tracking Alice (30m)"), out);
    }

    @Test
    void cyclingKeepsToTheNearestMaxTargetsAndSmallOrFarDistanceChangesShowNoArrows(@TempDir Path server)
            throws Exception {
        String delta = "feedback.actionbar.show-distance-delta.limits.";
        // max-targets 1 keeps only the nearest, Alice, so both left clicks lock her with no
        // cooldown in between. Arrows need a change of at least 10 within 50 m: 30 to 25 shows
        // none, 25 to 10 shows ▼15, and 300 to 200 shows none because 200 is past 50.
        String out = play(server, line -> { }, List.of("actions.target-cycling.max-targets 1",
                "actions.target-cycling.scroll-cooldown 0", delta + "min-delta-to-show 10", delta + "max-distance 50",
                "distance-limits.hunter.max-distance.enabled true"),
                "Bob use left", "Bob use left", "Bob use", "Alice move world 25 64 0", "Bob use", "tick 5",
                "Alice move world 10 64 0", "Bob use", "tick 6", "Alice move world 300 64 0", "Bob use",
                "Alice move world 200 64 0", "Bob use", "tick 7");
        assertEquals(2, out.split("\\[Bob\\] chat: Compass locked on Alice", -1).length - 1, out);
        assertFalse(out.contains("locked on Carol"), out);
        assertTrue(at(out, "tick 5").contains("[Bob] actionbar: Tracking Alice (25m)\n"), out);
        assertTrue(at(out, "tick 6").contains("[Bob] actionbar: Tracking Alice (10m) ▼15"), out);
        // An enabled range of -1 is unlimited.
        assertTrue(at(out, "tick 7").contains("[Bob] actionbar: Tracking Alice (200m)\n"), out);
    }
}
