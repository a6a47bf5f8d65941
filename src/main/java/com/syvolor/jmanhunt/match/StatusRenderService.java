package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.DurationFormat;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.message.ListFormatter;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.WordsMessages;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The {@code /manhunt status} report's renderer — the header, meta line,
 * win-condition lines, modifiers line, and role sections — built on the
 * {@link StatusRosterService} roster helpers.
 */
public final class StatusRenderService {

    /** Config reads, the roster helpers, the respawn listener, and the win-condition texts. */
    public record StatusRenderDeps(ConfigService config,
                                    StatusRosterService roster,
                                    Supplier<PlayerRespawnListener> respawns,
                                    Supplier<String> runnerWins,
                                    Supplier<String> hunterWins) {}

    /** The message service and the manhunt message texts. */
    public record StatusRenderTexts(MessageService messages, ManhuntMessages manhunt) {}

    private final ConfigService config;
    private final StatusRosterService roster;
    private final Supplier<PlayerRespawnListener> respawns;
    private final Supplier<String> runnerWins;
    private final Supplier<String> hunterWins;
    private final MessageService messages;
    private final ManhuntMessages texts;

    public StatusRenderService(StatusRenderDeps deps, StatusRenderTexts texts) {
        this.config = deps.config();
        this.roster = deps.roster();
        this.respawns = deps.respawns();
        this.runnerWins = deps.runnerWins();
        this.hunterWins = deps.hunterWins();
        this.messages = texts.messages();
        this.texts = texts.manhunt();
    }

    /** The lobby summary — delegates to the roster service. */
    public String lobbyDetail(WordsMessages words, long inLobby, int inMatch) {
        return roster.lobbyDetail(words, inLobby, inMatch);
    }

    /**
     * Renders one live match: the header, meta line, win conditions, enabled
     * modifiers, and the role sections plus the spectators line.
     */
    public void renderInstance(CommandSender recipient, GameInstance instance, List<Player> players) {
        MessagesConfig view = messages.viewFor(recipient);
        WordsMessages words = view.getWords();
        messages.messageRaw(recipient, view.getManhunt().getStatusHeader(), Map.of(
                "status", instance.ending() ? words.getStatusStateEnding() : words.getStatusStateActive()));
        sendMetaLine(recipient, instance);
        sendWinConditionLines(recipient);
        sendModifiersLine(recipient);
        sendMatchRoleBlocks(recipient, players, instance.deadPlayers(),
                instance::isHeadstartHeld);
    }

    /**
     * The role sections — speedrunners, hunters, afk, none — plus the
     * spectators line. A player counts as waiting while respawning or while
     * {@code held} says so.
     */
    public void sendMatchRoleBlocks(CommandSender sender, List<Player> players, List<GameInstance.DeadPlayer> dead,
                                    Predicate<UUID> held) {
        // The respawn listener is looked up on each render, so a listener replaced later is the
        // one consulted.
        Predicate<UUID> waiting = StatusRosterService.respawning(respawns.get());
        // A player who is respawning or whose headstart is held counts as waiting in the role
        // sections.
        Predicate<UUID> waitingOrHeld = id -> waiting.test(id) || held.test(id);
        ManhuntMessages view = messages.viewFor(sender).getManhunt();
        // The sections are sent in a fixed order, with the spectators line last; every section
        // gets the same dead list and waiting test.
        roster.sendRoleSection(sender, players, Role.SPEEDRUNNER, view.getSpeedrunnersHeader(), dead, waitingOrHeld);
        roster.sendRoleSection(sender, players, Role.HUNTER, view.getHuntersHeader(), dead, waitingOrHeld);
        roster.sendRoleSection(sender, players, Role.AFK, view.getAfkHeader(), dead, waitingOrHeld);
        roster.sendRoleSection(sender, players, Role.NONE, view.getNoneHeader(), dead, waitingOrHeld);
        roster.sendSpectatorLine(sender, players);
    }

