package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;

/**
 * The {@code W_SHAPE} warnings for a value of the wrong shape, written once,
 * shown wherever the same fault appears.
 */
public final class ShapeMessages {

    /** The name of the synthetic commands list. */
    public static final String SYNTHETIC_LIST = "$$__value__$$";

    /**
     * Holds only static factories, so no instance is ever needed.
     */
    private ShapeMessages() {
    }

    /** Commands that are not a map are dropped to keep running. */
    public static Diagnostic ignoredCommands(String modifierId, String blockId) {
        // An empty list name and line index -1 place the warning on the whole behavior rather than
        // one list or line.
        return shape(modifierId, blockId, "", -1,
                "commands in behavior '" + blockId + "' must be a map; ignoring it.");
    }

    /** Commands that are not a map but are still read, as one list. */
    public static Diagnostic listedCommands(String modifierId, String blockId) {
        // Same coordinates as ignoredCommands; only the message differs, telling the reader the
        // entries were still read.
        return shape(modifierId, blockId, "", -1, "commands in behavior '" + blockId
                + "' must be a map; reading the entries as one list.");
    }

    /** A commands list that is not a list is skipped. */
    public static Diagnostic skippedList(String modifierId, String blockId, String listName) {
        // The list name is passed through so the warning points at that list; -1 means no single
        // line is at fault.
        return shape(modifierId, blockId, listName, -1, "commands list '" + listName
                + "' in behavior '" + blockId + "' must be a list; ignoring it.");
    }

    /** A commands list with nothing under it is passed over. */
    public static Diagnostic nullList(String modifierId, String blockId, String listName) {
        return shape(modifierId, blockId, listName, -1, "commands list '" + listName
                + "' in behavior '" + blockId + "' has no value; ignoring it.");
    }

    /** A behavior with nothing under it is passed over. */
    public static Diagnostic nullBlock(String modifierId, String blockId) {
        return shape(modifierId, blockId, "", -1,
                "behavior '" + blockId + "' has no value; ignoring it.");
    }

    /** A non-string command line taken as its text. */
    public static Diagnostic coercedLine(String modifierId, String blockId, String listName,
            int lineIndex, Object rawLine) {
        // rawLine is concatenated twice with its String.valueOf form, so the message shows exactly
        // the text it was read as; a null here would print as "null".
        return shape(modifierId, blockId, listName, lineIndex, "command line " + rawLine
                + " in behavior '" + blockId + "' commands '" + listName
                + "' is not a string; reading it as '" + rawLine + "'.");
    }

    /** A command line with no value under it is passed over. */
    public static Diagnostic nullLine(String modifierId, String blockId, String listName,
            int lineIndex) {
        // The line index locates the entry, so two null lines in one list give two distinct
        // warnings.
        return shape(modifierId, blockId, listName, lineIndex, "command line in behavior '"
                + blockId + "' commands '" + listName + "' has no value; ignoring it.");
    }

    /** A commands list with no lines is called out rather than silently empty. */
    public static Diagnostic emptyList(String modifierId, String blockId, String listName) {
        return shape(modifierId, blockId, listName, -1, "commands list '" + listName
                + "' in behavior '" + blockId + "' is empty; it adds no lines.");
    }

    /** A runs-on trigger with nothing under its list entry is passed over. */
    public static Diagnostic nullTrigger(String modifierId, String blockId, int entryIndex) {
        // The list-name slot carries the fixed key "runs-on" and the line slot carries the entry
        // index, reusing the behavior coordinates for triggers.
        return shape(modifierId, blockId, "runs-on", entryIndex,
                "runs-on entry in behavior '" + blockId
                + "' has no value; it matches nothing.");
    }

    /** A preset member with no value is passed over; it matches nothing. */
    public static Diagnostic nullMember(String modifierId, String memberListKey,
            int entryIndex, String memberKind) {
        // No behavior id applies to presets, so the block slot is empty and the member list key
        // takes the list slot.
        return shape(modifierId, "", memberListKey, entryIndex,
                "preset member in '" + memberListKey
                + "' has no value; it matches no " + memberKind + ".");
    }

    /** A config.advanced that is not a map is dropped. */
    public static Diagnostic skippedAdvanced(String modifierId) {
        // No behavior or list applies at config level, so only the modifier id locates this
        // warning.
        return shape(modifierId, "", "", -1, "'config.advanced' must be a map; ignoring it.");
    }

    /** A config.settings that is not a map is dropped. */
    public static Diagnostic skippedSettings(String modifierId) {
        return shape(modifierId, "", "", -1, "'config.settings' must be a map; ignoring it.");
    }

    /** A setting node that is not a map is passed over. */
    public static Diagnostic settingNotMap(String modifierId, String settingPath) {
        return setting(modifierId, settingPath, -1, "'config.settings." + settingPath
                + "' must be a map; ignoring it.");
    }

    /** A setting def that is not a map is passed over. */
    public static Diagnostic settingDefNotMap(String modifierId, String settingPath) {
        return setting(modifierId, settingPath, -1, "'config.settings." + settingPath
                + ".def' must be a map; ignoring it.");
    }

    /** A setting def value that is not a map is passed over. */
    public static Diagnostic settingSpecNotMap(String modifierId, String settingPath) {
        return setting(modifierId, settingPath, -1, "'config.settings." + settingPath
                + ".def.value' must be a map; ignoring it.");
    }

    /** A folder that is not a list is passed over. */
    public static Diagnostic settingFolderNotList(String modifierId, String settingPath) {
        return setting(modifierId, settingPath, -1, "'config.settings." + settingPath
                + ".def.folder' must be a list; ignoring it.");
    }

    /** A folder entry that is not a single-key map is passed over. */
    public static Diagnostic folderItemNotMap(String modifierId, String settingPath,
            int folderIndex) {
        // The folder index goes in the line slot so the warning names which folder entry was
        // skipped.
        return setting(modifierId, settingPath, folderIndex, "folder entry in 'config.settings."
                + settingPath + "' must be a single-key map; ignoring it.");
    }

    /** A folder item value that is not a map is passed over. */
    public static Diagnostic folderValueNotMap(String modifierId, String settingPath) {
        // The message repeats the settingPath wording of settingNotMap; the path passed in is what
        // tells them apart.
        return setting(modifierId, settingPath, -1, "'config.settings." + settingPath
                + "' must be a map; ignoring it.");
    }

    /** A setting def meta that is not a map is passed over. */
    public static Diagnostic settingMetaNotMap(String modifierId, String settingPath) {
        return setting(modifierId, settingPath, -1, "'config.settings." + settingPath
                + ".def.meta' must be a map; ignoring it.");
    }

    /** A behavior-scoped fault, coordinates bounded to that behavior. */
    private static Diagnostic shape(String modifierId, String blockId, String listName,
            int lineIndex, String message) {
        // The Diagnostic's second argument is always -1 here for every shape warning, and all
        // share WARNING severity and code W_SHAPE.
        return new Diagnostic(new Provenance(modifierId, blockId, listName, lineIndex),
                -1, Severity.WARNING, DiagnosticCode.W_SHAPE, message);
    }

    /** A definitions-scoped fault. */
    private static Diagnostic setting(String modifierId, String settingPath, int index,
            String message) {
        // The behavior slot is always empty and the setting path sits in the list slot, the same
        // layout UnknownKeys uses for setting levels.
        return new Diagnostic(
                new Provenance(modifierId, "", settingPath, index),
                -1, Severity.WARNING, DiagnosticCode.W_SHAPE, message);
    }
}
