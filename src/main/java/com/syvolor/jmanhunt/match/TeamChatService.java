package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ServerSettings;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.message.ChatMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Team chat: a match player's message starting with a team-chat prefix goes to their own side of
 * their match only (and to its spectators when they may read it), never to the public chat.
 */
public final class TeamChatService {
    /** What team chat reads. */
    public record TeamReads(PlayerStateStore playerStates, FakeSpectatorService fakes, LobbyService lobbies,
                            ServerSettings.TeamChat settings) {}

    /** The texts and sounds of team chat. */
    public record TeamTexts(MessageService messages, ChatMessages chat, SoundService sounds) {}

    private final MatchQuery queries;
    private final TeamReads reads;
    private final TeamTexts texts;

    public TeamChatService(MatchQuery queries, TeamReads reads, TeamTexts texts) {
        this.queries = queries;
        this.reads = reads;
        this.texts = texts;
    }

    /**
     * The message without its team-chat prefix when it is team chat of a match player; empty when
     * it is ordinary chat.
     */
    public Optional<String> teamMessage(Player sender, String message) {
        // With team chat off or no message text, everything stays ordinary chat.
        if (!reads.settings().isEnabled() || message == null) {
            return Optional.empty();
        }
        Role role = reads.playerStates().role(sender);
        // Only a participant who is not a fake spectator and is in a match can team-chat. Anyone
        // else's prefixed message stays public.
        if (!role.isParticipant() || reads.fakes().isFakeSpectator(sender)
                || queries.instanceOf(sender.getUniqueId()).isEmpty()) {
            return Optional.empty();
        }
        // Surrounding spaces are dropped before the prefix test. With prefix "!", the message "  !
        // hi " yields "hi".
        String trimmed = message.strip();
        for (String prefix : reads.settings().getPrefixes()) {
            // An empty prefix is skipped because every string starts with it, which would make all
            // chat team chat. Prefixes are tried in list order, so a longer prefix listed after
            // its own start never matches.
            if (prefix != null && !prefix.isEmpty() && trimmed.startsWith(prefix)) {
                String body = trimmed.substring(prefix.length()).strip();
                // A bare prefix with no text after it is left as ordinary chat.
                return body.isEmpty() ? Optional.empty() : Optional.of(body);
            }
        }
        return Optional.empty();
    }

    /** Delivers a team message to the sender's side of their match; returns how many heard it. */
    public int send(Player sender, String body) {
        Optional<GameInstance> instance = queries.instanceOf(sender.getUniqueId());
        if (instance.isEmpty()) {
            return 0;
        }
        Role side = reads.playerStates().role(sender);
        List<Player> audience = new ArrayList<>();
        for (Player player : queries.onlineActivePlayers(instance.get())) {
            Role role = reads.playerStates().role(player);
            // Fake spectators never count as teammates. They hear team chat only as watchers, when
            // spectators may read it.
            boolean teammate = role == side && !reads.fakes().isFakeSpectator(player);
            boolean watcher = reads.settings().isSpectatorsSee()
                    && (role.isWatching() || reads.fakes().isFakeSpectator(player));
            // A player who is both teammate and watcher is added once.
            if (teammate || watcher) {
                audience.add(player);
            }
        }
        for (Player player : audience) {
            texts.messages().messageRaw(player, texts.messages().viewFor(player).getChat().getTeamFormat(),
                    Map.of("role", texts.messages().roleName(side), "player", sender.getName(),
                            "message", MiniMessage.miniMessage().escapeTags(body)));
            // The sender also reads their own line but hears no sound.
            if (player != sender) {
                texts.sounds().playSound(player, "chat.team");
            }
        }
        // The console gets the unescaped body as plain text, which no tag parser reads.
        Bukkit.getConsoleSender().sendMessage(Component.text("[team " + side.name().toLowerCase(Locale.ROOT) + "] "
                + sender.getName() + ": " + body));
        // The count includes the sender whenever their own role put them in the audience.
        return audience.size();
    }
}
