/*
 * Routes every /manhunt call. onCommand lowercases the first word, tries the units map filled by
 * registerUnits and otherwise falls to a switch over handlers in this class; onTabComplete mirrors
 * the same routing and hides subcommands through mayList. Most handlers follow one order:
 * permission, argument count, parsing, then acting through the match, lobby and config services.
 * Their replies go through refuse and usage, which always return true. Player arguments pass
 * through targets, which resolves selectors and chooses between the base and the self permission.
 * Shared state is the confirmations object handed to OverrideCommand and four volatile corner
 * locations. The history and reload handlers do part of their work asynchronously and send their
 * replies from tasks scheduled with deps.tasks().run.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.command.units.CosmeticsUnit;
import com.syvolor.jmanhunt.command.units.LanguageUnit;
import com.syvolor.jmanhunt.command.units.PartyUnit;
import com.syvolor.jmanhunt.command.units.PlaylistsUnit;
import com.syvolor.jmanhunt.command.units.PrefsUnit;
import com.syvolor.jmanhunt.command.units.RankedUnit;
import com.syvolor.jmanhunt.command.units.TournamentUnit;
import com.syvolor.jmanhunt.command.units.ReloadDeps;
import com.syvolor.jmanhunt.command.units.VersionUnit;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.SettingDescriptor;
import com.syvolor.jmanhunt.config.SettingRegistry;
import com.syvolor.jmanhunt.core.DebugLevel;
import com.syvolor.jmanhunt.core.DebugService;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.gui.menus.ManhuntMenus;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.lobby.PendingJoinService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.GameWiring;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.StatusRenderService;
import com.syvolor.jmanhunt.match.StatusRosterService;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.lifecycle.QuickStartOutcome;
import com.syvolor.jmanhunt.message.HelpMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.PlayerLanguage;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.UpsellMessages;
import com.syvolor.jmanhunt.modifiers.files.ModFileKind;
import com.syvolor.jmanhunt.modifiers.files.ModLoadResult;
import com.syvolor.jmanhunt.modifiers.files.ReloadDiff;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.stats.MatchReportService;
import com.syvolor.jmanhunt.world.teleport.MatchTeleportService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * {@code /manhunt} (alias {@code /mh}): the executor and tab completer of the plugin's command.
 * The first argument picks the subcommand; the subcommands with a class of their own
 * ({@link SubcommandUnit}s, {@link ModifiersCommand}, {@link OverrideCommand}) get the full
 * argument array, the rest are handled here over the match, lobby and config services.
 *
 * <p>A player argument takes a selector ({@code @s}, {@code @a}, {@code @p}, {@code @r}) or a
 * name, see {@link CommandSupport#selectPlayers}. Acting on others needs the subcommand's base
 * permission; a selection of the sender alone is enough with its {@code .self} permission.
 */
public final class ManhuntCommand implements CommandExecutor, TabCompleter {

    /* Permission nodes of the subcommands handled here. */
    public static final String ADMIN_PERMISSION = "jmanhunt.admin";
    /**
     * Each node below is checked by its own handler here and again by mayList for completion and
     * help lines.
     */
    public static final String SETPLAYER_PERMISSION = "jmanhunt.command.setplayer";
    public static final String LOBBY_PERMISSION = "jmanhunt.command.lobby";
    /**
     * The .self nodes are used only as the self argument of targets: they allow acting when the
     * selection is the sender alone.
     */
    public static final String LOBBY_SELF_PERMISSION = "jmanhunt.command.lobby.self";
    public static final String MATCH_PERMISSION = "jmanhunt.command.match";
    public static final String MATCH_SELF_PERMISSION = "jmanhunt.command.match.self";
    /**
     * History has its own node because match() sends "history" away before the join/leave
     * permission check, so this node alone is enough for it.
     */
    public static final String HISTORY_PERMISSION = "jmanhunt.command.match.history";
    public static final String START_PERMISSION = "jmanhunt.command.start";
    public static final String END_PERMISSION = "jmanhunt.command.end";
    public static final String QUICKSTART_PERMISSION = "jmanhunt.command.quickstart";
    public static final String CONFIG_PERMISSION = "jmanhunt.command.config";
    public static final String WORLDENGINE_PERMISSION = "jmanhunt.command.worldengine";
    public static final String DEBUG_PERMISSION = "jmanhunt.command.debug";
    public static final String DEV_PERMISSION = "jmanhunt.command.dev";
    public static final String RELOAD_PERMISSION = "jmanhunt.command.reload";

    /* The command lines the shared usage reply shows, after "/manhunt ". */
    private static final String USAGE_SETPLAYER = "setplayer <player|selector> <hunter|speedrunner|spectator|afk|none>";
    /**
     * Each usage text leaves out "/manhunt ", which usage() adds in front.
     */
    private static final String USAGE_LOBBY = "lobby <join <lobby> [player]|leave [player]>";
    private static final String USAGE_MATCH = "match <join [player] [hunter|speedrunner]|leave [player]|history <id>>";
    private static final String USAGE_START = "start [lobby]";
    private static final String USAGE_END = "end [lobby]";
    private static final String USAGE_STATUS = "status [lobby]";
    private static final String USAGE_QUICKSTART = "quickstart [lobby] [max players]";
    private static final String USAGE_CONFIG = "config <path> [value]";
    private static final String USAGE_WORLDENGINE = "worldengine <status|cleanup|settp <lobby>|bounds <lobby> <pos1|pos2>|send [player]>";
    private static final String USAGE_DEBUG = "debug [on|off|info|verbose]";
    private static final String USAGE_DEV = "dev schem <pos1|pos2|clear>";

    /** How many players a quick start takes when the sender names no cap. */
    private static final int QUICKSTART_DEFAULT_MAX = 8;

    /** The prefs actions of the premium lounge; fx and visibility still answer on the free edition. */
    private static final List<String> PREFS_ACTIONS = List.of("switch", "quickmatch");
    /**
     * The group name fills the {group} slot of the upsell subject and is also the key passed to
     * EditionGates.blockersFor.
     */
    private static final String LOUNGE_GROUP = "settings.players.lounge";
    /**
     * Only these words are offered in setplayer completion; parseRole also accepts plurals,
     * "runner" and "spec".
     */
    private static final List<String> ROLE_WORDS = List.of("hunter", "speedrunner", "spectator", "afk", "none");
    /**
     * The order in which root-level completion offers subcommands, after mayList has filtered
     * them.
     */
    private static final List<String> SUBCOMMANDS = List.of("help", "setup", "setplayer", "lobby", "prefs",
            "cosmetics", "language", "playlists", "party", "ranked", "tournament", "start", "end", "match",
            "status", "quickstart", "config", "modifiers", "override", "worldengine", "debug", "challenges",
            "dev", "reload", "version");

    /**
     * The bundle of services and suppliers the handlers and units read from; several entries are
     * suppliers that are read at each use.
     */
    private final CommandDeps deps;
    private final MessageService messages;
    private final ConfigService config;
    private final SoundService sounds;
    private final PlayerStateStore playerStates;
    private final MatchQuery queries;
    private final MatchAdmin admin;
    private final MatchMessaging messaging;
    private final MatchTeleportService teleports;
    private final DebugService debug;
    private final LobbyService lobbies;
    private final PendingJoinService pendingJoins;
    private final CommandSupport support;
    private final SettingFeedback feedback;
    /**
     * A single instance, created here, is handed to OverrideCommand and exposed through confirms()
     * for the tournament leave gate.
     */
    private final PendingConfirmations confirms = new PendingConfirmations();
    private final StatusRenderService status;
    private final ModifiersCommand modifiers;
    private final OverrideCommand override;
    private final ManhuntMenus menus;
    /** The units by every word that routes to them. */
    private final Map<String, SubcommandUnit> units = new LinkedHashMap<>();

    /* The corner selections of the lobby bounds and of the dev schematic tools. */
    private volatile Location boundPos1;
    /**
     * Set by the command handlers and read through the *View methods. Volatile, so a read on
     * another thread sees the latest reference; the views hand out clones.
     */
    private volatile Location boundPos2;
    private volatile Location devPos1;
    private volatile Location devPos2;

    /**
     * Builds every helper and sub-handler at once, so the command is ready as soon as it is
     * constructed.
     */
    public ManhuntCommand(CommandDeps deps, MessageService messages, ConfigService config, SoundService sounds,
                          PlayerStateStore playerStates, GameWiring.MatchPorts match,
                          GameStateCommandManager stateCommands, MatchMessaging messaging,
                          MatchTeleportService teleports, DebugService debug, LobbyService lobbies,
                          PendingJoinService pendingJoins, ManhuntMenus menus) {
        this.deps = deps;
        this.messages = messages;
        this.config = config;
        this.sounds = sounds;
        this.playerStates = playerStates;
        // Only the query and admin ports of the match wiring are kept; stateCommands is not
        // stored.
        this.queries = match.queries();
        this.admin = match.admin();
        this.messaging = messaging;
        this.teleports = teleports;
        this.debug = debug;
        this.lobbies = lobbies;
        this.pendingJoins = pendingJoins;
        this.menus = menus;
        // One CommandSupport is shared by this class and every unit registered below.
        this.support = new CommandSupport(messages, sounds);
        this.feedback = new SettingFeedback(messages, sounds, config);
        // The status renderer gets method references to admin's win-condition methods, which works
        // because admin is assigned above.
        this.status = new StatusRenderService(
                new StatusRenderService.StatusRenderDeps(config, new StatusRosterService(playerStates, messages),
                        deps.respawnListener(), admin::speedrunnerWinConditions, admin::hunterWinConditions),
                new StatusRenderService.StatusRenderTexts(messages, messages.manhunt()));
        this.modifiers = new ModifiersCommand(config, deps.edition(), new ModifiersCommand.ModifiersTexts(messages, sounds));
        this.override = new OverrideCommand(deps.overrides(), config, lobbies, deps.edition(),
                new OverrideCommand.OverrideTexts(messages, messages.modifiers(), sounds), feedback, confirms);
        // Runs last because the units are built from the support field and the deps set above.
        registerUnits();
    }

