package com.syvolor.jmanhunt.lobby.paid;

import com.syvolor.jmanhunt.api.model.QueueActionbarContext;
import com.syvolor.jmanhunt.api.service.QueueActionbarPriorities;
import com.syvolor.jmanhunt.lobby.LobbyToolbarDeps;
import com.syvolor.jmanhunt.lobby.LobbyToolbarTexts;
import com.syvolor.jmanhunt.lobby.QuickMatchBackend;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.QueueRoutes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Quick match (premium): the toolbar's one-click queue. It joins any casual playlist through the
 * toolbar route and leaves the same queue; its browser is the quick-match menu of the shared
 * playlist browser, whose button shows the queued state.
 * The playlist queues do the matching. A quick-queued player who is still waiting after the
 * quick-match wait ({@code settings.players.lounge.toolbar.quickmatch.wait-seconds}) leaves the
 * queue as timed out. While queued they see the seconds waited on the queue actionbar; when the
 * queues launch their match they are told the lobby they are sent to.
 */
public final class QuickMatchService implements QuickMatchBackend {

    private final PlaylistQueueFacade queues;
    private final LobbyToolbarDeps deps;
    private final LobbyToolbarTexts texts;
    /** The seconds each quick-queued player has waited so far. */
    private final Map<UUID, Integer> waited = new ConcurrentHashMap<>();
    /** Opens the playlist browser; nothing until the browser is wired. */
    private Consumer<Player> browserOpener = player -> { };

    public QuickMatchService(PlaylistQueueFacade queues, LobbyToolbarDeps deps, LobbyToolbarTexts texts) {
        this.queues = queues;
        this.deps = deps;
        this.texts = texts;
    }

    /** Wires the shared playlist browser. */
    public void setBrowserOpener(Consumer<Player> opener) {
        this.browserOpener = opener;
    }

    /**
     * Starts the queue heartbeat's first pass, so queues left from a reload are matched at once, and
     * the once-a-second count of the quick-match wait, shown on the queue actionbar.
     */
    @Override
    public void start() {
        queues.tick();
        // Registered one step after the root priority.
        queues.addQueueActionbarItem("jmanhunt:quickmatch", QueueActionbarPriorities.ROOT + 1, this::actionbar);
        queues.onMatched(this::matched);
        // 20 ticks is one second; the first count runs one second after start.
        deps.tasks().runTimer(this::tickWait, 20L, 20L);
    }

    /** The quick-queued viewer's seconds waited and the wait; nothing for other queued players. */
    private Component actionbar(QueueActionbarContext context) {
        Integer elapsed = waited.get(context.playerId());
        // Returns an empty component for players queued some other way, so they see nothing from
        // this item.
        return elapsed == null ? Component.empty() : texts.messages().componentRaw(
                texts.lobby(Bukkit.getPlayer(context.playerId())).getQuickmatchActionbar(),
                Map.of("elapsed", String.valueOf(elapsed), "wait", String.valueOf(waitSeconds())));
    }

    /** A quick-queued player the queues put in a match is told the lobby they go to. */
    private void matched(UUID id, Integer lobbyId) {
        Player player = Bukkit.getPlayer(id);
        // remove returns non-null only for a quick-queued player; the entry is dropped even if the
        // player is offline, but only an online player is told.
        if (waited.remove(id) != null && player != null) {
            texts.messages().messageRaw(player, texts.lobby(player).getQuickmatchTeleported(),
                    Map.of("lobby", String.valueOf(lobbyId)));
        }
    }

    private int waitSeconds() {
        return deps.settings().loungeToolbar().getQuickmatch().getWaitSeconds();
    }

    /** One second of waiting: players no longer queued are forgotten, those past the wait leave. */
    void tickWait() {
        int wait = waitSeconds();
        // The iteration tolerates the removals below.
        for (UUID id : waited.keySet()) {
            // Players who left the queue another way, or were matched, are dropped without
            // counting.
            if (!queues.isQueued(id)) {
                waited.remove(id);
            } else if (waited.merge(id, 1, Integer::sum) >= wait) {
                waited.remove(id);
                // The entry is removed before leaving, so the timeout is not reported as a
                // quick-match player.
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
            // Counting starts only after a successful join; queueing again while already counted
            // resets the count to 0.
            waited.put(player.getUniqueId(), 0);
        }
        return joined;
    }

    @Override
    public void cancel(Player player) {
        if (player != null) {
            waited.remove(player.getUniqueId());
            // Also leaves a queue the player joined some other way, with the EXIT cause.
            queues.leaveQueue(player.getUniqueId(), LeaveCause.EXIT);
        }
    }

    @Override
    public boolean isQueued(Player player) {
        // True for any playlist queue, not only a quick-match join.
        return player != null && queues.isQueued(player.getUniqueId());
    }
}
