package com.syvolor.jmanhunt.lobby.bounds;

import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.DebugService;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.particles.ParticleRequest;
import com.syvolor.jmanhunt.particles.ParticleSettings;
import com.syvolor.jmanhunt.particles.ParticleShape;
import com.syvolor.jmanhunt.particles.ParticleSystems;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Lobby bounds: the walk-in boxes of the lobby config ({@code lobbies.<id>.bounds}). Walking into
 * a lobby's box joins that lobby. A member walking out of their lobby's box is either put back
 * ({@code TELEPORT_BACK}) or moved to the exit lobby ({@code MOVE_TO_LOBBY}; an exit lobby of
 * -1 just leaves). Players in a match are left alone. Twice a second the boxes, and the corners
 * picked with {@code /mh worldengine bounds} and {@code /mh dev schem}, are outlined in the
 * lobby world for the players there who turned debug output on, each in their team colour.
 */
public final class LobbyBoundsService implements Listener {

    /** The lobby world name and the command's corner selections. */
    public record BoundsSuppliers(Supplier<String> lobbyWorldName, Supplier<Location> boundPos1,
            Supplier<Location> boundPos2, Supplier<Location> devPos1, Supplier<Location> devPos2) {}

    /** Lobbies, the bounds settings and match state. */
    public record BoundsContext(LobbyService lobbies, LobbiesConfig.Bounds bounds, PlayerStateStore playerStates,
            MatchQuery queries, MatchAdmin admin, DebugService debug) {}

    /** Scheduling, colours, the lobby config, particles and the logger. */
    public record BoundsEdge(BukkitPluginHandle tasks, RoleTeamService roleTeams, LobbyConfig lobbyConfig,
            ParticleSystems particles, Logger logger) {}

    /** Ticks between outline runs. */
    private static final long OUTLINE_PERIOD_TICKS = 10L;

    /** Blocks between outline particles. */
    private static final double OUTLINE_SPACING = 0.5;

    private final BoundsSuppliers suppliers;

    private final BoundsContext context;

    private final BoundsEdge edge;

    public LobbyBoundsService(BoundsSuppliers suppliers, BoundsContext context, BoundsEdge edge) {
        this.suppliers = suppliers;
        this.context = context;
        this.edge = edge;
        // The outline timer starts here with a 10-tick delay and period, which is every half
        // second at 20 ticks a second. Each instance built starts its own timer.
        edge.tasks().runTimer(this::outline, OUTLINE_PERIOD_TICKS, OUTLINE_PERIOD_TICKS);
    }

    /** Outlines the lobby boxes and the picked corners for the debug viewers in the lobby world. */
    private void outline() {
        // The world is looked up by name on every run, so a changed lobby world name applies from
        // the next run. When no world has that name, the run draws nothing.
        World world = edge.tasks().server().getWorld(suppliers.lobbyWorldName().get());
        if (world == null) {
            return;
        }
        List<double[][]> boxes = new ArrayList<>();
        for (LobbyConfig.LobbyEntry entry : edge.lobbyConfig().getLobbies().values()) {
            LobbyConfig.BoundsData bounds = entry.getBounds();
            // A lobby box is drawn in this world only when the world name of its first corner
            // matches it.
            if (bounds != null && bounds.getPos1() != null && bounds.getPos2() != null
                    && world.getName().equals(bounds.getPos1().getWorld())) {
                boxes.add(box(bounds.getPos1().getX(), bounds.getPos1().getY(), bounds.getPos1().getZ(),
                        bounds.getPos2().getX(), bounds.getPos2().getY(), bounds.getPos2().getZ()));
            }
        }
        // Picked corners are added after the lobby boxes and checked against them, so a selection
        // that matches a lobby's box is drawn once.
        picked(boxes, world, suppliers.boundPos1().get(), suppliers.boundPos2().get());
        picked(boxes, world, suppliers.devPos1().get(), suppliers.devPos2().get());
        for (Player viewer : world.getPlayers()) {
            // Only viewers with a debug level and outside any match instance see the outline.
            if (boxes.isEmpty() || context.debug().level(viewer.getUniqueId()).isEmpty()
                    || context.queries().instanceOf(viewer.getUniqueId()).isPresent()) {
                continue;
            }
            // The settings are built for each viewer because the colour is that viewer's role
            // colour.
            ParticleSettings settings = new ParticleSettings(new ParticleSettings.Style(ParticleSettings.DEFAULT_PARTICLE,
                    Optional.of(HexColors.orBrand(
                            RoleTeamService.colorFor(edge.roleTeams().roleOf(viewer.getUniqueId())).asHexString()))),
                    OUTLINE_SPACING, ParticleSettings.Mode.interval(), Optional.empty(), Optional.empty());
            for (double[][] corners : boxes) {
                edge.particles().emitter().emitTo(new ParticleRequest(new ParticleShape.Box(corners[0], corners[1]),
                        world.getName(), settings, false, List.of()), world.getName(), viewer, "lobby-bounds", 0L);
            }
        }
    }

