package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.RoleTeamService;

import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * The lobbies players wait in between matches. A lobby comes into being when its first player
 * joins; the edition caps how many lobbies may exist. A player is in at most one lobby. The
 * service also holds the lobby-side rules: role caps per lobby, the mid-match join policy, the
 * lobby-world game mode and player collisions.
 */
public final class LobbyService {

    /** Live-match lookups, resolved per call since the game is built after the lobby. */
    public record LobbyPlayers(Supplier<MatchQuery> queries) {}

    /** Texts for lobby join and leave lines. */
    public record LobbyTexts(MessageService messages, ManhuntMessages manhunt) {}

    /** The outcome of {@link #join}. */
    public enum JoinResult {
        /** The player is now in the lobby. */
        JOINED,
        /** The player was already in that lobby. */
        ALREADY_MEMBER,
        /** The id is negative. */
        UNKNOWN,
        /** The lobby does not exist yet and the edition allows no more lobbies. */
        LOBBY_LIMIT,
        /** The player's role is full in that lobby. */
        FULL
    }

    private final LobbyPlayers players;

    private final LobbyTexts texts;

    private final LobbiesConfig settings;

    private final WorldEngineConfig engine;

    private final Edition edition;

    /**
     * Sorted by id and changed only inside synchronized methods. Nothing here ever removes a
     * lobby, so an emptied lobby stays and still counts toward maxLobbies.
     */
    private final Map<Integer, Lobby> lobbies = new TreeMap<>();

    /**
     * A concurrent map because applyLobbyCollisions and reapplyCollisions read it without taking
     * the lock.
     */
    private final Map<UUID, Integer> memberships = new ConcurrentHashMap<>();

    private final RoleTeamService roleTeams;

    public LobbyService(LobbyPlayers players, LobbyTexts texts, LobbiesConfig settings, WorldEngineConfig engine,
            RoleTeamService roleTeams, Edition edition) {
        this.players = players;
        this.texts = texts;
        this.settings = settings;
        this.engine = engine;
        this.roleTeams = roleTeams;
        this.edition = edition;
    }

    /**
     * Parses a lobby id as typed by a player: a non-negative integer.
     *
     * @param raw the text
     * @return the id, empty when it is not a non-negative integer
     */
    public static OptionalInt parseId(String raw) {
        if (raw == null) {
            return OptionalInt.empty();
        }
        try {
            int id = Integer.parseInt(raw.trim());
            // " 3 " gives 3 and "-1" gives empty. "3.5" and values beyond the int range throw and
            // also give empty.
            return id < 0 ? OptionalInt.empty() : OptionalInt.of(id);
        } catch (NumberFormatException notNumber) {
            return OptionalInt.empty();
        }
    }

    /** The lobby with this id, if it exists. */
    public synchronized Optional<Lobby> get(int lobbyId) {
        return Optional.ofNullable(lobbies.get(lobbyId));
    }

    /** The ids of the existing lobbies, ascending. */
    public synchronized Set<Integer> lobbyIds() {
        // A copy, so callers can iterate it without holding the lock.
        return new TreeSet<>(lobbies.keySet());
    }

    /** The lobby the player is in, if any. */
    public synchronized Optional<Lobby> lobbyOf(UUID playerId) {
        Integer id = playerId == null ? null : memberships.get(playerId);
        return id == null ? Optional.empty() : Optional.ofNullable(lobbies.get(id));
    }

    /**
     * Moves the player into the lobby, out of any other. A lobby that does not exist is created
     * when the edition's lobby cap leaves room. A participant role whose cap is reached in the
     * target lobby is refused as {@link JoinResult#FULL}.
     */
    public synchronized JoinResult join(Player player, int lobbyId) {
        if (lobbyId < 0) {
            return JoinResult.UNKNOWN;
        }
        UUID id = player.getUniqueId();
        Integer current = memberships.get(id);
        // current is unboxed here, so ids are compared by value, not by Integer identity.
        if (current != null && current == lobbyId) {
            return JoinResult.ALREADY_MEMBER;
        }
        Lobby target = lobbies.get(lobbyId);
        // The lobby cap is checked only when creating a lobby; an existing lobby can always be
        // joined, subject to its role cap.
        if (target == null && lobbies.size() >= edition.maxLobbies()) {
            return JoinResult.LOBBY_LIMIT;
        }
        // All refusals come before any change, so a refused player stays in the lobby they were
        // in.
        if (target != null && roleFull(target, roleTeams.roleOf(id))) {
            return JoinResult.FULL;
        }
        // The player leaves the old lobby only once the join is certain.
        if (current != null) {
            lobbies.get(current).remove(id);
        }
        if (target == null) {
            target = new Lobby(lobbyId);
            lobbies.put(lobbyId, target);
        }
        target.add(id);
        memberships.put(id, lobbyId);
        // This must follow memberships.put, because applyLobbyCollisions reads membership to
        // decide.
        applyLobbyCollisions(player);
        roleTeams.sync(player);
        texts.messages().messageRaw(player, texts.manhunt().getLobbyJoined(), Map.of("lobby", String.valueOf(lobbyId)));
        announce(player, lobbyId, texts.manhunt().getLobbyMemberJoined());
        return JoinResult.JOINED;
    }

    /**
     * Takes the player out of their lobby.
     *
     * @return whether they were in one
     */
    public synchronized boolean leave(Player player) {
        Integer current = memberships.remove(player.getUniqueId());
        if (current == null) {
            return false;
        }
        lobbies.get(current).remove(player.getUniqueId());
        // A player who left is no longer a member, so they collide again whatever the setting
        // says.
        player.setCollidable(true);
        texts.messages().messageRaw(player, texts.manhunt().getLobbyLeft(), Map.of("lobby", String.valueOf(current)));
        announce(player, current, texts.manhunt().getLobbyMemberLeft());
        return true;
    }

