package com.syvolor.jmanhunt.lobby.paid;

import com.syvolor.jmanhunt.lobby.LobbyToolbarDeps;
import com.syvolor.jmanhunt.lobby.QuickMatchBackend;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.QueueRoutes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Quick match (premium): the toolbar's one-click queue. It joins any casual playlist through the
 * toolbar route and leaves the same queue; its browser is the quick-match menu of the shared
 * playlist browser, whose button shows the queued state.
 * The playlist queues do the matching. A quick-queued player who is still waiting after the
 * quick-match wait ({@code settings.players.lounge.toolbar.quickmatch.wait-seconds}) leaves the
 * queue as timed out.
 */
public final class QuickMatchService implements QuickMatchBackend {

    private final PlaylistQueueFacade queues;
    private final LobbyToolbarDeps deps;
    /** The seconds each quick-queued player has waited so far. */
    private final Map<UUID, Integer> waited = new ConcurrentHashMap<>();
    /** Opens the playlist browser; nothing until the browser is wired. */
    private Consumer<Player> browserOpener = player -> { };

    public QuickMatchService(PlaylistQueueFacade queues, LobbyToolbarDeps deps) {
        this.queues = queues;
        this.deps = deps;
    }

    /** Wires the shared playlist browser. */
    public void setBrowserOpener(Consumer<Player> opener) {
        this.browserOpener = opener;
    }

    /**
     * Starts the queue heartbeat's first pass, so queues left from a reload are matched at once, and
     * the once-a-second count of the quick-match wait.
     */
    @Override
    public void start() {
        queues.tick();
        deps.tasks().runTimer(this::tickWait, 20L, 20L);
    }

    /** One second of waiting: players no longer queued are forgotten, those past the wait leave. */
    void tickWait() {
        int wait = deps.settings().loungeToolbar().getQuickmatch().getWaitSeconds();
        for (UUID id : waited.keySet()) {
            if (!queues.isQueued(id)) {
                waited.remove(id);
            } else if (waited.merge(id, 1, Integer::sum) >= wait) {
                waited.remove(id);
                queues.leaveQueue(id, LeaveCause.TIMEOUT);
            }
        }
    }

    @Override
    public void openBrowser(Player player) {
        browserOpener.accept(player);
    }

    @Override
    public boolean queue(Player player) {
        boolean joined = player != null && queues.joinAnyRouted(player, false, QueueRoutes.toolbar());
        if (joined) {
            waited.put(player.getUniqueId(), 0);
        }
        return joined;
    }

    @Override
    public void cancel(Player player) {
        if (player != null) {
            waited.remove(player.getUniqueId());
            queues.leaveQueue(player.getUniqueId(), LeaveCause.EXIT);
        }
    }

    @Override
    public boolean isQueued(Player player) {
        return player != null && queues.isQueued(player.getUniqueId());
    }
}
