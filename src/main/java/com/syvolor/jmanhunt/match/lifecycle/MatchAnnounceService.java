package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.StatusRenderService;
import com.syvolor.jmanhunt.match.StatusRosterService;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * The start announcements: each participant is told their role, and the match status is shown to
 * the match's players.
 */
public final class MatchAnnounceService {
    private final PlayerStateStore playerStates;
    private final MessageService messages;
    private final StatusRenderService status;

    public MatchAnnounceService(PlayerStateStore playerStates, MessageService messages, ManhuntMessages manhunt,
                                ConfigService config, Supplier<PlayerRespawnListener> respawns,
                                Supplier<String> runnerWins, Supplier<String> hunterWins) {
        this.playerStates = playerStates;
        this.messages = messages;
        this.status = new StatusRenderService(
                new StatusRenderService.StatusRenderDeps(config, new StatusRosterService(playerStates, messages),
                        respawns, runnerWins, hunterWins),
                new StatusRenderService.StatusRenderTexts(messages, manhunt));
    }

    /** Tells every participant the role they play in the lobby's match. */
    public void announceRoles(int lobbyId, List<Player> players) {
        for (Player player : players) {
            Role role = playerStates.role(player);
            if (!role.isParticipant()) {
                continue;
            }
            messages.messageRaw(player, messages.viewFor(player).getManhunt().getRoleAssigned(),
                    Map.of("role", messages.roleName(role), "lobby", String.valueOf(lobbyId)));
        }
    }

    /** Shows the match status to each of the players. */
    public void showStatusToInstance(GameInstance instance, List<Player> players) {
        for (Player player : players) {
            status.renderInstance(player, instance, players);
        }
    }
}
