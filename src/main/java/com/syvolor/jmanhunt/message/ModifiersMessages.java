/*
 * Holds the default English chat texts for modifiers as Okaeri config entries keyed by @CustomKey,
 * with Lombok accessors. They cover the match-start broadcast, the modifiers command and its
 * config subcommand, menu edit results, input errors, the mod creator, share strings and potion
 * item names. Texts that stand as whole chat lines begin with {prefix} and take color from
 * {plain-color} and {error-color}. From field-empty to input-sound, the texts have neither and
 * hold only a sentence, which fits the {error} of edit-invalid or setting-invalid.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Modifier texts: the start broadcast, the modifiers and config commands, edit errors and potion item names.
 */
@Getter @Setter
public class ModifiersMessages extends OkaeriConfig {

    /* Start broadcast. {color} is the modifier's color tag, {name} its name, {author} its author. */
    @CustomKey("broadcast-format") private String broadcastFormat = "{prefix}{plain-color}Modifier {color}{name}{plain-color} by <gray>{author}</gray>{plain-color} is active.";
    /**
     * Drops only the by {author} clause, so the two broadcast lines stay alike apart from the
     * author.
     */
    @CustomKey("broadcast-format-no-author") private String broadcastFormatNoAuthor = "{prefix}{plain-color}Modifier {color}{name}{plain-color} is active.";
    /**
     * The header takes {color} but no {name}; the per-modifier lines below follow it.
     */
    @CustomKey("broadcast-header") private String broadcastHeader = "{prefix}{color}Active modifiers:";
    /**
     * Each line starts with a space and a dark gray bullet, which indents it under the header; the
     * no-author form ends at {name}, so it needs no {plain-color}.
     */
    @CustomKey("broadcast-line") private String broadcastLine = " <dark_gray>•</dark_gray> {color}{name} {plain-color}by <gray>{author}</gray>";
    @CustomKey("broadcast-line-no-author") private String broadcastLineNoAuthor = " <dark_gray>•</dark_gray> {color}{name}";
    /**
     * {count} is the number of modifiers left out, {authors} their authors.
     */
    @CustomKey("broadcast-overflow") private String broadcastOverflow = " <dark_gray>•</dark_gray> {color}+{count} more {plain-color}by {authors}";
    /**
     * Drops the by {authors} part of the overflow line; a count of 3 gives +3 more.
     */
    @CustomKey("broadcast-overflow-no-author") private String broadcastOverflowNoAuthor = " <dark_gray>•</dark_gray> {color}+{count} more";

    /* /manhunt modifiers. {count} is how many there are, {modifiers} their ids colored by state. */
    @CustomKey("list") private String list = "{prefix}{plain-color}Modifiers ({count}): {modifiers}";
    /**
     * The presets list reuses the {modifiers} placeholder for its entries.
     */
    @CustomKey("list-presets") private String listPresets = "{prefix}{plain-color}Presets ({count}): {modifiers}";
    /**
     * Has no {count}, since this line stands for an empty list.
     */
    @CustomKey("list-empty") private String listEmpty = "{prefix}{plain-color}No modifiers are loaded.";
    /** {name} is the display name, {state} on or off. */
    @CustomKey("state") private String state = "{prefix}{plain-color}Modifier <white>{name}</white>{plain-color} is <white>{state}</white>{plain-color}.";
    /**
     * Same as the modifier state line except for the word Preset.
     */
    @CustomKey("preset-state") private String presetState = "{prefix}{plain-color}Preset <white>{name}</white>{plain-color} is <white>{state}</white>{plain-color}.";
    /**
     * The usage line is literal text, so it must be edited by hand whenever the command's
     * arguments change.
     */
    @CustomKey("usage") private String usage = "{prefix}{plain-color}Usage: <white>/manhunt modifiers [list|<modifier|preset> [on|off|toggle]|config <modifier> ...]</white>";

