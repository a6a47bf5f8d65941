package com.syvolor.jmanhunt;

import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * Test helper: plays the stand-in server like {@link StandInPlay}, and when the example reaches a
 * line {@code #probe NAME} (a comment to the example) hands NAME to the probe while the plugin is
 * still running, after every earlier line has been played.
 */
public final class StandInProbe {

    private StandInProbe() {
    }

    public static String play(Path serverDir, Consumer<String> probe, String... lines) throws Exception {
        // The #probe line itself still reaches the server. The probe runs just before the server
        // reads it, so it sees the state left by every earlier line.
        return StandInPlay.play(serverDir, line -> {
            if (line.startsWith("#probe ")) {
                probe.accept(line.substring("#probe ".length()));
            }
        }, lines);
    }
}
