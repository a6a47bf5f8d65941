package com.syvolor.jmanhunt.match.autostart.paid;

import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.match.CountdownService;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Autostart (premium): a lobby with autostart on starts its match by itself once its waiting
 * hunters and speedrunners meet the minimums without passing the maximums (-1 is no maximum). The
 * start waits out a countdown (announced SIMPLE, or VERSUS with the sides' counts) that stops again
 * when the lobby falls short; players held by the
 * playlist queues never count. Lobbies still short hear what they lack, at most once per broadcast
 * interval.
 */
public final class PaidAutostartService {

    /** The settings and clocks. */
    public record AutoConfig(MatchSettingsFacade settings, TaskScheduler tasks, CountdownService countdowns) {}

    /** What autostart reads and drives. */
    public record AutoMatch(PlayerStateStore playerStates, LobbyService lobbies, WorldEngineService worldEngine,
                            MatchStore store, MatchControl control) {}

    /** A lobby's waiting players by side. */
    private record Sides(List<Player> hunters, List<Player> runners) {
        /**
         * A fresh list with hunters first, then runners, so callers cannot change either side.
         */
        List<Player> all() {
            List<Player> out = new ArrayList<>(hunters);
            out.addAll(runners);
            return out;
        }
    }

    /**
     * Each lobby's countdown is keyed as this prefix plus its id, for example "autostart:3".
     */
    private static final String KEY_PREFIX = "autostart:";

    private final AutoConfig config;
    private final AutoMatch match;
    private final MessageService messages;
    private final MatchMessaging messaging;
    private final ManhuntMessages manhunt;
    private Predicate<UUID> queueFilter = id -> false;
    /** When each lobby last heard its shortfall. */
    private final Map<Integer, Long> lastShortfall = new HashMap<>();

    public PaidAutostartService(AutoConfig config, AutoMatch match, MessageService messages,
                                MatchMessaging messaging, ManhuntMessages manhunt) {
        this.config = config;
        this.match = match;
        this.messages = messages;
        this.messaging = messaging;
        this.manhunt = manhunt;
    }

    /** Players the queues hold; they never count. */
    public void setQueueFilter(Predicate<UUID> queued) {
        this.queueFilter = queued;
    }

    /** Starts the countdown of every lobby that became ready and stops those that fell short. */
    public void update() {
        for (int lobbyId : match.lobbies().lobbyIds()) {
            String key = KEY_PREFIX + lobbyId;
            // Read before the readiness check so a lobby that fell short can be cancelled in the
            // same pass.
            boolean running = config.countdowns().isRunning(key);
            if (!ready(lobbyId)) {
                if (running) {
                    config.countdowns().cancel(key);
                }
                continue;
            }
            // A running countdown is left alone, so repeated updates never restart it.
            if (!running) {
                startCountdown(lobbyId, key);
            }
        }
    }

    /** Stops every running autostart countdown. */
    public void stopAll() {
        for (int lobbyId : match.lobbies().lobbyIds()) {
            // Every lobby's key is cancelled, whether or not its countdown runs.
            config.countdowns().cancel(KEY_PREFIX + lobbyId);
        }
    }

    /** Tells the waiting players of each short lobby how many more of each side it needs. */
    public void broadcastShortfalls() {
        long now = System.currentTimeMillis();
        for (int lobbyId : match.lobbies().lobbyIds()) {
            MatchSettingsFacade settings = config.settings();
            // No shortfall message goes out while autostart or its broadcasts are off, or while
            // the lobby has a match running.
            if (!settings.autostartEnabled(lobbyId) || !settings.autostartBroadcastRequirements(lobbyId)
                    || !match.store().instancesForLobby(lobbyId).isEmpty()) {
                continue;
            }
            // The interval is in seconds and at least one. For example, 30 gives 30000 ms, and 0
            // or negative gives 1000 ms. The long multiply avoids int overflow.
            long interval = Math.max(1, settings.autostartBroadcastInterval(lobbyId)) * 1000L;
            Long last = lastShortfall.get(lobbyId);
            // A lobby with no record hears its shortfall at once.
            if (last != null && now - last < interval) {
                continue;
            }
            Sides sides = sides(lobbyId);
            // The shortfall counts only minimums and never goes below zero. With a minimum of 2
            // hunters and 1 waiting, 1 is lacking. A lobby over its maximum is not short and hears
            // nothing.
            int hunters = Math.max(0, settings.autostartMinimum(lobbyId, Role.HUNTER) - sides.hunters().size());
            int runners = Math.max(0, settings.autostartMinimum(lobbyId, Role.SPEEDRUNNER) - sides.runners().size());
            // The time is stamped only when a message goes out, so a lobby that becomes short
            // later hears it on the next call.
            if (hunters == 0 && runners == 0) {
                continue;
            }
            lastShortfall.put(lobbyId, now);
            // Only the lobby's waiting hunters and speedrunners outside the queues hear it.
            // Spectators and other roles do not.
            messages.sendToEach(sides.all(), c -> c.getManhunt().getAutostartShortfall(), Map.of(
                    "hunters", String.valueOf(hunters), "speedrunners", String.valueOf(runners)));
        }
    }

    private void startCountdown(int lobbyId, String key) {
        // A negative countdown setting is treated as zero.
        int seconds = Math.max(0, config.settings().autostartCountdownSeconds(lobbyId));
        config.countdowns().start(key, seconds,
                left -> {
                    // The sides are read again on each tick, so the shown counts follow joins and
                    // leaves during the countdown.
                    Sides sides = sides(lobbyId);
                    if (config.settings().autostartVersus(lobbyId)) {
                        messages.sendToEach(sides.all(), c -> c.getManhunt().getAutostartCountdownVersus(), Map.of(
                                "hunters", String.valueOf(sides.hunters().size()),
                                "speedrunners", String.valueOf(sides.runners().size()), "seconds", String.valueOf(left)));
                    } else {
                        messages.sendToEach(sides.all(), c -> c.getManhunt().getAutostartCountdown(),
                                Map.of("seconds", String.valueOf(left)));
                    }
                },
                () -> {
                    // Checked again: the lobby may have fallen short on the countdown's last second.
                    if (ready(lobbyId)) {
                        // Whether the start was accepted is not used here.
                        match.control().start(lobbyId);
                    }
                });
    }

    /** Whether the lobby may start now: autostart on, no match of its own running, sides in range. */
    private boolean ready(int lobbyId) {
        MatchSettingsFacade settings = config.settings();
        // A lobby with its own match running, or a store without room for another match, never
        // starts.
        if (!settings.autostartEnabled(lobbyId) || !match.store().instancesForLobby(lobbyId).isEmpty()
                || !match.store().hasRoom()) {
            return false;
        }
        Sides sides = sides(lobbyId);
        return inRange(sides.hunters().size(), settings.autostartMinimum(lobbyId, Role.HUNTER),
                settings.autostartMaximum(lobbyId, Role.HUNTER))
                && inRange(sides.runners().size(), settings.autostartMinimum(lobbyId, Role.SPEEDRUNNER),
                settings.autostartMaximum(lobbyId, Role.SPEEDRUNNER));
    }

    private static boolean inRange(int count, int minimum, int maximum) {
        // A negative maximum means no upper bound. Minimum 1 with maximum -1 accepts 5, while
        // minimum 2 with maximum 3 rejects 4.
        return count >= minimum && (maximum < 0 || count <= maximum);
    }

    /** The lobby's online members outside the queues, by side; other roles are left out. */
    private Sides sides(int lobbyId) {
        List<Player> hunters = new ArrayList<>();
        List<Player> runners = new ArrayList<>();
        Lobby lobby = match.lobbies().get(lobbyId).orElse(null);
        if (lobby == null) {
            // An unknown lobby gives empty sides, which still count as in range when both minimums
            // are 0.
            return new Sides(hunters, runners);
        }
        for (UUID id : lobby.memberIds()) {
            Player player = Bukkit.getPlayer(id);
            // Offline members and players the queues hold are left out of every count and message.
            if (player == null || queueFilter.test(id)) {
                continue;
            }
            Role role = match.playerStates().role(id);
            if (role == Role.HUNTER) {
                hunters.add(player);
            } else if (role == Role.SPEEDRUNNER) {
                runners.add(player);
            }
        }
        return new Sides(hunters, runners);
    }
}
