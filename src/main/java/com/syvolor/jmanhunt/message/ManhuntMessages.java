package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Core /manhunt replies: match start, status, version, prefs usage, per-lobby overrides, setting
 * edits and their refusals, and the admin subcommands.
 */
@Getter @Setter
public class ManhuntMessages extends OkaeriConfig {

    @CustomKey("start-success") private String startSuccess = "{prefix}{success-color}The hunt is on. Good luck!";
    /**
     * {name} and {version} come from the plugin build, {edition} is free or premium.
     */
    @CustomKey("version") private String version = "{prefix}{plain-color}<white>{name}</white> version <white>{version}</white> ({edition}).";
    /**
     * The four prefs names are fixed text here, not a placeholder.
     */
    @CustomKey("prefs-usage") private String prefsUsage = "{prefix}{plain-color}Usage: <white>/manhunt prefs <switch|fx|visibility|quickmatch> [value] [selector]</white>.";

    /* Headstarts. {role} is the plural role name of the side that runs first or is released. */
    @CustomKey("headstart-started") private String headstartStarted = "{prefix}{plain-color}The {role} get a <white>{seconds}s</white>{plain-color} headstart.";
    /**
     * {role} is the side now released, in its plural form.
     */
    @CustomKey("headstart-over") private String headstartOver = "{prefix}{plain-color}The headstart is over: the {role} are released!";
    @CustomKey("start-on-damage-reminder") private String startOnDamageReminder = "{prefix}{plain-color}The match starts when a runner hits a hunter.";
    @CustomKey("game-begun") private String gameBegun = "{prefix}{success-color}The match has begun!";
    /**
     * {role} is the colored role name, {lobby} the lobby id.
     */
    @CustomKey("role-assigned") private String roleAssigned = "{prefix}{plain-color}You are {role}{plain-color} in lobby <white>{lobby}</white>{plain-color}.";

    /* Limbo titles, shown each second while a player waits. {seconds} is the time left. */
    @CustomKey("respawn-title") private String respawnTitle = "<red>You died";
    /**
     * {seconds} counts down, since the title is sent again each second.
     */
    @CustomKey("respawn-subtitle") private String respawnSubtitle = "<gray>Respawning in <white>{seconds}</white>s";
    /**
     * The hold titles are for a player waiting to be released, not one respawning.
     */
    @CustomKey("hold-title") private String holdTitle = "<gold>Hold on";
    @CustomKey("hold-subtitle") private String holdSubtitle = "<gray>You are released in <white>{seconds}</white>s";
    /* While several players of a side are held: {count} of them, {role} the side's plural name. */
    @CustomKey("limbo-broadcast") private String limboBroadcast = "{prefix}{plain-color}<white>{count}</white>{plain-color} {role} are released in <white>{seconds}s</white>{plain-color}.";

    /* Autostart. {hunters} and {speedrunners} are how many more of each the lobby needs. */
    @CustomKey("autostart-shortfall") private String autostartShortfall = "{prefix}{plain-color}Waiting for <white>{hunters}</white>{plain-color} more hunters and <white>{speedrunners}</white>{plain-color} more speedrunners.";
    /**
     * The plain countdown. The VERSUS style below also shows both side sizes.
     */
    @CustomKey("autostart-countdown") private String autostartCountdown = "{prefix}{plain-color}The match starts in <white>{seconds}</white>{plain-color}s.";
    /* The VERSUS countdown style: {hunters} and {speedrunners} are how many of each will play. */
    @CustomKey("autostart-countdown-versus") private String autostartCountdownVersus = "{prefix}<white>{hunters}</white>{plain-color} hunters vs <white>{speedrunners}</white>{plain-color} speedrunners: the match starts in <white>{seconds}</white>{plain-color}s.";

