package com.syvolor.jmanhunt.match.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The role titles at a match's start and the result titles at its end. */
class MatchTitlesTest {

    /**
     * Three players, so each role, spectator included, gets its own title.
     */
    static final String[] LOBBY = {"join Alice", "join Bob", "join Carol", "op Alice",
            "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
            "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
            "Alice /mh setplayer Carol spectator"};

    static String[] lines(String... more) {
        return Stream.concat(Stream.of(LOBBY), Stream.of(more)).toArray(String[]::new);
    }

    /**
     * From the first from to the next to after it; searching past from's length keeps to from
     * matching inside from itself. Throws if either is missing.
     */
    static String between(String out, String from, String to) {
        int start = out.indexOf(from);
        return out.substring(start, out.indexOf(to, start + from.length()));
    }

    @Test
    void eachSeesTheirRoleThenCancelledOrVictoryAndDefeat(@TempDir Path server) throws Exception {
        // The first start is ended at once, the second runs until the hunters win, and the third
        // shows the roles kept after that win.
        String out = StandInPlay.play(server, lines("Alice /mh start", "Alice /mh end", "Alice /mh start", "tick 5",
                "Alice die Bob", "tick 400", "Alice /mh start", "stop"));
        String start = between(out, "> Alice /mh start", "> Alice /mh end");
        assertTrue(start.contains("[Alice] title: ⚚ RUNNER ⚚ | Outsmart the Hunters"), start);
        assertTrue(start.contains("[Bob] title: ⚔ HUNTER ⚔ | Kill all Runners"), start);
        assertTrue(start.contains("[Carol] title: 👁 SPECTATOR 👁 | Watch the Hunt"), start);
        String ended = between(out, "> Alice /mh end", "> Alice /mh start");
        assertTrue(ended.contains("[Alice] title: ⚙ CANCELLED ⚙ | Match was cancelled")
                && ended.contains("[Carol] title: ⚙ CANCELLED ⚙ | Match was cancelled"), ended);
        // Roles stay after a match, and the cancelled title's glow never paints over the next role title.
        assertFalse(between(out, "> tick 5", "> Alice die Bob").contains("CANCELLED"), out);
        String won = between(out, "> Alice die Bob", "> tick 400");
        assertTrue(won.contains("[Alice] title: 🕸 DEFEAT 🕸 | Hunters"), won);
        assertTrue(won.contains("[Bob] title: ★ VICTORY ★ | 🏆 Hunters"), won);
        // Carol, a spectator, gets no result title.
        assertFalse(won.contains("[Carol] title:"), won);
        // The eliminated runner is a runner again for the next match.
        assertTrue(out.substring(out.lastIndexOf("> Alice /mh start")).contains("[Alice] title: ⚚ RUNNER ⚚"), out);
    }

    @Test
    void theAnnouncementsTimingAndGlowFollowTheirSettings(@TempDir Path server) throws Exception {
        String identity = "Alice /mh config settings.players.identity.";
        List<Title> shown = new ArrayList<>();
        // A "# Name" line captures that player's current title, so shown holds Alice's role title,
        // then Bob's victory title.
        String out = StandInPlay.play(server, line -> {
            if (line.startsWith("# ")) {
                shown.add(Bukkit.getPlayerExact(line.substring(2)).shownTitle());
            }
        }, lines(identity + "announce-roles.chat.enabled false", identity + "announce-roles.sounds.enabled false",
                identity + "announce-roles.title.timing.fade-in-seconds -1",
                identity + "announce-roles.title.timing.stay-seconds 2",
                identity + "announce-roles.title.timing.fade-out-seconds 0.5",
                identity + "announce-roles.title.glow.role-enabled false", identity + "roles.reset-on-game-end.enabled true",
                "Alice /mh start", "# Alice", "Alice die Bob", "# Bob", "tick 400", "Alice /mh start",
                identity + "announce-roles.title.enabled false", "Alice /mh setplayer Alice speedrunner",
                "Alice /mh setplayer Bob hunter", "Alice /mh start", "stop"));
        // Chat and sound announcements are off, so neither the role line nor the beacon sound may
        // appear.
        String start = between(out, "> Alice /mh start", "> Alice die Bob");
        assertFalse(start.contains("You are Speedrunner") || start.contains("block.beacon.activate"), start);
        // A negative fade counts as none; the role title has no glow, so it keeps its fade-out and colors.
        assertEquals(Title.Times.times(Duration.ZERO, Duration.ofSeconds(2), Duration.ofMillis(500)), shown.get(0).times());
        // Without glow the first letter keeps the role title's own color.
        assertEquals(TextColor.fromHexString("#72ccaa"), firstColor(shown.get(0).title()));
        // The victory glow sweeps from the left: its first frame lightens the first letter and fades out at once.
        assertEquals(Duration.ZERO, shown.get(1).times().fadeOut());
        // The first glow frame must already have moved the first letter off #ebca28.
        assertNotEquals(TextColor.fromHexString("#ebca28"), firstColor(shown.get(1).title()));
        // Roles reset at the end, so the next start needs them set again; then no role title shows.
        assertTrue(between(out, "> tick 400", "> " + identity + "announce-roles.title.enabled").contains("could not start"), out);
        // The last start has role titles switched off, so no role title follows it.
        assertFalse(out.substring(out.lastIndexOf("> Alice /mh start")).contains("title: ⚚"), out);
    }

    /** The color of the first letter, as inherited down the component tree. */
    static TextColor firstColor(Component component) {
        // A component with letters of its own gives its own color, null if it has none.
        if (component instanceof TextComponent text && !text.content().isEmpty()) {
            return component.color();
        }
        for (Component child : component.children()) {
            TextColor color = firstColor(child);
            // A child with letters but no color inherits this component's color; empty children
            // are passed over.
            if (color != null || child instanceof TextComponent text && !text.content().isEmpty()) {
                return color == null ? component.color() : color;
            }
        }
        // No letters anywhere under this component.
        return null;
    }
}