    /**
     * Tells the others of a lobby join or leave, as {@code advanced.lobbies.join.announce-lobby-changes}
     * says: ALL online players, the LOBBY's members or NONE.
     */
    private void announce(Player player, int lobbyId, String line) {
        // Trimmed and compared without regard to case. NONE, blank or any unknown value tells no
        // one.
        String audience = settings.getJoin().getAnnounceLobbyChanges().trim();
        boolean all = audience.equalsIgnoreCase("ALL");
        if (!all && !audience.equalsIgnoreCase("LOBBY")) {
            return;
        }
        for (Player other : Bukkit.getOnlinePlayers()) {
            Integer at = memberships.get(other.getUniqueId());
            // The && binds tighter than the ||, so the lobby test applies only when not announcing
            // to all. The player themself is always skipped.
            if (other != player && (all || at != null && at == lobbyId)) {
                texts.messages().messageRaw(other, line,
                        Map.of("player", player.getName(), "lobby", String.valueOf(lobbyId)));
            }
        }
    }

    /** Whether {@code /mh lobby join} teleports the player to the lobby ({@code join-teleports-to-lobby}). */
    public boolean joinTeleports() {
        return settings.getJoin().isJoinTeleportsToLobby();
    }

    /**
     * Whether an outsider joining a live match on a side its headstart holds waits the headstart
     * out too ({@code advanced.lobbies.join.join-timing} HEADSTART rather than NONE).
     */
    public boolean joinersWaitOutHeadstarts() {
        // Any value other than HEADSTART, blank included, behaves as NONE.
        return settings.getJoin().getJoinTiming().trim().equalsIgnoreCase("HEADSTART");
    }

    /**
     * Whether the lobby has room for one more player of this role: hunters and speedrunners are
     * capped by the edition's per-role maximum and the configured queue cap ({@code -1} is
     * unlimited); other roles always fit.
     */
    public synchronized boolean roleFull(Lobby lobby, Role role) {
        int cap = roleCap(role);
        if (cap < 0) {
            return false;
        }
        // Members are counted by their current role, so a member whose role changed after joining
        // counts under the new role.
        long holding = lobby.memberIds().stream().filter(member -> roleTeams.roleOf(member) == role).count();
        // With a cap of 2 and two hunters already in the lobby, the role is full.
        return holding >= cap;
    }

    /** The cap on a role in one lobby, {@code -1} when unlimited. */
    public int roleCap(Role role) {
        int edition;
        int queue;
        if (role == Role.HUNTER) {
            edition = this.edition.maxHunters();
            queue = settings.getQueueCaps().getHunter();
        } else if (role == Role.SPEEDRUNNER) {
            edition = this.edition.maxRunners();
            queue = settings.getQueueCaps().getSpeedrunner();
        } else {
            return -1;
        }
        // With queue 3 and edition 5 the cap is 3; with queue 10 and edition 5 it is 5. With queue
        // -1 the edition cap alone applies, and an edition cap of Integer.MAX_VALUE means
        // unlimited (-1).
        if (queue < 0) {
            return edition == Integer.MAX_VALUE ? -1 : edition;
        }
        return Math.min(queue, edition);
    }

    /**
     * The configured mid-match join policy. Editions that refuse paid content only allow
     * spectators in.
     */
    public MidMatchPolicy midMatchPolicy() {
        MidMatchPolicy policy = MidMatchPolicy.parse(settings.getJoin().getMidMatchSetplayer());
        // This always returns JOIN_SPECTATORS for editions that refuse paid content, whatever is
        // configured.
        return edition.refusesPaidContent() ? MidMatchPolicy.JOIN_SPECTATORS : policy;
    }

    /** Whether the edition's concurrent-match cap is reached with {@code liveMatches} running. */
    public boolean concurrencyBlockedByEdition(int liveMatches) {
        // With a cap of 1, one live match already blocks another.
        return liveMatches >= edition.maxConcurrentMatches();
    }

    /**
     * Puts a player who stands in the lobby world outside any match into adventure mode, so the
     * lobby cannot be built in or broken.
     */
    public void enforceLobbyGamemode(Player player) {
        // This applies only with the world engine enabled. The world name is compared with the
        // configured lobby world name.
        if (!engine.isEnabled() || player.getWorld() == null
                || !player.getWorld().getName().equals(settings.getGeneral().getLobbyWorldName())) {
            return;
        }
        MatchQuery queries = players.queries().get();
        // Before the game exists the query supplier yields null, and the player is then treated as
        // outside any match.
        if (queries != null && queries.instanceOf(player.getUniqueId()).isPresent()) {
            return;
        }
        // The game mode is left untouched when the player is already in adventure.
        if (player.getGameMode() != GameMode.ADVENTURE) {
            player.setGameMode(GameMode.ADVENTURE);
        }
    }

    /** Applies the lobby collision rule to a lobby member; non-members collide as usual. */
    public void applyLobbyCollisions(Player player) {
        boolean member = memberships.containsKey(player.getUniqueId());
        // A member gets no collisions only while disable-player-collisions is on; otherwise the
        // player collides.
        player.setCollidable(!(member && settings.getGeneral().isDisablePlayerCollisions()));
    }

    /** Re-applies the collision rule to every online player, after the setting changed. */
    public void reapplyCollisions() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyLobbyCollisions(player);
        }
    }
}
