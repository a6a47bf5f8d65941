package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.core.Ticks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Sends actionbar text and keeps it visible by resending, with a global stamp for broadcasts and a
 * per-player stamp for single players.
 */
public final class ActionBarService {
    static final long RESEND_TICKS = 40L;
    /**
     * One hour at 20 ticks per second; longer stay or fadeout values are cut to this.
     */
    static final long MAX_HOLD_TICKS = 72_000L;

    private final MessageService messages;
    private final TaskScheduler tasks;
    private final Consumer<Component> sender;

    /**
     * Each show or clear bumps the stamp, so pending resends and clears from an older call find a
     * mismatch and do nothing.
     */
    private long generation;
    private final Map<UUID, Long> playerStamps = new HashMap<>();

    public ActionBarService(
            final MessageService messages,
            final TaskScheduler tasks,
            final Consumer<Component> sender) {
        this.messages = messages;
        this.tasks = tasks;
        this.sender = sender;
    }

    /** Stamps an already-rendered actionbar component onto every online player. Does not need a
     * tick scheduler. */
    public static void broadcast(final Component rendered) {
        for (final Player player : Bukkit.getOnlinePlayers()) {
            player.sendActionBar(rendered);
        }
    }

    public void show(
            final String text, final double staySeconds, final double fadeoutSeconds) {
        // Taken before any task is scheduled so this call's own tasks see the stamp.
        final long stamp = ++generation;
        final Component rendered = messages.componentRaw(text, Map.of());

        sender.accept(rendered);

        // An actionbar message expires in ~2 s; resend while the stay delay remains.
        final long hold = cappedTicks(staySeconds);
        hold(rendered, stamp, hold);

        // Both the stay and the fadeout delay are capped at MAX_HOLD_TICKS.
        tasks.runLater(
                () -> {
                    // The final clear fires at stay plus fadeout, and only if no newer show or
                    // clear happened.
                    if (stamp == generation) sender.accept(Component.empty());
                },
                hold + cappedTicks(fadeoutSeconds));
    }

    /** Stops the resend loop and clears the bar without starting a fade delay. */
    public void clear() {
        generation++;
        sender.accept(Component.empty());
    }

    /** Shows an actionbar message to a single player, leaving the rest of the server alone.
     * Same resend loop and timed clear as {@link #show}, just scoped: its own generation stamp
     * per player, so timing out for one player never clears the bar for another. */
    public void showTo(
            final Player player,
            final String text,
            final double staySeconds,
            final double fadeoutSeconds) {
        if (player == null || text == null) return;
        showRenderedTo(player, messages.componentRaw(text, Map.of()), staySeconds, fadeoutSeconds);
    }

    /** Like {@link #showTo} but takes a pre-composed Adventure component instead of a single raw
     * MiniMessage string. Uses the exact same per-player generation/resend plumbing, so
     * {@link #clearTo} still cancels it. */
    public void showComponentTo(
            final Player player,
            final Component line,
            final double staySeconds,
            final double fadeoutSeconds) {
        if (player == null || line == null) return;
        showRenderedTo(player, line, staySeconds, fadeoutSeconds);
    }

    private void showRenderedTo(
            final Player player,
            final Component rendered,
            final double staySeconds,
            final double fadeoutSeconds) {
        final UUID uuid = player.getUniqueId();
        // Per-player counter starting at 1; clearTo bumps it too, so it cancels this call's
        // pending tasks.
        final long stamp = playerStamps.getOrDefault(uuid, 0L) + 1L;
        playerStamps.put(uuid, stamp);

        player.sendActionBar(rendered);

        // An actionbar message expires in ~2 s; resend until the stay delay elapses, then let it
        // fade naturally with one final clear.
        final long hold = cappedTicks(staySeconds);
        holdTo(player, rendered, stamp, hold);
        tasks.runLater(
                () -> {
                    if (playerStamps.getOrDefault(uuid, 0L) == stamp) {
                        player.sendActionBar(Component.empty());
                    }
                },
                hold + cappedTicks(fadeoutSeconds));
    }

    /** Clears the bar for one player only, leaving everyone else's bar alone. */
    public void clearTo(final Player player) {
        if (player == null) return;
        final UUID uuid = player.getUniqueId();
        playerStamps.put(uuid, playerStamps.getOrDefault(uuid, 0L) + 1L);
        player.sendActionBar(Component.empty());
    }

    private void holdTo(
            final Player player, final Component rendered, final long stamp, final long remaining) {
        // Resends every 40 ticks while more than 40 remain. Example: a 100-tick hold resends at 40
        // and 80, then the last send lapses on its own.
        if (remaining <= RESEND_TICKS) return;
        final UUID uuid = player.getUniqueId();
        tasks.runLater(
                () -> {
                    // A later show or clear for this player stops the loop.
                    if (playerStamps.getOrDefault(uuid, 0L) != stamp) return;
                    player.sendActionBar(rendered);
                    holdTo(player, rendered, stamp, remaining - RESEND_TICKS);
                },
                RESEND_TICKS);
    }

    private void hold(final Component rendered, final long stamp, final long remaining) {
        if (remaining <= RESEND_TICKS) return;
        tasks.runLater(
                () -> {
                    if (stamp != generation) return;
                    sender.accept(rendered);
                    hold(rendered, stamp, remaining - RESEND_TICKS);
                },
                RESEND_TICKS);
    }

    static long cappedTicks(final double seconds) {
        return Math.min(Ticks.secondsToTicks(seconds), MAX_HOLD_TICKS);
    }
}
