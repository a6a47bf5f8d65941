package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.TournamentMessages;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.TournamentFacade;
import com.syvolor.jmanhunt.playlists.TournamentHistoryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code tournament history [id]|start <playlist> [lobby]|cancel <id>}; {@code history} without an
 * id opens the tournament browser for a player.
 *
 * <p>Permission gate: {@code jmanhunt.command.tournament} for {@code history} and
 * {@code jmanhunt.admin} for {@code start}/{@code cancel}. Each subcommand checks permission,
 * then the edition upsell, then its argument arity.
 */
public final class TournamentUnit implements SubcommandUnit {
    /** Self-serve permission for the read-only {@code history} sub-branch. */
    public static final String BASE_PERMISSION = "jmanhunt.command.tournament";

    /** Admin permission for the action subcommands -- {@code start}/{@code cancel}. */
    public static final String ADMIN_PERMISSION = "jmanhunt.admin";

    /**
     * The order here is the order completions are offered in.
     */
    private static final List<String> SUBS = List.of("history", "start", "cancel");

    public record TournamentDeps(PlaylistQueueFacade queues, Edition edition, TaskScheduler tasks, LobbyService lobbies) {}

    public record TournamentTexts(MessageService messages, CommandMessages command, TournamentMessages tournament, CommandSupport support) {}

    private final PlaylistQueueFacade queues;
    private final Edition edition;
    private final TaskScheduler tasks;
    private final LobbyService lobbies;
    private final MessageService messages;
    private final CommandMessages commandTexts;
    private final TournamentMessages tournamentTexts;
    private final CommandSupport support;

    /** Builds the unit from its grouped {@link TournamentDeps} and {@link TournamentTexts}. */
    public TournamentUnit(TournamentDeps deps, TournamentTexts texts) {
        this.queues = deps.queues();
        this.edition = deps.edition();
        this.tasks = deps.tasks();
        this.lobbies = deps.lobbies();
        this.messages = texts.messages();
        this.commandTexts = texts.command();
        this.tournamentTexts = texts.tournament();
        this.support = texts.support();
    }

    @Override
    public String primaryName() {
        return "tournament";
    }

    @Override
    public Set<String> aliases() {
        return Set.of();
    }

