package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.WordsMessages;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The roster helpers of the status report: one role's section (header with its count, then the
 * names, each marked when waiting or with its deaths), the spectators line and the lobby summary.
 */
public final class StatusRosterService {
    /** Marks a player who is waiting (respawning or held by a headstart). */
    static final String WAITING_MARK = " <gray>\u231B</gray>";
    /** Marks a player's deaths, followed by the count. */
    static final String DEATHS_MARK = " <dark_gray>\u2620</dark_gray><gray>";

    private final PlayerStateStore states;
    private final MessageService messages;

    public StatusRosterService(PlayerStateStore states, MessageService messages) {
        this.states = states;
        this.messages = messages;
    }

    /** Whether a player is waiting on a respawn; nobody is while no respawn listener exists. */
    public static Predicate<UUID> respawning(PlayerRespawnListener listener) {
        // The null check runs on each test, so a missing listener makes every id read as not
        // respawning rather than failing.
        return id -> listener != null && listener.hasPendingRespawn(id);
    }

    /** The lobby summary: both counts, or only the one that is not zero. */
    public String lobbyDetail(WordsMessages words, long inLobby, int inMatch) {
        // Both counts show only when both are above zero. With both at zero the lobby text is used
        // below with a count of 0.
        if (inLobby > 0 && inMatch > 0) {
            return words.getStatusDetailBoth()
                    .replace("{in-lobby}", String.valueOf(inLobby))
                    .replace("{in-match}", String.valueOf(inMatch));
        }
        if (inMatch > 0) {
            return words.getStatusDetailMatch().replace("{count}", String.valueOf(inMatch));
        }
        // Reached when nothing is in a match, including when the lobby count is also zero.
        return words.getStatusDetailLobby().replace("{count}", String.valueOf(inLobby));
    }

    /** One role's section; nothing is sent when nobody holds the role. */
    public void sendRoleSection(CommandSender sender, List<Player> players, Role role, String header,
                                List<GameInstance.DeadPlayer> dead, Predicate<UUID> waiting) {
        List<String> names = new ArrayList<>();
        for (Player player : players) {
            // Players of other roles are skipped, so the header count covers only this role, not
            // the whole list.
            if (states.role(player) != role) {
                continue;
            }
            UUID id = player.getUniqueId();
            StringBuilder name = new StringBuilder("<white>").append(player.getName()).append("</white>");
            if (waiting.test(id)) {
                name.append(WAITING_MARK);
            }
            // Every dead entry with this id adds one death. For example, three entries for a
            // player show the mark followed by 3.
            long deaths = dead.stream().filter(d -> d.playerId().equals(id)).count();
            if (deaths > 0) {
                name.append(DEATHS_MARK).append(deaths).append("</gray>");
            }
            names.add(name.toString());
        }
        // The header and its count go out only together with at least one name.
        if (names.isEmpty()) {
            return;
        }
        messages.messageRaw(sender, header, Map.of("count", String.valueOf(names.size())));
        // The leading space indents the names under the header, and the separator is a gray comma.
        messages.messageRaw(sender, " " + String.join("<gray>,</gray> ", names), Map.of());
    }

    /** The spectators line; nothing is sent when there are none. */
    public void sendSpectatorLine(CommandSender sender, List<Player> players) {
        List<String> names = players.stream()
                .filter(p -> states.role(p) == Role.SPECTATOR)
                .map(Player::getName)
                .toList();
        if (names.isEmpty()) {
            return;
        }
        messages.messageRaw(sender, messages.viewFor(sender).getManhunt().getSpectatorsLine(),
                Map.of("count", String.valueOf(names.size()), "players", String.join(", ", names)));
    }
}
