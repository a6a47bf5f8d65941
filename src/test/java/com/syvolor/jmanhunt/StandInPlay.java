package com.syvolor.jmanhunt;

import dev.standin.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Test helper: plays a fresh stand-in server with the plugin through the example's own start
 * (plugin.yml, onLoad, onEnable, the input lines, onDisable at the end) and returns what it printed.
 */
public final class StandInPlay {

    private StandInPlay() {
    }

    public static String play(Path serverDir, String... lines) throws Exception {
        Bukkit.setServer(new Server());
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            ExampleServer.main(new String[] {serverDir.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
