package com.syvolor.jmhvalidator.core.script;

/**
 * Static syntax check for the {@code setting:<id>} tag; an absent or blank id is an error.
 */
public final class TagSettings {

    private TagSettings() {}

    /**
     * Returns an error message when a {@code setting} tag has no setting id, or {@code null} when the id is present.
     */
    public static String settingError(String args) {
        // Whitespace-only ids are treated as absent; a null return, not an empty Optional, signals
        // success.
        if (args == null || args.trim().isEmpty()) {
            return "Tag <setting> needs a setting id like <setting:base-y>.";
        }
        return null;
    }
}
