package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.config.ServerSettings;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Match-scoped messaging: every line and sound goes to the match's audience (its assigned players
 * plus the members of its lobby who are in no other match), each rendered in the viewer's own
 * message language.
 */
public final class MatchMessaging {
    /** The message and sound services the broadcasts render with. */
    public record MessagingTexts(MessageService messages, ManhuntMessages manhunt, SoundService sounds) {}

    private final MessagingTexts texts;
    private final ServerSettings server;
    private final MatchStore store;
    private final LobbyService lobbies;
    /** The titles every lifecycle service shows through, made on first use. */
    private MatchTitles titles;

    public MatchMessaging(MessagingTexts texts, ServerSettings server, MatchStore store, LobbyService lobbies) {
        this.texts = texts;
        this.server = server;
        this.store = store;
        this.lobbies = lobbies;
    }

    /** The lifecycle's one title service, so the start's and the end's titles share one glow per player. */
    MatchTitles titles(PlayersSettingsFacade players, TaskScheduler tasks, JManhuntLogger log) {
        // Made once. The arguments of later calls are ignored, so the first caller's settings,
        // scheduler and log are kept.
        if (titles == null) {
            titles = new MatchTitles(new TitleGlowDriver(tasks, log), texts.messages(), players);
        }
        return titles;
    }

    /** The players who hear the match: its assigned players, then its lobby's idle members. */
    public List<Player> audience(GameInstance instance) {
        // Assigned players come first and are counted as seen, so each player appears once.
        List<Player> players = new ArrayList<>(store.onlineAssignedPlayers(instance));
        Set<UUID> seen = new HashSet<>();
        players.forEach(p -> seen.add(p.getUniqueId()));
        for (Player online : Bukkit.getOnlinePlayers()) {
            UUID id = online.getUniqueId();
            // A player in any match is skipped here, so members of this lobby who are in another
            // match do not hear this one.
            if (seen.contains(id) || store.instanceOf(id).isPresent()) {
                continue;
            }
            // Only members of the lobby the match was started from are added.
            if (lobbies.lobbyOf(id).map(Lobby::id).filter(l -> l == instance.originLobbyId()).isPresent()) {
                seen.add(id);
                players.add(online);
            }
        }
        return players;
    }

    /** Sends the template picked from each viewer's messages, filled with fixed values. */
    public void sendToInstance(GameInstance instance, Function<MessagesConfig, String> template,
                               Map<String, String> values) {
        sendToInstance(instance, template, cfg -> values);
    }

    /** Sends the template picked from each viewer's messages, with values rendered per viewer. */
    public void sendToInstance(GameInstance instance, Function<MessagesConfig, String> template,
                               Function<MessagesConfig, Map<String, String>> values) {
        for (Player player : audience(instance)) {
            // Both the template and the values come from the viewer's own message view, so each
            // player gets their language.
            MessagesConfig view = texts.messages().viewFor(player);
            String line = template.apply(view);
            // An emptied template switches the line off.
            if (line == null || line.isEmpty()) {
                continue;
            }
            // The values function runs once per viewer; the fixed-values overload returns the same
            // map for every viewer.
            texts.messages().messageRaw(player, line, values.apply(view));
        }
    }

    /** Sends a component rendered per viewer. */
    public void sendToInstanceComponent(GameInstance instance, Function<MessagesConfig, Component> line) {
        for (Player player : audience(instance)) {
            Component component = line.apply(texts.messages().viewFor(player));
            // A null component skips that viewer.
            if (component != null) {
                player.sendMessage(component);
            }
        }
    }

    /** Plays the configured sound key to the match's audience. */
    public void playInstanceSound(GameInstance instance, String key) {
        for (Player player : audience(instance)) {
            texts.sounds().playSound(player, key);
        }
    }

    /** Plays the neutral sound to the match's audience. */
    public void playInstanceNeutral(GameInstance instance) {
        for (Player player : audience(instance)) {
            texts.sounds().playNeutralSound(player);
        }
    }

    /** Announces a role change to the match when the server announces role changes. */
    public void announceRoleChange(GameInstance instance, Player player, Role role) {
        // This is a server-wide setting, not a per-lobby one.
        if (!server.getAnnounce().isRoleChanges()) {
            return;
        }
        sendToInstance(instance, cfg -> cfg.getGame().getRoleChangeAnnounce(),
                cfg -> Map.of("player", player.getName(), "role", texts.messages().roleName(role)));
    }
}
