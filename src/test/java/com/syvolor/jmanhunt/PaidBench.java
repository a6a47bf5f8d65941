package com.syvolor.jmanhunt;

import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.RankedPenaltyStore;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.PluginReloadService;
import com.syvolor.jmanhunt.core.ServiceRegistry;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.party.PartyFacade;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.paid.RankedPenaltyService;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.StatisticsRepository;
import com.syvolor.jmanhunt.stats.WeightSampleStore;
import com.syvolor.jmanhunt.stats.paid.RankedFingerprint;
import com.syvolor.jmanhunt.world.WorldEngineService;

import dev.standin.ExampleServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.entity.Player;

/**
 * Test helper for premium tests: starts the plugin (the shipped free edition) on a fresh stand-in
 * server the way the example server does, and hands out its service registry, so a test can build a
 * premium service with {@code Edition.PAID} from the same collaborators the bootstrap modules use.
 */
public final class PaidBench implements AutoCloseable {

    public final Server server = new Server();
    public final JManhunt plugin;
    public final ServiceRegistry registry;

    public PaidBench(Path serverDir) throws Exception {
        // Set before start, so static Bukkit calls made during enable reach this server.
        Bukkit.setServer(server);
        plugin = (JManhunt) ExampleServer.start(serverDir.toFile());
        // Registry is private and read by reflection; renaming that field in JManhunt makes this
        // throw NoSuchFieldException.
        Field field = JManhunt.class.getDeclaredField("registry");
        field.setAccessible(true);
        registry = (ServiceRegistry) field.get(plugin);
    }

    /** The plugin host surface, as the plugin's own handle gives it to the modules. */
    public final BukkitPluginHandle handle = new BukkitPluginHandle() {
        @Override public Plugin plugin() { return plugin; }
        @Override public Logger logger() { return plugin.getLogger(); }
        @Override public Path dataFolder() { return plugin.getDataFolder().toPath(); }
        @Override public InputStream resource(String path) { return plugin.getResource(path); }
        @Override public void saveResource(String path, boolean replace) { plugin.saveResource(path, replace); }
        @Override public Server server() { return plugin.getServer(); }
        @Override public PluginManager pluginManager() { return plugin.getServer().getPluginManager(); }
        @Override public PluginCommand command(String name) { return plugin.getCommand(name); }
    };

    /** The clock of the premium penalty ledger built by {@link #paidQueues}. */
    public final AtomicLong penaltyClock = new AtomicLong(System.currentTimeMillis());

    /**
     * The party facade and the playlist queues on the premium edition, built and cross-wired as
     * MatchModule builds them (the penalty ledger on {@link #penaltyClock}).
     */
    public record PaidQueues(PartyFacade parties, PlaylistQueueFacade queues, RankedPenaltyService penalties) {
    }

    /**
     * Builds a second set of premium services next to the free ones the plugin started, using the
     * same registry collaborators.
     */
    public PaidQueues paidQueues() throws Exception {
        ConfigRegistrar config = get(ConfigRegistrar.class);
        MessagesConfig texts = get(MessagesRegistrar.class).getMessagesConfig();
        MessageService messages = get(MessageService.class);
        SoundService sounds = get(SoundService.class);
        JManhuntLogger log = get(JManhuntLogger.class);
        GameManager game = get(GameManager.class);
        PartyFacade parties = new PartyFacade(new PartyFacade.PartyFacadeDeps(Edition.PAID, config.getPlaylists(),
                messages, sounds, texts.getParty(), log));
        RankedPenaltyService penalties = new RankedPenaltyService(
                new RankedPenaltyStore(registry.find(EngineStateRepository.class).orElse(null)),
                () -> config.getPlaylists().getRanked().getPenaltyWindowDays(), penaltyClock::get);
        WeightSampleStore weights = new WeightSampleStore(get(StatisticsRepository.class));
        // Initialized before the queues receive it.
        weights.initialize();
        PlaylistQueueFacade queues = new PlaylistQueueFacade(new PlaylistQueueFacade.FacadeDeps(
                Edition.PAID, config.getPlaylists(), get(OverrideService.class), game.parts().store(),
                game.parts().matchStart(), get(PlayerStateStore.class), get(LobbyService.class),
                get(RoleTeamService.class), messages, sounds, texts.getManhunt(), texts.getQuickmatch(),
                texts.getMultilobbies(), game.parts().countdowns(), config.getRoot().getAdvanced().getLobbies(),
                get(WorldEngineService.class), log, handle.logger(), config::savePlaylists, handle,
                get(GuiService.class), get(EloStore.class), parties, texts.getRanked(), game.parts().matchFinish(),
                () -> get(LobbyConfigRegistrar.class).getLobbyConfig(), texts.getGame(), weights,
                playlistId -> RankedFingerprint.of(get(PluginReloadService.class).modifierStore(),
                        get(OverrideService.class), config.getPlaylists().getRanked()),
                penalties));
        // Parties and queues need each other. Parties is built first, then given the queues once
        // they exist.
        parties.setQueues(queues);
        game.parts().matchStart().setRankedStartChat(queues::sendRankedStartChat);
        // The heartbeats SchedulingModule runs for the queues.
        server.getScheduler().runTaskTimer(plugin, queues::tick, 20L, 20L);
        server.getScheduler().runTaskTimer(plugin, queues::tickActionbars, 10L, 10L);
        return new PaidQueues(parties, queues, penalties);
    }

    /** Stops the plugin as the server does, so its database is flushed and closed before the folder goes. */
    @Override
    public void close() {
        // Only the plugin is disabled. The Bukkit server set in the constructor stays set.
        server.getPluginManager().disablePlugin(plugin);
    }

    public <T> T get(Class<T> type) {
        return registry.require(type);
    }

    public Player join(String name) {
        Player player = server.join(name);
        // Drains what joining sent, so a later received() returns only what followed.
        player.takeReceived();
        return player;
    }

    /** Clicks the item of the open menu whose name starts with {@code name}, as the client would. */
    public void click(Player player, String name) {
        // Slots without a display name are skipped. The first prefix match wins, so "Play" clicks
        // "Playlist" if it comes first.
        var view = player.getOpenInventory();
        var top = view.getTopInventory();
        StringBuilder seen = new StringBuilder();
        for (int slot = 0; slot < top.getSize(); slot++) {
            var item = top.getItem(slot);
            if (item == null || item.getItemMeta() == null || !item.getItemMeta().hasDisplayName()) {
                continue;
            }
            String shown = Server.plain(item.getItemMeta().displayName());
            seen.append(shown).append(", ");
            if (shown.startsWith(name)) {
                server.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryClickEvent(
                        view, org.bukkit.event.inventory.ClickType.LEFT, slot, item, null, -1));
                // One tick lets work the click handler scheduled run before the caller checks
                // results.
                server.tick();
                return;
            }
        }
        // Lists every named item seen, to show what the menu offered instead.
        throw new AssertionError("no " + name + " in " + Server.plain(top.title()) + ": " + seen);
    }

    /** What the player was sent since the last call, one line each. */
    public static String received(Player player) {
        return player.takeReceived().stream().map(String::valueOf).collect(Collectors.joining("\n"));
    }
}