    /* /manhunt modifiers config. */
    @CustomKey("config-usage") private String configUsage = "{prefix}{plain-color}Usage: <white>/manhunt modifiers config <modifier> <setting|reset|define|icon|color|broadcast> ...</white>";
    /**
     * Each subcommand named in config-usage has its own usage line below, except icon, color and
     * broadcast, which share visibility-usage.
     */
    @CustomKey("setting-usage") private String settingUsage = "{prefix}{plain-color}Usage: <white>/manhunt modifiers config <modifier> setting <path> [value]</white>";
    /**
     * The key is settingreset-usage, although the subcommand it describes is reset.
     */
    @CustomKey("settingreset-usage") private String settingresetUsage = "{prefix}{plain-color}Usage: <white>/manhunt modifiers config <modifier> reset <path></white>";
    @CustomKey("settingdefine-usage") private String settingdefineUsage = "{prefix}{plain-color}Usage: <white>/manhunt modifiers config <modifier> define <path> <type></white>";
    @CustomKey("visibility-usage") private String visibilityUsage = "{prefix}{plain-color}Usage: <white>/manhunt modifiers config <modifier> <icon|color|broadcast> <value></white>";
    /**
     * {valid} lists the known modifier names.
     */
    @CustomKey("unknown-modifier") private String unknownModifier = "{prefix}{error-color}Unknown modifier <white>{name}</white>{error-color}. Known: {valid}";
    @CustomKey("unknown-setting") private String unknownSetting = "{prefix}{error-color}Unknown setting: <white>{path}</white>{error-color}.";
    /**
     * With a path of speed and a value of 2, the show line reads speed = 2 and the set line reads
     * Set speed to 2.
     */
    @CustomKey("setting-show") private String settingShow = "{prefix}{plain-color}<white>{path}</white> = <white>{value}</white>";
    @CustomKey("setting-set") private String settingSet = "{prefix}{plain-color}Set <white>{path}</white> to <white>{value}</white>{plain-color}.";
    @CustomKey("setting-reset") private String settingReset = "{prefix}{plain-color}Reset <white>{path}</white>{plain-color} to its default.";
    @CustomKey("setting-defined") private String settingDefined = "{prefix}{plain-color}Defined <white>{path}</white>{plain-color} as <white>{type}</white>{plain-color}.";
    /**
     * Adds only the prefix and error color to {error}, so the wording comes from the text that
     * fills it.
     */
    @CustomKey("setting-invalid") private String settingInvalid = "{prefix}{error-color}{error}";
    @CustomKey("setting-invalid-unknown-type") private String settingInvalidUnknownType = "{prefix}{error-color}Unknown setting type: <white>{type}</white>{error-color}.";
    /**
     * {field} stays in the plain color while {value} is white, so only the new value stands out.
     */
    @CustomKey("visibility-set") private String visibilitySet = "{prefix}{plain-color}Set {field} to <white>{value}</white>{plain-color}.";

    /* Menu edits. {error} is a rendered edit error below. */
    @CustomKey("edit-invalid") private String editInvalid = "{prefix}{error-color}{error}";
    /**
     * Has no placeholder; the one sentence says both that the entry was invalid and that it is
     * gone.
     */
    @CustomKey("edit-invalid-delete-fresh") private String editInvalidDeleteFresh = "{prefix}{error-color}That entry was invalid and has been removed.";
    @CustomKey("edit-icon-set") private String editIconSet = "{prefix}{plain-color}Icon set to <white>{material}</white>{plain-color}.";
    @CustomKey("edit-color-set") private String editColorSet = "{prefix}{plain-color}Color set to <white>{color}</white>{plain-color}.";

