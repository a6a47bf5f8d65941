/*
 * Holds the default English texts of the modifier editor menus as one Okaeri config section. Each
 * String field is read from and written to the file key named by its @CustomKey, and Lombok
 * generates the getter and setter that other code uses to fetch it. The defaults carry color tags
 * such as <gray> and brace placeholders such as {name}, which this class keeps as plain text.
 * Renaming a field changes only the Java accessor. Changing a @CustomKey value changes which file
 * entry is read, so a value already saved under the old key is no longer picked up.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Texts of the modifier editor menus: settings, definitions, entry lists, sounds and visibility.
 */
@Getter @Setter
public class ModifiersGuiMessages extends OkaeriConfig {

    /* Navigation and buttons. */
    @CustomKey("back") private String back = "<gray>Back";
    /**
     * Scroll up and scroll down are separate keys, so each arrow can be relabelled on its own;
     * both default to gray, like Back.
     */
    @CustomKey("scroll-up") private String scrollUp = "<gray>Scroll up";
    @CustomKey("scroll-down") private String scrollDown = "<gray>Scroll down";
    /**
     * Confirm is green and Cancel is red, so the two choices differ by color as well as by word.
     */
    @CustomKey("confirm") private String confirm = "<green>Confirm";
    @CustomKey("cancel") private String cancel = "<red>Cancel";

    /* Editor hints. */
    @CustomKey("editor-click-open") private String editorClickOpen = "<yellow>» Click to open";
    /**
     * Every click hint shares the yellow » marker, which sets the hints apart from the gray lore
     * lines.
     */
    @CustomKey("editor-click-edit") private String editorClickEdit = "<yellow>» Click to edit";
    @CustomKey("editor-click-toggle") private String editorClickToggle = "<yellow>» Click to toggle";
    @CustomKey("editor-click-cycle") private String editorClickCycle = "<yellow>» Click to cycle";
    /**
     * This is the only hint that names a right-click, and the only red one; the others name a
     * plain click.
     */
    @CustomKey("editor-click-delete") private String editorClickDelete = "<red>» Right-click to delete";
    @CustomKey("editor-prompt-title") private String editorPromptTitle = "Enter {label}";
    /** Prompt hints; {answer} is the word to type. */
    @CustomKey("editor-prompt-clear") private String editorPromptClear = "<gray>Type <white>{answer}</white> to clear it.";
    /**
     * Uses the same {answer} placeholder as the clear hint above, shown in the same white
     * highlight.
     */
    @CustomKey("editor-prompt-hand") private String editorPromptHand = "<gray>Type <white>{answer}</white> to use the item in your hand.";
    /**
     * Unlike most texts in this class, this word carries no color tag of its own.
     */
    @CustomKey("editor-unset") private String editorUnset = "unset";
    @CustomKey("editor-already-default") private String editorAlreadyDefault = "<gray>Already at its default";
    @CustomKey("editor-delete-title") private String editorDeleteTitle = "Delete {name}?";
    @CustomKey("editor-delete-confirm") private String editorDeleteConfirm = "<red>Delete";
    /**
     * Shows both the setting path and the refused value; with a path of speed and a value of 2 it
     * reads Could not save speed = 2.
     */
    @CustomKey("save-failed") private String saveFailed = "<red>Could not save {path} = {value}.";

    /* Modifier configuration menu. */
    @CustomKey("configuration-title") private String configurationTitle = "Configuration";
    @CustomKey("settings-title") private String settingsTitle = "Settings";
    @CustomKey("settings-lore") private String settingsLore = "<gray>Edit this modifier's settings";
    @CustomKey("settings-add") private String settingsAdd = "<green>Add setting";
    /**
     * This hint names a shift-click and settings-edit-hint names a plain click; both texts must
     * match the clicks the menu actually handles.
     */
    @CustomKey("settings-def-hint") private String settingsDefHint = "<gray>Shift-click to edit its definition";
    @CustomKey("settings-edit-hint") private String settingsEditHint = "<yellow>» Click to edit the value";
    /**
     * The aqua tag sets this mark apart from the gray lore lines around it.
     */
    @CustomKey("settings-global-mark") private String settingsGlobalMark = "<aqua>Global value set";
    @CustomKey("settings-def-delete") private String settingsDefDelete = "<red>Delete definition";
    @CustomKey("advanced-title") private String advancedTitle = "Advanced";
    @CustomKey("advanced-lore") private String advancedLore = "<gray>Exclusive group and broadcast";
    @CustomKey("exclusive-group-title") private String exclusiveGroupTitle = "Exclusive group";
    @CustomKey("exclusive-as-title") private String exclusiveAsTitle = "Exclusive as";
    @CustomKey("exclusive-as-full") private String exclusiveAsFull = "Full: only the winner runs";
    @CustomKey("exclusive-as-broadcast") private String exclusiveAsBroadcast = "Broadcast: only the winner is announced";

