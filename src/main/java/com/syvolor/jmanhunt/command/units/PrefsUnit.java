/*
 * Lets a player change lobby preferences (lobby switch, FX mode, visibility and quick match) for
 * themselves or, with the broad permission, for selected players. execute runs parse first, which
 * turns a missing or unknown action into a UnitSyntaxException shown as a message. executeParsed
 * then routes the action to one handler, which reads its operands from the raw argument array,
 * still indexed from the prefs word. Each selector-taking handler keeps the same order: check the
 * word count, resolve a selector through CommandSupport.selectPlayers (default @s), report a bad
 * selector or an empty result, then check mayTargetOthers against the resolved players before
 * calling LobbyToolbar.
 */
package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.ManhuntCommand;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.command.UnitSyntaxException;
import com.syvolor.jmanhunt.cosmetics.FxMode;
import com.syvolor.jmanhunt.cosmetics.VisibilityMode;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.LobbyMessages;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessagesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** {@code /manhunt prefs ...} — each player manages their own lobby preferences: lobby switch, FX mode, visibility and quick match. Targeting other players needs the broad {@code prefs} permission. */
public final class PrefsUnit implements SubcommandUnit {
    /**
     * Lets a sender act on a selection that resolves to themselves alone; see mayTargetOthers.
     */
    public static final String SELF_PERMISSION = "jmanhunt.command.prefs.self";
    /**
     * Allows any selection, including other players, and implies nothing about the self check.
     */
    public static final String BASE_PERMISSION = "jmanhunt.command.prefs";

    private final LobbyService lobbies;
    private final LobbyToolbar toolbar;
    private final ManhuntMessages texts;
    private final CommandMessages commandTexts;
    private final LobbyMessages lobbyTexts;
    private final CommandSupport support;

    /** The prefs services the unit manipulates. */
    public record PrefsDeps(LobbyService lobbies, LobbyToolbar toolbar) {}

    /** The message wiring. */
    public record PrefsTexts(ManhuntMessages manhunt, CommandMessages command, LobbyMessages lobby, CommandSupport support) {}

    public PrefsUnit(PrefsDeps deps, PrefsTexts texts) {
        this.lobbies = deps.lobbies();
        this.toolbar = deps.toolbar();
        this.texts = texts.manhunt();
        this.commandTexts = texts.command();
        this.lobbyTexts = texts.lobby();
        this.support = texts.support();
    }

    /** The parsed input: the action word and the raw positional args. */
    public record PrefsArgs(String action, String[] args) {}

