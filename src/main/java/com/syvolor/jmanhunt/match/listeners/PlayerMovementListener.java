/*
 * Bukkit handlers that limit or react to player movement in live matches, meaning matches that are
 * active and not ending. Held players have each move's destination clamped to a sphere around
 * their anchor. End exits are detected in two steps: a MONITOR portal handler records the player,
 * then the world-change handler consumes that record, asks the win engine for a winner and
 * schedules the finish. The endExited set, emptied through the end hook, limits this to one
 * End-exit win per match id.
 */
package com.syvolor.jmanhunt.match.listeners;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.WinConditionEngine;
import com.syvolor.jmanhunt.match.prestart.HeadstartSphereService;
import com.syvolor.jmanhunt.match.prestart.HeadstartState;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Movement inside matches: held players stay within their headstart radius, ender pearls cannot
 * leave the match worlds, a teleport out of them leaves the match, fake spectators use no portals,
 * and leaving the End through its exit portal is the End win condition. Players in a cinematic
 * camera are left alone.
 */
public final class PlayerMovementListener implements Listener {
    private final PlayerStateStore states;
    private final MatchQuery queries;
    private final MatchAdmin admin;
    private final WinConditionEngine engine;
    private final WorldEngineService worldEngine;
    private final FakeSpectatorService fakes;
    private final MessageService messages;
    private final Predicate<Player> cameraActive;
    /** Matches whose End-exit win already fired. */
    private final Set<Long> endExited = new HashSet<>();
    /** Players passing through an End portal out of the End, until their world change. */
    private final Set<UUID> endPortalExits = new HashSet<>();

    public PlayerMovementListener(PlayerStateStore states, MatchQuery queries, MatchAdmin admin,
                                  GameStateCommandManager commands, Consumer<Consumer<GameInstance>> endHooks,
                                  WinConditionEngine engine, WorldEngineService worldEngine, FakeSpectatorService fakes,
                                  MessageService messages, Predicate<Player> cameraActive) {
        this.states = states;
        this.queries = queries;
        this.admin = admin;
        this.engine = engine;
        this.worldEngine = worldEngine;
        this.fakes = fakes;
        this.messages = messages;
        this.cameraActive = cameraActive;
        // The hook drops a match's id from endExited once that match ends, so the set does not
        // keep ids of finished matches.
        endHooks.accept(instance -> endExited.remove(instance.matchId()));
    }

    /**
     * Empty when the player has no match, or when the match is inactive or already ending.
     */
    private Optional<GameInstance> liveMatchOf(Player player) {
        return queries.instanceOf(player.getUniqueId()).filter(i -> i.active() && !i.ending());
    }

    /** A held player is pulled back onto the edge of their headstart radius. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Moves within one block, or pure head turns, are skipped, so clamping runs only when a
        // block boundary is crossed.
        if (!event.hasChangedBlock() || cameraActive.test(player)) {
            return;
        }
        Optional<GameInstance> instance = liveMatchOf(player);
        if (instance.isEmpty() || !instance.get().isHeadstartHeld(player.getUniqueId())) {
            return;
        }
        Location anchor = HeadstartSphereService.restrictionAnchor(instance.get(), player.getUniqueId(), null);
        double radius = holdRadius(instance.get(), player.getUniqueId());
        // The destination is replaced only when clampTarget yields a location; otherwise the move
        // goes ahead unchanged.
        HeadstartSphereService.clampTarget(anchor, event.getTo(), radius).ifPresent(event::setTo);
    }

    private static double holdRadius(GameInstance instance, UUID playerId) {
        // Hunter is checked before speedrunner, so if both armed states hold this player, the
        // hunter radius is used; a player in neither gets 0.0.
        for (Role side : new Role[] {Role.HUNTER, Role.SPEEDRUNNER}) {
            HeadstartState state = instance.headstart(side);
            if (state.armed() && state.returnPoints().containsKey(playerId)) {
                return state.radius();
            }
        }
        return 0.0;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        // PlayerPortalEvent extends PlayerTeleportEvent, so portal travel is excluded here and
        // left to the portal handlers below.
        if (event instanceof PlayerPortalEvent || cameraActive.test(player) || event.getTo() == null) {
            return;
        }
        // A pearl throw is either cancelled with a message or allowed, but the early return means
        // it never reaches the auto-leave check.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            if (admin.blockPearlTeleport(player, event.getTo())) {
                event.setCancelled(true);
                messages.messageRaw(player, messages.viewFor(player).getGame().getPearlBlocked(), Map.of());
            }
            return;
        }
        // Every other teleport cause is handed over with its destination, so the admin can remove
        // the player from the match if that destination is outside it.
        admin.autoLeaveIfOutside(player, event.getTo());
    }

    /** Fake spectators stay in their world. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent event) {
        if (fakes.isFakeSpectator(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /** Remembers a player leaving the End through its exit portal. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEndPortalExit(PlayerPortalEvent event) {
        // Because of MONITOR priority and ignoreCancelled, a portal cancelled by another handler,
        // such as onPortal for a fake spectator, is never recorded.
        World from = event.getFrom().getWorld();
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.END_PORTAL
                && from != null && from.getEnvironment() == World.Environment.THE_END) {
            endPortalExits.add(event.getPlayer().getUniqueId());
        }
    }

    /** A participant leaving a match End for another match world exited the End. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        World from = event.getFrom();
        World to = player.getWorld();
        // The marker is removed before any check, so it is used up by this world change even when
        // no win follows. For example, an End portal exit to the overworld passes this guard
        // because the origin is the End, the destination is not, and a marker was present.
        boolean viaEndPortal = endPortalExits.remove(player.getUniqueId());
        if (!viaEndPortal || from == null || from.getEnvironment() != World.Environment.THE_END
                || to == null || to.getEnvironment() == World.Environment.THE_END) {
            return;
        }
        Optional<GameInstance> instance = liveMatchOf(player);
        Role role = states.role(player);
        // The match must have begun, the player must be a participant, the destination must be a
        // match world, and the match must not have fired an End-exit win already.
        if (instance.isEmpty() || !instance.get().begun() || !role.isParticipant()
                || !worldEngine.isMatchWorld(to) || endExited.contains(instance.get().matchId())) {
            return;
        }
        // The engine chooses the winner from the origin lobby and the exiting player's role; an
        // empty result ends nothing.
        Optional<Role> winner = engine.endExited(instance.get().originLobbyId(), role);
        if (winner.isPresent()) {
            // The match is marked before the finish is scheduled, so later End exits in the same
            // match are ignored until the end hook clears it.
            endExited.add(instance.get().matchId());
            admin.finishLater(instance.get(), winner.get(), null);
        }
    }
}