    /* Lobbies. */
    @CustomKey("lobby-joined") private String lobbyJoined = "{prefix}{plain-color}You joined lobby <white>{lobby}</white>{plain-color}.";
    /**
     * Sent to the player who left. lobby-member-left goes to the others.
     */
    @CustomKey("lobby-left") private String lobbyLeft = "{prefix}{plain-color}You left lobby <white>{lobby}</white>{plain-color}.";
    /* Told to the others advanced.lobbies.join.announce-lobby-changes names; {player} joined or left. */
    @CustomKey("lobby-member-joined") private String lobbyMemberJoined = "{prefix}<white>{player}</white>{plain-color} joined lobby <white>{lobby}</white>{plain-color}.";
    @CustomKey("lobby-member-left") private String lobbyMemberLeft = "{prefix}<white>{player}</white>{plain-color} left lobby <white>{lobby}</white>{plain-color}.";
    /** Role pads in the lobby; {role} is the role of the pad. */
    @CustomKey("pad-role-assigned") private String padRoleAssigned = "{prefix}{plain-color}You picked <white>{role}</white>{plain-color}.";
    /**
     * {role} names the pad's role, whose side is already full.
     */
    @CustomKey("pad-role-full") private String padRoleFull = "{prefix}{error-color}No room left for another <white>{role}</white>{error-color}.";
    @CustomKey("lobby-world-missing") private String lobbyWorldMissing = "{prefix}{error-color}The lobby world is not loaded yet; try again shortly.";

    /* /manhunt status. {status} is a state word from the words section. */
    @CustomKey("status-header") private String statusHeader = "{prefix}{plain-color}Match status: <white>{status}</white>";
    @CustomKey("status-meta") private String statusMeta = "{plain-color}{value}";
    @CustomKey("status-modifiers") private String statusModifiers = "{plain-color}Modifiers: {modifiers}";
    /**
     * Role section headers; {count} is the number of players in the role.
     */
    @CustomKey("speedrunners-header") private String speedrunnersHeader = "<#72ccaa>Speedrunners</#72ccaa> <gray>({count})</gray>";
    /**
     * The hunter color here matches the compass item name and status-win-hunters. Change them
     * together to keep one color per side.
     */
    @CustomKey("hunters-header") private String huntersHeader = "<#db3540>Hunters</#db3540> <gray>({count})</gray>";
    @CustomKey("afk-header") private String afkHeader = "<gray>Afk</gray> <gray>({count})</gray>";
    @CustomKey("none-header") private String noneHeader = "<white>No role</white> <gray>({count})</gray>";
    /** {count} spectators, {players} their names. */
    @CustomKey("spectators-line") private String spectatorsLine = "<#a6a6a6>Spectators</#a6a6a6> <gray>({count})</gray>{plain-color}: {players}";
    /**
     * Heads the two status-win lines below.
     */
    @CustomKey("status-win-header") private String statusWinHeader = "{plain-color}Win conditions:";
    /**
     * {conditions} lists the side's active win conditions.
     */
    @CustomKey("status-win-speedrunners") private String statusWinSpeedrunners = " <#72ccaa>Speedrunners</#72ccaa>{plain-color}: {conditions}";
    /**
     * The leading space indents each side under the header.
     */
    @CustomKey("status-win-hunters") private String statusWinHunters = " <#db3540>Hunters</#db3540>{plain-color}: {conditions}";

    /* /manhunt override values. {source} is one of the three source words below. */
    @CustomKey("override-usage") private String overrideUsage = "{prefix}{plain-color}Usage: <white>/manhunt override <lobby> values <get|set|clear> <modifier> [setting] [value]</white>.";
    /**
     * {modifier} and {path} name the value, and {source} says where it came from.
     */
    @CustomKey("override-value-shown") private String overrideValueShown = "{prefix}{plain-color}<white>{modifier}</white> {path} = <white>{value}</white> {plain-color}({source}).";
    /**
     * These three source words fill {source} here and in override-modifier-state.
     */
    @CustomKey("override-source-override") private String overrideSourceOverride = "lobby override";
    @CustomKey("override-source-global") private String overrideSourceGlobal = "global value";
    @CustomKey("override-source-default") private String overrideSourceDefault = "default";