    /**
     * Adds the box between two picked corners in the world (one picked corner alone is its block),
     * unless it is drawn already.
     */
    private static void picked(List<double[][]> boxes, World world, Location one, Location two) {
        // With one corner picked, it stands in for both, so the box is that single block. When
        // either corner is set, both first and second are non-null.
        Location first = one != null ? one : two;
        Location second = two != null ? two : one;
        // Worlds are compared by reference, not by name.
        if (first != null && first.getWorld() == world && second.getWorld() == world) {
            double[][] box = box(first.getX(), first.getY(), first.getZ(), second.getX(), second.getY(), second.getZ());
            // deepEquals compares the corner coordinates by value, so an equal box built
            // separately still counts as already drawn.
            if (boxes.stream().noneMatch(drawn -> Arrays.deepEquals(drawn, box))) {
                boxes.add(box);
            }
        }
    }

    /** The outer corners of the blocks spanned by two corners. */
    private static double[][] box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // The far corner is one past the last block so the outline wraps that block's far faces.
        // For example, corners (1.7, 64, -2.3) and (3.2, 66.5, -5) give (1, 64, -5) to (4, 67,
        // -2).
        return new double[][] {
            {Math.floor(Math.min(x1, x2)), Math.floor(Math.min(y1, y2)), Math.floor(Math.min(z1, z2))},
            {Math.floor(Math.max(x1, x2)) + 1, Math.floor(Math.max(y1, y2)) + 1, Math.floor(Math.max(z1, z2)) + 1}};
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Head turns and moves within one block are ignored. Players in a match instance are never
        // joined, kept in or moved.
        if (!event.hasChangedBlock() || context.queries().instanceOf(player.getUniqueId()).isPresent()) {
            return;
        }
        OptionalInt inside = boxAt(event.getTo());
        Optional<Lobby> current = context.lobbies().lobbyOf(player.getUniqueId());
        if (inside.isPresent()) {
            // Standing in your own lobby's box does nothing. When boxes overlap, the first
            // matching lobby in file order wins.
            if (current.isEmpty() || current.get().id() != inside.getAsInt()) {
                context.lobbies().join(player, inside.getAsInt());
            }
            return;
        }
        // Only the step that leaves the member's own box is acted on. A member who is already
        // outside it, or whose lobby has no box, moves freely.
        if (current.isEmpty() || !inBox(current.get().id(), event.getFrom())) {
            return;
        }
        // Any other behaviour value, including an unset one, puts the player back.
        if ("MOVE_TO_LOBBY".equalsIgnoreCase(context.bounds().getExitBehavior())) {
            int exit = context.bounds().getExitLobbyId();
            // Any negative exit id leaves the lobby rather than joining one.
            if (exit >= 0) {
                context.lobbies().join(player, exit);
            } else {
                context.lobbies().leave(player);
            }
        } else {
            // Setting the destination to the start location undoes the step.
            event.setTo(event.getFrom());
        }
    }

    /** The lobby whose box holds the location, if any. */
    private OptionalInt boxAt(Location at) {
        for (Map.Entry<String, LobbyConfig.LobbyEntry> entry : edge.lobbyConfig().getLobbies().entrySet()) {
            // Keys that do not parse as a lobby id are skipped.
            OptionalInt id = LobbyService.parseId(entry.getKey());
            if (id.isPresent() && contains(entry.getValue().getBounds(), at)) {
                return id;
            }
        }
        return OptionalInt.empty();
    }

    private boolean inBox(int lobbyId, Location at) {
        // Lobby entries are keyed by the id's decimal string.
        LobbyConfig.LobbyEntry entry = edge.lobbyConfig().getLobbies().get(String.valueOf(lobbyId));
        return entry != null && contains(entry.getBounds(), at);
    }

    /** Whether the block at {@code at} lies in the box spanned by both corners (inclusive). */
    private static boolean contains(LobbyConfig.BoundsData bounds, Location at) {
        if (bounds == null || bounds.getPos1() == null || bounds.getPos2() == null || at == null
                || at.getWorld() == null || !at.getWorld().getName().equals(bounds.getPos1().getWorld())) {
            return false;
        }
        LobbyConfig.PositionData a = bounds.getPos1();
        LobbyConfig.PositionData b = bounds.getPos2();
        // Block coordinates are compared with the floored corners, the same blocks that box()
        // outlines. For example, corner x values 1.7 and 3.2 hold blocks 1 to 3.
        return within(at.getBlockX(), a.getX(), b.getX()) && within(at.getBlockY(), a.getY(), b.getY())
                && within(at.getBlockZ(), a.getZ(), b.getZ());
    }

    private static boolean within(int block, double one, double two) {
        return block >= Math.floor(Math.min(one, two)) && block <= Math.floor(Math.max(one, two));
    }
}