    /* Setting definition prompt. {path} is the setting path. */
    @CustomKey("settings-define-title") private String settingsDefineTitle = "Define {path}";
    /**
     * The define prompt's body and labels carry no color tags, unlike the lore strings of the
     * menus.
     */
    @CustomKey("settings-define-body") private String settingsDefineBody = "Fill in how this setting shows in menus.";
    @CustomKey("settings-define-name-label") private String settingsDefineNameLabel = "Name";
    @CustomKey("settings-define-desc-label") private String settingsDefineDescLabel = "Description";
    @CustomKey("settings-define-icon-label") private String settingsDefineIconLabel = "Icon";
    @CustomKey("settings-define-folder-label") private String settingsDefineFolderLabel = "Folder";

    /* Setting definition menus. */
    @CustomKey("meta-title") private String metaTitle = "Definition";
    /**
     * The title that goes with this lore is stored under meta-title, without the def- prefix, so a
     * search for def-meta finds only this line.
     */
    @CustomKey("def-meta-lore") private String defMetaLore = "<gray>Name, description and icon";
    @CustomKey("def-value-title") private String defValueTitle = "Value";
    @CustomKey("def-value-lore") private String defValueLore = "<gray>Type, default and allowed values";
    @CustomKey("setting-name-title") private String settingNameTitle = "Name";
    @CustomKey("setting-desc-title") private String settingDescTitle = "Description";
    @CustomKey("setting-default-title") private String settingDefaultTitle = "Default";
    /**
     * {name} appears in this title and in the range title below; a name of Speed gives Allowed
     * values of Speed.
     */
    @CustomKey("setting-allowed-title") private String settingAllowedTitle = "Allowed values of {name}";
    @CustomKey("twin-range-title") private String twinRangeTitle = "Range of {name}";
    @CustomKey("type-number-range") private String typeNumberRange = "{type} range";
    /**
     * This asks for two separate numbers, while range-shape further down asks for min-max with a
     * dash; each text must match the input shape of the prompt that shows it.
     */
    @CustomKey("allowed-numbers") private String allowedNumbers = "Enter two numbers, min and max.";
    @CustomKey("allowed-choices") private String allowedChoices = "Enter the choices, separated by commas.";
    @CustomKey("allowed-scope") private String allowedScope = "Allowed values";
    /**
     * {input} is echoed back as typed; an input of colour gives Unknown type: colour.
     */
    @CustomKey("unknown-type") private String unknownType = "Unknown type: {input}.";
    @CustomKey("label-type") private String labelType = "Type";
    @CustomKey("label-value") private String labelValue = "Value";
    @CustomKey("label-icon") private String labelIcon = "Icon";
    @CustomKey("label-range") private String labelRange = "Range";

    /* Entry lists. */
    @CustomKey("entry-add") private String entryAdd = "<green>Add entry";
    @CustomKey("entry-delete") private String entryDelete = "<red>Delete entry";
    @CustomKey("entry-gone") private String entryGone = "<red>That entry no longer exists.";
    @CustomKey("entry-invalid") private String entryInvalid = "<red>Invalid entry";
    /**
     * The right-click hint has the same default as editor-click-delete, but the keys are separate,
     * so changing one leaves the other as it is.
     */
    @CustomKey("lines-delete-title") private String linesDeleteTitle = "Delete this entry?";
    @CustomKey("lines-delete-hint") private String linesDeleteHint = "<red>» Right-click to delete";
    /**
     * Both empty-slot texts are gray, like lore, not red like the error lines.
     */
    @CustomKey("item-empty") private String itemEmpty = "<gray>No item";
    @CustomKey("effect-empty") private String effectEmpty = "<gray>No effect";
    @CustomKey("label-item") private String labelItem = "Item";
    @CustomKey("label-effect") private String labelEffect = "Effect";
    @CustomKey("label-weight") private String labelWeight = "Weight";
    @CustomKey("pair-type-items") private String pairTypeItems = "Items";
    @CustomKey("pair-type-effect") private String pairTypeEffect = "Effects";

