/*
 * Builds the premium LobbyToolbar on a PaidBench, wiring its deps and texts from the bench's
 * services through suppliers. It then drives the hotbar buttons, the match browser, the Quick
 * Match menu and the quick queue. Every test starts with the quick match started, the lounge
 * toolbar setting on, and Alice and Bob at the lobby world spawn. The bench is closed after each
 * test. Queue state is read back through the same PlaylistQueueFacade the browser deps hold, so
 * toolbar clicks and direct playlist joins show up in one place.
 */
package com.syvolor.jmanhunt.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.BrowserQueueDeps;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The premium lobby toolbar, its quick match and the playlist browser, built as ListenerModule builds them. */
class LobbyToolbarTest {

    /**
     * All fields are rebuilt in start for every test and the bench is closed in stop, so no state
     * carries from one test to the next.
     */
    PaidBench bench;
    PlaylistQueueFacade queues;
    LobbyToolbar toolbar;
    Player alice;
    Player bob;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        bench = new PaidBench(dir);
        // The facade whose queues are both handed to the browser deps and read by the assertions.
        queues = bench.paidQueues().queues();
        ConfigRegistrar config = bench.get(ConfigRegistrar.class);
        WorldEngineService worldEngine = bench.get(WorldEngineService.class);
        MessageService messages = bench.get(MessageService.class);
        GameManager game = bench.get(GameManager.class);
        JManhuntLogger logger = bench.get(JManhuntLogger.class);
        // Deps and texts are handed over as suppliers, so they are built only when create or the
        // toolbar calls them. The engine state repository is looked up on each call and comes back
        // null when the registry holds none.
        toolbar = LobbyToolbar.create(Edition.PAID,
                () -> new LobbyToolbarDeps(
                        new PlayersSettingsFacade(bench.get(OverrideService.class),
                                config.getRoot().getSettings().getPlayers(), Edition.PAID),
                        bench.get(LobbyService.class), worldEngine.teleportService(),
                        bench.get(LobbyConfigRegistrar.class)::getLobbyConfig, worldEngine,
                        bench.get(PlayerStateStore.class), bench.get(FakeSpectatorService.class), game,
                        bench.get(GuiService.class), () -> bench.registry.find(EngineStateRepository.class).orElse(null),
                        () -> List.copyOf(bench.server.getOnlinePlayers()),
                        new NamespacedKey(bench.plugin, "lobby_toolbar"), logger::warning, bench.plugin.getLogger(),
                        bench.handle, bench.get(RoleTeamService.class)),
                () -> new LobbyToolbarTexts(messages, messages.lobby(), messages.manhunt(), messages.manhuntGui(),
                        bench.get(SoundService.class)),
                new BrowserQueueDeps(queues, config.getPlaylists(), bench.get(OverrideService.class)),
                logger);
        toolbar.startQuickMatch();
        // Turns the toolbar on in the same settings root the PlayersSettingsFacade above was built
        // from.
        config.getRoot().getSettings().getPlayers().getLounge().getToolbar().setEnabled(true);
        // Fails setup at once if no lobby world can be had.
        World lobby = worldEngine.ensureLobbyWorld().orElseThrow();
        alice = bench.join("Alice");
        bob = bench.join("Bob");
        // Both players stand in the lobby world, as a lobby player does in the tests below.
        alice.teleport(lobby.getSpawnLocation());
        bob.teleport(lobby.getSpawnLocation());
    }

    @AfterEach
    void stop() {
        bench.close();
    }

    @Test
    void aLobbyPlayerHoldsTheToolbarAndItsBrowserButtonOpensTheMatchBrowser() {
        // Lays out Alice's hotbar. Slot 0 carries the 'b' button, slot 4 carries 'c', slot 8
        // carries 'l', and slot 7 holds a locked item.
        toolbar.reconcile(alice);
        var hotbar = alice.getInventory();
        assertEquals(Optional.of('b'), toolbar.toolbarButton(hotbar.getItem(0)));
        assertEquals(Optional.of('c'), toolbar.toolbarButton(hotbar.getItem(4)));
        assertEquals(Optional.of('l'), toolbar.toolbarButton(hotbar.getItem(8)));
        assertTrue(toolbar.isLocked(hotbar.getItem(7)));
        // Pressing 'b' opens the Match Browser as Alice's top inventory.
        toolbar.handleButton(alice, 'b', false);
        assertEquals("Match Browser", Server.plain(alice.getOpenInventory().getTopInventory().title()));
        // Standard Match, then a playlist of it: the player is queued for that playlist.
        bench.click(alice, "Standard Match");
        bench.click(alice, "Standard 2v2");
        // The click on the playlist queues Alice there, and its stats count exactly one player.
        assertTrue(queues.isQueued(alice.getUniqueId()));
        assertEquals(1, queues.stats("standard-2v2").queued());
    }

    @Test
    void theQuickMatchButtonQueuesShowsTheQueuedStateAndCancels() {
        // The item's first lore line follows the queue state: an invitation before the click, "You
        // are queued" after it, and a second click cancels.
        toolbar.openQuickBrowser(alice);
        assertEquals("Quick Match", Server.plain(alice.getOpenInventory().getTopInventory().title()));
        assertEquals("Queue for the next match", firstLore(alice));
        bench.click(alice, "Quick Match");
        assertTrue(toolbar.isQuickQueued(alice));
        assertEquals("You are queued", firstLore(alice));
        bench.click(alice, "Quick Match");
        assertFalse(toolbar.isQuickQueued(alice));
        // Both the join and the cancel must have been sent to Alice as chat.
        String got = PaidBench.received(alice);
        assertTrue(got.contains("Queued for a quick match.") && got.contains("Quick match cancelled."), got);
    }

    /** The first lore line of the open menu's named item. */
    static String firstLore(Player player) {
        // Walks the top inventory slot by slot and returns the first item's first lore line,
        // skipping empty slots, items without meta and items with no or empty lore. It returns
        // null when no item has lore, so it suits menus with a single lore-bearing item.
        var top = player.getOpenInventory().getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            var item = top.getItem(slot);
            if (item != null && item.getItemMeta() != null && item.getItemMeta().lore() != null
                    && !item.getItemMeta().lore().isEmpty()) {
                return Server.plain(item.getItemMeta().lore().get(0));
            }
        }
        return null;
    }

    @Test
    void quickMatchQueuesTwoPlayersIntoOneCasualMatch() {
        // Shortens the playlist countdown so the 60 ticks below, 3 s at 50 ms a tick, reach the
        // match start.
        bench.get(ConfigRegistrar.class).getPlaylists().getMultilobbies().setCountdown(2);
        assertTrue(toolbar.quickJoin(alice));
        assertTrue(toolbar.isQuickQueued(alice));
        assertTrue(toolbar.quickJoin(bob));
        // Two quick-queued players fill standard-1v1, which moves it to STARTING. Alice cancelling
        // drops it back to QUEUEING.
        assertEquals("STARTING", queues.stats("standard-1v1").state());
        toolbar.quickCancel(alice);
        assertFalse(toolbar.isQuickQueued(alice));
        assertEquals("QUEUEING", queues.stats("standard-1v1").state());
        // Alice comes back through the browser: only Bob, quick-queued, sees his wait and is told where he goes.
        assertTrue(queues.joinPlaylist(alice, "standard-1v1"));
        for (int tick = 0; tick < 60; tick++) {
            bench.server.tick();
        }
        String got = PaidBench.received(bob);
        assertTrue(got.contains("Quick Match 1s / 10s") && got.contains("Match found: off to 0."), got);
        assertFalse(PaidBench.received(alice).contains("Match found"));
    }

    @Test
    void aQuickMatchGivesUpAfterItsWait() {
        // With a 2 s wait, the first 20 ticks reach 1 s and Alice is still queued. Twenty more
        // reach 2 s, and by then the quick queue has given her up.
        bench.get(ConfigRegistrar.class).getRoot().getSettings().getPlayers().getLounge().getToolbar().getQuickmatch()
                .setWaitSeconds(2);
        assertTrue(toolbar.quickJoin(alice));
        for (int tick = 0; tick < 20; tick++) {
            bench.server.tick();
        }
        assertTrue(toolbar.isQuickQueued(alice));
        for (int tick = 0; tick < 20; tick++) {
            bench.server.tick();
        }
        assertFalse(toolbar.isQuickQueued(alice));
    }
}