    /** Advertises the required arity on the bare-usage line. */
    @Override
    public String usageArgs() {
        return "<history [id]|start <playlist> [lobby]|cancel <id>>";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // With no verb there is nothing to gate, so the usage line is shown before any permission
        // check. Each verb then applies its own permission.
        if (args.length < 2) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        // An unknown verb shows the usage line to any sender, whatever permissions they hold.
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "history" -> history(sender, args);
            case "start" -> start(sender, args);
            case "cancel" -> cancel(sender, args);
            default -> support.usage(sender, view.getCommand().getUsage(), this);
        };
    }

    /**
     * {@code history <id>} -- shows the tournament's history, from the live record if one exists,
     * otherwise from storage; a player's bare {@code history} browses the tournaments.
     */
    private boolean history(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (!sender.hasPermission(BASE_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        if (edition != null && edition.refusesPaidContent()) {
            return support.upsell(sender, view.getUpsell().getSubjectTournament(), view.getUpsell().getBlockerTournament());
        }
        if (args.length == 2 && sender instanceof Player player) {
            queues.openTournamentBrowser(player);
            return true;
        }
        if (args.length != 3) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        final int id;
        try {
            // Only ids that parse and are zero or above are looked up. Text, overflowing numbers
            // and negatives all get the not-found line with the raw input echoed back.
            id = Integer.parseInt(args[2]);
            if (id < 0) {
                throw new NumberFormatException("negative tournament id");
            }
        } catch (NumberFormatException nfe) {
            support.message(sender, view.getTournament().getHistoryNotFound(), Map.of("id", args[2]));
            return true;
        }
        // A live record is shown at once; otherwise the stored history is loaded off the main thread.
        Optional<TournamentHistoryView> live = queues.tournaments().liveHistoryView(id);
        // When the live record is found it is shown at once, and the stored history is not loaded.
        if (live.isPresent()) {
            sendHistory(sender, id, live);
        } else {
            // The storage read runs on the async task, and this thread returns true at once while
            // the reply arrives later.
            tasks.runAsync(() -> {
                Optional<TournamentHistoryView> stored = queues.tournaments().storedHistoryView(id);
                // Rendering goes back to the main thread.
                tasks.run(() -> sendHistory(sender, id, stored));
            });
        }
        return true;
    }

    /**
     * Renders the tournament history to the sender; an absent view yields the not-found line.
     */
    private void sendHistory(CommandSender sender, int id, Optional<TournamentHistoryView> found) {
        MessagesConfig view = support.viewFor(sender);
        if (found.isEmpty()) {
            support.message(sender, view.getTournament().getHistoryNotFound(), Map.of("id", String.valueOf(id)));
            return;
        }
        // Console and other non-player senders render with a null requester id.
        UUID requesterId = sender instanceof Player p ? p.getUniqueId() : null;
        List<Component> lines = queues.tournaments().renderHistory(found.get(), requesterId);
        for (Component line : lines) {
            sender.sendMessage(line);
        }
        if (sender instanceof Player player) {
            support.sounds().playSound(player, "game.match-summary");
        }
    }

    /**
     * {@code start <playlist> [lobby]} -- starts a tournament for the playlist in the given lobby
     * (or the sender's own lobby) and reports the outcome.
     */
    private boolean start(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        if (edition != null && edition.refusesPaidContent()) {
            return support.upsell(sender, view.getUpsell().getSubjectTournament(), view.getUpsell().getBlockerTournament());
        }
        // A blank playlist such as "   " is treated as missing, and more than four tokens are
        // rejected rather than ignored.
        if (args.length < 3 || args.length > 4 || args[2].isBlank()) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        final String playlist = args[2].trim();
        // Empty means there is no usable lobby: a bad explicit argument, or a non-player who gave
        // none.
        final Optional<Integer> lobby = lobbyArg(sender, args);
        if (lobby.isEmpty()) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        final TournamentFacade.StartAttempt attempt = queues.tournaments().startTournament(playlist, lobby.get());
        switch (attempt.result()) {
            // The id is only reported for STARTED and TOO_FEW; the other results name the playlist
            // instead.
            case STARTED ->
                support.message(sender, view.getTournament().getCommandStarted(), Map.of("tournament", "Tournament " + attempt.tournamentId()));
            case UNKNOWN_PLAYLIST, NOT_TOURNAMENT ->
                support.message(sender, view.getTournament().getCommandNotTournament(), Map.of("playlist", playlist));
            case NO_REGISTRATION ->
                support.message(sender, view.getTournament().getCommandNoRegistration(), Map.of("playlist", playlist));
            // For example, need=8 and have=5 shows need as 3 and have as 5.
            case TOO_FEW ->
                support.message(
                        sender,
                        view.getTournament().getCommandTooFew(),
                        Map.of(
                                "tournament",
                                "Tournament " + attempt.tournamentId(),
                                // "need" is the shortfall: how many more are needed beyond those present.
                                "need",
                                String.valueOf(attempt.need() - attempt.have()),
                                "have",
                                String.valueOf(attempt.have())));
            // A backend outage reuses the no-registration line; the sender gets no separate
            // wording for it.
            case BACKEND_DOWN ->
                support.message(sender, view.getTournament().getCommandNoRegistration(), Map.of("playlist", playlist));
            // Any other result sends no reply, yet the command still returns true.
            default -> {
            }
        }
        return true;
    }

    /**
     * The lobby {@code start} uses: an explicit arg must parse and be non-negative; without one, a
     * player's own lobby is used. Returns empty when neither applies, which leads to the usage line.
     */
    private Optional<Integer> lobbyArg(CommandSender sender, String[] args) {
        // An explicit lobby argument takes precedence over the sender's own lobby, even for a
        // player.
        if (args.length == 4) {
            try {
                final int lobby = Integer.parseInt(args[3]);
                // A negative lobby number is rejected the same way as one that does not parse.
                return lobby < 0 ? Optional.empty() : Optional.of(lobby);
            } catch (NumberFormatException nfe) {
                return Optional.empty();
            }
        }
        // If no lobby service is present, only an explicit lobby argument can supply a lobby.
        return sender instanceof Player p && lobbies != null
                ? lobbies.lobbyOf(p.getUniqueId()).map(Lobby::id)
                : Optional.empty();
    }

    /**
     * {@code cancel <id>} -- cancels a tournament; an unparseable, negative or unknown id answers
     * with the unknown-tournament line.
     */
    private boolean cancel(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        if (edition != null && edition.refusesPaidContent()) {
            return support.upsell(sender, view.getUpsell().getSubjectTournament(), view.getUpsell().getBlockerTournament());
        }
        if (args.length != 3) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        final int id;
        try {
            id = Integer.parseInt(args[2]);
            if (id < 0) {
                throw new NumberFormatException("negative tournament id");
            }
        } catch (NumberFormatException nfe) {
            support.message(sender, view.getTournament().getCommandUnknown(), Map.of("id", args[2]));
            return true;
        }
        // A false result covers any id the facade cannot cancel, and those get the same unknown
        // line as an unparseable id.
        if (queues.tournaments().cancelTournament(id)) {
            support.message(sender, view.getTournament().getCommandCancelled(), Map.of("tournament", "Tournament " + id));
        } else {
            support.message(sender, view.getTournament().getCommandUnknown(), Map.of("id", String.valueOf(id)));
        }
        return true;
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        if (args.length == 2) {
            var subs = new ArrayList<String>();
            for (String sub : SUBS) {
                if (!sub.startsWith(args[1].toLowerCase(Locale.ROOT))) {
                    continue;
                }
                // Offer only what the sender may run: history is self-serve, the rest are admin.
                if (sub.equals("history") ? !sender.hasPermission(BASE_PERMISSION) : !sender.hasPermission(ADMIN_PERMISSION)) {
                    continue;
                }
                subs.add(sub);
            }
            return subs;
        }
        // tournament start <playlist> -- playlist ids.
        if (args.length == 3 && args[1].equalsIgnoreCase("start") && sender.hasPermission(ADMIN_PERMISSION)) {
            return CommandSupport.partial(args[2], playlistIds());
        }
        // tournament {history <id>|cancel <id>} -- tournament ids.
        if (args.length == 3 && (args[1].equalsIgnoreCase("history") || args[1].equalsIgnoreCase("cancel"))) {
            return CommandSupport.partial(args[2], tournamentIds());
        }
        return List.of();
    }

    /** The known playlist ids; empty when the read fails. */
    private List<String> playlistIds() {
        try {
            // The ids are copied into a new list so that whatever partial does with them cannot
            // touch the facade's own collection.
            return new ArrayList<>(queues.playlistIds());
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    /** The known tournament ids as strings; empty when the read fails. */
    private List<String> tournamentIds() {
        try {
            var ids = new ArrayList<String>();
            // Any runtime failure while reading or iterating the ids leaves no completions,
            // instead of a partial list.
            for (int id : queues.tournaments().tournamentIds()) {
                ids.add(String.valueOf(id));
            }
            return ids;
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }
}
