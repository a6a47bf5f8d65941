package com.syvolor.jmanhunt.command;

import java.util.Optional;

/**
 * {@code <setting:path>} ({@code <s:path>}) yields a setting value of the modifier the line belongs
 * to, as the match sees it: the lobby's override, else the global value, else the modifier file's.
 * The id check is the validator's {@link com.syvolor.jmhvalidator.core.script.TagSettings}; the
 * loader's {@code SettingRefs} warns about literal paths that name no setting.
 */
public final class TagSettings {

    private TagSettings() {
    }

    /** The value text, or {@code null} with a warning when the path names no set value. */
    static String resolve(String tag, String name, String args, TagContext context) {
        // A null error means the validator accepted the path.
        String error = com.syvolor.jmhvalidator.core.script.TagSettings.settingError(args);
        if (error != null) {
            context.scope().warn(error + " " + tag);
            return "null";
        }
        Optional<String> path = CommandPlaceholders.parsePickItem(args);
        if (path.isEmpty() || path.get().isBlank()) {
            context.scope().warn("Tag <" + name + "> mixes quotes: " + tag);
            return "null";
        }
        // The live-match check comes after the shape checks, so malformed paths warn outside a
        // match too.
        if (context.settingValues() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match at " + context.provenance().describe() + ".");
            return "null";
        }
        // Lookup is by the line's container id and the stripped path; null means no level holds a
        // value.
        String value = context.settingValues().apply(context.containerId(), path.get().strip());
        if (value == null) {
            context.scope().warn("Unknown setting '" + path.get().strip() + "' in '" + context.containerId()
                    + "', using null: " + tag);
            return "null";
        }
        return value;
    }
}
