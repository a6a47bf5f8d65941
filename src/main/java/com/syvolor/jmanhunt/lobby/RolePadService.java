package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.ExtraPadHandler;
import com.syvolor.jmanhunt.world.teleport.MatchTeleportService;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Role pads: coloured blocks in the lobby world that give the player standing on them a role
 * ({@code advanced.lobbies.role-pads}). A role whose lobby cap is reached is refused; when the
 * player's lobby has a running match that admits the role mid-match, the join is deferred to the
 * {@link PendingJoinService}. Extension pads (playlists) are asked first.
 */
public final class RolePadService implements Listener {

    /** The lobby side: lobbies, settings, the lobby world and the edition. */
    public record RolePadLobby(LobbyService lobbies, LobbiesConfig settings, Supplier<String> lobbyWorldName,
            Edition edition) {}

    /** Messages and sounds. */
    public record RolePadTexts(MessageService messages, ManhuntMessages manhunt, SoundService sounds) {}

    /** Roles and fake spectators. */
    public record RolePadPlayers(PlayerStateStore playerStates, FakeSpectatorService fakes) {}

    /** Logging, colours, scheduling and teleports. */
    public record RolePadEdge(JManhuntLogger log, RoleTeamService roleTeams, BukkitPluginHandle tasks,
            MatchTeleportService teleports) {}

    /** Pad changes closer together than this are ignored, so walking over pads does not flap. */
    private static final long REPEAT_MILLIS = 500L;

    /** The pad a player stands on: a role pad or an extension pad id. */
    private record Pad(Role role, String extraId) {}

    private final RolePadLobby lobby;

    private final RolePadTexts texts;

    private final RolePadPlayers players;

    private final MatchQuery queries;

    private final RolePadEdge edge;

    private final LongSupplier clock;

    private final PendingJoinService pendingJoins;

    /**
     * standing holds the pad each player is on now. lastChange holds when a role pad last
     * triggered assign for that player.
     */
    private final Map<UUID, Pad> standing = new ConcurrentHashMap<>();

    private final Map<UUID, Long> lastChange = new ConcurrentHashMap<>();

    private ExtraPadHandler extraPads = ExtraPadHandler.none();

    public RolePadService(RolePadLobby lobby, RolePadTexts texts, RolePadPlayers players, MatchQuery queries,
            MatchAdmin admin, MatchMessaging messaging, RolePadEdge edge, LongSupplier clock,
            PendingJoinService pendingJoins) {
        this.lobby = lobby;
        this.texts = texts;
        this.players = players;
        this.queries = queries;
        this.edge = edge;
        this.clock = clock;
        this.pendingJoins = pendingJoins;
    }

