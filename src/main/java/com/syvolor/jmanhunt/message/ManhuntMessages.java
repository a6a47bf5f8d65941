package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Core /manhunt replies: match start, status, version, prefs usage and per-lobby override values.
 */
@Getter @Setter
public class ManhuntMessages extends OkaeriConfig {

    @CustomKey("start-success") private String startSuccess = "{prefix}{success-color}The hunt is on. Good luck!";
    /**
     * {name} and {version} come from the plugin build, {edition} is free or premium.
     */
    @CustomKey("version") private String version = "{prefix}{plain-color}<white>{name}</white> version <white>{version}</white> ({edition}).";
    @CustomKey("prefs-usage") private String prefsUsage = "{prefix}{plain-color}Usage: <white>/manhunt prefs <switch|fx|visibility|quickmatch> [value] [selector]</white>.";

    /* Headstarts. {role} is the plural role name of the side that runs first or is released. */
    @CustomKey("headstart-started") private String headstartStarted = "{prefix}{plain-color}The {role} get a <white>{seconds}s</white>{plain-color} headstart.";
    @CustomKey("headstart-over") private String headstartOver = "{prefix}{plain-color}The headstart is over: the {role} are released!";
    @CustomKey("start-on-damage-reminder") private String startOnDamageReminder = "{prefix}{plain-color}The match starts when a runner hits a hunter.";
    @CustomKey("game-begun") private String gameBegun = "{prefix}{success-color}The match has begun!";
    /**
     * {role} is the colored role name, {lobby} the lobby id.
     */
    @CustomKey("role-assigned") private String roleAssigned = "{prefix}{plain-color}You are {role}{plain-color} in lobby <white>{lobby}</white>{plain-color}.";

    /* Limbo titles, shown each second while a player waits. {seconds} is the time left. */
    @CustomKey("respawn-title") private String respawnTitle = "<red>You died";
    @CustomKey("respawn-subtitle") private String respawnSubtitle = "<gray>Respawning in <white>{seconds}</white>s";
    @CustomKey("hold-title") private String holdTitle = "<gold>Hold on";
    @CustomKey("hold-subtitle") private String holdSubtitle = "<gray>You are released in <white>{seconds}</white>s";

    /* Autostart. {hunters} and {speedrunners} are how many more of each the lobby needs. */
    @CustomKey("autostart-shortfall") private String autostartShortfall = "{prefix}{plain-color}Waiting for <white>{hunters}</white>{plain-color} more hunters and <white>{speedrunners}</white>{plain-color} more speedrunners.";
    @CustomKey("autostart-countdown") private String autostartCountdown = "{prefix}{plain-color}The match starts in <white>{seconds}</white>{plain-color}s.";

    /* Lobbies. */
    @CustomKey("lobby-joined") private String lobbyJoined = "{prefix}{plain-color}You joined lobby <white>{lobby}</white>{plain-color}.";
    @CustomKey("lobby-left") private String lobbyLeft = "{prefix}{plain-color}You left lobby <white>{lobby}</white>{plain-color}.";
    /** Role pads in the lobby; {role} is the role of the pad. */
    @CustomKey("pad-role-assigned") private String padRoleAssigned = "{prefix}{plain-color}You picked <white>{role}</white>{plain-color}.";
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
    @CustomKey("hunters-header") private String huntersHeader = "<#db3540>Hunters</#db3540> <gray>({count})</gray>";
    @CustomKey("afk-header") private String afkHeader = "<gray>Afk</gray> <gray>({count})</gray>";
    @CustomKey("none-header") private String noneHeader = "<white>No role</white> <gray>({count})</gray>";
    /** {count} spectators, {players} their names. */
    @CustomKey("spectators-line") private String spectatorsLine = "<#a6a6a6>Spectators</#a6a6a6> <gray>({count})</gray>{plain-color}: {players}";
    @CustomKey("status-win-header") private String statusWinHeader = "{plain-color}Win conditions:";
    /**
     * {conditions} lists the side's active win conditions.
     */
    @CustomKey("status-win-speedrunners") private String statusWinSpeedrunners = " <#72ccaa>Speedrunners</#72ccaa>{plain-color}: {conditions}";
    @CustomKey("status-win-hunters") private String statusWinHunters = " <#db3540>Hunters</#db3540>{plain-color}: {conditions}";

    /* /manhunt override values. {source} is one of the three source words below. */
    @CustomKey("override-usage") private String overrideUsage = "{prefix}{plain-color}Usage: <white>/manhunt override <lobby> values <get|set|clear> <modifier> [setting] [value]</white>.";
    @CustomKey("override-value-shown") private String overrideValueShown = "{prefix}{plain-color}<white>{modifier}</white> {path} = <white>{value}</white> {plain-color}({source}).";
    @CustomKey("override-source-override") private String overrideSourceOverride = "lobby override";
    @CustomKey("override-source-global") private String overrideSourceGlobal = "global value";
    @CustomKey("override-source-default") private String overrideSourceDefault = "default";
}