    /* {head} is the effect, {amplifier} its level, {duration} its length. */
    @CustomKey("triplet-effect") private String tripletEffect = "{head} {amplifier} for {duration}";
    /**
     * Drops the {head} of triplet-effect above; an amplifier of 2 and a duration of 30s give Level
     * 2 for 30s.
     */
    @CustomKey("pair-effect") private String pairEffect = "Level {amplifier} for {duration}";
    /**
     * A min of 1 and a max of 5 give 1 to 5.
     */
    @CustomKey("range-span") private String rangeSpan = "{min} to {max}";
    /**
     * {seconds} takes an s suffix with no space, so 30 becomes 30s.
     */
    @CustomKey("duration-seconds") private String durationSeconds = "{seconds}s";
    @CustomKey("duration-forever") private String durationForever = "forever";
    @CustomKey("range-shape") private String rangeShape = "Enter a range as min-max.";
    /**
     * Only the minimum is bounded here, at zero, whereas pair-bounds below holds both the level
     * and the seconds to zero or more.
     */
    @CustomKey("range-negative") private String rangeNegative = "The minimum cannot be negative.";
    @CustomKey("pair-shape") private String pairShape = "Enter two numbers, level and seconds.";
    @CustomKey("pair-bounds") private String pairBounds = "Level and seconds must be at least zero.";
    @CustomKey("weight-finite") private String weightFinite = "The weight must be a finite number.";
    @CustomKey("unknown-effect") private String unknownEffect = "Unknown effect: {input}.";

    /* Sound editor. */
    @CustomKey("label-id") private String labelId = "Sound";
    /**
     * These labels name the parts of a sound that input-sound in ModifiersMessages lists: enabled,
     * sound, volume and pitch.
     */
    @CustomKey("label-enabled") private String labelEnabled = "Enabled";
    @CustomKey("label-volume") private String labelVolume = "Volume";
    @CustomKey("label-pitch") private String labelPitch = "Pitch";
    /**
     * On and Off carry green and red tags, while state-word-on and state-word-off below are plain
     * lowercase words.
     */
    @CustomKey("toggle-on") private String toggleOn = "<green>On";
    @CustomKey("toggle-off") private String toggleOff = "<red>Off";
    /**
     * With a label of Volume this reads Volume must be a number.; the default matches field-nan in
     * ModifiersMessages, but the keys are separate.
     */
    @CustomKey("input-must-number") private String inputMustNumber = "{label} must be a number.";
    @CustomKey("sound-empty") private String soundEmpty = "Enter a sound name.";
    @CustomKey("unknown-sound") private String unknownSound = "Unknown sound: {input}.";

    /* Visibility panel. */
    @CustomKey("visibility-title") private String visibilityTitle = "Visibility";
    /**
     * This is a lowercase word, not a title; placed in visibility-set's Set {field} to {value}, it
     * reads Set broadcast to on.
     */
    @CustomKey("visibility-field") private String visibilityField = "broadcast";
    @CustomKey("broadcast-label") private String broadcastLabel = "Broadcast";
    @CustomKey("broadcast-on") private String broadcastOn = "<gray>Announced at match start";
    @CustomKey("broadcast-off") private String broadcastOff = "<gray>Not announced";
    @CustomKey("color-label") private String colorLabel = "Color";
    /**
     * The sample #ff8800 has the #rrggbb shape that TitleColors.isValid accepts, and input-hex in
     * ModifiersMessages uses the same sample.
     */
    @CustomKey("color-prompt") private String colorPrompt = "Enter a hex color like #ff8800.";
    @CustomKey("state-word-on") private String stateWordOn = "on";
    @CustomKey("state-word-off") private String stateWordOff = "off";
    /**
     * {current} and {target} are joined by an ASCII arrow, so going from on to off reads on ->
     * off.
     */
    @CustomKey("reset-line") private String resetLine = "{current} -> {target}";