    /** The handler asked about extension pads before the role pads. */
    public void setExtraPadHandler(ExtraPadHandler handler) {
        this.extraPads = handler == null ? ExtraPadHandler.none() : handler;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Moves within the same block, and looking around, cannot change the pad.
        if (!event.hasChangedBlock()) {
            return;
        }
        Player player = event.getPlayer();
        Pad now = padUnder(player, event.getTo());
        // One map call stores the new pad, or drops it when the player is on none, and returns the
        // previous one.
        Pad before = now == null ? standing.remove(player.getUniqueId()) : standing.put(player.getUniqueId(), now);
        // Pad is a record compared by value, so stepping between blocks of the same pad causes no
        // exit or enter.
        if (java.util.Objects.equals(before, now)) {
            return;
        }
        // Exit runs before enter. When exit clears the role to NONE, the new pad's role is still
        // given after it.
        if (before != null) {
            exit(player, before);
        }
        if (now != null) {
            enter(player, now);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        standing.remove(id);
        lastChange.remove(id);
        // Dropping this state makes a returning player meet their pad afresh, and keeps the maps
        // from growing with players who left.
        extraPads.onQuit(id);
    }

    /** The pad below {@code to}, or null when the player is on none or outside the lobby world. */
    private Pad padUnder(Player player, Location to) {
        World world = to == null ? null : to.getWorld();
        // Fake spectators never trigger pads.
        if (!lobby.settings().getRolePads().isEnabled() || world == null
                || !world.getName().equals(lobby.lobbyWorldName().get()) || players.fakes().isFakeSpectator(player)) {
            return null;
        }
        int x = to.getBlockX();
        // The block below the feet is the pad.
        int y = to.getBlockY() - 1;
        int z = to.getBlockZ();
        // Extension pads are asked first, so a block both claim counts only as the extension pad.
        Optional<String> extra = extraPads.padAt(player, world, x, y, z);
        if (extra.isPresent()) {
            return new Pad(null, extra.get());
        }
        Role role = roleOf(world.getType(x, y, z));
        return role == null ? null : new Pad(role, null);
    }

    private Role roleOf(Material block) {
        LobbiesConfig.Blocks blocks = lobby.settings().getRolePads().getBlocks();
        // Blocks are matched by Material name without regard to case. If two settings name the
        // same block, the earlier check in this order wins.
        String name = block.name();
        if (name.equalsIgnoreCase(blocks.getSpeedrunner())) {
            return Role.SPEEDRUNNER;
        }
        if (name.equalsIgnoreCase(blocks.getHunter())) {
            return Role.HUNTER;
        }
        if (name.equalsIgnoreCase(blocks.getAfk())) {
            return Role.AFK;
        }
        if (name.equalsIgnoreCase(blocks.getSpectator())) {
            return Role.SPECTATOR;
        }
        if (name.equalsIgnoreCase(blocks.getNone())) {
            return Role.NONE;
        }
        return null;
    }

    private void enter(Player player, Pad pad) {
        if (pad.extraId() != null) {
            // Extension pads skip the repeat delay.
            extraPads.onEnter(player, pad.extraId());
            return;
        }
        long now = clock.getAsLong();
        Long last = lastChange.get(player.getUniqueId());
        // If assign last ran at 1000 ms, a pad entered at 1300 ms is ignored and one entered at
        // 1500 ms is handled. An ignored pad is still recorded as the one stood on, so it does not
        // fire again until the player steps off.
        if (last != null && now - last < REPEAT_MILLIS) {
            return;
        }
        assign(player, pad.role());
        // The time is recorded even when assign refused the role or changed nothing, so the
        // refusal also starts a new delay.
        lastChange.put(player.getUniqueId(), now);
    }

    private void exit(Player player, Pad pad) {
        if (pad.extraId() != null) {
            extraPads.onExit(player, pad.extraId());
            return;
        }
        if (lobby.settings().getRolePads().getAssignment().isExitClearsRole()) {
            players.playerStates().setRole(player.getUniqueId(), Role.NONE);
        }
    }

    /**
     * Gives the pad's role, unless the player's lobby has no room for it. When the lobby's match
     * is running and admits the role mid-match, the player is queued to join it.
     */
    private void assign(Player player, Role role) {
        UUID id = player.getUniqueId();
        // A player who already has the role gets no message, no team sync and no queued join.
        if (players.playerStates().role(id) == role) {
            return;
        }
        Optional<Lobby> current = lobby.lobbies().lobbyOf(id);
        boolean silent = lobby.settings().getRolePads().getAssignment().isSilentRoleAssignment();
        // The cap applies only within a lobby; a player in no lobby always gets the role.
        if (current.isPresent() && lobby.lobbies().roleFull(current.get(), role)) {
            texts.messages().messageRaw(player, texts.manhunt().getPadRoleFull(), Map.of("role", texts.messages().roleName(role)));
            return;
        }
        players.playerStates().setRole(id, role);
        // Teams are synced after the new role is stored.
        edge.roleTeams().sync(player);
        if (!silent) {
            texts.messages().messageRaw(player, texts.manhunt().getPadRoleAssigned(), Map.of("role", texts.messages().roleName(role)));
        }
        if (current.isEmpty()) {
            return;
        }
        Optional<GameInstance> running = queries.instanceForLobby(current.get().id());
        if (running.isPresent() && lobby.lobbies().midMatchPolicy().joinsMidMatch(role)) {
            // The player is not moved into the match here; the join is handed to
            // PendingJoinService together with the lobby and match ids.
            pendingJoins.defer(id, current.get().id(), running.get().matchId(), role);
        }
    }
}
