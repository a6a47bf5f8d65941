package com.syvolor.jmanhunt;

import dev.standin.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Test helper: plays the stand-in server like {@link StandInPlay}, and when the example reaches a
 * line {@code #probe NAME} (a comment to the example) hands NAME to the probe while the plugin is
 * still running, after every earlier line has been played.
 */
public final class StandInProbe {

    private StandInProbe() {
    }

    public static String play(Path serverDir, Consumer<String> probe, String... lines) throws Exception {
        Bukkit.setServer(new Server());
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new LineByLine(lines, probe));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            ExampleServer.main(new String[] {serverDir.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Serves one line per read, so the example asks for a line only once it played the one before. */
    private static final class LineByLine extends InputStream {
        private final String[] lines;
        private final Consumer<String> probe;
        private int next;
        private byte[] current = new byte[0];
        private int pos;

        LineByLine(String[] lines, Consumer<String> probe) {
            this.lines = lines;
            this.probe = probe;
        }

        @Override
        public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            if (pos == current.length) {
                if (next == lines.length) return -1;
                String line = lines[next++];
                if (line.startsWith("#probe ")) probe.accept(line.substring("#probe ".length()));
                current = (line + "\n").getBytes(StandardCharsets.UTF_8);
                pos = 0;
            }
            int n = Math.min(length, current.length - pos);
            System.arraycopy(current, pos, buffer, offset, n);
            pos += n;
            return n;
        }
    }
}
