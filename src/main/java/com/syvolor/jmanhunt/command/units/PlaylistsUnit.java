/*
 * Handles the playlists subcommand for holders of the admin permission, behind the edition's
 * paid-content gate. The mode action is routed to mode before the player check, so a console can
 * switch a playlist between ranked and standard. The bare command and weights open menus through
 * the PlaylistQueueFacade and so need a player. complete draws playlist ids from the same facade
 * that mode validates against.
 */
package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /manhunt playlists} — the admin playlist menu ({@link PlaylistQueueFacade#openAdminList}) for a player, {@code playlists mode <id> <ranked|standard>} any time, and {@code playlists weights} — the weights GUI ({@link PlaylistQueueFacade#openWeightsMenu}). */
public final class PlaylistsUnit implements SubcommandUnit {
    public static final String ADMIN_PERMISSION = "jmanhunt.admin";

    private static final List<String> SUBS = List.of("weights", "mode");

    private final PlaylistQueueFacade queues;
    private final Edition edition;
    private final MessageService messages;
    private final CommandMessages commandTexts;
    private final CommandSupport support;

    /** The playlist wiring — the {@link PlaylistQueueFacade} and the edition gate (this set is a paid feature). */
    public record PlaylistsDeps(PlaylistQueueFacade queues, Edition edition) {}

    /** The message wiring — see {@link BanUnit.BanTexts}. */
    public record PlaylistsTexts(MessageService messages, CommandMessages command, CommandSupport support) {}

    public PlaylistsUnit(PlaylistsDeps deps, PlaylistsTexts texts) {
        this.queues = deps.queues();
        this.edition = deps.edition();
        this.messages = texts.messages();
        this.commandTexts = texts.command();
        this.support = texts.support();
    }

    @Override public String primaryName() { return "playlists"; }
    @Override public Set<String> aliases() { return Set.of(); }

    @Override
    public String usageArgs() {
        List<String> rendered = new ArrayList<>(SUBS);
        // Only mode takes operands, so only it is expanded. The result is [weights|mode <id>
        // <ranked|standard>], in square brackets because the bare command is valid on its own.
        rendered.replaceAll(s -> s.equals("mode") ? "mode <id> <ranked|standard>" : s);
        return "[" + String.join("|", rendered) + "]";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (!sender.hasPermission(ADMIN_PERMISSION)) return support.message(sender, view.getCommand().getNoPermission());
        if (edition != null && edition.refusesPaidContent())
            return support.upsell(sender, messages.upsell().getSubjectPlaylists(), messages.upsell().getBlockerPlaylists());
        // Checked before the player test so non-player senders can use it; any word count is sent
        // on, and mode rejects all but four.
        if (args.length >= 2 && args[1].toLowerCase(Locale.ROOT).equals("mode")) return mode(sender, args);
        if (sender instanceof Player p) {
            // Counts are exact: playlists alone opens the admin list, playlists weights opens the
            // weights menu, and anything else, such as playlists weights x, gets usage.
            if (args.length == 1) { queues.openAdminList(p); return true; }
            if (args.length == 2 && args[1].toLowerCase(Locale.ROOT).equals("weights")) { queues.openWeightsMenu(p); return true; }
            return support.usage(sender, view.getCommand().getUsage(), this);
        }
        // Reached only by non-players who did not use mode.
        return support.message(sender, view.getCommand().getPlayerOnly());
    }

    private boolean mode(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Needs exactly playlists mode <id> <mode>, four words.
        if (args.length != 4) return support.usage(sender, view.getCommand().getUsage(), this);
        final boolean ranked;
        // The mode word is case-insensitive, but the id is checked with contains and passed on as
        // typed, so its case must match a listed id.
        if (args[3].equalsIgnoreCase("ranked")) ranked = true;
        else if (args[3].equalsIgnoreCase("standard")) ranked = false;
        else return support.usage(sender, view.getCommand().getUsage(), this);
        // An unknown id and a refused update share the unknown-id message. Short-circuiting means
        // setPlaylistMode is never called for an id outside playlistIds. The failure path returns
        // true, so failure shows only as a message.
        if (!queues.playlistIds().contains(args[2]) || !queues.setPlaylistMode(args[2], ranked)) {
            support.message(sender, view.getCommand().getPlaylistsUnknown(), Map.of("id", args[2]));
            return true;
        }
        support.message(sender, view.getCommand().getPlaylistsModeSet(),
            Map.of("id", args[2], "mode", ranked ? "ranked" : "standard"));
        // The sound plays only on a successful change.
        support.neutralSound(sender);
        return true;
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION)) return List.of();
        if (args.length == 2) return CommandSupport.partial(args[1], SUBS);
        if (args.length == 3 && args[1].equalsIgnoreCase("mode"))
            return CommandSupport.partial(args[2], queues.playlistIds());
        // Mode words are offered only once the third word exactly names a known playlist.
        if (args.length == 4 && args[1].equalsIgnoreCase("mode"))
            return CommandSupport.partial(args[3], queues.playlistIds().contains(args[2]) ? List.of("ranked", "standard") : List.of());
        return List.of();
    }
}
