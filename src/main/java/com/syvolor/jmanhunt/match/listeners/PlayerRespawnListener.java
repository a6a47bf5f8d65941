/*
 * Carries a match player from death back into play. noteDeath records the match id, a non-negative
 * delay and whether the player was eliminated. onRespawn takes that record out, lets the match
 * admin correct the respawn point and moves any headstart hold to the new point. It then makes the
 * player a fake spectator, finishes the respawn on the next scheduled run, or parks them in limbo
 * under a per-player countdown. The noted and waiting maps hold this state between calls, and the
 * end hook registered in the constructor clears both for a match when it ends.
 */
package com.syvolor.jmanhunt.match.listeners;

import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.command.TagLocations;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.match.CountdownService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.LimboFeedbackService;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.prestart.HeadstartState;
import com.syvolor.jmanhunt.match.prestart.PrestartService;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Match respawns. The death handler notes how a match player's respawn goes (after a delay, or as
 * an eliminated spectator); on respawn the point is corrected, a delayed respawn waits in limbo
 * (a spectator at its respawn anchor, counting down) and a finished respawn gets the compass back
 * and fires the respawn trigger and events.
 */
public final class PlayerRespawnListener implements Listener {
    /** The player-side services a respawn touches. */
    public record RespawnPlayers(PlayerStateStore playerStates, FakeSpectatorService fakes,
                                 CountdownService countdowns, LimboFeedbackService limbo) {}

    /** How a dead match player comes back. */
    private record PendingRespawn(long matchId, int delaySeconds, boolean eliminated) {}

    private final BukkitPluginHandle plugin;
    private final RespawnPlayers players;
    private final MatchQuery queries;
    private final MatchAdmin admin;
    private final GameStateCommandManager commands;
    private final CompassManager compass;
    private final ScoreService scores;
    /** Deaths noted and not respawned yet. */
    private final Map<UUID, PendingRespawn> noted = new HashMap<>();
    /** Players waiting out a respawn delay. */
    private final Map<UUID, Long> waiting = new HashMap<>();
    /**
     * Set after construction through setPrestart; while it is null, holdAgainIfHeld does nothing.
     */
    private PrestartService prestart;

    public PlayerRespawnListener(BukkitPluginHandle plugin, RespawnPlayers players, MatchQuery queries,
                                 MatchAdmin admin, GameStateCommandManager commands, MatchMessaging messaging,
                                 Consumer<Consumer<GameInstance>> endHooks, CompassManager compass,
                                 GameMessages gameTexts, MessageService messages, ScoreService scores) {
        this.plugin = plugin;
        this.players = players;
        this.queries = queries;
        this.admin = admin;
        this.commands = commands;
        this.compass = compass;
        this.scores = scores;
        // Registers releaseMatch with the caller's end-hook sink, so a match ending drops this
        // listener's notes and limbo waits for that match.
        endHooks.accept(this::releaseMatch);
    }

    /** Wires the prestart, whose headstart holds a respawning held player again. */
    public void setPrestart(PrestartService prestart) {
        this.prestart = prestart;
    }

    /** Whether the player died in a match and has not come back yet. */
    public boolean hasPendingRespawn(UUID playerId) {
        // True from death until respawn (noted) and through a delayed respawn's countdown
        // (waiting).
        return noted.containsKey(playerId) || waiting.containsKey(playerId);
    }

    /** Notes how a match player who just died comes back. */
    public void noteDeath(Player player, GameInstance instance, int delaySeconds, boolean eliminated) {
        // A negative delay is clamped to 0, which onRespawn treats as an immediate return; a
        // second death before respawning overwrites the earlier note.
        noted.put(player.getUniqueId(), new PendingRespawn(instance.matchId(), Math.max(0, delaySeconds), eliminated));
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        // The note is removed before any check, so it is used up even when the player is no longer
        // in a match or the match id differs.
        PendingRespawn pending = noted.remove(id);
        Optional<GameInstance> found = queries.instanceOf(id);
        if (found.isEmpty()) {
            admin.ensureValidRespawnWithoutMatch(player, event);
            return;
        }
        GameInstance instance = found.get();
        admin.ensureValidRespawn(instance, player, event);
        // Read after ensureValidRespawn, so the hold and the limbo anchor use the corrected point;
        // it may be null, and both helpers skip a null point.
        Location at = event.getRespawnLocation();
        holdAgainIfHeld(instance, id, at);
        // With no note, or a note from another match, this is a plain respawn: the point is
        // corrected, but there is no limbo, spectator switch or respawn trigger.
        if (pending == null || pending.matchId() != instance.matchId()) {
            return;
        }
        // A role that is no longer a participant counts like elimination, so that player also
        // comes back watching rather than playing.
        if (pending.eliminated() || !players.playerStates().role(player).isParticipant()) {
            // Eliminated players come back as spectators once they stand in the world.
            plugin.run(() -> {
                // Re-checked inside the task, because the player may have quit or already been
                // made a fake spectator before it runs.
                if (player.isOnline() && !players.fakes().isFakeSpectator(player)) {
                    players.fakes().enable(player);
                }
            });
            return;
        }
        if (pending.delaySeconds() <= 0) {
            // A zero delay skips limbo; finishRespawn still runs through plugin.run and re-checks
            // that the player is online and active.
            plugin.run(() -> finishRespawn(player, instance));
            return;
        }
        waitInLimbo(player, instance, at, pending.delaySeconds());
    }