    /** Validates the action word up front; anything outside the four known actions is a usage error. */
    public static PrefsArgs parse(String[] args, ManhuntMessages texts) throws UnitSyntaxException {
        // A blank action word, such as a lone space, is rejected the same way as a missing one.
        if (args.length < 2 || args[1].isBlank()) {
            throw new UnitSyntaxException(texts.getPrefsUsage(), Map.of());
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        if (!action.equals("switch") && !action.equals("fx") && !action.equals("visibility") && !action.equals("quickmatch")) {
            throw new UnitSyntaxException(texts.getPrefsUsage(), Map.of());
        }
        // The full array is kept, prefs word included, so handlers read operands at args[2] and
        // args[3].
        return new PrefsArgs(action, args);
    }

    @Override public String primaryName() { return "prefs"; }
    @Override public Set<String> aliases() { return Set.of(); }

    @Override
    public boolean execute(CommandSender sender, String[] argv) {
        try {
            // The usage text comes from the sender's own message view.
            return executeParsed(sender, parse(argv, support.viewFor(sender).getManhunt()));
        } catch (UnitSyntaxException e) {
            support.message(sender, e.template(), e.placeholders());
            // Returns true because the syntax error has already been reported to the sender.
            return true;
        }
    }

    /** Runs a pre-parsed invocation. */
    public boolean executeParsed(CommandSender sender, PrefsArgs args) {
        MessagesConfig view = support.viewFor(sender);
        return switch (args.action()) {
            case "switch" -> prefsSwitch(sender, args.args());
            case "fx" -> prefsFx(sender, args.args());
            case "visibility" -> prefsVisibility(sender, args.args());
            case "quickmatch" -> prefsQuickmatch(sender, args.args());
            // parse only yields the four known actions, so this branch is reached only by a
            // PrefsArgs built directly.
            default -> support.message(sender, view.getManhunt().getPrefsUsage());
        };
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        // Every branch also requires args[0] to be prefs, compared case-insensitively.
        if (args.length == 2 && args[0].equalsIgnoreCase("prefs")) {
            return CommandSupport.partial(args[1], List.of("switch", "fx", "visibility", "quickmatch"));
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("prefs") && args[1].equalsIgnoreCase("switch")) {
            return CommandSupport.partial(args[2], CommandSupport.lobbyIdOptions(lobbies));
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("prefs") && args[1].equalsIgnoreCase("switch")) {
            return CommandSupport.partial(args[3], CommandSupport.selectorOptions());
        }
        // For fx and visibility the third word may be a mode or a selector, matching how prefsFx
        // and prefsVisibility read it.
        if (args.length == 3 && args[0].equalsIgnoreCase("prefs") && isModeAction(args[1])) {
            return completeModeValues(args);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("prefs") && isModeAction(args[1])) {
            return CommandSupport.partial(args[3], CommandSupport.selectorOptions());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("prefs") && args[1].equalsIgnoreCase("quickmatch")) {
            return CommandSupport.partial(args[2], List.of("join", "cancel"));
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("prefs") && args[1].equalsIgnoreCase("quickmatch")) {
            return CommandSupport.partial(args[3], CommandSupport.selectorOptions());
        }
        // Other shapes return null rather than an empty list.
        return null;
    }

    private static boolean isModeAction(String action) {
        return action.equalsIgnoreCase("fx") || action.equalsIgnoreCase("visibility");
    }

    private static List<String> completeModeValues(String[] args) {
        // The fx and visibility mode words are listed here by hand, then merged with selector
        // options.
        List<String> options = new ArrayList<>(args[1].equalsIgnoreCase("fx") ? List.of("all", "lobby", "match", "off") : List.of("all", "team", "self"));
        options.addAll(CommandSupport.selectorOptions());
        return CommandSupport.partial(args[2], options);
    }

    private boolean prefsSwitch(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Accepts prefs switch <lobby> and prefs switch <lobby> <selector>.
        if (args.length < 3 || args.length > 4) return support.message(sender, view.getLobby().getSwitcherUsage());
        // parseId yields empty for text it cannot read as a lobby id; the raw text is placed in
        // the unknown-lobby message.
        OptionalInt lobby = LobbyService.parseId(args[2]);
        if (lobby.isEmpty()) {
            support.message(sender, view.getLobby().getSwitcherUnknown(), Map.of("lobby", args[2]));
            return true;
        }
        // selectPlayers yields null for a selector it cannot use and an empty list when nothing
        // matches; each case gets its own message below.
        List<Player> selected = CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (selected == null) return support.message(sender, view.getLobby().getSwitcherUsage());
        if (selected.isEmpty()) return support.message(sender, view.getCommand().getNoTargets());
        // Permission is checked after resolution because whether a selection counts as self-only
        // depends on whom it matched.
        if (!mayTargetOthers(sender, selected)) return support.message(sender, view.getCommand().getNoPermission());
        for (Player player : selected) {
            boolean switched = toolbar.switchLobby(player, lobby.getAsInt());
            // The sender is told once for each other player whose switch succeeded; a self-switch
            // or a failed switch sends nothing here.
            if (switched && !isSelf(sender, player)) {
                support.message(sender, view.getLobby().getSwitcherTeleported(), Map.of("lobby", String.valueOf(lobby.getAsInt())));
            }
        }
        return true;
    }

    private boolean prefsFx(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Four shapes are accepted: prefs fx shows the sender's mode, prefs fx <mode> sets it,
        // prefs fx <selector> shows the targets' modes, and prefs fx <mode> <selector> sets
        // theirs.
        if (args.length > 4) return support.message(sender, view.getLobby().getFxUsage());
        Optional<FxMode> parsedMode = args.length >= 3 ? FxMode.parseStrict(args[2]) : Optional.empty();
        String targetSelector = "@s";
        if (args.length == 4) {
            if (parsedMode.isEmpty()) return support.message(sender, view.getLobby().getFxUsage());
            targetSelector = args[3];
        } else if (args.length == 3 && parsedMode.isEmpty()) {
            targetSelector = args[2];
        }
        List<Player> selected = CommandSupport.selectPlayers(sender, targetSelector);
        if (selected == null) return support.message(sender, view.getLobby().getFxUsage());
        if (selected.isEmpty()) return support.message(sender, view.getCommand().getNoTargets());
        if (!mayTargetOthers(sender, selected)) return support.message(sender, view.getCommand().getNoPermission());
        for (Player player : selected) {
            if (parsedMode.isPresent()) toolbar.setFxMode(player, parsedMode.get());
            // Read back after any change, so the message shows the stored mode whether or not one
            // was set.
            FxMode mode = toolbar.fxMode(player);
            // Each target is told in its own message view; the sender gets a copy in the sender's
            // view only when the target is someone else.
            MessagesConfig targetView = support.viewFor(player);
            support.message(player, targetView.getLobby().getFxUpdated(), Map.of("mode", mode.name()));
            support.neutralSound(player);
            if (!isSelf(sender, player)) support.message(sender, view.getLobby().getFxUpdated(), Map.of("mode", mode.name()));
        }
        return true;
    }

    private boolean prefsVisibility(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (args.length > 4) return support.message(sender, view.getLobby().getVisibilityUsage());
        // Same four shapes and the same mode-or-selector rule as prefsFx, with visibility modes.
        Optional<VisibilityMode> parsedMode = args.length >= 3 ? VisibilityMode.parseStrict(args[2]) : Optional.empty();
        String targetSelector = "@s";
        if (args.length == 4) {
            if (parsedMode.isEmpty()) return support.message(sender, view.getLobby().getVisibilityUsage());
            targetSelector = args[3];
        } else if (args.length == 3 && parsedMode.isEmpty()) {
            targetSelector = args[2];
        }
        List<Player> selected = CommandSupport.selectPlayers(sender, targetSelector);
        if (selected == null) return support.message(sender, view.getLobby().getVisibilityUsage());
        if (selected.isEmpty()) return support.message(sender, view.getCommand().getNoTargets());
        if (!mayTargetOthers(sender, selected)) return support.message(sender, view.getCommand().getNoPermission());
        for (Player player : selected) {
            if (parsedMode.isPresent()) toolbar.setVisibilityMode(player, parsedMode.get());
            VisibilityMode mode = toolbar.visibilityMode(player);
            MessagesConfig targetView = support.viewFor(player);
            support.message(player, targetView.getLobby().getVisibilityUpdated(), Map.of("mode", mode.name()));
            support.neutralSound(player);
            if (!isSelf(sender, player)) support.message(sender, view.getLobby().getVisibilityUpdated(), Map.of("mode", mode.name()));
        }
        return true;
    }

    /** {@code prefs quickmatch [join|cancel] [selector]} — third-party targeting needs the broad {@code prefs} grant like every other prefs action. */
    private boolean prefsQuickmatch(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // No action word: open the quick-match browser for the sender.
        if (args.length == 2) {
            // A console gets the player-only message for bare quickmatch, though join and cancel
            // with a selector still pass on to selectPlayers.
            if (sender instanceof Player p) { toolbar.openQuickBrowser(p); return true; }
            return support.message(sender, view.getCommand().getPlayerOnly());
        }
        // From here args[2] exists, since the length is 3 or 4.
        if (args.length > 4) return support.message(sender, view.getLobby().getQuickmatchUsage());
        String action = args[2].toLowerCase(Locale.ROOT);
        // The action word is case-insensitive; any other word gets the quick-match usage.
        if (!action.equals("join") && !action.equals("cancel")) return support.message(sender, view.getLobby().getQuickmatchUsage());
        List<Player> selected = CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (selected == null) return support.message(sender, view.getLobby().getQuickmatchUsage());
        if (selected.isEmpty()) return support.message(sender, view.getCommand().getNoTargets());
        if (!mayTargetOthers(sender, selected)) return support.message(sender, view.getCommand().getNoPermission());
        for (Player player : selected) {
            // Unlike fx and visibility, no confirmation message is sent here.
            if (action.equals("join")) toolbar.quickJoin(player); else toolbar.quickCancel(player);
        }
        return true;
    }

    private static boolean mayTargetOthers(CommandSender sender, List<Player> targets) {
        // The broad grant alone permits any selection.
        if (sender.hasPermission(BASE_PERMISSION)) return true;
        // Copied into a List<Entity> because a List<Player> cannot be passed where a List<Entity>
        // is expected.
        List<Entity> asEntities = new ArrayList<>(targets);
        // Without the broad grant, the selection must be self-only and the sender must also hold
        // the self grant.
        return ManhuntCommand.isSelfOnlySelection(sender, asEntities) && sender.hasPermission(SELF_PERMISSION);
    }

    private static boolean isSelf(CommandSender sender, Player target) {
        // Compares unique ids; a non-player sender is never self, so it always receives the copy
        // messages.
        return sender instanceof Player actor && actor.getUniqueId().equals(target.getUniqueId());
    }
}