    /* Sharing. */
    @CustomKey("import-prompt") private String importPrompt = "Paste the share string.";
    @CustomKey("share-title") private String shareTitle = "Share strings";
    @CustomKey("share-lore") private String shareLore = "<gray>Import and export modifiers and presets";
    @CustomKey("share-import-modifier") private String shareImportModifier = "<green>Import modifier";
    @CustomKey("share-import-preset") private String shareImportPreset = "<green>Import preset";
    @CustomKey("share-export-hint") private String shareExportHint = "<yellow>» Click to get its share string";

    /* Presets in the modifiers menu. */
    @CustomKey("preset-member") private String presetMember = "<dark_gray> - <gray>{name}";
    /**
     * Nested presets are shown in aqua and member modifiers in gray, both behind the same dark
     * gray dash.
     */
    @CustomKey("preset-nested") private String presetNested = "<dark_gray> - <aqua>{name}";
    /**
     * {ids} is a single placeholder for all the missing ids; this line covers modifiers and the
     * next one covers presets.
     */
    @CustomKey("preset-missing") private String presetMissing = "<red>Missing modifiers: {ids}";
    @CustomKey("preset-missing-nested") private String presetMissingNested = "<red>Missing presets: {ids}";

    /* Lobby values: whose modifier values the menus edit. */
    @CustomKey("layer-title") private String layerTitle = "Values of: {layer}";
    /**
     * These texts fill {layer} in the title above, giving Values of: every lobby, or, with a lobby
     * of 3, Values of: lobby 3.
     */
    @CustomKey("layer-global") private String layerGlobal = "every lobby";
    @CustomKey("layer-lobby") private String layerLobby = "lobby {lobby}";
    @CustomKey("layer-lore") private String layerLore = "<gray>Click to edit another lobby's modifier values";

    /* Mod creator. */
    @CustomKey("creator-title") private String creatorTitle = "Mod Creator";
    @CustomKey("creator-lore") private String creatorLore = "<gray>Create and edit modifiers and presets";
    @CustomKey("creator-new-modifier") private String creatorNewModifier = "<green>New modifier";
    @CustomKey("creator-new-preset") private String creatorNewPreset = "<green>New preset";
    /**
     * These labels are lowercase and carry an article, so in editor-prompt-title's Enter {label}
     * they read Enter the name or Enter the new id.
     */
    @CustomKey("creator-name-label") private String creatorNameLabel = "the name";
    @CustomKey("creator-id-label") private String creatorIdLabel = "the new id";
    @CustomKey("creator-rename") private String creatorRename = "Rename";
    /**
     * {id} shows the current id in white after the gray Id now: text.
     */
    @CustomKey("creator-rename-lore") private String creatorRenameLore = "<gray>Id now: <white>{id}";
    @CustomKey("creator-delete") private String creatorDelete = "<red>Delete";
    @CustomKey("creator-behaviors") private String creatorBehaviors = "Behaviors";
    @CustomKey("creator-behaviors-lore") private String creatorBehaviorsLore = "<gray>What the modifier runs, and when";
    @CustomKey("creator-behavior") private String creatorBehavior = "Behavior {id}";
    @CustomKey("creator-behavior-add") private String creatorBehaviorAdd = "<green>Add behavior";
    /**
     * {triggers} is one placeholder that holds all of a behavior's triggers.
     */
    @CustomKey("creator-runs-on") private String creatorRunsOn = "<gray>Runs on: <white>{triggers}";
    @CustomKey("creator-triggers") private String creatorTriggers = "Triggers";
    @CustomKey("creator-line-add") private String creatorLineAdd = "<green>Add command";
    @CustomKey("creator-line-label") private String creatorLineLabel = "a command line";
    @CustomKey("creator-members") private String creatorMembers = "Members";
    @CustomKey("creator-members-lore") private String creatorMembersLore = "<gray>The modifiers this preset turns on";
    @CustomKey("creator-nested") private String creatorNested = "Nested presets";
    @CustomKey("creator-nested-lore") private String creatorNestedLore = "<gray>The presets this preset includes";
    /**
     * Green In this preset and gray Not in this preset are the two state texts for a member.
     */
    @CustomKey("creator-member-in") private String creatorMemberIn = "<green>In this preset";
    @CustomKey("creator-member-out") private String creatorMemberOut = "<gray>Not in this preset";
}
