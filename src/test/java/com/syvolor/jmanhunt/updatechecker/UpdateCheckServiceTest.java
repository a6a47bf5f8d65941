/*
 * Checks the update checker three ways. A played server whose HTTP client is pointed at a local
 * ContentsApiServer through a system property shows which joining players are told. Static calls
 * to newest, on hand-built release maps, show which release is chosen. A service with a scripted
 * fetcher shows how failed checks are logged while the last good result stays. The cases show that
 * the second, third and fourth UpdateCheckSettings flags admit major, minor and hotfix releases in
 * turn.
 */
package com.syvolor.jmanhunt.updatechecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.updatechecker.jmanhunt.JManhuntUpdateCheckHttp;

import dev.standin.ContentsApiServer;

import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckLogger;

import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckServiceTest {

    /**
     * Only Alice is an operator; she quits and joins again after two ticks, and Bob joins once.
     */
    private static final String[] OPERATOR_REJOINS = {
            "join Alice", "op Alice", "join Bob", "tick 2", "quit Alice", "join Alice", "stop"};

    @Test
    void anOperatorWhoJoinsIsToldOfANewerReleaseAndOfNoneWhenNoneIsListed(@TempDir Path releases,
            @TempDir Path server, @TempDir Path again) throws Exception {
        try (ContentsApiServer api = new ContentsApiServer(releases, 0)) {
            // Set before play so the plugin uses the local server, and cleared in finally so it
            // does not leak into other tests.
            System.setProperty(JManhuntUpdateCheckHttp.API_PROPERTY, api.base());
            // No releases.json has been written yet, so no release is listed and nothing is
            // announced.
            String none = StandInPlay.play(server, OPERATOR_REJOINS);
            assertFalse(none.contains("release of JManhunt"), none);

            Files.writeString(releases.resolve("releases.json"),
                    "[{\"tag_name\": \"v1.2.0\", \"html_url\": \"https://example.invalid/v1.2.0\","
                            + " \"draft\": false, \"prerelease\": false}]");
            // A fresh server folder plays the same script against the listing that now has v1.2.0.
            String found = StandInPlay.play(again, OPERATOR_REJOINS);
            assertTrue(found.contains("[Alice] chat: [Manhunt] A new minor release of JManhunt is out: v1.2.0. Download"),
                    found);
            // Bob is not an operator and gets no notice.
            assertFalse(found.contains("[Bob] chat: [Manhunt] A new"), found);
        } finally {
            System.clearProperty(JManhuntUpdateCheckHttp.API_PROPERTY);
        }
    }

    @Test
    void onlyTheNewestPublishedReleaseOfAReportedSeverityCounts() {
        // v3.0.0 is a draft and 2.1.0-beta a prerelease, so neither counts.
        List<Map<String, Object>> releases = List.of(
                release("v3.0.0", true, false), release("2.1.0-beta", false, true),
                release("v2.0.0", false, false), release("1.1.0", false, false),
                release("1.0.2", false, false), release("1.0.0", false, false), release("next", false, false));
        // From 1.0.0 with every severity on, v2.0.0 is the newest published release; its leading
        // "v" is accepted.
        assertEquals(Optional.of(new UpdateCheckService.Found("v2.0.0", "page", UpdateCheckService.Severity.MAJOR)),
                UpdateCheckService.newest(releases, "1.0.0", new UpdateCheckSettings(true, true, true, true)));
        // With majors off, the minor 1.1.0 is chosen.
        assertEquals("1.1.0", UpdateCheckService.newest(releases, "1.0.0",
                new UpdateCheckSettings(true, false, true, true)).orElseThrow().version());
        // With only hotfixes on, a 1.0.0-SNAPSHOT install is offered a hotfix.
        assertEquals(UpdateCheckService.Severity.HOTFIX, UpdateCheckService.newest(releases, "1.0.0-SNAPSHOT",
                new UpdateCheckSettings(true, false, false, true)).orElseThrow().severity());
        assertEquals(Optional.empty(), UpdateCheckService.newest(releases, "1.0.0",
                new UpdateCheckSettings(true, false, false, false)));
        // On 2.0.0 no published release is newer.
        assertEquals(Optional.empty(), UpdateCheckService.newest(releases, "2.0.0",
                new UpdateCheckSettings(true, true, true, true)));
    }

    @Test
    void aFailedCheckSaysWhyAndKeepsTheLastResult() {
        Bukkit.setServer(new Server());
        List<String> warnings = new ArrayList<>();
        String[] answer = {"[{\"tag_name\": \"1.1.0\"}]"};
        // The fetcher returns answer[0], or throws ConnectException when it is null; the array
        // lets the test change the reply between checks.
        UpdateCheckService updates = new UpdateCheckService(() -> {
            if (answer[0] == null) throw new ConnectException();
            return answer[0];
        }, (player, release) -> { }, new UpdateCheckLogger() {
            @Override public void info(String message) { }
            @Override public void warning(String message) { warnings.add(message); }
        });
        UpdateCheckSettings all = new UpdateCheckSettings(true, true, true, true);
        updates.checkNow(all, "1.0.0");
        answer[0] = null;
        updates.checkNow(all, "1.0.0");
        // The failed second check keeps the 1.1.0 result from the first.
        assertEquals("1.1.0", updates.latest().orElseThrow().version());
        assertEquals(List.of("Could not check for updates: java.net.ConnectException"), warnings);
        // A JSON object instead of an array is rejected with IllegalArgumentException, which is
        // logged as the second warning.
        answer[0] = "{\"message\": \"Not Found\"}";
        updates.checkNow(all, "1.0.0");
        assertEquals("Could not check for updates: java.lang.IllegalArgumentException: the release list is no JSON array",
                warnings.get(1));
        assertEquals("1.1.0", updates.latest().orElseThrow().version());
    }

    /**
     * The html_url "page" matches the page expected in Found above.
     */
    private static Map<String, Object> release(String tag, boolean draft, boolean prerelease) {
        return Map.of("tag_name", tag, "html_url", "page", "draft", draft, "prerelease", prerelease);
    }
}
