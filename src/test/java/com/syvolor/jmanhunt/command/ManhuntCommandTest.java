/*
 * Drives the /manhunt command end to end. Each test feeds StandInPlay.play a script of joins, ops,
 * player commands, ticks and tab requests, run in a fresh temporary server directory, and gets
 * back the transcript. reply cuts out the output that followed one input line, and the assertions
 * cover permissions, usage replies, premium upsells, role and match changes, config writes and tab
 * completion. The last test calls ManhuntCommand.isSelfOnlySelection directly on hand-built
 * players.
 */
package com.syvolor.jmanhunt.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /manhunt} as the plugin registers it, played on the stand-in server. */
class ManhuntCommandTest {

    /**
     * The refusal text a non-op player gets; the plain-player test compares each refused
     * subcommand's reply against it.
     */
    private static final String NO_PERMISSION = "[Manhunt] You do not have permission to do that.";

    /** What the server printed after an input line, up to the next input line. */
    private static String reply(String out, String line) {
        // Input lines are echoed as "> " plus the line, and the first echo is used, so a line
        // played twice yields only its first reply. The value from skips the two-character prefix
        // and the newline. For "> a\nX\n> b\n" and line "a", at is 0, from is 4, next finds the
        // newline at 5, and the result is "X\n". Searching from from - 1 lets an empty reply end
        // at the echo's own newline, giving "". With no later input, the reply runs to the end of
        // the transcript.
        int at = out.indexOf("> " + line + "\n");
        assertTrue(at >= 0, "no line " + line + " in\n" + out);
        int from = at + line.length() + 3;
        int next = out.indexOf("\n> ", from - 1);
        return out.substring(from, next < 0 ? out.length() : next + 1);
    }