    private void registerUnits() {
        Edition edition = deps.edition();
        // The queue facade and the toolbar are read from their suppliers once here, so units built
        // with them keep those instances.
        PlaylistQueueFacade queues = deps.queues().get();
        LobbyToolbar toolbar = deps.lobbyToolbar().get();
        PlayerLanguage languages = new PlayerLanguage(deps.engineStates(), deps.log()::warning);
        add(new VersionUnit(messages.manhunt(), support, deps.pluginBuild(), edition));
        add(new LanguageUnit(
                new LanguageUnit.LanguageDeps(languages, edition,
                        () -> deps.configRoot().get().getSettings().getServer().getLanguage(),
                        player -> {
                            // Unlike the toolbar captured above, this callback reads the toolbar
                            // supplier each time it fires, so a toolbar set later is still
                            // notified of language changes.
                            LobbyToolbar current = deps.lobbyToolbar().get();
                            if (current != null) {
                                current.languageChanged(player);
                            }
                        }),
                new LanguageUnit.LanguageTexts(messages, messages.command(), support)));
        add(new PlaylistsUnit(new PlaylistsUnit.PlaylistsDeps(queues, edition),
                new PlaylistsUnit.PlaylistsTexts(messages, messages.command(), support)));
        add(new PartyUnit(new PartyUnit.PartyDeps(deps.parties().get(), edition),
                new PartyUnit.PartyTexts(messages, messages.command(), support)));
        add(new RankedUnit(new RankedUnit.RankedDeps(queues, edition),
                new RankedUnit.RankedTexts(messages, messages.command(), support)));
        add(new TournamentUnit(new TournamentUnit.TournamentDeps(queues, edition, deps.tasks(), lobbies),
                new TournamentUnit.TournamentTexts(messages, messages.command(), messages.tournament(), support)));
        add(new PrefsUnit(new PrefsUnit.PrefsDeps(lobbies, toolbar),
                new PrefsUnit.PrefsTexts(messages.manhunt(), messages.command(), messages.lobby(), support)));
        // The cosmetics unit exists only when the hooks are present. Without it, "cosmetics" falls
        // through to the upsell case of onCommand's switch.
        CosmeticHooks cosmetics = deps.cosmetics().get();
        if (cosmetics != null) {
            add(new CosmeticsUnit(new CosmeticsUnit.CosmeticsDeps(cosmetics),
                    new CosmeticsUnit.CosmeticsTexts(messages.command(), messages.serverConfig().getCosmetics(), support)));
        }
    }

    /**
     * Each unit is stored under its lowercased primary name and every lowercased alias. A later
     * unit registered under the same word replaces the earlier one.
     */
    private void add(SubcommandUnit unit) {
        units.put(unit.primaryName().toLowerCase(Locale.ROOT), unit);
        for (String alias : unit.aliases()) {
            units.put(alias.toLowerCase(Locale.ROOT), unit);
        }
    }

    // ---- state other parts read ----------------------------------------------------------------

    /** The two-step confirmations this command and the tournament leave gate share. */
    public PendingConfirmations confirms() {
        // Returns the shared instance itself, so state stored by one holder is seen by the other.
        return confirms;
    }

    /** The first lobby-bounds corner picked with {@code /manhunt worldengine bounds}, or null. */
    public Location boundPos1View() {
        // Clones, so a caller that moves the returned location does not change the stored corner.
        return copy(boundPos1);
    }

    /** The second lobby-bounds corner, or null. */
    public Location boundPos2View() {
        return copy(boundPos2);
    }

    /** The first dev schematic corner picked with {@code /manhunt dev schem pos1}, or null. */
    public Location devPos1View() {
        return copy(devPos1);
    }

    /** The second dev schematic corner, or null. */
    public Location devPos2View() {
        return copy(devPos2);
    }

    private static Location copy(Location location) {
        return location == null ? null : location.clone();
    }

