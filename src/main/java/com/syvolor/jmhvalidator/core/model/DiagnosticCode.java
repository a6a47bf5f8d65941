/*
 * Enumerates each kind of finding the validator can emit, each constant carrying a short
 * human-readable title returned by title().
 */
package com.syvolor.jmhvalidator.core.model;

/**
 * A Diagnostic carries its own Severity alongside its code, so nothing here ties the E_ or W_
 * prefix of a constant to the severity a finding is reported with.
 */
public enum DiagnosticCode {
    E_BRACKET_UNMATCHED_CLOSE("Unmatched angle bracket"),
    E_BRACKET_UNCLOSED_OPEN("Unclosed angle bracket"),
    E_SYNTAX("Malformed tag arguments"),
    E_UNKNOWN_ROOT("Unknown command"),
    E_UNKNOWN_ITEM("Unknown item"),
    W_UNKNOWN_TAG("Unknown tag"),
    W_PAID_TAG("Paid tag"),
    W_RANDOM_PICK_ITEM("Skipped pick item"),
    W_ALL_PLAYERS_FILTER("Weak filter"),
    E_FILE_READ("Unreadable file"),
    E_YAML_PARSE("Unparseable YAML"),
    E_YAML_SHAPE("Unexpected YAML shape"),
    E_YAML_LINE_TYPE("Non-string command line"),
    E_INTERCEPT_CONTEXT("Intercept outside interceptable block"),
    W_SETTINGS_FOLDERS("Too many folders"),
    W_SETTINGS_STRAY_LEAF("Misplaced settings leaf"),
    W_SETTINGS_LEAFS("Too many leafs"),
    W_UNKNOWN_MODIFIER("Unknown modifier"),
    W_DUPLICATE_ID("Duplicate id"),
    W_DUPLICATE_SETTING("Duplicate setting names"),
    W_UNKNOWN_SETTING("Unknown setting"),
    W_UNKNOWN_TRIGGER("Unknown trigger"),
    W_UNKNOWN_KEY("Unknown key"),
    W_UNKNOWN_SETTING_TYPE("Unknown setting type"),
    W_DEFAULT_OUTSIDE_ALLOWED("Default outside allowed"),
    W_VALUE_INVALID("Value invalid"),
    W_REDUNDANT_VALUE("Redundant value"),
    E_VALUE_DIFFERS("Value differs from default"),
    W_DUPLICATE_KEY("Duplicate YAML key"),
    W_SHADOWED_ID("Shadowed bundled id"),
    W_UNKNOWN_BEHAVIOR("Unknown behavior"),
    W_BEHAVIOR_CYCLE("Behavior cycle"),
    W_AMBIGUOUS_SETTING("Ambiguous setting"),
    W_UNCALLED_SETTING("Uncalled setting"),
    W_UNCALLED_BEHAVIOR("Uncalled behavior"),
    W_OPTION_VALUE("Option value"),
    W_SHAPE("Shape tolerated"),
    W_FOLDER_ICON("Folder icon"),
    W_UNKNOWN_LIST("Unknown list"),
    W_REMOVED_TRIGGER("Removed trigger"),
    W_REMOVED_TAG("Removed tag");

    /**
     * Set once per constant; titles are short labels, while the detailed wording of a finding
     * lives in Diagnostic.message.
     */
    private final String title;

    DiagnosticCode(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
