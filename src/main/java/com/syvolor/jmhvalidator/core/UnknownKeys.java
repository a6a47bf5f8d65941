package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Which keys a modifier or preset may carry at each level.
 *
 * <p>Lists are closed per level; a key absent from a level's list earns a
 * warning rather than being ignored silently.
 */
public final class UnknownKeys {

    /**
     * One checked level, with the keys known there.
     */
    public enum Level {
        /** The modifier file root. */
        MODIFIER_ROOT("the file root", false, "", false,
                Set.of("enabled", "meta", "config", "behavior")),
        /** The preset file root. */
        PRESET_ROOT("the file root", false, "", false,
                Set.of("meta", "modifiers", "presets")),
        /** A file root that may be either a modifier or a preset. */
        ANY_ROOT("the file root", false, "", false, Set.of("enabled", "meta",
                "config", "behavior", "modifiers", "presets")),
        /**
         * Levels from here on have no javadoc; their where text is the prose place, the boolean
         * says whether the behavior id is attached.
         */
        CONFIG("config", false, "config", false, Set.of("settings", "advanced")),
        ADVANCED("config.advanced", false, "config.advanced", false,
                Set.of("exclusive-group", "exclusive-as")),
        MODIFIER_META("meta", false, "meta", false,
                Set.of("name", "description", "author", "visibility")),
        VISIBILITY("meta.visibility", false, "meta.visibility", false,
                Set.of("icon", "color", "broadcast")),
        /**
         * {b} in the template is replaced by the behavior id when a finding is rendered.
         */
        BLOCK("behavior '{b}'", true, "", false,
                Set.of("runs-on", "on-start", "options", "commands")),
        ON_START("behavior '{b}' on-start", true, "on-start", false, Set.of("pre-start-order")),
        OPTIONS("behavior '{b}' options", true, "options", false,
                Set.of("interval-settings", "success-chance", "execution", "delay")),
        INTERVAL_SETTINGS("behavior '{b}' options.interval-settings", true,
                "options.interval-settings", false, Set.of("interval", "deviation", "behavior")),
        SUCCESS_CHANCE("behavior '{b}' options.success-chance", true,
                "options.success-chance", false, Set.of("chance", "behavior")),
        EXECUTION("behavior '{b}' options.execution", true, "options.execution", false,
                Set.of("selection", "pick-random")),
        PICK_RANDOM("behavior '{b}' options.execution.pick-random", true,
                "options.execution.pick-random", false, Set.of("count", "behavior")),
        /** A {@code config.settings} node. */
        NODE("setting '{s}'", false, "", true, Set.of("value", "def")),
        DEF("setting '{s}' def", false, "", true,
                Set.of("meta", "value", "folder")),
        SETTING_META("setting '{s}' def.meta", false, "", true, Set.of("name", "desc", "icon")),
        SPEC("setting '{s}' def.value", false, "", true, Set.of("type", "default", "allowed"));

        /** How this level names the place a finding points at: a prose template filled at check time. */
        private final String where;

        /** Whether the behavior id rides this level's diagnostics. */
        private final boolean useBlock;

        /** The fixed list name for this level's diagnostics; may be empty. */
        private final String listFixed;

        /** Whether the list name is the setting path instead. */
        private final boolean listSetting;

        /**
         * Built with Set.of, so the set is immutable and rejects nulls; the null-key guard in
         * check matters for that reason.
         */
        private final Set<String> known;

        Level(String where, boolean useBlock, String listFixed,
                boolean listSetting, Set<String> known) {
            this.where = where;
            this.useBlock = useBlock;
            this.listFixed = listFixed;
            this.listSetting = listSetting;
            this.known = known;
        }

        /** The keys this level may carry. */
        public Set<String> known() {
            return known;
        }

        /** The rendered place for a finding at this level. */
        String where(String blockId, String settingPath) {
            // Both placeholders are replaced every time; a template holding neither is returned
            // unchanged.
            return where.replace("{b}", blockId).replace("{s}", settingPath);
        }

        String behaviorId(String blockId) {
            return useBlock ? blockId : "";
        }

        String listName(String settingPath) {
            return listSetting ? settingPath : listFixed;
        }
    }

    private UnknownKeys() {
    }

    /** The unknown keys of one node at one level, in the order given. */
    public static List<Diagnostic> check(String modifierId, Level level, String blockId,
            String settingPath, Collection<String> actual) {
        // Returns an empty list rather than null when no keys are given.
        List<Diagnostic> found = new ArrayList<>();
        if (actual == null) {
            return found;
        }
        for (String key : actual) {
            // Null keys are skipped; Set.of's contains would throw NullPointerException on a null.
            if (key != null && !level.known().contains(key)) {
                found.add(new Diagnostic(
                        new Provenance(modifierId, level.behaviorId(blockId),
                                level.listName(settingPath), -1), -1, Severity.WARNING,
                        DiagnosticCode.W_UNKNOWN_KEY,
                        "Unknown key '" + key + "' in " + level.where(blockId, settingPath)
                                + "; ignoring it."));
            }
        }
        return found;
    }
}
