/*
 * Holds the default text for the quick-match browser menus, the admin playlist editor, the action
 * bar, and the queue and party chat lines, as one config section. Each @CustomKey gives the key a
 * value is stored under, the field initializer is its default, and Lombok's @Getter adds a getter
 * for every field. Braced tokens such as {playlist} or {prefix} and angle-bracket tags such as
 * <gray> are kept as literal text; nothing in this class fills them in.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

/**
 * Extended quick match playlist browser, admin playlist editor, player feedback, and
 * lifecycle messages.
 *
 * @see OkaeriConfig
 */
@Getter
public class QuickmatchMessages extends OkaeriConfig {

    // Playlists
    @CustomKey("any-standard")
    private PlaylistLocale anyStandard = new PlaylistLocale("Any Standard Match", java.util.List.of("Join the best available standard match."));

    /**
     * Pairs a display name with a one-line description; List.of makes that list immutable, so
     * changing the lore means assigning a new list, not adding to it.
     */
    @CustomKey("any-ranked")
    private PlaylistLocale anyRanked = new PlaylistLocale("Any Ranked Match", java.util.List.of("Join the best available ranked match."));

    // Browser
    @CustomKey("browser-root-title")
    private String browserRootTitle = "Match Browser";

    /**
     * Menu titles like this one carry no {prefix} or color token, unlike the chat messages further
     * down.
     */
    @CustomKey("browser-standard-title")
    private String browserStandardTitle = "Standard Matches";

    @CustomKey("browser-ranked-title")
    private String browserRankedTitle = "Ranked Matches";

    @CustomKey("browser-standard")
    private PlaylistLocale browserStandard = new PlaylistLocale("Standard Match", java.util.List.of("Browse standard playlists."));

    @CustomKey("browser-ranked")
    private PlaylistLocale browserRanked = new PlaylistLocale("Ranked Match", java.util.List.of("Browse ranked ladders. Affects your Elo."));

    /**
     * Holds two placeholders on one line, {count} and {queued}, separated by a literal vertical
     * bar.
     */
    @CustomKey("browser-playing")
    private String browserPlaying = "{count} playing | {queued} queued";

    /**
     * A full chat line: it starts with {prefix} and {error-color}, unlike the bare titles around
     * it.
     */
    @CustomKey("browser-empty")
    private String browserEmpty = "{prefix}{error-color}No playlists have been defined! Contact an administrator.";

    // Ranked standing lines in the browser
    @CustomKey("browser-elo-name")
    private String browserEloName = "Ranked Standing";

    /**
     * One of three season lines; all keep {season}, and only this form also has {rank} and {elo},
     * which the other two replace with fixed text.
     */
    @CustomKey("browser-elo-line")
    private String browserEloLine = "Season {season}: {rank} {elo}";

    @CustomKey("browser-elo-unknown")
    private String browserEloUnknown = "Season {season}: ---";

    @CustomKey("browser-elo-unranked")
    private String browserEloUnranked = "Season {season}: Unranked";

    // Admin editor
    @CustomKey("admin-list-title")
    private String adminListTitle = "Playlists";

    @CustomKey("admin-list-empty")
    private String adminListEmpty = "No playlists defined.";

    /**
     * {id} is spliced into the title, so a long id makes a long title.
     */
    @CustomKey("admin-edit-title")
    private String adminEditTitle = "Edit {id}";

    @CustomKey("admin-composition-title")
    private String adminCompositionTitle = "Composition";

    @CustomKey("admin-id-title")
    private String adminIdTitle = "Playlist Id";

    /**
     * Only describes the id format to the reader; nothing in this class checks an id against it.
     */
    @CustomKey("admin-id-hint")
    private String adminIdHint = "Lowercase letters, numbers, and dashes.";

    @CustomKey("admin-id-taken")
    private String adminIdTaken = "{prefix}{error-color}A playlist named {id} already exists.";

    @CustomKey("admin-icon-title")
    private String adminIconTitle = "Icon";

    @CustomKey("admin-icon-hint")
    private String adminIconHint = "Material or icon data, for example IRON_SWORD.";

    @CustomKey("admin-block-title")
    private String adminBlockTitle = "Pad Block";

    @CustomKey("admin-block-hint")
    private String adminBlockHint = "Pad block material, for example WHITE_CONCRETE.";

    @CustomKey("admin-mode-title")
    private String adminModeTitle = "Mode";

    @CustomKey("admin-runners-title")
    private String adminRunnersTitle = "Speedrunners";

    @CustomKey("admin-hunters-title")
    private String adminHuntersTitle = "Hunters";

    /**
     * Uses {plain-color} where failures such as admin-id-taken use {error-color}, the split kept
     * throughout this class.
     */
    @CustomKey("admin-saved")
    private String adminSaved = "{prefix}{plain-color}Playlist {id} saved.";

    @CustomKey("admin-weights-title")
    private String adminWeightsTitle = "Ranked weights";

    @CustomKey("admin-weights-button")
    private String adminWeightsButton = "Playlist {playlist}";

    /**
     * Three lore lines with {games}, {weight} and {confidence}; as a List.of value it is immutable
     * and cannot hold null entries.
     */
    @CustomKey("admin-weights-lore")
    private java.util.List<String> adminWeightsLore = java.util.List.of(
            "{games} sampled matches",
            "Weight {weight} (confidence {confidence})",
            "Click to reset this lobby.");

