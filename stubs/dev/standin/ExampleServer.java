// Example that plays the stand-in Paper server (not part of the plugin): loads the plugin named
// by plugin.yml on the class path, enables it, then reads lines from standard input:
//   join NAME | quit NAME | op NAME | NAME /command args | tab NAME /command partial
//   console /command args | tick [N] | stop
// After each line it prints what each online player was sent. It holds no game logic.
package dev.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) throws Exception {
        File serverDir = new File(args.length > 0 ? args[0] : ".");
        Map<String, Object> yml;
        try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
            yml = new Yaml().load(in);
        }
        Server server = Bukkit.getServer();
        String name = String.valueOf(yml.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(name, String.valueOf(yml.get("version")), new File(serverDir, "plugins/" + name));
        server.getPluginManager().addPlugin(plugin);
        for (Map.Entry<String, Map<String, Object>> c : section(yml, "commands").entrySet()) {
            Map<String, Object> spec = c.getValue() == null ? Map.of() : c.getValue();
            Object aliases = spec.getOrDefault("aliases", List.of());
            List<String> names = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : List.of(String.valueOf(aliases));
            server.registerCommand(new PluginCommand(c.getKey(), names, (String) spec.get("usage"), plugin));
        }
        for (Map.Entry<String, Map<String, Object>> p : section(yml, "permissions").entrySet()) {
            if (p.getValue() != null && p.getValue().get("default") != null) {
                server.setPermissionDefault(p.getKey(), String.valueOf(p.getValue().get("default")));
            }
        }
        plugin.onLoad();
        server.getPluginManager().enablePlugin(plugin);
        System.out.println("[server] " + name + " enabled");
        printReceived(server);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.strip().equals("stop")) break;
            System.out.println("> " + line);
            try {
                run(server, line);
            } catch (RuntimeException failed) {
                System.out.println("[server] " + failed);
                failed.printStackTrace();
            }
            printReceived(server);
        }
        server.getPluginManager().disablePlugin(plugin);
        System.out.println("[server] " + name + " disabled");
        printReceived(server);
    }

    private static void run(Server server, String line) {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(server, w[1]));
            case "op" -> player(server, w[1]).setOp(true);
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.tick();
            }
            case "tab" -> {
                System.out.println("[" + w[1] + "] completions: " + server.tabComplete(player(server, w[1]), w[2].substring(1)));
            }
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                CommandSender sender = w[0].equals("console") ? server.getConsoleSender() : player(server, w[0]);
                server.dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
            }
        }
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static void printReceived(Server server) {
        for (Player p : server.getOnlinePlayers()) {
            for (String got : p.takeReceived()) System.out.println("[" + p.getName() + "] " + got);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Map<String, Object> yml, String key) {
        Object s = yml.get(key);
        return s instanceof Map<?, ?> m ? (Map<String, Map<String, Object>>) m : Map.of();
    }
}
