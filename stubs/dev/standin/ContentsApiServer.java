package dev.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the GitHub contents API, which can't be reached here: serves a local folder on
 * loopback. {@code GET /repos/OWNER/NAME/contents/DIR} answers DIR's listing as a JSON array of
 * {@code name}, {@code type} and {@code download_url} entries; {@code GET /raw/PATH} answers a
 * file's bytes. The repository and the {@code ref} are not looked at: the folder is the one
 * revision it serves. Point the validator at it with {@code -Djmhvalidator.github-api=BASE}.
 * {@code GET /repos/OWNER/NAME/releases} answers the folder's {@code releases.json} as the
 * releases API's JSON array ({@code []} without that file); point the plugin's update check at it
 * with {@code -Djmanhunt.github-api=BASE}.
 */
public final class ContentsApiServer implements AutoCloseable {

    private final HttpServer server;
    private final Path root;

    public ContentsApiServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API base to hand the validator, such as {@code http://127.0.0.1:8765}. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/", 6);
        if (parts.length == 6 && parts[1].equals("repos") && parts[4].equals("contents")) {
            Path dir = inside(parts[5]);
            // A path that names a file gives 404 here, while GitHub answers that file's own entry
            // as a single object.
            if (dir != null && Files.isDirectory(dir)) {
                send(exchange, 200, listing(dir).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (parts.length == 5 && parts[1].equals("repos") && parts[4].equals("releases")) {
            // The release list is the folder's releases.json as written; no file lists none.
            Path releases = root.resolve("releases.json");
            send(exchange, 200, Files.isRegularFile(releases) ? Files.readAllBytes(releases)
                    : "[]".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("/raw/")) {
            Path file = inside(path.substring("/raw/".length()));
            if (file != null && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
                return;
            }
        }
        send(exchange, 404, "{\"message\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private String listing(Path dir) throws IOException {
        List<String> entries = new ArrayList<>();
        try (Stream<Path> children = Files.list(dir)) {
            for (Path child : children.sorted().toList()) {
                String relative = root.relativize(child).toString().replace('\\', '/');
                boolean file = Files.isRegularFile(child);
                // Each entry carries only name, path, type and download_url; GitHub's listing also
                // has sha, size, url and other fields.
                entries.add("{\"name\":\"%s\",\"path\":\"%s\",\"type\":\"%s\",\"download_url\":%s}".formatted(
                        child.getFileName(), relative, file ? "file" : "dir",
                        file ? "\"" + base() + "/raw/" + relative + "\"" : "null"));
            }
        }
        return "[" + String.join(",", entries) + "]";
    }

    /** The path under the served folder, or null when it would leave it. */
    private Path inside(String relative) {
        Path resolved = root.resolve(relative).normalize();
        return resolved.startsWith(root) ? resolved : null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {@code ContentsApiServer FOLDER [PORT]}: serves FOLDER until stopped. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentsApiServer FOLDER [PORT]");
            System.exit(2);
        }
        ContentsApiServer running = new ContentsApiServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("serving " + running.root + " at " + running.base());
    }
}
