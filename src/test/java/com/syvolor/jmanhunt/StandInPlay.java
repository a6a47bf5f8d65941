package com.syvolor.jmanhunt;

import dev.standin.ExampleServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Test helper: plays a fresh stand-in server with the plugin through the example's own start
 * (plugin.yml, onLoad, onEnable, the input lines, onDisable at the end) and returns what it printed.
 */
public final class StandInPlay {

    private StandInPlay() {
    }

    /** Plays a first start, which writes config.yml, and turns the world engine on in it; the config's path. */
    public static Path worldEngineOn(Path serverDir) throws Exception {
        // A first start that only stops lets the plugin write its default config.yml, which the
        // edit below reads and rewrites.
        play(serverDir, "stop");
        Path config = serverDir.resolve("plugins/JManhunt/config.yml");
        // (?s) lets .*? run across lines, so this flips the first "enabled: false" after
        // world-engine:, even under a nested key; replaceFirst leaves every later one as it was.
        java.nio.file.Files.writeString(config, java.nio.file.Files.readString(config)
                .replaceFirst("(?s)(world-engine:.*?enabled:) false", "$1 true"));
        return config;
    }

    public static String play(Path serverDir, String... lines) throws Exception {
        // Every line, the last included, ends in a newline, so the server reads each as a whole
        // line.
        return play(serverDir, new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * As {@link #play(Path, String...)}, but hands the server one line at a time and calls
     * {@code beforeLine} with each line just before the server reads it, while the plugin runs
     * (e.g. to edit a file by hand before a reload line).
     */
    public static String play(Path serverDir, Consumer<String> beforeLine, String... lines) throws Exception {
        Iterator<String> next = List.of(lines).iterator();
        return play(serverDir, new InputStream() {
            // Starts empty, so the first read pulls the first line and runs beforeLine for it.
            private byte[] line = new byte[0];
            private int at;

            @Override
            public int read() {
                byte[] one = new byte[1];
                // The mask keeps a byte above 0x7f positive, e.g. -61 comes back as 195, so it is
                // never taken for end of stream (-1).
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] into, int off, int len) {
                // A new line is taken, and beforeLine runs, only when the server asks for more
                // after using up the previous line.
                if (at == line.length) {
                    if (!next.hasNext()) return -1;
                    String text = next.next();
                    beforeLine.accept(text);
                    line = (text + "\n").getBytes(StandardCharsets.UTF_8);
                    at = 0;
                }
                // A read never reaches past the current line, so the next line's beforeLine cannot
                // run while this line is still unread.
                int n = Math.min(len, line.length - at);
                System.arraycopy(line, at, into, off, n);
                at += n;
                return n;
            }
        });
    }

    private static String play(Path serverDir, InputStream lines) throws Exception {
        // Each play starts from a new Server, so players and plugins of an earlier play are not
        // reused.
        Bukkit.setServer(new Server());
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(lines);
            // Autoflush, so each println reaches printed before the streams are restored.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            ExampleServer.main(new String[] {serverDir.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
