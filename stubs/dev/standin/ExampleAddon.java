// Example addon (not part of the plugin): a second plugin that the example server loads on an
// `addon NAME [TICKS]` line. It registers with the JManhunt addon API and adds one before and one
// after prepare hook; each prints when it starts, waits TICKS server ticks and prints when done.
package dev.standin;

import com.syvolor.jmanhunt.api.ApiVersion;
import com.syvolor.jmanhunt.api.JManhuntApi;
import com.syvolor.jmanhunt.api.PrepareHook;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExampleAddon extends JavaPlugin {
    private final long ticks;

    private ExampleAddon(long ticks) {
        this.ticks = ticks;
    }

    /** Creates, adds and enables the addon named {@code name}, its hooks waiting {@code ticks}. */
    public static void load(String name, long ticks) {
        ExampleAddon addon = new ExampleAddon(ticks);
        addon.init(name, "1.0", new File(name));
        Bukkit.getPluginManager().addPlugin(addon);
        Bukkit.getPluginManager().enablePlugin(addon);
    }

    @Override
    public void onEnable() {
        var handle = getServer().getServicesManager().load(JManhuntApi.class).registerAddon(this, ApiVersion.CURRENT);
        handle.onPrepareBefore(hook("before"));
        handle.onPrepareAfter(hook("after"));
    }

    private PrepareHook hook(String stage) {
        return ctx -> {
            String what = "[" + getName() + "] " + stage + " hook of match " + ctx.matchId() + " in lobby " + ctx.lobbyId();
            System.out.println(what + " started");
            CompletableFuture<Void> done = new CompletableFuture<>();
            Bukkit.getScheduler().runTaskLater(this, () -> {
                System.out.println(what + " done");
                done.complete(null);
            }, ticks);
            return done;
        };
    }
}