    /* The rest of /manhunt override. {lobby} is the lobby id. */
    @CustomKey("override-root-usage") private String overrideRootUsage = "{prefix}{plain-color}Usage: <white>/manhunt override <lobby> <setting <path> [value]|modifier <id> [on|off]|values <get|set|clear> ...|clear <setting <path>|modifier <id>|preset <id>|modifiers|all>></white>";
    /** {what} names what the clear drops. */
    @CustomKey("override-clear-confirm") private String overrideClearConfirm = "{prefix}{plain-color}Run the same command again within 10 seconds to clear {what} in lobby <white>{lobby}</white>{plain-color}.";
    /**
     * {value} is the global value the lobby falls back to.
     */
    @CustomKey("override-setting-none") private String overrideSettingNone = "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color} has no override of <white>{path}</white>{plain-color} (global: <white>{value}</white>{plain-color}).";
    /** {state} is on or off, {source} one of the source words above. */
    @CustomKey("override-modifier-state") private String overrideModifierState = "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: modifier <white>{name}</white>{plain-color} is <white>{state}</white>{plain-color} ({source}).";
    /**
     * For a plain setting. override-value-set below is for a modifier value.
     */
    @CustomKey("override-setting-set") private String overrideSettingSet = "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: <white>{path}</white> = <white>{value}</white>{plain-color}.";
    @CustomKey("override-value-set") private String overrideValueSet = "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: <white>{modifier}</white> {path} = <white>{value}</white>{plain-color}.";
    /**
     * Clears one modifier value. override-cleared counts a wider clear.
     */
    @CustomKey("override-value-cleared") private String overrideValueCleared = "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: cleared <white>{modifier}</white> {path}{plain-color}.";
    /** {count} is how many overrides were removed. */
    @CustomKey("override-cleared") private String overrideCleared = "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: cleared <white>{count}</white>{plain-color} override(s) of <white>{what}</white>{plain-color}.";

    /* /manhunt config, and the refusals of a setting write (the keys the settings code names). */
    @CustomKey("setting-shown") private String settingShown = "{prefix}{plain-color}<white>{path}</white> = <white>{value}</white>";
    /** {old} is the value before the change. */
    @CustomKey("setting-changed") private String settingChanged = "{prefix}{plain-color}Set <white>{path}</white> from <white>{old}</white> to <white>{value}</white>{plain-color}.";
    /** Told to the other admins: {player} is who changed the setting. */
    @CustomKey("setting-changed-by") private String settingChangedBy = "{prefix}<white>{player}</white>{plain-color} set <white>{path}</white> from <white>{old}</white> to <white>{value}</white>{plain-color}.";
    @CustomKey("setting-unknown") private String settingUnknown = "{prefix}{error-color}Unknown setting: <white>{path}</white>{error-color}.";
    @CustomKey("setting-not-editable") private String settingNotEditable = "{prefix}{error-color}The setting <white>{path}</white>{error-color} cannot be changed by command.";
    /**
     * {reason} is the save error text.
     */
    @CustomKey("setting-save-failed") private String settingSaveFailed = "{prefix}{error-color}The settings file could not be saved: {reason}";
    @CustomKey("setting-invalid-boolean") private String settingInvalidBoolean = "{prefix}{error-color}Expected true or false.";
    @CustomKey("setting-invalid-number") private String settingInvalidNumber = "{prefix}{error-color}Expected a number.";
    /**
     * {allowed} describes the allowed length and is dropped into the sentence as is.
     */
    @CustomKey("setting-invalid-length") private String settingInvalidLength = "{prefix}{error-color}The text must be {allowed} long.";
    /** {valid} lists the allowed options. */
    @CustomKey("setting-invalid-option") private String settingInvalidOption = "{prefix}{error-color}Pick one of: <white>{valid}</white>{error-color}.";
    @CustomKey("setting-invalid-material") private String settingInvalidMaterial = "{prefix}{error-color}Unknown material: <white>{input}</white>{error-color}.";
    /**
     * Here {allowed} describes the allowed range and completes "must be".
     */
    @CustomKey("setting-out-of-range") private String settingOutOfRange = "{prefix}{error-color}The value must be {allowed}.";

