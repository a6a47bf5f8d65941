package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.RankedStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/**
 * {@code ranked enable|disable|status|resetweights} -- the ranked-ladder toggle.
 * Permission gate: {@code jmanhunt.admin}.
 */
public final class RankedUnit implements SubcommandUnit {
    /** Admin permission for the ranked ladder. */
    public static final String BASE_PERMISSION = "jmanhunt.admin";
    /**
     * The order here is also the order tab completion offers the verbs in and the order the usage
     * line lists them.
     */
    private static final List<String> SUBS = List.of("enable", "disable", "status", "resetweights");

    public record RankedDeps(PlaylistQueueFacade queues, Edition edition) {}

    public record RankedTexts(MessageService messages, CommandMessages command, CommandSupport support) {}

    private final PlaylistQueueFacade queues;
    private final Edition edition;
    private final MessageService messages;
    private final CommandMessages commandTexts;
    private final CommandSupport support;

    public RankedUnit(RankedDeps deps, RankedTexts texts) {
        this.queues = deps.queues();
        this.edition = deps.edition();
        this.messages = texts.messages();
        this.commandTexts = texts.command();
        this.support = texts.support();
    }

    @Override
    public String primaryName() {
        return "ranked";
    }

    @Override
    public Set<String> aliases() {
        return Set.of();
    }

    /**
     * The usage tail -- the {@code resetweights} verb advertises its playlist argument; the other
     * verbs stay bare.
     */
    @Override
    public String usageArgs() {
        // This copies SUBS so that replaceAll can edit the list, since List.of is immutable and
        // replaceAll on it would throw.
        var rendered = new ArrayList<>(SUBS);
        // Only the display text changes, so the usage line for these four verbs reads
        // "<enable|disable|status|resetweights <playlist>>".
        rendered.replaceAll(sub -> sub.equals("resetweights") ? "resetweights <playlist>" : sub);
        return "<" + String.join("|", rendered) + ">";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Permission is checked before the edition upsell and the usage line, so a sender without
        // jmanhunt.admin only ever sees the no-permission line.
        if (!sender.hasPermission(BASE_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        // A null edition is read as no restriction, and the ranked commands then run.
        if (edition != null && edition.refusesPaidContent()) {
            return support.upsell(
                    sender,
                    messages.upsell().getSubjectRanked(),
                    messages.upsell().getBlockerRanked());
        }
        // Here args[0] is the "ranked" token itself, so the verb is args[1] and fewer than two
        // tokens means no verb was given.
        if (args.length < 2) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        // The verb is matched case-insensitively with Locale.ROOT, so a locale-specific case rule
        // cannot change which verb matches.
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "enable" -> runArity(sender, args, this::enable);
            case "disable" -> runArity(sender, args, this::disable);
            case "status" -> runArity(sender, args, this::status);
            // resetweights takes one playlist arg -- a different shape, dispatched apart.
            case "resetweights" -> resetWeights(sender, args);
            default -> support.usage(sender, view.getCommand().getUsage(), this);
        };
    }

    /**
     * Runs {@code call} only when {@code args} is exactly the {@code ranked <sub>} shape (two
     * tokens); anything else is a usage line.
     */
    private boolean runArity(CommandSender sender, String[] args, Consumer<CommandSender> call) {
        MessagesConfig view = support.viewFor(sender);
        // A trailing token, as in "ranked enable now", is rejected with the usage line rather than
        // ignored.
        if (args.length != 2) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        call.accept(sender);
        return true;
    }

    /** {@code ranked enable} -- turns the ranked ladder on and reports the current season. */
    private void enable(CommandSender sender) {
        queues.setRankedEnabled(true);
        // The status is read back after the toggle, so the season it reports is the one the enable
        // actually produced.
        RankedStatus status = queues.rankedStatus();
        // A season of zero or below means there is no ladder, and the reply is then the no-ladder
        // line instead of a season number.
        if (status.season() <= 0) {
            support.message(sender, messages.ranked().getRankedStatusNoladder());
        } else {
            support.message(sender, messages.ranked().getRankedEnabled(), Map.of("season", String.valueOf(status.season())));
        }
        support.neutralSound(sender);
    }

    /** {@code ranked disable} -- turns the ranked ladder off. */
    private void disable(CommandSender sender) {
        queues.setRankedEnabled(false);
        support.message(sender, messages.ranked().getRankedDisabled());
        support.neutralSound(sender);
    }

    /**
     * {@code ranked resetweights <playlist>} -- clears the playlist's selection weights and
     * acknowledges with the playlist name; a missing, blank or extra argument shows the usage line.
     */
    private boolean resetWeights(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // The null check guards against a caller passing null array elements. Blank input such as
        // "   " would otherwise clear weights for an empty playlist name.
        if (args.length != 3 || args[2] == null || args[2].isBlank()) {
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        // The trimmed name is used for both the clear and the reply, so both refer to the same
        // playlist.
        String playlist = args[2].trim();
        queues.clearWeights(playlist);
        support.message(sender, messages.ranked().getRankedResetWeights(), Map.of("playlist", playlist));
        support.neutralSound(sender);
        return true;
    }

    /** {@code ranked status} -- reports whether ranked play is on and its season. */
    private void status(CommandSender sender) {
        RankedStatus status = queues.rankedStatus();
        // Disabled takes precedence: when ranked play is off, the season is not consulted at all.
        if (!status.enabled()) {
            support.message(sender, messages.ranked().getRankedStatusDisabled());
        } else if (status.season() <= 0) {
            support.message(sender, messages.ranked().getRankedStatusNoladder());
        } else {
            support.message(sender, messages.ranked().getRankedStatusEnabled(), Map.of("season", String.valueOf(status.season())));
        }
        support.neutralSound(sender);
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        // Senders who lack the permission get no completions, so the verbs they cannot run are
        // never offered.
        if (!sender.hasPermission(BASE_PERMISSION)) {
            return List.of();
        }
        if (args.length == 2) {
            // Completion is case-insensitive; typing "RE" matches "resetweights".
            String prefix = args[1].toLowerCase(Locale.ROOT);
            var subs = new ArrayList<String>();
            for (String sub : SUBS) {
                if (sub.startsWith(prefix)) {
                    subs.add(sub);
                }
            }
            return subs;
        }
        // ranked resetweights <playlist> -- the one verb taking an argument, completed from the
        // known playlist ids.
        if (args.length == 3 && args[1].equalsIgnoreCase("resetweights")) {
            // Matching is case-insensitive, but the ids keep their stored case in the suggestions.
            String prefix = args[2] == null ? "" : args[2].toLowerCase(Locale.ROOT);
            var ids = new ArrayList<String>();
            try {
                // Null ids from the facade are skipped rather than failing the whole completion.
                for (String id : queues.playlistIds()) {
                    if (id != null && id.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        ids.add(id);
                    }
                }
                return ids;
            } catch (RuntimeException ignored) {
                // read failed -> no completions, never a throw
                return List.of();
            }
        }
        return List.of();
    }
}
