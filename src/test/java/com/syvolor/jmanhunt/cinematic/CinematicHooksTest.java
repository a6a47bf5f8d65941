package com.syvolor.jmanhunt.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.StandInProbe;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.player.DoubleShiftDetector;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CinematicHooksTest {

    /**
     * Behind the gate: the test builds the film hooks itself with {@code Edition.PAID}, from the
     * collaborators MatchModule gave the running plugin's free hooks, and registers their listener.
     */
    private static void paidFilm(String ignored) {
        // Reflection failures are rethrown unchecked so that a Consumer lambda, which cannot throw
        // checked exceptions, can call this method.
        try {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("JManhunt");
            // getDeclaredField finds only fields declared on the plugin's own class, so the field
            // must stay named "registry" on that class.
            Field registryField = plugin.getClass().getDeclaredField("registry");
            registryField.setAccessible(true);
            Object registry = registryField.get(plugin);
            // The registry's require(Class) is called reflectively, which hands back the
            // CinematicHooks instance the running plugin already holds.
            CinematicHooks free = (CinematicHooks) registry.getClass().getMethod("require", Class.class)
                    .invoke(registry, CinematicHooks.class);
            Field depsField = CinematicHooks.class.getDeclaredField("deps");
            depsField.setAccessible(true);
            CinematicHooks.HooksDeps d = (CinematicHooks.HooksDeps) depsField.get(free);
            // Edition.PAID replaces the first component and every other one is copied in the
            // record's order. A component added to HooksDeps needs a matching argument here, or
            // this line will not compile.
            CinematicHooks paid = new CinematicHooks(new CinematicHooks.HooksDeps(Edition.PAID, d.reads(),
                    d.animations(), d.reloadAnimations(), d.store(), d.worldEngine(), d.plugin(), d.log(),
                    d.matchStart(), d.narration(), d.matchSettings(), d.limbo(), d.sounds(), d.messages(),
                    d.countdowns(), d.roles()));
            // A fresh DoubleShiftDetector goes with the paid hooks, so sneak presses are counted
            // for this listener alone.
            Bukkit.getPluginManager().registerEvents(new CinematicListener(paid, new DoubleShiftDetector()), plugin);
        } catch (ReflectiveOperationException failed) {
            throw new IllegalStateException(failed);
        }
    }

    private static void worldEngineAndCinematicOn(Path server) throws Exception {
        Path config = StandInPlay.worldEngineOn(server);
        // "(?s)" lets ".*?" cross line breaks, and the lazy match sets the first "enabled: false"
        // after the indented "cinematic:" key. If the pattern finds nothing, replaceFirst leaves
        // the file as it was, and the film never turns on.
        Files.writeString(config, Files.readString(config).replaceFirst("(?s)(  cinematic:.*?enabled:) false", "$1 true"));
    }

    /**
     * Forty ticks leave the film running, two sneaks make the double shift, and two more ticks let
     * the skip take effect before the stop.
     */
    private static final String[] START = {"join Alice", "join Bob", "op Alice", "#probe paid",
            "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
            "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
            "Alice /mh start", "tick 40", "Alice sneak", "Alice sneak", "tick 2", "stop"};

    @Test
    void theFilmPlaysAtAMatchStartAndADoubleShiftSkipsIt(@TempDir Path server) throws Exception {
        worldEngineAndCinematicOn(server);
        String out = StandInProbe.play(server, CinematicHooksTest::paidFilm, START);
        // The window runs from the start command's echo to the first sneak's echo, so it covers
        // only the film: the hunter sees the skip prompt, and the start message has not come yet.
        String filming = out.substring(out.indexOf("> Alice /mh start"), out.indexOf("> Alice sneak"));
        assertTrue(filming.contains("[Bob] actionbar: Double-shift to skip • Votes: (0/1)"), out);
        assertFalse(filming.contains("The hunt is on"), out);
        // From the first sneak onward, Alice's single vote reads (1/1), which is enough to accept
        // the skip and start the match.
        String skipped = out.substring(out.indexOf("> Alice sneak"));
        assertTrue(skipped.contains("[Alice] chat: [Manhunt] You voted to skip: (1/1)."), out);
        assertTrue(skipped.contains("[Bob] chat: [Manhunt] Skip accepted, match starting."), out);
        assertTrue(skipped.contains("[Bob] chat: [Manhunt] The hunt is on. Good luck!"), out);
    }

    @Test
    void aStaggeredFilmSpawnsItsPlayersInOneByOneAtTheirMatchSpots(@TempDir Path server) throws Exception {
        worldEngineAndCinematicOn(server);
        Path config = server.resolve("plugins/JManhunt/config.yml");
        // The pattern walks from "cinematic:" through "stagger:" to the next "enabled: false", so
        // only the stagger switch flips.
        Files.writeString(config, Files.readString(config).replaceFirst("(?s)(  cinematic:.*?stagger:.*?enabled:) false", "$1 true"));
        // The tick each player leaves the film's spectator mode, and the block they stand on then.
        Map<String, String> arrivals = new TreeMap<>();
        // Only a player who was seen in spectator mode can later be recorded as arriving.
        Set<String> filmed = new HashSet<>();
        StandInProbe.play(server, name -> {
            paidFilm(name);
            // The timer is scheduled inside the probe so it runs on the live plugin's scheduler,
            // starting one tick later and then every tick. putIfAbsent keeps the first tick after
            // filming on which the player is out of spectator mode.
            Bukkit.getScheduler().runTaskTimer(Bukkit.getPluginManager().getPlugin("JManhunt"), () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getGameMode() == GameMode.SPECTATOR) {
                        filmed.add(p.getName());
                    } else if (filmed.contains(p.getName())) {
                        arrivals.putIfAbsent(p.getName(), Bukkit.getServer().getCurrentTick() + " " + block(p.getLocation()));
                    }
                }
            }, 1L, 1L);
        }, "join Alice", "join Bob", "op Alice", "#probe paid", "Alice /mh lobby join 1 Alice",
                "Alice /mh lobby join 1 Bob", "Alice /mh setplayer Alice speedrunner",
                "Alice /mh setplayer Bob hunter", "Alice /mh start", "tick 600", "stop");
        // Both players must have been filmed and then released within the 600 ticks.
        assertEquals(Set.of("Alice", "Bob"), arrivals.keySet(), arrivals.toString());
        String[] alice = arrivals.get("Alice").split(" ");
        String[] bob = arrivals.get("Bob").split(" ");
        // One by one, each straight to their own match spot (not back to the lobby spawn they watched from).
        assertNotEquals(alice[0], bob[0], arrivals.toString());
        assertNotEquals(alice[1], bob[1], arrivals.toString());
        assertNotEquals(block(Bukkit.getWorlds().get(0).getSpawnLocation()), alice[1], arrivals.toString());
    }

    /**
     * Whole block coordinates make positions inside one block compare equal.
     */
    private static String block(org.bukkit.Location at) {
        return at.getBlockX() + "," + at.getBlockY() + "," + at.getBlockZ();
    }

    @Test
    void theFreeEditionStartsTheMatchWithoutAFilm(@TempDir Path server) throws Exception {
        worldEngineAndCinematicOn(server);
        // An empty probe leaves only the plugin's own free-edition hooks, so the start message
        // already falls before "> tick 40".
        String out = StandInProbe.play(server, name -> { }, START);
        String started = out.substring(out.indexOf("> Alice /mh start"), out.indexOf("> tick 40"));
        assertTrue(started.contains("[Bob] chat: [Manhunt] The hunt is on. Good luck!"), out);
        assertFalse(out.contains("Double-shift to skip"), out);
        assertFalse(out.contains("You voted to skip"), out);
    }
}
