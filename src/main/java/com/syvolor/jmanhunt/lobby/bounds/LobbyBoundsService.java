package com.syvolor.jmanhunt.lobby.bounds;

import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.DebugService;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.particles.ParticleSystems;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;

import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Lobby bounds: the walk-in boxes of the lobby config ({@code lobbies.<id>.bounds}). Walking into
 * a lobby's box joins that lobby. A member walking out of their lobby's box is either put back
 * ({@code TELEPORT_BACK}) or moved to the exit lobby ({@code MOVE_TO_LOBBY}; an exit lobby of
 * -1 just leaves). Players in a match are left alone.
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

    private final BoundsContext context;

    private final BoundsEdge edge;

    public LobbyBoundsService(BoundsSuppliers suppliers, BoundsContext context, BoundsEdge edge) {
        this.context = context;
        this.edge = edge;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!event.hasChangedBlock() || context.queries().instanceOf(player.getUniqueId()).isPresent()) {
            return;
        }
        OptionalInt inside = boxAt(event.getTo());
        Optional<Lobby> current = context.lobbies().lobbyOf(player.getUniqueId());
        if (inside.isPresent()) {
            if (current.isEmpty() || current.get().id() != inside.getAsInt()) {
                context.lobbies().join(player, inside.getAsInt());
            }
            return;
        }
        if (current.isEmpty() || !inBox(current.get().id(), event.getFrom())) {
            return;
        }
        if ("MOVE_TO_LOBBY".equalsIgnoreCase(context.bounds().getExitBehavior())) {
            int exit = context.bounds().getExitLobbyId();
            if (exit >= 0) {
                context.lobbies().join(player, exit);
            } else {
                context.lobbies().leave(player);
            }
        } else {
            event.setTo(event.getFrom());
        }
    }

    /** The lobby whose box holds the location, if any. */
    private OptionalInt boxAt(Location at) {
        for (Map.Entry<String, LobbyConfig.LobbyEntry> entry : edge.lobbyConfig().getLobbies().entrySet()) {
            OptionalInt id = LobbyService.parseId(entry.getKey());
            if (id.isPresent() && contains(entry.getValue().getBounds(), at)) {
                return id;
            }
        }
        return OptionalInt.empty();
    }

    private boolean inBox(int lobbyId, Location at) {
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
        return within(at.getBlockX(), a.getX(), b.getX()) && within(at.getBlockY(), a.getY(), b.getY())
                && within(at.getBlockZ(), a.getZ(), b.getZ());
    }

    private static boolean within(int block, double one, double two) {
        return block >= Math.floor(Math.min(one, two)) && block <= Math.floor(Math.max(one, two));
    }
}
