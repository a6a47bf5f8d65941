package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Shared menu chrome: confirm and cancel buttons, setting lore lines and the setting type words.
 */
@Getter @Setter
public class ManhuntGuiMessages extends OkaeriConfig {

    /**
     * The color tag is part of the text, so a translation sets its own button colors.
     */
    @CustomKey("confirm") private String confirm = "<green>Confirm";
    @CustomKey("cancel") private String cancel = "<red>Cancel";

    /* Chat prompts of the editors. {title} is the question, {current} the value now, {answer} the cancel word. */
    @CustomKey("prompt-title") private String promptTitle = "<gold>{title}";
    @CustomKey("prompt-now") private String promptNow = "<gray>Now: <white>{current}";
    @CustomKey("prompt-answer") private String promptAnswer = "<gray>Type the value in chat, or <white>{answer}</white> to cancel.";
    /** The steps of the define prompt; {label} names the field asked for. */
    @CustomKey("prompt-step") private String promptStep = "{title}: {label}";
    /**
     * The folder step takes a yes or no answer rather than a value.
     */
    @CustomKey("prompt-folder-step") private String promptFolderStep = "{title}: {label} (yes/no)";

    /* Setting lore, one line per part of the setting; a choice line per choice, chosen ones marked. */
    @CustomKey("setting-lore-value") private String settingLoreValue = "<gray>Value: <white>{value}";
    @CustomKey("setting-lore-type") private String settingLoreType = "<gray>Type: <white>{type}";
    @CustomKey("setting-lore-allowed") private String settingLoreAllowed = "<gray>Allowed: <white>{allowed}";
    /**
     * Listed once per choice. setting-lore-chosen replaces it for the chosen ones.
     */
    @CustomKey("setting-lore-choice") private String settingLoreChoice = "<dark_gray> - <gray>{choice}";
    @CustomKey("setting-lore-chosen") private String settingLoreChosen = "<dark_gray> - <green>{choice}";
    @CustomKey("setting-lore-default") private String settingLoreDefault = "<gray>Default: <white>{default}";
    /**
     * {path} is the setting's path.
     */
    @CustomKey("setting-lore-path") private String settingLorePath = "<dark_gray>{path}";
    /**
     * Shown on groups the free edition does not unlock.
     */
    @CustomKey("locked-group-lore") private String lockedGroupLore = "<red>Locked in the free edition";
    /**
     * {lobby} is the lobby whose override holds the shown value.
     */
    @CustomKey("override-for-lobby") private String overrideForLobby = "<gold>Overridden for lobby {lobby}";
    @CustomKey("setting-hint-reset") private String settingHintReset = "<gray>Right-click to reset";
    /**
     * A menu title. {name} is the setting to reset.
     */
    @CustomKey("setting-reset-title") private String settingResetTitle = "Reset {name}?";

    /* Setting type words. */
    @CustomKey("type-boolean") private String typeBoolean = "On/Off";
    /**
     * Each word below fills {type} in setting-lore-type.
     */
    @CustomKey("type-integer") private String typeInteger = "Whole number";
    @CustomKey("type-number") private String typeNumber = "Number";
    @CustomKey("type-text") private String typeText = "Text";
    @CustomKey("type-choice") private String typeChoice = "Choice";
    @CustomKey("type-multi-choice") private String typeMultiChoice = "Multiple choice";
    @CustomKey("type-material") private String typeMaterial = "Material";
    @CustomKey("type-block") private String typeBlock = "Block";
    @CustomKey("type-solid-block") private String typeSolidBlock = "Solid block";
    @CustomKey("type-color") private String typeColor = "Color";
    @CustomKey("type-list") private String typeList = "List";
    @CustomKey("type-effects") private String typeEffects = "Effects";
    @CustomKey("type-items") private String typeItems = "Items";
    @CustomKey("type-weighted-item") private String typeWeightedItem = "Weighted items";
    @CustomKey("type-message") private String typeMessage = "Message";
    @CustomKey("type-sound") private String typeSound = "Sound";

    /* The root menu of /manhunt and the settings and modifiers menus it opens. */
    @CustomKey("root-title") private String rootTitle = "Manhunt";
    /**
     * The titles are plain text with no tags, unlike the lore lines.
     */
    @CustomKey("settings-title") private String settingsTitle = "Settings";
    @CustomKey("settings-lore") private String settingsLore = "<gray>Change the plugin's settings";
    @CustomKey("modifiers-title") private String modifiersTitle = "Modifiers";
    @CustomKey("modifiers-lore") private String modifiersLore = "<gray>Turn modifiers on or off";
    @CustomKey("modifier-hint-configure") private String modifierHintConfigure = "<yellow>» Right-click to configure";
}
