package com.syvolor.jmanhunt.lobby.paid;

import com.syvolor.jmanhunt.lobby.QuickMatchBackend;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.QueueRoutes;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Quick match (premium): the toolbar's one-click queue. It joins any casual playlist through the
 * toolbar route and leaves the same queue; its browser is the quick-match menu of the shared
 * playlist browser, whose button shows the queued state.
 * The playlist queues do the matching.
 */
public final class QuickMatchService implements QuickMatchBackend {

    private final PlaylistQueueFacade queues;
    /** Opens the playlist browser; nothing until the browser is wired. */
    private Consumer<Player> browserOpener = player -> { };

    public QuickMatchService(PlaylistQueueFacade queues) {
        this.queues = queues;
    }

    /** Wires the shared playlist browser. */
    public void setBrowserOpener(Consumer<Player> opener) {
        this.browserOpener = opener;
    }

    /** Starts the queue heartbeat's first pass, so queues left from a reload are matched at once. */
    @Override
    public void start() {
        queues.tick();
    }

    @Override
    public void openBrowser(Player player) {
        browserOpener.accept(player);
    }

    @Override
    public boolean queue(Player player) {
        return player != null && queues.joinAnyRouted(player, false, QueueRoutes.toolbar());
    }

    @Override
    public void cancel(Player player) {
        if (player != null) {
            queues.leaveQueue(player.getUniqueId(), LeaveCause.EXIT);
        }
    }

    @Override
    public boolean isQueued(Player player) {
        return player != null && queues.isQueued(player.getUniqueId());
    }
}