    /**
     * Whether a selection is the sender alone: the sender is a player and every selected entity
     * is that player. An empty selection, or a console sender, is never self-only.
     */
    public static boolean isSelfOnlySelection(CommandSender sender, List<Entity> selected) {
        // A console sender, a null selection or an empty selection all give false.
        if (!(sender instanceof Player self) || selected == null || selected.isEmpty()) {
            return false;
        }
        for (Entity entity : selected) {
            // Compared by UUID. A null entry makes the whole selection not self-only.
            if (entity == null || !self.getUniqueId().equals(entity.getUniqueId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The setting paths {@code /manhunt config} and {@code override setting} complete: the
     * catalogued settings, in catalogue order.
     */
    static List<String> settingPaths(ConfigService config) {
        // The paths come from SettingRegistry in its order; edition filtering happens in
        // visibleSettingPaths.
        List<String> paths = new ArrayList<>();
        for (SettingDescriptor descriptor : SettingRegistry.all()) {
            paths.add(descriptor.path());
        }
        return paths;
    }

    // ---- dispatch ------------------------------------------------------------------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the bare-command behaviour in root applies.
        if (args.length == 0) {
            return root(sender);
        }
        // Lowercasing matches the lowercased keys that add() stores, so "/mh PARTY" finds the
        // party unit.
        String word = args[0].toLowerCase(Locale.ROOT);
        SubcommandUnit unit = units.get(word);
        if (unit != null) {
            // The language unit leaves its permission to the dispatcher; the others check their own.
            if (unit instanceof LanguageUnit && !sender.hasPermission(LanguageUnit.BASE_PERMISSION)) {
                return refuse(sender, view(sender).getCommand().getNoPermission());
            }
            // Switching lobbies and quick match work through the lounge toolbar, a premium settings group.
            if (unit instanceof PrefsUnit && args.length > 1 && PREFS_ACTIONS.contains(args[1].toLowerCase(Locale.ROOT))
                    && deps.edition().refusesPaidContent()) {
                // For example, the subject template's {group} becomes "settings.players.lounge",
                // and the blockers are looked up for that same group.
                UpsellMessages upsell = view(sender).getUpsell();
                return support.upsell(sender, upsell.getSubjectSettingsGroup().replace("{group}", LOUNGE_GROUP),
                        EditionGates.blockersFor(LOUNGE_GROUP, upsell));
            }
            // Units receive the full array, with the subcommand word still at index 0.
            return unit.execute(sender, args);
        }
        // Reached only when no unit owns the word, which is why "cosmetics" is listed here for the
        // case where no cosmetics unit was registered.
        return switch (word) {
            case "help" -> help(sender);
            case "setup" -> setup(sender);
            case "setplayer" -> setPlayer(sender, args);
            case "lobby" -> lobby(sender, args);
            case "cosmetics" -> support.upsell(sender, view(sender).getUpsell().getSubjectCosmetics(),
                    view(sender).getUpsell().getBlockerCosmetics());
            case "start" -> start(sender, args);
            case "end" -> end(sender, args);
            case "match" -> match(sender, args);
            case "status" -> status(sender, args);
            case "quickstart" -> quickstart(sender, args);
            case "config" -> config(sender, args);
            case "modifiers" -> modifiers.execute(sender, args);
            case "override" -> override.execute(sender, args);
            case "worldengine" -> worldEngine(sender, args);
            case "debug" -> debug(sender, args);
            case "challenges" -> challenges(sender);
            case "dev" -> dev(sender, args);
            case "reload" -> reload(sender);
            default -> {
                // The unknown word is echoed exactly as typed, not lowercased.
                messages.messageRaw(sender, view(sender).getCommand().getUnknownSubcommand(), Map.of("word", args[0]));
                support.angrySound(sender);
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // While the first word is still being typed: with no arguments at all, the empty prefix
        // offers every visible subcommand.
        if (args.length <= 1) {
            List<String> visible = new ArrayList<>();
            for (String sub : SUBCOMMANDS) {
                if (mayList(sender, sub)) {
                    visible.add(sub);
                }
            }
            return CommandSupport.partial(args.length == 0 ? "" : args[0], visible);
        }
        String word = args[0].toLowerCase(Locale.ROOT);
        SubcommandUnit unit = units.get(word);
        if (unit != null) {
            // Unit completion is gated on the unit's primary name, so an alias is shown under the
            // same permissions.
            if (!mayList(sender, unit.primaryName())) {
                return List.of();
            }
            List<String> out = unit.complete(sender, args);
            // A null list from a unit becomes an empty list.
            return out == null ? List.of() : out;
        }
        return switch (word) {
            case "setplayer" -> completeSetPlayer(sender, args);
            case "lobby" -> completeLobby(sender, args);
            case "match" -> completeMatch(sender, args);
            // Only the second word completes, and only lobby ids. mayList lets "status" through
            // for everyone.
            case "start", "end", "status" -> args.length == 2 && mayList(sender, word)
                    ? CommandSupport.partial(args[1], CommandSupport.lobbyIdOptions(lobbies)) : List.of();
            case "quickstart" -> args.length == 2 && sender.hasPermission(QUICKSTART_PERMISSION)
                    ? CommandSupport.partial(args[1], CommandSupport.lobbyIdOptions(lobbies)) : List.of();
            // At the second word the edition-filtered setting paths are offered; any other
            // position goes to completeConfigValue.
            case "config" -> args.length == 2 && sender.hasPermission(CONFIG_PERMISSION)
                    ? CommandSupport.partial(args[1], visibleSettingPaths()) : completeConfigValue(sender, args);
            case "modifiers" -> modifiers.complete(sender, args);
            case "override" -> override.complete(sender, args);
            case "worldengine" -> completeWorldEngine(sender, args);
            case "debug" -> args.length == 2 && sender.hasPermission(DEBUG_PERMISSION)
                    ? CommandSupport.partial(args[1], List.of("on", "off", "info", "verbose")) : List.of();
            case "dev" -> completeDev(sender, args);
            default -> List.of();
        };
    }

    /** Whether the sender may see the subcommand offered. */
    private boolean mayList(CommandSender sender, String sub) {
        // Words without a case, such as help, status, challenges and version, are visible to
        // everyone.
        return switch (sub) {
            case "setup" -> sender.hasPermission(ADMIN_PERMISSION);
            case "setplayer" -> sender.hasPermission(SETPLAYER_PERMISSION);
            case "lobby" -> sender.hasPermission(LOBBY_PERMISSION) || sender.hasPermission(LOBBY_SELF_PERMISSION);
            case "prefs" -> sender.hasPermission(PrefsUnit.BASE_PERMISSION) || sender.hasPermission(PrefsUnit.SELF_PERMISSION);
            case "cosmetics" -> sender.hasPermission(CosmeticsUnit.BASE_PERMISSION)
                    || sender.hasPermission(CosmeticsUnit.SELF_PERMISSION);
            case "playlists", "ranked" -> sender.hasPermission(PlaylistsUnit.ADMIN_PERMISSION);
            case "party" -> sender.hasPermission(PartyUnit.BASE_PERMISSION);
            case "tournament" -> sender.hasPermission(TournamentUnit.BASE_PERMISSION)
                    || sender.hasPermission(TournamentUnit.ADMIN_PERMISSION);
            case "start" -> sender.hasPermission(START_PERMISSION);
            case "end" -> sender.hasPermission(END_PERMISSION);
            // Any one of the three match nodes is enough to see the subcommand.
            case "match" -> sender.hasPermission(MATCH_PERMISSION) || sender.hasPermission(MATCH_SELF_PERMISSION)
                    || sender.hasPermission(HISTORY_PERMISSION);
            case "quickstart" -> sender.hasPermission(QUICKSTART_PERMISSION);
            case "config" -> sender.hasPermission(CONFIG_PERMISSION);
            case "modifiers" -> sender.hasPermission(ModifiersCommand.PERMISSION);
            case "override" -> sender.hasPermission(OverrideCommand.PERMISSION);
            case "worldengine" -> sender.hasPermission(WORLDENGINE_PERMISSION);
            case "debug" -> sender.hasPermission(DEBUG_PERMISSION);
            case "dev" -> sender.hasPermission(DEV_PERMISSION);
            case "reload" -> sender.hasPermission(RELOAD_PERMISSION);
            case "language" -> sender.hasPermission(LanguageUnit.BASE_PERMISSION);
            default -> true;
        };
    }

    // ---- help, root, setup, challenges ---------------------------------------------------------

    /**
     * The bare command: the root menu for a player, with the setup guide offered to an admin while
     * the setup was never finished; the match status of the sender's lobby otherwise.
     */
    private boolean root(CommandSender sender) {
        if (sender instanceof Player player) {
            // The setup offer goes only to admins, and only while the setup-done flag is false.
            if (sender.hasPermission(ADMIN_PERMISSION) && !deps.setupDone().getAsBoolean()) {
                messages.messageRaw(sender, view(sender).getManhunt().getSetupOffer());
            }
            // For a player the root menu always opens, with or without the setup offer before it.
            menus.openRoot(player);
            return true;
        }
        // A console gets the status reply as if it had typed "/manhunt status" with no lobby.
        return status(sender, new String[] {"status"});
    }

    private boolean help(CommandSender sender) {
        MessagesConfig view = view(sender);
        HelpMessages help = view.getHelp();
        messages.messageRaw(sender, help.getHeader());
        // Each line is filtered by mayList on its subcommand, so a sender sees only the lines they
        // could use.
        helpLine(sender, "help", help.getDescHelp(), "help");
        helpLine(sender, "setup", help.getDescSetup(), "setup");
        // The empty usage stands for the bare command and is filed under "help", so every sender
        // sees it.
        helpLine(sender, "", help.getDescRoot(), "help");
        helpLine(sender, USAGE_SETPLAYER, help.getDescSetplayer(), "setplayer");
        helpLine(sender, "lobby join <lobby> [player]", help.getDescLobbyJoin(), "lobby");
        helpLine(sender, "lobby leave [player]", help.getDescLobbyLeave(), "lobby");
        helpLine(sender, "prefs switch <lobby> [player]", help.getDescPrefsSwitch(), "prefs");
        helpLine(sender, "prefs fx [mode] [player]", help.getDescPrefsFx(), "prefs");
        helpLine(sender, "prefs visibility [mode] [player]", help.getDescPrefsVisibility(), "prefs");
        helpLine(sender, "prefs quickmatch [join|cancel] [player]", help.getDescPrefsQuickmatch(), "prefs");
        helpLine(sender, "cosmetics [list|info|unlock|remove|equip|unequip|ranks]", help.getDescCosmetics(), "cosmetics");
        // Unit lines take their argument tail from the registered unit, so the help text follows
        // the unit's own usage.
        helpUnitLine(sender, "language", help.getDescLanguage());
        helpUnitLine(sender, "playlists", help.getDescPlaylists());
        helpUnitLine(sender, "party", help.getDescParty());
        helpUnitLine(sender, "ranked", help.getDescRanked());
        helpUnitLine(sender, "tournament", help.getDescTournament());
        helpLine(sender, USAGE_START, help.getDescStart(), "start");
        helpLine(sender, USAGE_END, help.getDescEnd(), "end");
        helpLine(sender, "match join [player] [side]", help.getDescMatchJoin(), "match");
        helpLine(sender, "match leave [player]", help.getDescMatchLeave(), "match");
        helpLine(sender, "match history <id>", help.getDescMatchHistory(), "match");
        helpLine(sender, USAGE_STATUS, help.getDescStatus(), "status");
        helpLine(sender, USAGE_QUICKSTART, help.getDescQuickstart(), "quickstart");
        helpLine(sender, USAGE_CONFIG, help.getDescConfig(), "config");
        helpLine(sender, "modifiers [list|<modifier> [on|off|toggle]|config ...]", help.getDescModifiers(), "modifiers");
        helpLine(sender, "override <lobby> ...", help.getDescOverride(), "override");
        helpLine(sender, USAGE_WORLDENGINE, help.getDescWorldengine(), "worldengine");
        helpLine(sender, USAGE_DEBUG, help.getDescDebug(), "debug");
        helpLine(sender, "challenges", help.getDescChallenges(), "challenges");
        // The dev line appears only to holders of the dev node, like every other line checked
        // through mayList.
        helpLine(sender, USAGE_DEV, help.getDescDevSchem(), "dev");
        helpLine(sender, "reload", help.getDescReload(), "reload");
        helpLine(sender, "version", help.getDescVersion(), "version");
        support.neutralSound(sender);
        return true;
    }

    private void helpLine(CommandSender sender, String usage, String description, String sub) {
        if (mayList(sender, sub)) {
            // Each line is filled into the help line template in the sender's own language view.
            messages.messageRaw(sender, view(sender).getHelp().getLine(), Map.of("usage", usage, "description", description));
        }
    }

    private void helpUnitLine(CommandSender sender, String sub, String description) {
        SubcommandUnit unit = units.get(sub);
        // A subcommand without a registered unit gets an empty tail and shows as the bare word.
        String tail = unit == null ? "" : unit.usageArgs();
        helpLine(sender, sub + (tail.isBlank() ? "" : " " + tail), description, sub);
    }

    /** {@code setup}: opens the interactive setup guide; finishing it marks the setup done. */
    private boolean setup(CommandSender sender) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (!(sender instanceof Player player)) {
            return refuse(sender, view.getCommand().getPlayerOnly());
        }
        // markSetupDone is handed to the guide as what finishing it does. When start returns
        // false, the setup-open text is sent instead.
        if (!deps.tutorial().start(player, deps.markSetupDone())) {
            return refuse(sender, view.getManhunt().getSetupOpen());
        }
        support.neutralSound(sender);
        return true;
    }

    /** {@code challenges}: the Challenges addon card, with its link word and live status. */
    private boolean challenges(CommandSender sender) {
        MessagesConfig view = view(sender);
        // The status is read from the plugin manager on every call, so it follows the addon being
        // enabled or disabled.
        boolean active = Bukkit.getPluginManager().isPluginEnabled("JMHChallenges");
        String state = active
                ? "<green>" + view.getWords().getHelpChallengesStatusActive() + "</green>"
                : "<red>" + view.getWords().getHelpChallengesStatusInactive() + "</red>";
        Map<String, String> slots = Map.of("link", "<white>" + view.getWords().getHelpChallengesLink() + "</white>",
                "status", state);
        for (String line : view.getHelp().getChallenges()) {
            // Null or empty lines in the card become blank chat lines instead of being passed
            // through the template.
            if (line == null || line.isEmpty()) {
                sender.sendMessage(Component.empty());
            } else {
                messages.messageRaw(sender, line, slots);
            }
        }
        support.neutralSound(sender);
        return true;
    }

    // ---- roles and lobbies ---------------------------------------------------------------------

    /** {@code setplayer <player|selector> <role>}. */
    private boolean setPlayer(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(SETPLAYER_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        // Exactly three words are needed: setplayer, the target and the role.
        if (args.length != 3) {
            return usage(sender, USAGE_SETPLAYER);
        }
        // The role is parsed before the target, so a bad role word is reported even when the
        // selector is also bad.
        Role role = parseRole(args[2]);
        if (role == null) {
            messages.messageRaw(sender, view.getManhunt().getRoleUnknown(), Map.of("role", args[2]));
            support.angrySound(sender);
            return true;
        }
        // A null result means the argument is neither a selector nor a name, so usage is shown. An
        // empty result means nobody matched, so the no-targets text is sent.
        List<Player> targets = CommandSupport.selectPlayers(sender, args[1]);
        if (targets == null) {
            return usage(sender, USAGE_SETPLAYER);
        }
        if (targets.isEmpty()) {
            return refuse(sender, view.getCommand().getNoTargets());
        }
        Edition edition = deps.edition();
        // Each target is handled on its own: a refusal for one target moves on to the next instead
        // of ending the loop.
        for (Player target : targets) {
            Optional<GameInstance> running = queries.instanceOf(target.getUniqueId());
            if (running.isPresent()) {
                // Mid-match, the free edition only moves players out to the spectators.
                if (edition.refusesPaidContent() && role != Role.SPECTATOR) {
                    // One upsell is sent per refused target, so "@a" with three players in matches
                    // sends three.
                    support.upsell(sender, view.getUpsell().getSubjectChangingRoles(),
                            view.getUpsell().getBlockerSpectatorOnly());
                    continue;
                }
                // The match announces the change to its players and its lobby's idle members itself;
                // a sender outside them is told here.
                if (admin.switchMemberRole(running.get(), target, role)) {
                    // When the sender already hears the match's own announcement, only the sound
                    // plays; otherwise the change is told here.
                    if (hearsMatch(sender, running.get())) {
                        support.neutralSound(sender);
                    } else {
                        roleChanged(sender, target, role, view);
                    }
                }
                continue;
            }
            Optional<Lobby> lobby = lobbies.lobbyOf(target.getUniqueId());
            // The cap check applies only to hunter or speedrunner roles, and only when the target
            // is in a lobby.
            if (role.isParticipant() && lobby.isPresent() && lobbies.roleFull(lobby.get(), role)) {
                roleFull(sender, view, role);
                continue;
            }
            // The stored role is set first and the team membership is then synced to match it.
            playerStates.setRole(target, role);
            deps.roleTeams().sync(target);
            roleChanged(sender, target, role, view);
            // The target hears the change in their own language view, unless they changed their
            // own role.
            if (!isSelf(sender, target)) {
                messages.messageRaw(target, view(target).getGame().getRoleChangeAnnounce(),
                        Map.of("player", target.getName(), "role", messages.roleName(role, view(target))));
            }
        }
        return true;
    }

    /** Whether the match announces role changes and the sender is one of its players or an idle member of its lobby. */
    private boolean hearsMatch(CommandSender sender, GameInstance instance) {
        // Gives false for a console sender, and for everyone when role-change announcements are
        // turned off in the server settings.
        if (!(sender instanceof Player self) || !deps.configRoot().get().getSettings().getServer().getAnnounce().isRoleChanges()) {
            return false;
        }
        UUID id = self.getUniqueId();
        // && binds tighter than ||, so this reads: assigned to this match, or (in no match and a
        // member of the match's origin lobby).
        return instance.isAssigned(id) || queries.instanceOf(id).isEmpty()
                && lobbies.lobbyOf(id).map(Lobby::id).filter(lobby -> lobby == instance.originLobbyId()).isPresent();
    }

    /**
     * Reports the change to the sender in the sender's language and plays the neutral sound.
     */
    private void roleChanged(CommandSender sender, Player target, Role role, MessagesConfig view) {
        messages.messageRaw(sender, view.getGame().getRoleChangeAnnounce(),
                Map.of("player", target.getName(), "role", messages.roleName(role, view)));
        support.neutralSound(sender);
    }

    /** The free edition's role cap refuses with its upsell; a configured queue cap with the lobby text. */
    private void roleFull(CommandSender sender, MessagesConfig view, Role role) {
        Edition edition = deps.edition();
        // The edition cap is chosen by role: the hunters' cap for HUNTER, and the runners' cap for
        // every other role.
        int cap = role == Role.HUNTER ? edition.maxHunters() : edition.maxRunners();
        // Example: on the free edition with maxHunters 2, a lobby hunter cap of 2 gives the
        // upsell, while a cap of 1 gives the plain role-full text.
        if (edition.refusesPaidContent() && lobbies.roleCap(role) >= cap) {
            UpsellMessages upsell = view.getUpsell();
            support.upsell(sender, upsell.getSubjectRoleQueue().replace("{role}", messages.rolePlural(role)),
                    upsell.getBlockerFreeLimitRoles().replace("{count}", String.valueOf(cap))
                            .replace("{roles}", messages.rolePlural(role).toLowerCase(Locale.ROOT)));
            return;
        }
        // The role-full text also names the opposite role, taken from role.opposite().
        messages.messageRaw(sender, view.getLobby().getRoleFullOther(), Map.of(
                "role", messages.roleName(role, view), "other-role", messages.roleName(role.opposite(), view)));
        support.angrySound(sender);
    }

    /** {@code lobby join <lobby> [player]} and {@code lobby leave [player]}. */
    private boolean lobby(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        // Either node lets the sender in; targets later decides whether they may act on the
        // selected players.
        if (!sender.hasPermission(LOBBY_PERMISSION) && !sender.hasPermission(LOBBY_SELF_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (args.length < 2) {
            return usage(sender, USAGE_LOBBY);
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        if (action.equals("join")) {
            // join takes three or four words: lobby join <id> [player].
            if (args.length < 3 || args.length > 4) {
                return usage(sender, USAGE_LOBBY);
            }
            OptionalInt lobby = LobbyService.parseId(args[2]);
            if (lobby.isEmpty()) {
                return usage(sender, USAGE_LOBBY);
            }
            // Without a player argument the target is "@s"; a console then gets the no-targets
            // refusal.
            List<Player> targets = targets(sender, args.length == 4 ? args[3] : "@s", USAGE_LOBBY,
                    LOBBY_PERMISSION, LOBBY_SELF_PERMISSION);
            if (targets == null) {
                return true;
            }
            for (Player target : targets) {
                joinLobby(sender, target, lobby.getAsInt(), view);
            }
            return true;
        }
        if (action.equals("leave")) {
            if (args.length > 3) {
                return usage(sender, USAGE_LOBBY);
            }
            List<Player> targets = targets(sender, args.length == 3 ? args[2] : "@s", USAGE_LOBBY,
                    LOBBY_PERMISSION, LOBBY_SELF_PERMISSION);
            if (targets == null) {
                return true;
            }
            for (Player target : targets) {
                // The free edition refuses to take a player out of their lobby while they are in a
                // running match, and shows the concurrent-match limit as {count}.
                if (queries.instanceOf(target.getUniqueId()).isPresent() && deps.edition().refusesPaidContent()) {
                    support.upsell(sender, view.getUpsell().getSubjectLeavingLobby(),
                            view.getUpsell().getBlockerFreeLimitMatch().replace("{count}",
                                    String.valueOf(deps.edition().maxConcurrentMatches())));
                    continue;
                }
                // A player who is in no lobby gets the not-in-lobby line, with no sound.
                if (!lobbies.leave(target)) {
                    messages.messageRaw(sender, view.getManhunt().getNotInLobby(), Map.of("player", target.getName()));
                    continue;
                }
                // The team sync runs only after a successful leave.
                deps.roleTeams().sync(target);
            }
            return true;
        }
        return usage(sender, USAGE_LOBBY);
    }

    private void joinLobby(CommandSender sender, Player target, int lobby, MessagesConfig view) {
        // The sender gets a reply for every outcome except JOINED, where the target's sound is the
        // only feedback.
        switch (lobbies.join(target, lobby)) {
            case JOINED -> {
                // Teleporting into the lobby happens only when the lobby service says joining
                // teleports.
                if (lobbies.joinTeleports()) {
                    teleports.teleportToLobby(target);
                }
                support.neutralSound(target);
            }
            case ALREADY_MEMBER -> messages.messageRaw(sender, view.getManhunt().getAlreadyInLobby(),
                    Map.of("player", target.getName(), "lobby", String.valueOf(lobby)));
            case LOBBY_LIMIT -> support.upsell(sender,
                    view.getUpsell().getSubjectLobby().replace("{lobby}", String.valueOf(lobby)),
                    view.getUpsell().getBlockerFreeLimitLobby().replace("{count}",
                            String.valueOf(deps.edition().maxLobbies())));
            // The cap message uses the target's current stored role.
            case FULL -> roleFull(sender, view, playerStates.role(target));
            // UNKNOWN is answered with the lobby usage line.
            case UNKNOWN -> usage(sender, USAGE_LOBBY);
        }
    }

    // ---- matches -------------------------------------------------------------------------------

    /** {@code start [lobby]}: starts the lobby's match, counting down around the sender. */
    private boolean start(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(START_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        // At most one argument after the word: the optional lobby.
        if (args.length > 2) {
            return usage(sender, USAGE_START);
        }
        // When no lobby is given, this falls back to the sender's lobby, then to the only lobby
        // there is.
        OptionalInt lobby = lobbyArgument(sender, args, 1);
        if (lobby.isEmpty()) {
            return usage(sender, USAGE_START);
        }
        int id = lobby.getAsInt();
        // A running match in the lobby is reported before the edition check, so that message wins
        // over the upsell.
        if (queries.instanceForLobby(id).isPresent()) {
            messages.messageRaw(sender, view.getManhunt().getMatchRunning(), Map.of("lobby", String.valueOf(id)));
            support.angrySound(sender);
            return true;
        }
        // The current live match count decides whether the edition allows another match.
        if (lobbies.concurrencyBlockedByEdition(queries.liveInstances().size())) {
            return secondMatchUpsell(sender, view);
        }
        // The sender's location is passed as the countdown focus; a console passes null.
        Location focus = sender instanceof Player player ? player.getLocation() : null;
        if (!admin.start(id, focus)) {
            messages.messageRaw(sender, view.getManhunt().getStartRefused(), Map.of("lobby", String.valueOf(id)));
            support.angrySound(sender);
            return true;
        }
        support.neutralSound(sender);
        return true;
    }

    /** {@code end [lobby]}: cancels the lobby's running match without a winner. */
    private boolean end(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(END_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (args.length > 2) {
            return usage(sender, USAGE_END);
        }
        // matchArgument gives null for an unparsable lobby id and an empty Optional when no match
        // fits.
        Optional<GameInstance> running = matchArgument(sender, args, 1);
        if (running == null) {
            return usage(sender, USAGE_END);
        }
        if (running.isEmpty()) {
            return refuse(sender, view.getManhunt().getNoMatch());
        }
        GameInstance instance = running.get();
        // The match's own players hear of the cancel from the match; anyone else is told here.
        boolean inside = sender instanceof Player player
                && queries.isActiveInInstance(instance.matchId(), player.getUniqueId());
        admin.cancel(instance, true);
        if (!inside) {
            messages.messageRaw(sender, view.getGame().getMatchCancelled());
        }
        support.neutralSound(sender);
        return true;
    }

    /** {@code quickstart [lobby] [max]}: assigns sides from the lobby's players and starts. */
    private boolean quickstart(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(QUICKSTART_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (args.length > 3) {
            return usage(sender, USAGE_QUICKSTART);
        }
        OptionalInt lobby = lobbyArgument(sender, args, 1);
        // The default cap of 8 applies unless a third word sets another one.
        int max = QUICKSTART_DEFAULT_MAX;
        if (args.length == 3) {
            // The cap is read with the lobby-id parser and must be at least 2, so "quickstart 1 1"
            // gets the usage line.
            OptionalInt parsed = LobbyService.parseId(args[2]);
            if (parsed.isEmpty() || parsed.getAsInt() < 2) {
                return usage(sender, USAGE_QUICKSTART);
            }
            max = parsed.getAsInt();
        }
        // Checked after the cap, so with several lobbies and no argument the sender gets usage.
        if (lobby.isEmpty()) {
            return usage(sender, USAGE_QUICKSTART);
        }
        int id = lobby.getAsInt();
        // The edition check applies only when the lobby has no match yet; a running match is
        // reported by quickStart as MATCH_RUNNING instead.
        if (queries.instanceForLobby(id).isEmpty() && lobbies.concurrencyBlockedByEdition(queries.liveInstances().size())) {
            return secondMatchUpsell(sender, view);
        }
        Location focus = sender instanceof Player player ? player.getLocation() : null;
        QuickStartOutcome outcome = admin.quickStart(id, max, focus);
        Map<String, String> slots = Map.of("lobby", String.valueOf(id));
        // STARTED plays the neutral sound; every other outcome sends its refusal, and the handler
        // returns true either way.
        switch (outcome) {
            case STARTED -> support.neutralSound(sender);
            case MATCH_RUNNING -> refuse(sender, view.getManhunt().getMatchRunning(), slots);
            case NOT_ENOUGH_PLAYERS -> refuse(sender, view.getManhunt().getQuickstartTooFew(), slots);
            case START_REFUSED -> refuse(sender, view.getManhunt().getStartRefused(), slots);
        }
        return true;
    }

    /**
     * Fills {count} with the edition's concurrent-match limit.
     */
    private boolean secondMatchUpsell(CommandSender sender, MessagesConfig view) {
        return support.upsell(sender, view.getUpsell().getSubjectSecondMatch(),
                view.getUpsell().getBlockerFreeLimitMatch().replace("{count}",
                        String.valueOf(deps.edition().maxConcurrentMatches())));
    }

    /** {@code match join [player] [side]}, {@code match leave [player]}, {@code match history <id>}. */
    private boolean match(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (args.length < 2) {
            return usage(sender, USAGE_MATCH);
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        // history is routed before the join/leave permission check, so the history node alone is
        // enough for it.
        if (action.equals("history")) {
            return history(sender, args);
        }
        if (!sender.hasPermission(MATCH_PERMISSION) && !sender.hasPermission(MATCH_SELF_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (action.equals("join")) {
            if (args.length > 4) {
                return usage(sender, USAGE_MATCH);
            }
            // Argument shapes: with four words the third is the selector and the fourth the side.
            // With three words, a hunter or speedrunner word is the side and any other word is the
            // selector, so "match join afk" looks for a player named afk.
            Role side = Role.NONE;
            String selector = "@s";
            if (args.length == 4) {
                selector = args[2];
                side = parseRole(args[3]);
            } else if (args.length == 3) {
                Role asSide = parseRole(args[2]);
                if (asSide != null && asSide.isParticipant()) {
                    side = asSide;
                } else {
                    selector = args[2];
                }
            }
            // A side that does not parse, or one that is not a participant role, gives usage. NONE
            // is allowed and means the stored role is used.
            if (side == null || (side != Role.NONE && !side.isParticipant())) {
                return usage(sender, USAGE_MATCH);
            }
            List<Player> targets = targets(sender, selector, USAGE_MATCH, MATCH_PERMISSION, MATCH_SELF_PERMISSION);
            if (targets == null) {
                return true;
            }
            int joined = 0;
            for (Player target : targets) {
                // The match is found through the target's lobby, not through any match they are
                // already in.
                Optional<GameInstance> instance = lobbies.lobbyOf(target.getUniqueId())
                        .flatMap(lobby -> queries.instanceForLobby(lobby.id()));
                if (instance.isEmpty()) {
                    messages.messageRaw(sender, view.getManhunt().getNoMatch());
                    continue;
                }
                // With side NONE the stored role is used, and a role that is not a participant
                // falls back to speedrunner.
                Role role = side != Role.NONE ? side : playerStates.role(target);
                if (!role.isParticipant()) {
                    role = Role.SPEEDRUNNER;
                }
                if (instance.get().preparing()) {
                    // The match world is still being prepared: the join waits until it can move.
                    if (pendingJoins.defer(target.getUniqueId(), instance.get().originLobbyId(),
                            instance.get().matchId(), role)) {
                        // A deferred join counts only when defer accepts it.
                        joined++;
                    }
                    continue;
                }
                // joinPlayers returns how many players it added, which is summed into the total.
                joined += admin.joinPlayers(instance.get(), List.of(target), role);
            }
            // One summary line follows the loop, even when the count is zero.
            messages.messageRaw(sender, view.getManhunt().getMatchJoined(), Map.of("count", String.valueOf(joined)));
            support.neutralSound(sender);
            return true;
        }
        if (action.equals("leave")) {
            if (args.length > 3) {
                return usage(sender, USAGE_MATCH);
            }
            List<Player> targets = targets(sender, args.length == 3 ? args[2] : "@s", USAGE_MATCH,
                    MATCH_PERMISSION, MATCH_SELF_PERMISSION);
            if (targets == null) {
                return true;
            }
            int left = 0;
            for (Player target : targets) {
                // Leaving uses the match the target is in now.
                Optional<GameInstance> instance = queries.instanceOf(target.getUniqueId());
                if (instance.isEmpty()) {
                    messages.messageRaw(sender, view.getManhunt().getNoMatch());
                    continue;
                }
                left += admin.leaveMatch(instance.get(), List.of(target), true);
            }
            messages.messageRaw(sender, view.getManhunt().getMatchLeft(), Map.of("count", String.valueOf(left)));
            support.neutralSound(sender);
            return true;
        }
        return usage(sender, USAGE_MATCH);
    }

    /** {@code match history <id>}: one stored match summary, loaded off the main thread when needed. */
    private boolean history(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(HISTORY_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (args.length != 3) {
            return usage(sender, USAGE_MATCH);
        }
        final long id;
        try {
            // Surrounding spaces are trimmed first; anything that is not a long is answered as not
            // found, with the raw text in the slot.
            id = Long.parseLong(args[2].trim());
        } catch (NumberFormatException notNumber) {
            return refuse(sender, view.getManhunt().getHistoryNotFound(), Map.of("id", args[2]));
        }
        // The load runs through the history service's async call. Its result goes to a task
        // scheduled with deps.tasks().run, and the sender's view is read again there.
        deps.history().loadAsync(id, found -> deps.tasks().run(() -> {
            if (found.isEmpty()) {
                // The slot holds the parsed number, so "007" is shown as 7.
                refuse(sender, view(sender).getManhunt().getHistoryNotFound(), Map.of("id", String.valueOf(id)));
                return;
            }
            MatchReportService report = new MatchReportService(messages, view(sender).getGame(), sounds);
            // Each rendered line carries the suffix " #<id>".
            for (Component line : report.render(found.get(), " #" + id)) {
                sender.sendMessage(line);
            }
            if (sender instanceof Player player) {
                sounds.playSound(player, "game.match-summary");
            }
        }));
        // Returns at once; the summary or the not-found reply arrives later.
        return true;
    }

    /** {@code status [lobby]}: the running match of the lobby, or the lobby's roster while idle. */
    private boolean status(CommandSender sender, String[] args) {
        if (args.length > 2) {
            return usage(sender, USAGE_STATUS);
        }
        // A console with no argument gets every live match; when none are live, it falls through
        // to the lobby lookup.
        if (args.length == 1 && !(sender instanceof Player)) {
            List<GameInstance> live = queries.liveInstances();
            if (!live.isEmpty()) {
                for (GameInstance instance : live) {
                    status.renderInstance(sender, instance, queries.onlineMatchRoster(instance));
                }
                return true;
            }
        }
        // A player in a match sees that match, whatever lobby they are in.
        if (args.length == 1 && sender instanceof Player player) {
            Optional<GameInstance> own = queries.instanceOf(player.getUniqueId());
            if (own.isPresent()) {
                status.renderInstance(sender, own.get(), queries.onlineMatchRoster(own.get()));
                support.neutralSound(sender);
                return true;
            }
        }
        // Otherwise the lobby comes from the argument, the sender's own lobby or the only lobby
        // there is.
        OptionalInt lobby = lobbyArgument(sender, args, 1);
        if (lobby.isEmpty()) {
            return usage(sender, USAGE_STATUS);
        }
        Optional<GameInstance> running = queries.instanceForLobby(lobby.getAsInt());
        if (running.isPresent()) {
            status.renderInstance(sender, running.get(), queries.onlineMatchRoster(running.get()));
        } else {
            MessagesConfig view = view(sender);
            // An idle lobby shows the header with the inactive word, an id line "L<id>", the win
            // conditions, then the roster.
            messages.messageRaw(sender, view.getManhunt().getStatusHeader(),
                    Map.of("status", view.getWords().getStatusStateInactive()));
            status.sendIdLine(sender, "L" + lobby.getAsInt());
            status.sendWinConditionLines(sender);
            List<Player> members = new ArrayList<>();
            lobbies.get(lobby.getAsInt()).ifPresent(found -> {
                // Only online members are listed; offline member ids are skipped.
                for (UUID member : found.memberIds()) {
                    Player online = Bukkit.getPlayer(member);
                    if (online != null) {
                        members.add(online);
                    }
                }
            });
            // The members are passed with an empty second list and a predicate that accepts no id.
            status.sendMatchRoleBlocks(sender, members, List.of(), id -> false);
        }
        support.neutralSound(sender);
        return true;
    }

    // ---- settings ------------------------------------------------------------------------------

    /** {@code config <path> [value...]}: shows or sets one global setting. */
    private boolean config(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(CONFIG_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (args.length < 2) {
            return usage(sender, USAGE_CONFIG);
        }
        String path = args[1];
        Edition edition = deps.edition();
        // Hidden or locked paths are refused before any read or write: a path under a locking
        // group gets the group upsell, and any other path gets the per-setting upsell.
        if (EditionGates.hiddenConfigPath(edition, path) || EditionGates.lockedPath(edition, path)) {
            UpsellMessages upsell = view.getUpsell();
            String group = EditionGates.lockingGroup(path);
            if (group != null) {
                return support.upsell(sender, upsell.getSubjectSettingsGroup().replace("{group}", group),
                        EditionGates.blockersFor(group, upsell));
            }
            return support.upsell(sender, upsell.getSubjectSetting().replace("{setting}", path),
                    upsell.getBlockerNonDefaultValues());
        }
        if (args.length == 2) {
            // With two words the value is only shown; a null value is reported as an unknown
            // setting.
            Object value = config.getValue(path);
            if (value == null) {
                feedback.refused(sender, "manhunt.setting-unknown", Map.of("path", path));
                return true;
            }
            feedback.settingShown(sender, path, ConfigService.displayValue(value));
            return true;
        }
        // The value is every word after the path joined by single spaces, so "config x a  b" sets
        // "a b".
        String raw = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        // Premium values are refused on the raw text before setValue runs.
        if (EditionGates.premiumValue(edition, path, raw)) {
            return support.upsell(sender, view.getUpsell().getSubjectSetting().replace("{setting}", path),
                    view.getUpsell().getBlockerNonDefaultValues());
        }
        ConfigService.SetOutcome outcome = config.setValue(path, raw);
        // On failure, the outcome carries the message key and the placeholders for the refusal.
        if (!outcome.ok()) {
            feedback.refused(sender, outcome.messageKey(), outcome.placeholders());
            return true;
        }
        feedback.settingChanged(sender, path, ConfigService.displayValue(outcome.oldValue()),
                ConfigService.displayValue(outcome.newValue()));
        // Turning the world engine on counts as having set the server up.
        deps.observeWorldEngine().run();
        return true;
    }

    /** The catalogued setting paths the edition shows. */
    private List<String> visibleSettingPaths() {
        List<String> out = new ArrayList<>();
        for (String path : settingPaths(config)) {
            // The edition is read from deps for each path.
            if (!EditionGates.hiddenConfigPath(deps.edition(), path)) {
                out.add(path);
            }
        }
        return out;
    }

    private List<String> completeConfigValue(CommandSender sender, String[] args) {
        if (args.length != 3 || !sender.hasPermission(CONFIG_PERMISSION)) {
            return List.of();
        }
        // Values complete only at the third word: first the descriptor's options, then true/false
        // for a boolean, then the current value as the only suggestion.
        Optional<SettingDescriptor> descriptor = SettingRegistry.find(args[1]);
        if (descriptor.isEmpty()) {
            return List.of();
        }
        if (!descriptor.get().options().isEmpty()) {
            return CommandSupport.partial(args[2], descriptor.get().options());
        }
        Object current = config.getValue(args[1]);
        if (current instanceof Boolean) {
            return CommandSupport.partial(args[2], List.of("true", "false"));
        }
        // For example, a current value of 300 suggests "300"; an unset value suggests nothing.
        return current == null ? List.of() : CommandSupport.partial(args[2], List.of(ConfigService.displayValue(current)));
    }

    // ---- world engine, debug, dev, reload ------------------------------------------------------

    /** {@code worldengine status|cleanup|settp <lobby>|bounds <lobby> <pos1|pos2>|send [player]}. */
    private boolean worldEngine(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(WORLDENGINE_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        if (args.length < 2) {
            return usage(sender, USAGE_WORLDENGINE);
        }
        // Each action checks its own word count and answers a wrong count with the world-engine
        // usage.
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "status" -> {
                if (args.length != 2) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                List<String> ids = new ArrayList<>();
                // The ids are listed in lobbyIds order, unsorted, unlike the completion options.
                for (Integer id : lobbies.lobbyIds()) {
                    ids.add(String.valueOf(id));
                }
                // "-" stands in for the lobby list when there are no lobbies.
                messages.messageRaw(sender, view.getManhunt().getEngineStatus(), Map.of(
                        "world", deps.worldEngine().lobbyWorldName(),
                        "state", deps.worldEngine().lobbyWorldExists()
                                ? view.getWords().getStateOn() : view.getWords().getStateOff(),
                        "lobbies", ids.isEmpty() ? "-" : String.join(", ", ids)));
                support.neutralSound(sender);
                return true;
            }
            case "cleanup" -> {
                if (args.length != 2) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                deps.worldEngine().deleteOrphanedEndCells();
                messages.messageRaw(sender, view.getManhunt().getEngineCleaned());
                support.neutralSound(sender);
                return true;
            }
            case "settp" -> {
                if (args.length != 3) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                if (!(sender instanceof Player player)) {
                    return refuse(sender, view.getCommand().getPlayerOnly());
                }
                OptionalInt lobby = LobbyService.parseId(args[2]);
                if (lobby.isEmpty()) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                // lobbyEntry creates a missing entry, so settp on a new id adds that lobby to the
                // config.
                LobbyConfig.LobbyEntry entry = lobbyEntry(lobby.getAsInt());
                entry.setLobbytp(position(player.getLocation()));
                // The lobby config is saved right away, so the teleport point survives a restart.
                deps.lobbies().get().save();
                String lobbyId = String.valueOf(lobby.getAsInt());
                positionSet(sender, view.getManhunt().getPositionLobbyTeleport().replace("{lobby}", lobbyId),
                        player.getLocation());
                return true;
            }
            case "bounds" -> {
                if (args.length != 4) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                if (!(sender instanceof Player player)) {
                    return refuse(sender, view.getCommand().getPlayerOnly());
                }
                OptionalInt lobby = LobbyService.parseId(args[2]);
                String corner = args[3].toLowerCase(Locale.ROOT);
                if (lobby.isEmpty() || (!corner.equals("pos1") && !corner.equals("pos2"))) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                LobbyConfig.LobbyEntry entry = lobbyEntry(lobby.getAsInt());
                // The bounds object is created the first time either corner is set.
                if (entry.getBounds() == null) {
                    entry.setBounds(new LobbyConfig.BoundsData());
                }
                Location at = player.getLocation();
                if (corner.equals("pos1")) {
                    entry.getBounds().setPos1(position(at));
                    // One remembered pair serves all lobbies: pos1 for lobby 2 replaces a pos1
                    // picked for lobby 1.
                    boundPos1 = at;
                } else {
                    entry.getBounds().setPos2(position(at));
                    boundPos2 = at;
                }
                deps.lobbies().get().save();
                positionSet(sender, view.getManhunt().getPositionLobbyBounds()
                        .replace("{lobby}", String.valueOf(lobby.getAsInt())).replace("{corner}", corner), at);
                return true;
            }
            case "send" -> {
                if (args.length > 3) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                // send resolves players without targets(), so the world-engine node covers any
                // target; the default is the sender.
                List<Player> targets = CommandSupport.selectPlayers(sender, args.length == 3 ? args[2] : "@s");
                if (targets == null) {
                    return usage(sender, USAGE_WORLDENGINE);
                }
                if (targets.isEmpty()) {
                    return refuse(sender, view.getCommand().getNoTargets());
                }
                int sent = 0;
                for (Player target : targets) {
                    // Only successful sends are counted.
                    if (deps.worldEngine().sendToLobby(target)) {
                        sent++;
                    }
                }
                messages.messageRaw(sender, view.getManhunt().getEngineSent(), Map.of("count", String.valueOf(sent)));
                support.neutralSound(sender);
                return true;
            }
            default -> {
                return usage(sender, USAGE_WORLDENGINE);
            }
        }
    }

    private LobbyConfig.LobbyEntry lobbyEntry(int lobby) {
        // Entries are keyed by the id's decimal text, such as "3".
        return deps.lobbies().get().getLobbies().computeIfAbsent(String.valueOf(lobby),
                key -> new LobbyConfig.LobbyEntry());
    }

    private static LobbyConfig.PositionData position(Location at) {
        LobbyConfig.PositionData data = new LobbyConfig.PositionData();
        World world = at.getWorld();
        // A location without a world is saved under the name "world".
        data.setWorld(world == null ? "world" : world.getName());
        data.setX(at.getX());
        data.setY(at.getY());
        data.setZ(at.getZ());
        data.setYaw(at.getYaw());
        data.setPitch(at.getPitch());
        return data;
    }

    private void positionSet(CommandSender sender, String what, Location at) {
        // Coordinates are reported as block coordinates, which round down: x 10.7 shows 10, and
        // -0.5 shows -1.
        messages.messageRaw(sender, view(sender).getManhunt().getPositionSet(), Map.of("what", what,
                "x", String.valueOf(at.getBlockX()), "y", String.valueOf(at.getBlockY()),
                "z", String.valueOf(at.getBlockZ()),
                "world", at.getWorld() == null ? "?" : at.getWorld().getName()));
        support.neutralSound(sender);
    }

    /** {@code debug [on|off|info|verbose]}: the sender's own debug output. */
    private boolean debug(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(DEBUG_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        // The player-only check comes before the argument check, so a console always gets the
        // player-only text.
        if (!(sender instanceof Player player)) {
            return refuse(sender, view.getCommand().getPlayerOnly());
        }
        if (args.length > 2) {
            return usage(sender, USAGE_DEBUG);
        }
        UUID id = player.getUniqueId();
        // With no argument the sender's debug state is toggled.
        if (args.length == 1) {
            debug.toggle(id);
        } else {
            switch (args[1].toLowerCase(Locale.ROOT)) {
                // "on" is the same as "info".
                case "on", "info" -> debug.setLevel(id, DebugLevel.INFO);
                case "verbose" -> debug.setLevel(id, DebugLevel.VERBOSE);
                // A null level turns debug output off.
                case "off" -> debug.setLevel(id, null);
                default -> {
                    return usage(sender, USAGE_DEBUG);
                }
            }
        }
        // Reports the level name in lowercase, such as "verbose", or the off word when no level is
        // set.
        String state = debug.level(id).map(level -> level.name().toLowerCase(Locale.ROOT))
                .orElse(view.getWords().getStateOff());
        messages.messageRaw(sender, view.getManhunt().getDebugState(), Map.of("state", state));
        support.neutralSound(sender);
        return true;
    }

    /** {@code dev schem <pos1|pos2|clear>}: the corners the dev schematic tools work on. */
    private boolean dev(CommandSender sender, String[] args) {
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(DEV_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        // Exactly three words are needed, with "schem" second.
        if (args.length != 3 || !args[1].equalsIgnoreCase("schem")) {
            return usage(sender, USAGE_DEV);
        }
        String action = args[2].toLowerCase(Locale.ROOT);
        // clear works from the console; pos1 and pos2 need a player for their location.
        if (action.equals("clear")) {
            devPos1 = null;
            devPos2 = null;
            messages.messageRaw(sender, view.getManhunt().getPositionsCleared());
            support.neutralSound(sender);
            return true;
        }
        if (!action.equals("pos1") && !action.equals("pos2")) {
            return usage(sender, USAGE_DEV);
        }
        if (!(sender instanceof Player player)) {
            return refuse(sender, view.getCommand().getPlayerOnly());
        }
        Location at = player.getLocation();
        if (action.equals("pos1")) {
            devPos1 = at;
        } else {
            devPos2 = at;
        }
        positionSet(sender, view.getManhunt().getPositionSchematic().replace("{corner}", action), at);
        return true;
    }

    /**
     * {@code reload}: re-reads the settings and message files at once, then the modifier files off
     * the main thread, and applies those back on it.
     */
    private boolean reload(CommandSender sender) {
        // The reload runs in two phases: settings and messages on the calling thread, then the
        // modifier files asynchronously.
        MessagesConfig view = view(sender);
        if (!sender.hasPermission(RELOAD_PERMISSION)) {
            return refuse(sender, view.getCommand().getNoPermission());
        }
        messages.messageRaw(sender, view.getManhunt().getReloadStarted());
        // The runnable given here is the lobby-world hook, which loads a renamed lobby world at
        // once while the engine is enabled.
        ReloadDeps reloads = new ReloadDeps(deps.reload(), deps.tasks(), () -> {
            // With the engine on, a lobby world named anew is loaded now, not when a player is first sent.
            if (deps.configRoot().get().getWorldEngine().isEnabled()) {
                deps.worldEngine().ensureLobbyWorld();
            }
        }, deps.log());
        try {
            // A RuntimeException here stops the reload before the modifier phase and reports the
            // reason.
            reloads.reload().reloadExceptModifiers();
            // Runs the hook defined above, after settings are reloaded so it reads the new config.
            reloads.validateLobbyWorldName().run();
        } catch (RuntimeException failed) {
            reloads.log().warning("Reload failed: " + failed);
            // A failure with no message shows "null" as the reason.
            return refuse(sender, view.getManhunt().getReloadFailed(), Map.of("reason", String.valueOf(failed.getMessage())));
        }
        // The modifier files are read on an async task; a failure is reported from a task
        // scheduled with deps.tasks().run.
        reloads.tasks().runAsync(() -> {
            ModLoadResult snapshot;
            try {
                snapshot = reloads.reload().loadModsSnapshot();
            } catch (RuntimeException failed) {
                reloads.tasks().run(() -> refuse(sender, view(sender).getManhunt().getReloadFailed(),
                        Map.of("reason", String.valueOf(failed.getMessage()))));
                return;
            }
            // The snapshot is applied in a scheduled task, and the added, removed and changed
            // counts come from the resulting diff.
            reloads.tasks().run(() -> {
                ReloadDiff diff = reloads.reload().applyModifierReload(snapshot);
                messages.messageRaw(sender, view(sender).getManhunt().getReloadDone(), Map.of(
                        "added", String.valueOf(count(diff.added())),
                        "removed", String.valueOf(count(diff.removed())),
                        "changed", String.valueOf(count(diff.changed()))));
                support.neutralSound(sender);
            });
        });
        return true;
    }

    /**
     * Sums the ids across every kind: 3 in one kind and 1 in another give 4.
     */
    private static int count(Map<ModFileKind, List<String>> perKind) {
        int total = 0;
        for (List<String> ids : perKind.values()) {
            total += ids.size();
        }
        return total;
    }

    // ---- completion ----------------------------------------------------------------------------

    private List<String> completeSetPlayer(CommandSender sender, String[] args) {
        if (!sender.hasPermission(SETPLAYER_PERMISSION)) {
            return List.of();
        }
        if (args.length == 2) {
            // The selectors come first, then the online players' names.
            return CommandSupport.partial(args[1], CommandSupport.selectorOptions());
        }
        if (args.length == 3) {
            return CommandSupport.partial(args[2], ROLE_WORDS);
        }
        return List.of();
    }

    private List<String> completeLobby(CommandSender sender, String[] args) {
        if (!sender.hasPermission(LOBBY_PERMISSION) && !sender.hasPermission(LOBBY_SELF_PERMISSION)) {
            return List.of();
        }
        if (args.length == 2) {
            return CommandSupport.partial(args[1], List.of("join", "leave"));
        }
        // join completes a lobby at the third word and a player at the fourth; leave completes a
        // player at the third word.
        boolean join = args[1].equalsIgnoreCase("join");
        if (join && args.length == 3) {
            return CommandSupport.partial(args[2], CommandSupport.lobbyIdOptions(lobbies));
        }
        if ((join && args.length == 4) || (args[1].equalsIgnoreCase("leave") && args.length == 3)) {
            // The word being completed is always the last one.
            return CommandSupport.partial(args[args.length - 1], CommandSupport.selectorOptions());
        }
        return List.of();
    }

    private List<String> completeMatch(CommandSender sender, String[] args) {
        if (args.length == 2) {
            List<String> actions = new ArrayList<>();
            // join/leave and history are offered by separate permissions, so a history-only sender
            // sees just "history".
            if (sender.hasPermission(MATCH_PERMISSION) || sender.hasPermission(MATCH_SELF_PERMISSION)) {
                actions.addAll(List.of("join", "leave"));
            }
            if (sender.hasPermission(HISTORY_PERMISSION)) {
                actions.add("history");
            }
            return CommandSupport.partial(args[1], actions);
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        if (action.equals("history") && args.length == 3 && sender.hasPermission(HISTORY_PERMISSION)) {
            List<String> ids = new ArrayList<>();
            // Match ids come from the history service's recent list.
            for (Long id : deps.history().recentMatchIds()) {
                ids.add(String.valueOf(id));
            }
            return CommandSupport.partial(args[2], ids);
        }
        if (!sender.hasPermission(MATCH_PERMISSION) && !sender.hasPermission(MATCH_SELF_PERMISSION)) {
            return List.of();
        }
        if ((action.equals("join") || action.equals("leave")) && args.length == 3) {
            // The third word of join may be a selector or a side, so both kinds are offered.
            List<String> options = new ArrayList<>(CommandSupport.selectorOptions());
            if (action.equals("join")) {
                options.addAll(List.of("hunter", "speedrunner"));
            }
            return CommandSupport.partial(args[2], options);
        }
        if (action.equals("join") && args.length == 4) {
            return CommandSupport.partial(args[3], List.of("hunter", "speedrunner"));
        }
        return List.of();
    }

    private List<String> completeWorldEngine(CommandSender sender, String[] args) {
        if (!sender.hasPermission(WORLDENGINE_PERMISSION)) {
            return List.of();
        }
        if (args.length == 2) {
            return CommandSupport.partial(args[1], List.of("status", "cleanup", "settp", "bounds", "send"));
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        // settp and bounds both take a lobby id as their third word.
        if ((action.equals("settp") || action.equals("bounds")) && args.length == 3) {
            return CommandSupport.partial(args[2], CommandSupport.lobbyIdOptions(lobbies));
        }
        if (action.equals("bounds") && args.length == 4) {
            return CommandSupport.partial(args[3], List.of("pos1", "pos2"));
        }
        if (action.equals("send") && args.length == 3) {
            return CommandSupport.partial(args[2], CommandSupport.selectorOptions());
        }
        return List.of();
    }

    private List<String> completeDev(CommandSender sender, String[] args) {
        if (!sender.hasPermission(DEV_PERMISSION)) {
            return List.of();
        }
        if (args.length == 2) {
            return CommandSupport.partial(args[1], List.of("schem"));
        }
        if (args.length == 3 && args[1].equalsIgnoreCase("schem")) {
            return CommandSupport.partial(args[2], List.of("pos1", "pos2", "clear"));
        }
        return List.of();
    }

    // ---- shared helpers ------------------------------------------------------------------------

    private MessagesConfig view(CommandSender sender) {
        // The sender's language view, used by every reply in this class.
        return messages.viewFor(sender);
    }

    /** Sends a refusal and the angry sound; always true. */
    private boolean refuse(CommandSender sender, String template) {
        return refuse(sender, template, Map.of());
    }

    /**
     * Sends the template with its slots filled, plays the angry sound and returns true.
     */
    private boolean refuse(CommandSender sender, String template, Map<String, String> values) {
        messages.messageRaw(sender, template, values);
        support.angrySound(sender);
        return true;
    }

    /** Sends the shared usage line for a command line of this class; always true. */
    private boolean usage(CommandSender sender, String line) {
        // For example, USAGE_START is shown as "/manhunt start [lobby]".
        messages.messageRaw(sender, view(sender).getCommand().getUsage(), Map.of("usage", "/manhunt " + line));
        support.angrySound(sender);
        return true;
    }

    /**
     * Resolves a player argument and checks the sender may act on it: others need {@code base},
     * the sender alone {@code self} (or {@code base}). Null, after replying, when it fails.
     */
    private List<Player> targets(CommandSender sender, String selector, String usageLine, String base, String self) {
        MessagesConfig view = view(sender);
        // Order of checks: a null selection gives usage, an empty one gives no-targets, then the
        // permissions are checked.
        List<Player> selected = CommandSupport.selectPlayers(sender, selector);
        if (selected == null) {
            usage(sender, usageLine);
            return null;
        }
        if (selected.isEmpty()) {
            refuse(sender, view.getCommand().getNoTargets());
            return null;
        }
        // Example: a sender with only match.self passes with "@s" or their own name, and also with
        // "@a" when they are the only player online.
        if (!sender.hasPermission(base)
                && !(isSelfOnlySelection(sender, new ArrayList<>(selected)) && sender.hasPermission(self))) {
            refuse(sender, view.getCommand().getNoPermission());
            return null;
        }
        return selected;
    }

    /**
     * The lobby an optional argument at {@code index} names, else the sender's own lobby, else
     * the only lobby there is. Empty when the argument is not a lobby id or no lobby fits.
     */
    private OptionalInt lobbyArgument(CommandSender sender, String[] args, int index) {
        // A given argument wins even when it does not parse, which then gives empty.
        if (args.length > index) {
            return LobbyService.parseId(args[index]);
        }
        if (sender instanceof Player player) {
            Optional<Lobby> own = lobbies.lobbyOf(player.getUniqueId());
            if (own.isPresent()) {
                return OptionalInt.of(own.get().id());
            }
        }
        // Example: lobby ids {3} give 3, while {1, 2} give empty.
        List<Integer> ids = new ArrayList<>(lobbies.lobbyIds());
        return ids.size() == 1 ? OptionalInt.of(ids.get(0)) : OptionalInt.empty();
    }

    /**
     * The running match an optional lobby argument names, else the sender's own match or the
     * match of their lobby, else the only live match. Null when the argument is not a lobby id.
     */
    private Optional<GameInstance> matchArgument(CommandSender sender, String[] args, int index) {
        if (args.length > index) {
            OptionalInt lobby = LobbyService.parseId(args[index]);
            // Null means the argument is not a lobby id; an empty Optional means the lobby has no
            // running match.
            return lobby.isEmpty() ? null : queries.instanceForLobby(lobby.getAsInt());
        }
        if (sender instanceof Player player) {
            Optional<GameInstance> own = queries.instanceOf(player.getUniqueId());
            if (own.isPresent()) {
                return own;
            }
            Optional<GameInstance> lobbyMatch = lobbies.lobbyOf(player.getUniqueId())
                    .flatMap(lobby -> queries.instanceForLobby(lobby.id()));
            if (lobbyMatch.isPresent()) {
                return lobbyMatch;
            }
        }
        List<GameInstance> live = queries.liveInstances();
        // The last fallback works only with exactly one live match.
        return live.size() == 1 ? Optional.of(live.get(0)) : Optional.empty();
    }

    private static Role parseRole(String raw) {
        // Matching is case-insensitive; a word that matches no case gives null, which the callers
        // turn into usage or an unknown-role reply.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "hunter", "hunters" -> Role.HUNTER;
            case "speedrunner", "speedrunners", "runner", "runners" -> Role.SPEEDRUNNER;
            case "spectator", "spectators", "spec" -> Role.SPECTATOR;
            case "afk" -> Role.AFK;
            case "none" -> Role.NONE;
            default -> null;
        };
    }

    /**
     * Compared by UUID; a console sender is never the target.
     */
    private static boolean isSelf(CommandSender sender, Player target) {
        return sender instanceof Player actor && actor.getUniqueId().equals(target.getUniqueId());
    }
}