    @CustomKey("admin-weights-empty")
    private String adminWeightsEmpty = "No playlists.";

    @CustomKey("admin-create-title")
    private String adminCreateTitle = "Create playlist";

    @CustomKey("admin-create-hint")
    private String adminCreateHint = "Click to create a new playlist.";

    // Action bar
    @CustomKey("actionbar-searching")
    private String actionbarSearching = "{plain-color}Queued for {elapsed}";

    @CustomKey("actionbar-starting")
    private String actionbarStarting = "{plain-color}Starting in {time}";

    /**
     * {current} and {full} print side by side as current/full, for example 3/8.
     */
    @CustomKey("actionbar-match")
    private String actionbarMatch = "{plain-color}{playlist} ({current}/{full})";

    /**
     * Uses a fixed <gray> tag instead of {plain-color}, so its color does not follow whatever
     * plain-color is set to.
     */
    @CustomKey("actionbar-exit")
    private String actionbarExit = "<gray>Double-shift to exit";

    @CustomKey("actionbar-separator")
    private String actionbarSeparator = " <white>\u2022 ";

    // Lifecycle
    @CustomKey("queue-left")
    private String queueLeft = "{prefix}{plain-color}You left the Quick Match queue.";

    /**
     * {state} is a bare word slot; the three state-* strings below are lowercase single words that
     * read as the end of this sentence.
     */
    @CustomKey("cannot-queue-while")
    private String cannotQueueWhile = "{prefix}{error-color}You cannot play Quick Match while {state}!";

    @CustomKey("state-queued")
    private String stateQueued = "queued";

    @CustomKey("state-spectating")
    private String stateSpectating = "spectating";

    @CustomKey("state-playing")
    private String statePlaying = "playing";

    @CustomKey("queue-timeout")
    private String queueTimeout = "{prefix}{plain-color}Your Quick Match search timed out.";

    @CustomKey("queue-ranked-disabled")
    private String queueRankedDisabled = "{prefix}{error-color}Ranked queues are disabled; you left the queue.";

    @CustomKey("queue-not-offered-here")
    private String queueNotOfferedHere = "{prefix}{error-color}{category} queues are not offered in this lobby.";

    @CustomKey("queue-category-undefined")
    private String queueCategoryUndefined = "{prefix}{error-color}No {category} playlists have been defined! Contact an administrator.";

    @CustomKey("instance-created")
    private String instanceCreated = "{prefix}{plain-color}Opened a new {playlist} queue.";

    /**
     * The only prefixed line in this group whose color is a fixed <green> tag rather than a color
     * token; {playlist} is wrapped in <white> tags.
     */
    @CustomKey("queue-entered")
    private String queueEntered = "{prefix}<green>Entered the <white>{playlist}</white> queue.";

    @CustomKey("reminder-need-players")
    private String reminderNeedPlayers = "{prefix}{plain-color}Your <white>{playlist}</white> queue still needs <white>{needed}</white> more players.";

    @CustomKey("broadcast-need-players")
    private String broadcastNeedPlayers = "{prefix}{plain-color}{playlist} needs players! ({current}/{full})";

    /**
     * pad-join and pad-leave share the tokens {player}, {playlist}, {current} and {full} and
     * differ only in the verb.
     */
    @CustomKey("pad-join")
    private String padJoin = "{prefix}{plain-color}{player} joined the {playlist} queue ({current}/{full}).";

    @CustomKey("pad-leave")
    private String padLeave = "{prefix}{plain-color}{player} left the {playlist} queue ({current}/{full}).";

    /**
     * A plain word with no prefix, color or tokens.
     */
    @CustomKey("hidden-name")
    private String hiddenName = "Someone";

    // Party queuing
    @CustomKey("party-leader-only")
    private String partyLeaderOnly = "{prefix}{error-color}Only your party leader can queue the party.";

    /**
     * {count} and {max} are both numbers, giving for example "Your party of 5 is too large for
     * this queue (max 4)."
     */
    @CustomKey("party-too-large")
    private String partyTooLarge = "{prefix}{error-color}Your party of {count} is too large for this queue (max {max}).";

    /**
     * Mixes {leader} with the hyphenated {leader-rank} token inside the same parenthesis.
     */
    @CustomKey("party-rank-spread")
    private String partyRankSpread = "{prefix}{error-color}Party members must be within one rank of the leader ({leader} is {leader-rank}).";

    @CustomKey("party-member-offline")
    private String partyMemberOffline = "{prefix}{error-color}Your party member {player} is offline.";

    @CustomKey("party-member-busy")
    private String partyMemberBusy = "{prefix}{error-color}Your party member {player} cannot queue right now.";

    /**
     * Refers to the player through {player} instead of addressing the reader, with {time} holding
     * the remaining wait.
     */
    @CustomKey("ranked-cooldown")
    private String rankedCooldown = "{prefix}{error-color}{player} must wait {time} before queuing ranked again (leave penalty).";

    @CustomKey("party-gathered")
    private String partyGathered = "{prefix}{plain-color}{leader} gathered the party for the queue.";
}