    /* /manhunt setplayer, lobby and match. {player} is a player name, {lobby} a lobby id. */
    @CustomKey("role-unknown") private String roleUnknown = "{prefix}{error-color}Unknown role <white>{role}</white>{error-color}. Use hunter, speedrunner, spectator, afk or none.";
    @CustomKey("not-in-lobby") private String notInLobby = "{prefix}{error-color}<white>{player}</white>{error-color} is in no lobby.";
    /**
     * A plain line, not an error line, because the player is already where asked.
     */
    @CustomKey("already-in-lobby") private String alreadyInLobby = "{prefix}{plain-color}<white>{player}</white>{plain-color} is already in lobby <white>{lobby}</white>{plain-color}.";
    @CustomKey("no-match") private String noMatch = "{prefix}{error-color}There is no running match here.";
    @CustomKey("match-running") private String matchRunning = "{prefix}{error-color}Lobby <white>{lobby}</white>{error-color} already has a running match.";
    /**
     * The reason is fixed text: the start needs both sides filled within their caps.
     */
    @CustomKey("start-refused") private String startRefused = "{prefix}{error-color}The match in lobby <white>{lobby}</white>{error-color} could not start: it needs at least one hunter and one speedrunner, within the side caps.";
    @CustomKey("quickstart-too-few") private String quickstartTooFew = "{prefix}{error-color}Too few players in lobby <white>{lobby}</white>{error-color} to form both sides.";
    /** {count} is how many players moved. */
    @CustomKey("match-joined") private String matchJoined = "{prefix}{plain-color}<white>{count}</white>{plain-color} player(s) joined the match.";
    /**
     * {count} is how many players were taken out of the match.
     */
    @CustomKey("match-left") private String matchLeft = "{prefix}{plain-color}<white>{count}</white>{plain-color} player(s) left the match.";
    /** {id} is the match id as typed. */
    @CustomKey("history-not-found") private String historyNotFound = "{prefix}{error-color}No stored match <white>{id}</white>{error-color}.";

    /* /manhunt setup, debug and reload. */
    @CustomKey("setup-open") private String setupOpen = "{prefix}{error-color}The setup guide is already open, or has no steps.";
    @CustomKey("setup-offer") private String setupOffer = "{prefix}{plain-color}This server was never set up: <white>/manhunt setup</white>{plain-color} starts the setup guide.";
    /** {state} is the debug level, or the off word. */
    @CustomKey("debug-state") private String debugState = "{prefix}{plain-color}Debug output: <white>{state}</white>{plain-color}.";
    @CustomKey("reload-started") private String reloadStarted = "{prefix}{plain-color}Reloading the plugin files...";
    /** {added}, {removed} and {changed} count the modifier files. */
    @CustomKey("reload-done") private String reloadDone = "{prefix}{success-color}Reloaded. Modifier files: <white>{added}</white> added, <white>{removed}</white> removed, <white>{changed}</white> changed.";
    /**
     * {reason} is the failure text.
     */
    @CustomKey("reload-failed") private String reloadFailed = "{prefix}{error-color}The reload failed: {reason}";

    /* /manhunt worldengine and dev. {what} is one of the position names, {corner} pos1 or pos2. */
    @CustomKey("position-set") private String positionSet = "{prefix}{plain-color}{what} set to <white>{x} {y} {z}</white>{plain-color} in <white>{world}</white>{plain-color}.";
    /**
     * These three fill {what} in position-set.
     */
    @CustomKey("position-lobby-teleport") private String positionLobbyTeleport = "Lobby {lobby} teleport point";
    @CustomKey("position-lobby-bounds") private String positionLobbyBounds = "Lobby {lobby} bounds {corner}";
    @CustomKey("position-schematic") private String positionSchematic = "Schematic {corner}";
    @CustomKey("positions-cleared") private String positionsCleared = "{prefix}{plain-color}The dev schematic corners were cleared.";
    /** {state} is on or off, {lobbies} the lobby ids. */
    @CustomKey("engine-status") private String engineStatus = "{prefix}{plain-color}Lobby world <white>{world}</white>{plain-color}: {state}. Lobbies: <white>{lobbies}</white>{plain-color}.";
    @CustomKey("engine-cleaned") private String engineCleaned = "{prefix}{plain-color}Removed the end cells no match uses.";
    /**
     * {count} is how many players were sent.
     */
    @CustomKey("engine-sent") private String engineSent = "{prefix}{plain-color}Sent <white>{count}</white>{plain-color} player(s) to the lobby.";

    /**
     * A newer release; {severity} is its kind of release, {url} its page.
     */
    @CustomKey("update-available") private String updateAvailable = "{prefix}{plain-color}A new {severity} release of JManhunt is out:"
            + " <white>{version}</white>{plain-color}. <click:open_url:'{url}'><underlined>Download</underlined></click>";
}