    /**
     * The configured win-condition lines for each side. Off by default.
     */
    public void sendWinConditionLines(CommandSender sender) {
        if (!config.getBoolean("settings.server.status.show-win-conditions", false)) {
            return;
        }
        ManhuntMessages view = messages.viewFor(sender).getManhunt();
        messages.messageRaw(sender, view.getStatusWinHeader(), Map.of());
        messages.messageRaw(sender, view.getStatusWinSpeedrunners(), Map.of("conditions", runnerWins.get()));
        messages.messageRaw(sender, view.getStatusWinHunters(), Map.of("conditions", hunterWins.get()));
    }

    /**
     * Sends a pre-rendered id line under the same {@code show-ids} rule as the
     * meta line.
     *
     * @param sender the recipient addressed.
     * @param value  the pre-rendered line body.
     */
    public void sendIdLine(CommandSender sender, String value) {
        // This checks the same key and default as the meta line's id part, so the two switch on
        // and off together.
        if (!config.getBoolean("settings.server.status.show-ids", true)) {
            return;
        }
        ManhuntMessages view = messages.viewFor(sender).getManhunt();
        messages.messageRaw(sender, view.getStatusMeta(), Map.of("value", value));
    }

    /**
     * The meta line: the lobby tag and match id, and the elapsed time, each
     * behind its own config switch (both on by default). Nothing is sent when
     * both are off.
     */
    private void sendMetaLine(CommandSender sender, GameInstance instance) {
        // The id reads as the lobby tag, then "|G", then the match id; for example, tag "L2" and
        // match 41 give "L2|G41".
        String id = config.getBoolean("settings.server.status.show-ids", true)
                ? new StringBuilder(instance.lobbyTag()).append("|G").append(instance.matchId()).toString() : null;
        // Elapsed time is measured against the wall clock at the moment the line is rendered.
        String elapsed = config.getBoolean("settings.server.status.show-elapsed-time", true)
                ? "\u23F1 " + DurationFormat.format(instance.elapsedSeconds(System.currentTimeMillis())) : null;
        String line = joinMetaLine(id, elapsed);
        if (line == null) {
            return;
        }
        ManhuntMessages view = messages.viewFor(sender).getManhunt();
        messages.messageRaw(sender, view.getStatusMeta(), Map.of("value", line));
    }

    /** Joins the meta line's parts with {@code " | "}, skipping absent ones; {@code null} when both are absent. */
    public static String joinMetaLine(String id, String elapsed) {
        // With id null this returns elapsed as-is, which is null when both parts are off; the
        // caller treats that as nothing to send.
        if (id == null) {
            return elapsed;
        }
        return elapsed == null ? id : id + " | " + elapsed;
    }

    /**
     * The enabled modifiers on their own line — sent only when the section is
     * switched on and at least one modifier is enabled.
     */
    private void sendModifiersLine(CommandSender sender) {
        if (!config.getBoolean("settings.server.status.show-modifiers", true)) {
            return;
        }
        List<String> enabled = enabledDisplayNames(
                config.modifierNames(), config::modifierEnabled, config.modifiers()::metaName);
        if (enabled.isEmpty()) {
            return;
        }
        MessagesConfig view = messages.viewFor(sender);
        messages.messageRaw(sender, view.getManhunt().getStatusModifiers(),
                Map.of("modifiers", formatEnabledModifiers(enabled,
                        view.getWords().getListComma(), view.getWords().getListAnd())));
    }

    /**
     * The enabled names in input order, each replaced by its display name when
     * that is present and not blank.
     */
    public static List<String> enabledDisplayNames(
            Set<String> names, Predicate<String> enabled, Function<String, String> metaName) {
        List<String> display = new ArrayList<>();
        for (String name : names) {
            if (enabled.test(name)) {
                String meta = metaName.apply(name);
                // A null or blank display name falls back to the raw modifier name, so an enabled
                // modifier is never left out.
                display.add(meta != null && !meta.isBlank() ? meta : name);
            }
        }
        return display;
    }

    /**
     * The modifiers line's body: the display names sorted case-insensitively,
     * each in gray, joined as an Oxford-comma list.
     */
    public static String formatEnabledModifiers(Collection<String> displayNames, String comma, String and) {
        List<String> sorted = new ArrayList<>(displayNames);
        // Sorting a copy leaves the caller's collection untouched; names that differ only in case
        // keep their input order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        return ListFormatter.joinOxfordColored(sorted, "<gray>", "</gray>", comma, and);
    }

}
