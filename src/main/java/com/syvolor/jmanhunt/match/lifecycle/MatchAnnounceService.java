package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.StatusRenderService;
import com.syvolor.jmanhunt.match.StatusRosterService;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * The start announcements: each player is shown their role (in chat, as a title and with a sound,
 * as {@code settings.players.identity.announce-roles} switches them), and the match status is shown
 * to the match's players.
 */
public final class MatchAnnounceService {
    /** Where the role reveal reads its switches, and what it shows and plays. */
    public record Reveal(PlayersSettingsFacade players, SoundService sounds, MatchTitles titles) {}

    private final PlayerStateStore playerStates;
    private final MessageService messages;
    private final StatusRenderService status;
    private final Reveal reveal;

    public MatchAnnounceService(PlayerStateStore playerStates, MessageService messages, ManhuntMessages manhunt,
                                ConfigService config, Supplier<PlayerRespawnListener> respawns,
                                Supplier<String> runnerWins, Supplier<String> hunterWins, Reveal reveal) {
        this.playerStates = playerStates;
        this.messages = messages;
        this.reveal = reveal;
        // The status renderer is built here with its own roster helper over the same state store
        // and messages.
        this.status = new StatusRenderService(
                new StatusRenderService.StatusRenderDeps(config, new StatusRosterService(playerStates, messages),
                        respawns, runnerWins, hunterWins),
                new StatusRenderService.StatusRenderTexts(messages, manhunt));
    }

    /**
     * Reveals each player's role in the lobby's match: participants get the chat line, participants
     * and spectators the role title and the reveal sound.
     */
    public void announceRoles(int lobbyId, List<Player> players) {
        // The switches are read once per call and apply to every player in the list.
        PlayerSettings.AnnounceRoles announce = reveal.players().identity().getAnnounceRoles();
        for (Player player : players) {
            Role role = playerStates.role(player);
            // Only participants and spectators get any reveal. Every other role is skipped
            // entirely.
            if (!role.isParticipant() && role != Role.SPECTATOR) {
                continue;
            }
            // Only participants get the chat line, which names their role and the lobby id.
            // Spectators get just the title and sound.
            if (role.isParticipant() && announce.getChat().isEnabled()) {
                messages.messageRaw(player, messages.viewFor(player).getManhunt().getRoleAssigned(),
                        Map.of("role", messages.roleName(role), "lobby", String.valueOf(lobbyId)));
            }
            // The title goes to every participant and spectator. No announce switch is checked at
            // this point.
            reveal.titles().showRole(player, role);
            // The reveal sound follows its own switch, independent of the chat switch.
            if (announce.getSounds().isEnabled()) {
                reveal.sounds().playSound(player, "game.role-reveal");
            }
        }
    }

    /** Shows the match status to each of the players. */
    public void showStatusToInstance(GameInstance instance, List<Player> players) {
        for (Player player : players) {
            // Each player gets a full render built from the whole player list, so the roster is
            // rebuilt once per viewer.
            status.renderInstance(player, instance, players);
        }
    }
}
