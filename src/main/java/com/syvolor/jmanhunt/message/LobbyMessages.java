/*
 * Holds the text for the lobby toolbar items, the lobby switcher, the personal Settings menu with
 * its effects, visibility and language entries, the quick-match queue, and full-queue or full-role
 * notices. Each field maps to the key in its @CustomKey, its initial value is the default text,
 * and Lombok adds a getter per field. Names and lore label menu items, the {prefix}-led strings
 * are chat replies and the usage strings show command syntax; placeholders such as {mode}, {lobby}
 * and {seconds} are filled by callers.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

/**
 * Runtime strings for the lobby menus and lobby modes.
 */
@Getter
public class LobbyMessages extends OkaeriConfig {

    /* Lobby toolbar items. */
    @CustomKey("toolbar-browser-name") private String toolbarBrowserName = "Match Browser";
    /**
     * The \\n in each lore string is a backslash followed by n in the stored text, not a line
     * break, unlike the real newline in the help footer; each value is one Java line with that
     * two-character marker between its parts.
     */
    @CustomKey("toolbar-browser-lore") private String toolbarBrowserLore = "Find a match fast\\n» Click to open";
    @CustomKey("toolbar-cosmetics-name") private String toolbarCosmeticsName = "Cosmetics";
    @CustomKey("toolbar-cosmetics-lore") private String toolbarCosmeticsLore = "Style your look\\n» Click to open";
    @CustomKey("toolbar-switcher-name") private String toolbarSwitcherName = "Switch Lobby";
    @CustomKey("toolbar-switcher-lore") private String toolbarSwitcherLore = "Hop between lobbies\\n» Click to open";
    @CustomKey("toolbar-settings-name") private String toolbarSettingsName = "Settings";
    @CustomKey("toolbar-settings-lore") private String toolbarSettingsLore = "Your personal toggles\\n» Right-click to open";

    /* Lobby switcher GUI and its messages. */
    @CustomKey("switcher-title") private String switcherTitle = "Switch Lobby";
    /**
     * {players} stands for how many are waiting in the listed lobby, for example "3 waiting" above
     * the teleport hint.
     */
    @CustomKey("switcher-entry-lore") private String switcherEntryLore = "{players} waiting\\n» Click to teleport";
    @CustomKey("switcher-current-hint") private String switcherCurrentHint = "You are here";
    @CustomKey("switcher-ranked-tag") private String switcherRankedTag = "<gold>Ranked</gold>";
    /**
     * The chat replies open with {prefix} and colour through {plain-color} or {error-color}; after
     * a <white> value the colour placeholder is repeated so the trailing text returns to it.
     */
    @CustomKey("switcher-cooldown") private String switcherCooldown = "{prefix}{plain-color}Wait <white>{seconds}{plain-color} before switching lobbies.";
    @CustomKey("switcher-teleported") private String switcherTeleported = "{prefix}{plain-color}Switched to <white>{lobby}</white>.";
    @CustomKey("switcher-in-match") private String switcherInMatch = "{prefix}{error-color}Finish your match before switching lobbies.";
    @CustomKey("switcher-unknown") private String switcherUnknown = "{prefix}{error-color}Unknown lobby: <white>{lobby}{error-color}.";
    /**
     * As in the other usage lines, angle brackets mark a required value and square brackets an
     * optional one.
     */
    @CustomKey("switcher-usage") private String switcherUsage = "{prefix}{plain-color}Usage: <white>/manhunt prefs switch <lobby-id> [selector]</white>.";

    /* Personal Settings menu and effects visibility. */
    @CustomKey("fx-title") private String fxTitle = "Settings";
    /**
     * {mode} takes the current effects mode, one of the four the fx usage line lists: all, lobby,
     * match or off.
     */
    @CustomKey("fx-toggle-name") private String fxToggleName = "Effects: {mode}";
    @CustomKey("fx-toggle-lore") private String fxToggleLore = "Whose cosmetics you see\\n» Click to cycle";
    @CustomKey("fx-updated") private String fxUpdated = "{prefix}{plain-color}Effects: <white>{mode}{plain-color}.";
    @CustomKey("fx-usage") private String fxUsage = "{prefix}{plain-color}Usage: <white>/manhunt prefs fx [all|lobby|match|off] [selector]</white>.";

    /* Personal match-cosmetic visibility. */
    @CustomKey("visibility-toggle-name") private String visibilityToggleName = "Visibility: {mode}";
    /**
     * Visibility has three modes, all, team or self, per its usage line, against the four effects
     * modes.
     */
    @CustomKey("visibility-toggle-lore") private String visibilityToggleLore = "Who sees your match cosmetics\\n» Click to cycle";
    @CustomKey("visibility-updated") private String visibilityUpdated = "{prefix}{plain-color}Visibility: <white>{mode}{plain-color}.";
    @CustomKey("visibility-usage") private String visibilityUsage = "{prefix}{plain-color}Usage: <white>/manhunt prefs visibility [all|team|self] [selector]</white>.";

    /* Personal locale selection. */
    @CustomKey("language-title") private String languageTitle = "Language";
    @CustomKey("language-name") private String languageName = "Language: {current}";
    @CustomKey("language-lore") private String languageLore = "Your menus and messages\\n» Click to choose";
    @CustomKey("language-updated") private String languageUpdated = "{prefix}{plain-color}Language: <white>{name}</white>{plain-color}.";
    @CustomKey("language-default-name") private String languageDefaultName = "Server default";

    /* Quick-match queue; the actionbar shows elapsed seconds over the wait. */
    @CustomKey("quickmatch-browser-title") private String quickmatchBrowserTitle = "Quick Match";
    @CustomKey("quickmatch-browser-name") private String quickmatchBrowserName = "Quick Match";
    @CustomKey("quickmatch-browser-lore") private String quickmatchBrowserLore = "Queue for the next match\\n» Click to queue";
    @CustomKey("quickmatch-browser-lore-queued") private String quickmatchBrowserLoreQueued = "You are queued\\n» Click to cancel";
    @CustomKey("quickmatch-queued") private String quickmatchQueued = "{prefix}{plain-color}Queued for a quick match.";
    @CustomKey("quickmatch-cancelled") private String quickmatchCancelled = "{prefix}{plain-color}Quick match cancelled.";
    @CustomKey("quickmatch-teleported") private String quickmatchTeleported = "{prefix}{plain-color}Match found: off to {lobby}.";
    /**
     * Both numbers are seconds, for example "Quick Match 12s / 60s" twelve seconds into a
     * sixty-second wait.
     */
    @CustomKey("quickmatch-actionbar") private String quickmatchActionbar = "<white>Quick Match <gray>{elapsed}s / {wait}s";
    @CustomKey("quickmatch-usage") private String quickmatchUsage = "{prefix}{plain-color}Usage: <white>/manhunt prefs quickmatch [join|cancel] [selector]</white>.";

    /* Queue and role capacity notices. */
    @CustomKey("queue-full-spectator") private String queueFullSpectator = "{prefix} <gray>The queue is full. You may join as a spectator.";
    /**
     * {role} and {other-role} name the full role and the alternative, each followed by
     * {plain-color} so the rest keeps its colour; unlike queue-full-spectator, no space follows
     * {prefix}.
     */
    @CustomKey("role-full-other") private String roleFullOther = "{prefix}Role {role} {plain-color}is full. Try joining as a {other-role}{plain-color}.";
}
