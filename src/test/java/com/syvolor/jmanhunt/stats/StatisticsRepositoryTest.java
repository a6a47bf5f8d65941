/*
 * Checks that match statistics are recorded, survive a restart and are read back, on the local
 * file and on PostgreSQL. MATCH scripts a one-on-one hunt in which hunter Bob kills runner Alice.
 * Two play calls on the same folder act as one server restarted, so the first run writes the
 * config and database and the second reads them. careers builds the hook that turns "#probe NAME"
 * lines into placeholder readings, appended to a shared list in probe order. The PostgreSQL test
 * is skipped when no server is named, except under CI, where it fails instead.
 */
package com.syvolor.jmanhunt.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.syvolor.jmanhunt.StandInProbe;
import com.syvolor.jmanhunt.api.JManhuntApi;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.edition.Edition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticsRepositoryTest {

    /**
     * Lobby 1 is set up with Alice as speedrunner and Bob as hunter, the match starts, and 700
     * ticks pass before Bob kills Alice; 20 more ticks follow the kill.
     */
    private static final String[] MATCH = {
            "join Alice", "join Bob", "op Alice",
            "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
            "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
            "Alice /mh start", "tick 700", "Alice die Bob", "tick 20"};

    /**
     * Reads NAME's career and the server totals through the API at "#probe NAME"; a first read
     * queues the row's load, which the stand-in runs as the server ticks.
     */
    private static Consumer<String> careers(List<String> read) {
        // The hook gets the name after "#probe"; "wait" only sleeps, and any other name is read as
        // a player.
        return name -> {
            if (name.equals("wait")) {
                // The match history loads off the server thread: give it a moment before the next tick.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag so the thread still reports the interruption
                    // after the catch.
                    Thread.currentThread().interrupt();
                }
                return;
            }
            // The API is looked up on each probe from Bukkit's services manager.
            JManhuntApi api = Bukkit.getServicesManager().load(JManhuntApi.class);
            StringBuilder line = new StringBuilder(name);
            // An unresolved key prints "?", so a row that has not loaded yet still gives a full
            // line; a loaded Bob prints "Bob career_kills=1 career_deaths=0 career_wins=1
            // career_matches=1 global_kills=1".
            for (String key : List.of("career_kills", "career_deaths", "career_wins", "career_matches", "global_kills")) {
                line.append(' ').append(key).append('=')
                        .append(api.placeholders().resolve(Bukkit.getOfflinePlayer(name), key).orElse("?"));
            }
            read.add(line.toString());
        };
    }

    @Test
    void aFinishedMatchIsRecordedAndReadBackAfterARestart(@TempDir Path server) throws Exception {
        // First run: the match is played and the server stops. The no-op hook ignores probes.
        StandInProbe.play(server, name -> { }, append(MATCH, "stop"));
        List<String> read = new ArrayList<>();
        // The first two probes only queue the loads, "tick 5" lets them run, and the next two
        // probes land at indices 2 and 3 with loaded values. Each history command is followed by a
        // wait and two ticks, so the off-thread reply is delivered.
        String out = StandInProbe.play(server, careers(read), "join Alice", "join Bob", "op Alice",
                "#probe Bob", "#probe Alice", "tick 5", "#probe Bob", "#probe Alice",
                "Alice /mh match history 1", "#probe wait", "tick 2",
                "Alice /mh match history 2", "#probe wait", "tick 2", "stop");
        // Bob, the hunter, made the only kill and won; global_kills counts that same kill across
        // the server.
        assertEquals("Bob career_kills=1 career_deaths=0 career_wins=1 career_matches=1 global_kills=1", read.get(2));
        assertEquals("Alice career_kills=0 career_deaths=1 career_wins=0 career_matches=1 global_kills=1", read.get(3));
        assertTrue(out.contains("Match summary #1"), out);
        assertTrue(out.contains("[Alice] chat:  • MVP: Hunter Bob"), out);
        // Only one match was played, so id 2 has no stored row.
        assertTrue(out.contains("[Alice] chat: [Manhunt] No stored match 2."), out);
    }

    @Test
    void statsTurnedOffOrAnUnopenableDatabaseLeaveTheGamePlaying(@TempDir Path off, @TempDir Path broken)
            throws Exception {
        Path config = off.resolve("plugins/JManhunt/config.yml");
        // A bare start and stop writes the default config and database, so the file exists for the
        // edit below.
        StandInProbe.play(off, name -> { }, "stop");
        // (?s) lets the lazy .*? cross lines, so the first "enabled: true" after "statistics:"
        // becomes false while $1 keeps the matched prefix.
        Files.writeString(config, Files.readString(config).replaceFirst("(?s)(statistics:.*?enabled:) true", "$1 false"));
        // The database from the first run is deleted, so its absence after the match shows that
        // the disabled setting never recreated it.
        Files.delete(off.resolve("plugins/JManhunt/statistics.db"));
        String played = StandInProbe.play(off, name -> { }, append(MATCH, "stop"));
        assertTrue(played.contains("[Bob] chat: [Manhunt] Hunters win the match!"), played);
        assertFalse(Files.exists(off.resolve("plugins/JManhunt/statistics.db")));

        // A directory where the database file belongs: the file cannot open, the match still plays.
        Files.createDirectories(broken.resolve("plugins/JManhunt/statistics.db/x"));
        List<String> read = new ArrayList<>();
        played = StandInProbe.play(broken, careers(read), append(MATCH, "#probe Bob", "stop"));
        assertTrue(played.contains("[Bob] chat: [Manhunt] Hunters win the match!"), played);
        // Even without an open database the career placeholder reports Bob's kill from this
        // session.
        assertTrue(read.get(0).startsWith("Bob career_kills=1 "), read.toString());
    }

    @Test
    void theFreeEditionRefusesPostgresqlAndAnUnknownBackendFallsBackToTheLocalFile(@TempDir Path folder) throws Exception {
        JManhuntConfig.Statistics settings = new JManhuntConfig.Statistics();
        settings.getConnection().setType("postgresql");
        settings.getPostgresql().setPort(1);
        List<String> warnings = new ArrayList<>();
        // The FREE edition refuses postgresql, logs a warning and opens the local statistics.db. A
        // fresh file hands out match id 1 first.
        try (StatisticsRepository repository = StatisticsRepository.open(folder, settings, Edition.FREE, warnings::add)) {
            assertFalse(repository.isPostgres());
            assertEquals(1L, repository.allocateMatchId());
        }
        assertTrue(warnings.get(0).startsWith("Statistics backend postgresql refused"), warnings.toString());
        assertTrue(Files.exists(folder.resolve("statistics.db")));
        // An unknown type under PAID also falls back to sqlite, this time using the configured
        // file name other.db.
        settings.getConnection().setType("mysql");
        settings.getSqlite().setFile("other.db");
        StatisticsRepository.open(folder, settings, Edition.PAID, warnings::add).close();
        // The warnings list is shared between both opens, so the second open's message is at index
        // 1.
        assertEquals("Unknown statistics backend 'mysql'; using sqlite.", warnings.get(1));
        assertTrue(Files.exists(folder.resolve("other.db")));
    }

    /**
     * The shared PostgreSQL backend, behind the gate, against the server {@code .ci/run} starts on
     * this machine's loopback and names in {@code JMANHUNT_TEST_PG} (host:port).
     */
    @Test
    void thePaidEditionKeepsCareersAndMatchIdsInPostgresql(@TempDir Path folder) throws Exception {
        String server = System.getenv("JMANHUNT_TEST_PG");
        // Outside CI a missing server skips the test; under CI the assertNotNull below fails it.
        if (System.getenv("CI") == null) assumeTrue(server != null, "no PostgreSQL server named in JMANHUNT_TEST_PG");
        assertNotNull(server, "CI names its PostgreSQL server in JMANHUNT_TEST_PG");
        JManhuntConfig.Statistics settings = new JManhuntConfig.Statistics();
        settings.getConnection().setType("postgresql");
        settings.getPostgresql().setHost(server.substring(0, server.lastIndexOf(':')));
        settings.getPostgresql().setPort(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        settings.getPostgresql().setPassword("jmanhunt");
        List<String> warnings = new ArrayList<>();
        UUID bob = UUID.randomUUID();
        // One match's career delta of 2 kills, 1 hunter win and 1 session, added twice below.
        CareerStats match = new CareerStats();
        match.player = "Bob";
        match.kills = 2;
        match.hunterWins = 1;
        match.sessions = 1;
        try (StatisticsRepository repository = StatisticsRepository.open(folder, settings, Edition.PAID, warnings::add)) {
            assertTrue(repository.isPostgres());
            // The database's id counter may already be past 1, so only consecutive ids are
            // checked.
            long first = repository.allocateMatchId();
            assertEquals(first + 1, repository.allocateMatchId());
            // Two identical deltas add up: 4 kills, 2 hunter wins and a win streak of 2.
            repository.addCareer(bob, match, true, false);
            repository.addCareer(bob, match, true, false);
            repository.addLobbySession(7);
        }
        // A second repository reads the totals back, showing they were stored in the database.
        try (StatisticsRepository reopened = StatisticsRepository.open(folder, settings, Edition.PAID, warnings::add)) {
            CareerStats career = reopened.loadCareer(bob);
            assertEquals(4, career.kills);
            assertEquals(2, career.hunterWins);
            assertEquals(2, career.winStreak);
            assertEquals(4, reopened.loadCareerTable().get(bob).kills);
            // At least 1, since the database may hold lobby 7 sessions from earlier runs.
            assertTrue(reopened.lobbySessions().get(7) >= 1L);
        }
        assertEquals(List.of(), warnings);
        // No warnings and no local file, so nothing fell back to sqlite.
        assertFalse(Files.exists(folder.resolve("statistics.db")));
    }

    /**
     * Copies into a new array, so MATCH is never changed.
     */
    private static String[] append(String[] lines, String... more) {
        List<String> all = new ArrayList<>(List.of(lines));
        all.addAll(List.of(more));
        return all.toArray(String[]::new);
    }
}