    // A player held by a running headstart is held at the new point.
    private void holdAgainIfHeld(GameInstance instance, UUID id, Location at) {
        if (prestart == null || at == null || !prestart.isHeld(id)) {
            return;
        }
        for (Role side : List.of(Role.SPEEDRUNNER, Role.HUNTER)) {
            HeadstartState state = instance.headstart(side);
            // Only an armed side that already lists the player has its return point moved, so a
            // respawn never adds a new hold; the clone keeps the stored point a separate object
            // from the event's location.
            if (state.armed() && state.returnPoints().containsKey(id)) {
                state.returnPoints().put(id, at.clone());
            }
        }
    }

    private void waitInLimbo(Player player, GameInstance instance, Location at, int seconds) {
        UUID id = player.getUniqueId();
        // Recorded before the countdown starts, so hasPendingRespawn and releaseMatch see the
        // player for the whole delay.
        waiting.put(id, instance.matchId());
        if (at != null) {
            instance.respawnAnchors().put(id, at.clone());
        }
        plugin.run(() -> {
            if (player.isOnline() && !players.fakes().isFakeSpectator(player)) {
                players.fakes().enable(player);
            }
        });
        // The countdownKey(id) key ties this countdown to the player so releaseMatch can cancel
        // it; each tick shows the seconds left, and the finish callback ends limbo.
        players.countdowns().start(countdownKey(id), seconds,
                left -> {
                    if (player.isOnline()) {
                        players.limbo().showRespawn(player, left);
                    }
                },
                () -> {
                    // Bookkeeping is dropped first, so a player who went offline or whose match
                    // ended leaves no stale entry behind.
                    waiting.remove(id);
                    instance.respawnAnchors().remove(id);
                    // In an ended or ending match the player stays a fake spectator; only a live
                    // match brings them back into play.
                    if (!player.isOnline() || !instance.active() || instance.ending()) {
                        return;
                    }
                    players.fakes().disable(player);
                    players.limbo().clear(player);
                    finishRespawn(player, instance);
                });
    }

    // Back in play: compass, trigger and events.
    private void finishRespawn(Player player, GameInstance instance) {
        // Guards the deferred call paths, since the player may have left or stopped being active
        // in the match before this runs.
        if (!player.isOnline() || !instance.isActive(player.getUniqueId())) {
            return;
        }
        Role role = players.playerStates().role(player);
        // Only participants get the compass back; other roles still get the pin refresh, event,
        // score record and trigger.
        if (role.isParticipant()) {
            compass.giveCompass(player);
            compass.refreshCompass(player);
        }
        admin.refreshRespawnPin(instance, player);
        int lives = players.playerStates().getLives(player.getUniqueId());
        ApiEvents.fireRespawn(instance.matchId(), player.getUniqueId(), lives);
        scores.recordFlow(new ScoreFacts.FlowFacts(instance.matchId(), ScoreFacts.FlowKind.RESPAWN,
                player.getUniqueId(), player.getName(), role, System.currentTimeMillis()));
        Location loc = player.getLocation();
        // The ON_RESPAWN modifiers receive, in order, the name, the role name, lives left, the
        // formatted location and its block centre.
        commands.runEventModifiers("ON_RESPAWN", player, instance.matchId(), List.of(
                player.getName(), role.name(), String.valueOf(lives),
                TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc)));
    }

    // The match ended: waiting players are released from limbo.
    private void releaseMatch(GameInstance instance) {
        noted.values().removeIf(p -> p.matchId() == instance.matchId());
        // Iterates over a copy because entries are removed from waiting inside the loop; entries
        // of other matches are skipped.
        for (Map.Entry<UUID, Long> entry : Map.copyOf(waiting).entrySet()) {
            if (entry.getValue() != instance.matchId()) {
                continue;
            }
            UUID id = entry.getKey();
            waiting.remove(id);
            players.countdowns().cancel(countdownKey(id));
            instance.respawnAnchors().remove(id);
            // Bukkit.getPlayer returns null for an offline player, so only online players get
            // their limbo feedback cleared.
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                players.limbo().clear(player);
            }
        }
    }

    private static String countdownKey(UUID id) {
        // Start and cancel must build the key the same way: the player's UUID string prefixed with
        // "respawn:".
        return "respawn:" + id;
    }
}