    /**
     * Counts literal occurrences. Pattern.quote keeps characters such as "[" from being read as
     * regex syntax. The limit -1 keeps trailing empty pieces, so "xax" split on "x" gives three
     * pieces and a count of 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void setplayerAndLobbyMoveThePlayersAndAnswerBadArgumentsWithTheirUsage(@TempDir Path server) throws Exception {
        // The "@a" selector puts both players in lobby 1 at once. The last three command lines
        // give a missing argument, an unknown role and a non-numeric lobby, and each must get its
        // own error or usage line.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh lobby join 1 @a", "Alice /mh setplayer Bob hunter", "Alice /mh lobby leave Bob",
                "Alice /mh setplayer", "Alice /mh setplayer Bob wizard", "Alice /mh lobby join x", "stop");
        assertTrue(reply(out, "Alice /mh lobby join 1 @a").contains("[Bob] chat: [Manhunt] You joined lobby 1."), out);
        assertTrue(reply(out, "Alice /mh setplayer Bob hunter").contains("[Bob] chat: [Manhunt] Bob is now Hunter."), out);
        assertTrue(reply(out, "Alice /mh lobby leave Bob").contains("[Bob] chat: [Manhunt] You left lobby 1."), out);
        assertTrue(reply(out, "Alice /mh setplayer").contains("Usage: /manhunt setplayer <player|selector>"), out);
        assertTrue(reply(out, "Alice /mh setplayer Bob wizard").contains("Unknown role wizard."), out);
        assertTrue(reply(out, "Alice /mh lobby join x").contains("Usage: /manhunt lobby <join <lobby> [player]"), out);
    }

    @Test
    void matchCommandsStartChangeEndAndRecallAMatch(@TempDir Path server) throws Exception {
        // The leaving destination is set to LOBBY before the start. A second start on the same
        // lobby must be refused, and Carl leaves and rejoins as Hunter before his role is changed.
        // The two "tick 20" lines give the history lookup time to report.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carl", "op Alice",
                "Alice /mh lobby join 1 @a", "Alice /mh setplayer Alice speedrunner",
                "Alice /mh setplayer Bob hunter", "Alice /mh setplayer Carl hunter",
                "Alice /mh config settings.match.leaving.destination LOBBY",
                "Alice /mh start", "Alice /mh start 1", "Alice /mh match leave Carl", "Alice /mh match join Carl hunter",
                "Alice /mh setplayer Carl speedrunner", "Alice /mh setplayer Carl spectator", "Alice /mh status",
                "Alice /mh end", "tick 20", "Alice /mh match history 1", "tick 20",
                "Alice /mh start x", "Alice /mh quickstart 1 1", "Alice /mh match wibble", "stop");
        assertTrue(reply(out, "Alice /mh start").contains("[Bob] chat: [Manhunt] You are Hunter in lobby 1."), out);
        assertTrue(reply(out, "Alice /mh start 1").contains("Lobby 1 already has a running match."), out);
        assertTrue(reply(out, "Alice /mh match leave Carl").contains("1 player(s) left the match."), out);
        assertTrue(reply(out, "Alice /mh match join Carl hunter").contains("[Bob] chat: [Manhunt] Carl joined the match as Hunter."), out);
        // The free edition moves players mid-match only to the spectators, and announces it once.
        assertTrue(reply(out, "Alice /mh setplayer Carl speedrunner").contains("Changing roles mid-match needs premium"), out);
        assertEquals(1, count(reply(out, "Alice /mh setplayer Carl spectator"), "[Bob] chat: [Manhunt] Carl is now Spectator."), out);
        assertTrue(reply(out, "Alice /mh status").contains("[Alice] chat: [Manhunt] Match status: ACTIVE"), out);
        assertTrue(reply(out, "Alice /mh end").contains("[Bob] chat: [Manhunt] The match was cancelled."), out);
        // The stored summary is read off the main thread and arrives with the next ticks.
        assertTrue(out.contains("[Alice] chat: \n[Manhunt] Match summary #1"), out);
        assertTrue(reply(out, "Alice /mh start x").contains("Usage: /manhunt start [lobby]"), out);
        assertTrue(reply(out, "Alice /mh quickstart 1 1").contains("Usage: /manhunt quickstart [lobby] [max players]"), out);
        assertTrue(reply(out, "Alice /mh match wibble").contains("Usage: /manhunt match <join"), out);
    }

    @Test
    void configAndModifiersShowAndChangeSettings(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh config world-engine.general.cell-size", "Alice /mh config world-engine.general.cell-size 600",
                "Alice /mh config world-engine.general.cell-size abc", "Alice /mh config",
                "Alice /mh modifiers death-echo on", "Alice /mh modifiers bogus", "stop");
        assertTrue(reply(out, "Alice /mh config world-engine.general.cell-size").contains("world-engine.general.cell-size = 10000"), out);
        assertTrue(reply(out, "Alice /mh config world-engine.general.cell-size 600").contains("Set world-engine.general.cell-size from 10000 to 600."), out);
        assertTrue(Files.readString(server.resolve("plugins/JManhunt/config.yml")).contains("cell-size: 600\n"));
        assertTrue(reply(out, "Alice /mh config world-engine.general.cell-size abc").contains("Expected a number."), out);
        assertTrue(reply(out, "Alice /mh config").contains("Usage: /manhunt config <path> [value]"), out);
        assertTrue(reply(out, "Alice /mh modifiers death-echo on").contains("Modifier Death Echo is on."), out);
        assertTrue(reply(out, "Alice /mh modifiers bogus").contains("Unknown modifier bogus."), out);
    }

    @Test
    void operatorToolsAnswerAndCheckTheirArguments(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh help", "Alice /mh worldengine settp 1", "Alice /mh worldengine bogus", "Alice /mh debug verbose",
                "Alice /mh debug wat", "Alice /mh dev schem pos1", "Alice /mh dev", "Alice /mh reload", "tick 5",
                "Alice /mh version", "Alice /mh challenges", "Alice /mh setup", "console /mh setup", "Alice /mh bogusword", "stop");
        assertTrue(reply(out, "Alice /mh help").contains("/manhunt setplayer <player|selector>"), out);
        assertTrue(reply(out, "Alice /mh worldengine settp 1").contains("Lobby 1 teleport point set to 0 64 0 in world."), out);
        assertTrue(reply(out, "Alice /mh worldengine bogus").contains("Usage: /manhunt worldengine <status"), out);
        assertTrue(reply(out, "Alice /mh debug verbose").contains("Debug output: verbose."), out);
        assertTrue(reply(out, "Alice /mh debug wat").contains("Usage: /manhunt debug [on|off|info|verbose]"), out);
        assertTrue(reply(out, "Alice /mh dev schem pos1").contains("Schematic pos1 set to 0 64 0 in world."), out);
        assertTrue(reply(out, "Alice /mh dev").contains("Usage: /manhunt dev schem <pos1|pos2|clear>"), out);
        // The reload reply is read from the following tick line because it appears only once the
        // server ticks; with no modifier files on disk, all three counts are 0.
        assertTrue(reply(out, "tick 5").contains("Reloaded. Modifier files: 0 added, 0 removed, 0 changed."), out);
        assertTrue(reply(out, "Alice /mh version").contains("JManhunt version"), out);
        assertTrue(reply(out, "Alice /mh challenges").contains("Challenges status: [INACTIVE]"), out);
        assertTrue(reply(out, "Alice /mh setup").contains("Setup guide started."), out);
        // The same subcommand from the console is refused, since setup is for players.
        assertTrue(reply(out, "console /mh setup").contains("Only players can use this command."), out);
        assertTrue(reply(out, "Alice /mh bogusword").contains("Unknown subcommand bogusword."), out);
    }

    @Test
    void aPlainPlayerActsOnlyOnThemselvesAndIsRefusedTheOperatorCommands(@TempDir Path server) throws Exception {
        // Operator subcommands, some with valid and some with incomplete or premium arguments.
        // Bob, who is not op, sends each one, and every reply must be the NO_PERMISSION line
        // whatever the arguments.
        List<String> refused = List.of("setplayer Bob hunter", "lobby join 1 Alice", "start", "end",
                "quickstart", "config world-engine.general.cell-size", "modifiers list", "override 1", "worldengine status",
                "debug", "dev schem clear", "reload", "setup", "playlists", "ranked status", "tournament start x",
                "cosmetics list Alice");
        // Bob first joins lobby 1 and asks for help, both allowed to a plain player; his help text
        // must leave out setplayer.
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "Bob /mh lobby join 1", "Bob /mh help"));
        refused.forEach(command -> lines.add("Bob /mh " + command));
        lines.add("stop");
        String out = StandInPlay.play(server, lines.toArray(String[]::new));
        assertTrue(reply(out, "Bob /mh lobby join 1").contains("[Bob] chat: [Manhunt] You joined lobby 1."), out);
        assertFalse(reply(out, "Bob /mh help").contains("setplayer"), out);
        for (String command : refused) {
            assertTrue(reply(out, "Bob /mh " + command).contains("[Bob] chat: " + NO_PERMISSION), command + "\n" + out);
        }
    }

    @Test
    void theFreeEditionAnswersPremiumSubcommandsWithTheUpsell(@TempDir Path server) throws Exception {
        // Subcommands and arguments the free edition withholds, including a second lobby and a
        // cinematic setting path; every reply must contain " needs premium: ". Alice is op, so
        // these refusals come from the edition and not from permissions.
        List<String> premium = List.of("Alice /mh playlists", "Alice /mh party create", "Alice /mh p list",
                "Alice /mh ranked status", "Alice /mh tournament history 1", "Alice /mh cosmetics", "Alice /mh override 1",
                "Alice /mh language en", "Alice /mh prefs quickmatch", "Alice /mh prefs switch 1",
                "Alice /mh config settings.cinematic.enabled", "Alice /mh lobby join 2");
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "op Alice", "Bob /mh lobby join 1"));
        lines.addAll(premium);
        lines.add("stop");
        String out = StandInPlay.play(server, lines.toArray(String[]::new));
        for (String line : premium) {
            assertTrue(reply(out, line).contains(" needs premium: "), line + "\n" + out);
        }
    }

    @Test
    void tabCompletesSubcommandsPlayersAndSettingPathsByPermission(@TempDir Path server) throws Exception {
        // Tab requests take the form "tab <player> <partial line>". As op, Alice sees four
        // subcommands starting with "s", while Bob sees only status and gets no player names after
        // setplayer. A partial setting path completes to its sibling paths, a cell-layout value
        // completes to SPIRAL and SCATTER, and "@" completes to the four selectors even for Bob.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "tab Alice /mh s", "tab Bob /mh s", "tab Alice /mh setplayer A", "tab Alice /mh setplayer Alice h",
                "tab Bob /mh setplayer ", "tab Alice /mh config world-engine.general.cell-",
                "tab Alice /mh config world-engine.general.cell-layout ", "tab Bob /mh lobby leave @", "stop");
        assertTrue(out.contains("[Alice] completions: [setup, setplayer, start, status]"), out);
        assertTrue(out.contains("[Bob] completions: [status]"), out);
        assertTrue(out.contains("[Alice] completions: [Alice]"), out);
        assertTrue(out.contains("[Alice] completions: [hunter]"), out);
        // Checked through reply because the empty list is the only sign that Bob was refused here.
        assertTrue(reply(out, "tab Bob /mh setplayer ").contains("[Bob] completions: []"), out);
        assertTrue(out.contains("[Alice] completions: [world-engine.general.cell-size, world-engine.general.cell-layout]"), out);
        assertTrue(out.contains("[Alice] completions: [SPIRAL, SCATTER]"), out);
        assertTrue(out.contains("[Bob] completions: [@s, @a, @p, @r]"), out);
    }

    @Test
    void aSelectionIsSelfOnlyWhenItHoldsTheSendingPlayerAlone() {
        // Installs a fresh server so that the console sender used below comes from it.
        Bukkit.setServer(new Server());
        Location spawn = new Location(null, 0, 64, 0);
        Player alice = new Player(UUID.randomUUID(), "Alice", spawn);
        Player bob = new Player(UUID.randomUUID(), "Bob", spawn);
        // A selection counts as self-only when it is non-empty and every entity in it is the
        // sender, so repeated entries of the sender still count. Another player or an empty list
        // does not count, and neither does a console sender, even with a player selected.
        assertTrue(ManhuntCommand.isSelfOnlySelection(alice, List.<Entity>of(alice, alice)));
        assertFalse(ManhuntCommand.isSelfOnlySelection(alice, List.<Entity>of(alice, bob)));
        assertFalse(ManhuntCommand.isSelfOnlySelection(alice, List.<Entity>of(bob)));
        assertFalse(ManhuntCommand.isSelfOnlySelection(alice, List.of()));
        assertFalse(ManhuntCommand.isSelfOnlySelection(Bukkit.getServer().getConsoleSender(), List.<Entity>of(alice)));
    }
}
