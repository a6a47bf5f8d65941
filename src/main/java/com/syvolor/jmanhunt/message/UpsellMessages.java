/*
 * Holds the configurable text pieces of a premium-edition refusal: subject phrases that name what
 * was blocked, blocker phrases that name the tag or limit in the way, and trailing sentences. Each
 * field is a default that okaeri maps to the key in its @CustomKey, and a loaded config replaces
 * it. Lombok's @Getter generates a getter for each field. The refusal and refusal-log templates
 * are the outer frames, and their {subject} and {blockers} slots line up with the subject- and
 * blocker- key families below.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

@Getter
public class UpsellMessages extends OkaeriConfig {

    /** Paid-edition refusal. {subject} names the blocked mod or
     * feature, {blockers} names the blocking tags or limits. */
    @CustomKey("refusal")
    @Comment({"Paid-edition refusal. {subject} names the blocked mod or",
            "feature, {blockers} names the blocking tags or limits."})
    private String refusal =
            "{prefix}{error-color}{subject} needs premium: {blockers}.";

    /** Plain console variant of the refusal above: same {subject}
     * and {blockers}, no prefix or color tags. */
    @CustomKey("refusal-log")
    @Comment({"Plain console variant of the refusal above: same {subject}",
            "and {blockers}, no prefix or color tags."})
    private String refusalLog = "{subject} needs premium: {blockers}.";

    /** Over-cap trim subject. {count} is the skipped mods, {unit}
     * mod or mods. */
    @CustomKey("subject-enabling-more")
    @Comment("Over-cap trim subject. {count} is the skipped mods, {unit} mod or mods.")
    private String subjectEnablingMore = "Enabling {count} more {unit}";

    // Spliced into {unit} above.
    @CustomKey("unit-mod")
    private String unitMod = "mod";

    /**
     * Plural partner of unit-mod. With the default subject, a count of 3 and this word give
     * "Enabling 3 more mods"; a count of 1 and unit-mod give "Enabling 1 more mod".
     */
    @CustomKey("unit-mods")
    private String unitMods = "mods";

    /**
     * The single quotes around {name} are literal text, so a name x reads "Enabling 'x'".
     */
    @CustomKey("subject-enabling")
    private String subjectEnabling = "Enabling '{name}'";

    @CustomKey("subject-enabling-preset")
    private String subjectEnablingPreset = "Enabling the '{name}' preset";

    /**
     * Carries no placeholder, unlike the two enabling subjects above it.
     */
    @CustomKey("subject-enabling-every-preset-member")
    private String subjectEnablingEveryPresetMember =
            "Enabling every preset member";

    /**
     * Blockers are lowercase fragments with no color tags or full stop, because the refusal
     * template places them mid-sentence after its own color and adds the closing full stop.
     */
    @CustomKey("blocker-edition-modifier-limit")
    private String blockerEditionModifierLimit = "the edition modifier limit";

    /**
     * {count} is spliced in as given, so a count of 3 reads "free limit 3 mods".
     */
    @CustomKey("blocker-free-limit-mods")
    private String blockerFreeLimitMods = "free limit {count} mods";

    @CustomKey("subject-tag-item-attribute")
    @Comment("Refused item attribute subject. {tag} is the tag, {attribute} its key.")
    private String subjectTagItemAttribute = "Tag <{tag}> item attribute '{attribute}'";

    @CustomKey("blocker-item-tags")
    private String blockerItemTags = "item tags";

    @CustomKey("blocker-inventory-keep")
    private String blockerInventoryKeep = "inventory keep";

    @CustomKey("blocker-summon-potions")
    private String blockerSummonPotions = "summon potions";

    /**
     * Trailing phrases are full sentences with their own capital and full stop, unlike subjects
     * and blockers.
     */
    @CustomKey("trailing-ignoring-attribute")
    private String trailingIgnoringAttribute = "Ignoring the attribute.";

    @CustomKey("subject-string-import-export")
    private String subjectStringImportExport = "String import and export";

    @CustomKey("blocker-share-strings")
    private String blockerShareStrings = "modifier share strings";

    @CustomKey("subject-tag")
    private String subjectTag = "Tag <{tag}>";

    @CustomKey("blocker-paid-tags")
    private String blockerPaidTags = "paid tags";

    @CustomKey("trailing-leaving-untouched")
    private String trailingLeavingUntouched = "Leaving untouched.";

    /**
     * Adds a {key} slot on top of subject-tag's {tag}, so the text names both the tag and one of
     * its keys.
     */
    @CustomKey("subject-tag-key")
    private String subjectTagKey = "Tag <{tag}> key '{key}'";

    @CustomKey("blocker-bukkit-stats")
    private String blockerBukkitStats = "Bukkit stats";

    @CustomKey("blocker-fountain-mode")
    private String blockerFountainMode = "fountain mode";

    @CustomKey("trailing-using-interval")
    private String trailingUsingInterval = "Using interval instead.";

    @CustomKey("subject-cosmetics")
    private String subjectCosmetics = "Cosmetics";

    @CustomKey("blocker-cosmetics")
    private String blockerCosmetics = "cosmetic effects";

    @CustomKey("subject-language")
    private String subjectLanguage = "Per-player language";

    @CustomKey("blocker-language")
    private String blockerLanguage = "personal language";

    @CustomKey("subject-playlists")
    private String subjectPlaylists = "Playlist management";

    @CustomKey("blocker-playlists")
    private String blockerPlaylists = "playlist queues";

    @CustomKey("subject-party")
    private String subjectParty = "Parties";

    @CustomKey("blocker-party")
    private String blockerParty = "party queues";

    @CustomKey("subject-ranked")
    private String subjectRanked = "Ranked ladders";

    @CustomKey("subject-tournament")
    private String subjectTournament = "Tournament rosters";

    @CustomKey("blocker-tournament")
    private String blockerTournament = "tournament playlists";

    /**
     * Declared after the tournament pair, so in the written config file this key sits apart from
     * subject-ranked.
     */
    @CustomKey("blocker-ranked")
    private String blockerRanked = "ranked queues";

    @CustomKey("trailing-resolving-empty")
    private String trailingResolvingEmpty = "Resolving empty.";

    @CustomKey("subject-mod-creator-gui")
    private String subjectModCreatorGui = "The Mod Creator GUI";

    @CustomKey("blocker-gui-mod-creation")
    private String blockerGuiModCreation = "GUI mod creation";

    @CustomKey("subject-settings-group")
    private String subjectSettingsGroup = "The '{group}' settings group";

    @CustomKey("subject-setting")
    @Comment("Refused setting subject. {setting} is the setting path.")
    private String subjectSetting = "The '{setting}' setting";

    @CustomKey("blocker-non-default-values")
    private String blockerNonDefaultValues = "non-default values";

    @CustomKey("blocker-unattended-start")
    private String blockerUnattendedStart = "unattended match starting";

    @CustomKey("blocker-signal-inaccuracy")
    private String blockerSignalInaccuracy = "signal inaccuracy";

    /**
     * The 4 and 2 are fixed words in the default text, not placeholders. Editing them changes only
     * what is shown, not any queue cap.
     */
    @CustomKey("blocker-queue-caps")
    private String blockerQueueCaps = "queues above 4 hunters and 2 runners";

    @CustomKey("blocker-this-group")
    private String blockerThisGroup = "this settings group";

    @CustomKey("subject-lobby-overrides")
    private String subjectLobbyOverrides = "Lobby overrides";

    @CustomKey("blocker-lobby-overrides")
    private String blockerLobbyOverrides = "per-lobby setting overrides";

    /**
     * Starts lowercase, unlike the other subjects, so it can follow other words in a sentence.
     */
    @CustomKey("subject-mod")
    private String subjectMod = "mod '{id}'";

    /**
     * The trailing space is part of the value, so text joined directly after it stays a separate
     * word. Trimming it would run the words together.
     */
    @CustomKey("log-refused-prefix")
    private String logRefusedPrefix = "Refused ";

    @CustomKey("subject-changing-roles")
    private String subjectChangingRoles = "Changing roles mid-match";

    @CustomKey("blocker-spectator-only")
    private String blockerSpectatorOnly = "free can only change to spectators";

    /**
     * Same {count} pattern as free-limit-mods. A count of 1 reads "free limit 1 lobby".
     */
    @CustomKey("blocker-free-limit-lobby")
    private String blockerFreeLimitLobby = "free limit {count} lobby";

    /**
     * {role} is the only slot, so the role name must already read well before "queue".
     */
    @CustomKey("subject-role-queue")
    private String subjectRoleQueue = "{role} queue";

    /** Role queue cap blocker. {roles} is the mid-sentence role plural. */
    @CustomKey("blocker-free-limit-roles")
    @Comment("Role queue cap blocker. {roles} is the mid-sentence role plural.")
    private String blockerFreeLimitRoles = "free limit {count} {roles}";

    @CustomKey("subject-second-match")
    private String subjectSecondMatch = "A second concurrent match";

    /**
     * Same {count} pattern as the other free-limit blockers.
     */
    @CustomKey("blocker-free-limit-match")
    private String blockerFreeLimitMatch = "free limit {count} match";

    /**
     * {lobby} is spliced after a fixed word, so "Lobby 2" for a lobby value of 2.
     */
    @CustomKey("subject-lobby")
    private String subjectLobby = "Lobby {lobby}";

    @CustomKey("subject-leaving-lobby")
    private String subjectLeavingLobby = "Leaving the lobby";
}