    /* Edit errors. {label} names the field, {input} is what was typed. */
    @CustomKey("field-empty") private String fieldEmpty = "{label} cannot be empty.";
    /**
     * field-nan accepts any number, while field-whole-nan asks for a whole one.
     */
    @CustomKey("field-nan") private String fieldNan = "{label} must be a number.";
    @CustomKey("field-whole-nan") private String fieldWholeNan = "{label} must be a whole number.";
    /**
     * {range} takes one of the three range texts below; a label of Volume with a min of 0 and a
     * max of 2 gives Volume must be between 0 and 2.
     */
    @CustomKey("field-range") private String fieldRange = "{label} must be {range}.";
    @CustomKey("range-between") private String rangeBetween = "between {min} and {max}";
    /**
     * These are the one-sided forms, giving at least 1 or at most 64.
     */
    @CustomKey("range-min") private String rangeMin = "at least {min}";
    @CustomKey("range-max") private String rangeMax = "at most {max}";
    /**
     * id-shape gives the allowed characters, and id-taken covers an id already in use.
     */
    @CustomKey("id-shape") private String idShape = "Ids use lowercase letters, digits and dashes only.";
    @CustomKey("id-taken") private String idTaken = "The id {id} is already taken.";
    @CustomKey("unknown-item") private String unknownItem = "Unknown item: {input}.";
    @CustomKey("unknown-command") private String unknownCommand = "Unknown command: {input}.";
    @CustomKey("unknown-block") private String unknownBlock = "Unknown block: {input}.";
    /**
     * Differs from unknown-block: this one is for input that is not a solid block.
     */
    @CustomKey("unknown-solid-block") private String unknownSolidBlock = "Not a solid block: {input}.";
    @CustomKey("input-empty") private String inputEmpty = "Enter a value.";
    /**
     * From input-bool to input-list-item, every error echoes {input} except input-too-long, which
     * shows {max}, and input-pattern, which shows {pattern}.
     */
    @CustomKey("input-bool") private String inputBool = "Expected true or false, got {input}.";
    @CustomKey("input-whole") private String inputWhole = "Expected a whole number, got {input}.";
    @CustomKey("input-number") private String inputNumber = "Expected a number, got {input}.";
    @CustomKey("input-finite") private String inputFinite = "Expected a finite number, got {input}.";
    @CustomKey("input-too-long") private String inputTooLong = "Too long: at most {max} characters.";
    @CustomKey("input-pattern") private String inputPattern = "The value must match {pattern}.";
    /**
     * {choices} lists the allowed values after the refused {input}; input-list-item below does the
     * same.
     */
    @CustomKey("input-enum") private String inputEnum = "Unknown choice {input}; pick one of {choices}.";
    @CustomKey("input-hex") private String inputHex = "Expected a hex color like #ff8800, got {input}.";
    @CustomKey("input-list-item") private String inputListItem = "Unknown entry {input}; pick from {choices}.";
    /**
     * The three list formats use commas between the parts of one entry and semicolons between
     * entries; two effects are written as a,1,30;b,0,10.
     */
    @CustomKey("input-effects") private String inputEffects = "Expected effects as effect,amplifier,seconds; separated by semicolons.";
    @CustomKey("input-items") private String inputItems = "Expected items as item,min,max; separated by semicolons.";
    @CustomKey("input-weighted") private String inputWeighted = "Expected weighted items as item,weight; separated by semicolons.";
    /**
     * The message and sound formats describe a single comma-separated value with no semicolons.
     */
    @CustomKey("input-message") private String inputMessage = "Expected a message as enabled,text.";
    @CustomKey("input-sound") private String inputSound = "Expected a sound as enabled,sound,volume,pitch.";

    /* Mod creator and share strings. */
    @CustomKey("creator-created") private String creatorCreated = "{prefix}{plain-color}Created <white>{id}</white>{plain-color}.";
    /**
     * {old} is the id before the rename and {id} is the new one.
     */
    @CustomKey("creator-renamed") private String creatorRenamed = "{prefix}{plain-color}Renamed <white>{old}</white>{plain-color} to <white>{id}</white>{plain-color}.";
    @CustomKey("creator-removed") private String creatorRemoved = "{prefix}{plain-color}Deleted <white>{id}</white>{plain-color}.";
    @CustomKey("share-exported") private String shareExported = "{prefix}{plain-color}Share string of <white>{name}</white>{plain-color}: <white>{string}";
    @CustomKey("share-imported") private String shareImported = "{prefix}{plain-color}Imported <white>{id}</white>{plain-color}.";
    /**
     * {kind} names what the string was expected to be; a kind of preset gives That is no share
     * string of a preset.
     */
    @CustomKey("share-invalid") private String shareInvalid = "{prefix}{error-color}That is no share string of a {kind}.";
    /**
     * {reason} follows the colon and ends the line.
     */
    @CustomKey("share-unreadable") private String shareUnreadable = "{prefix}{error-color}{name} cannot be shared: {reason}";

    /* Potion item names. */
    @CustomKey("potion-name-format") private String potionNameFormat = "Potion";
    /**
     * The four potion names are plain words with no placeholder or color tag.
     */
    @CustomKey("splash-potion-name-format") private String splashPotionNameFormat = "Splash Potion";
    @CustomKey("lingering-potion-name-format") private String lingeringPotionNameFormat = "Lingering Potion";
    @CustomKey("tipped-arrow-name-format") private String tippedArrowNameFormat = "Tipped Arrow";
}
