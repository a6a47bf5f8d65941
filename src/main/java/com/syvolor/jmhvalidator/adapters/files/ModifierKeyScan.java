/*
 * Walks a parsed modifier document (nested maps and lists) from the root down and, for each map it
 * reaches, hands that map's key names to UnknownKeys.check together with the level the map sits
 * at, so keys are judged against the key set of that level. Results are concatenated in a fixed
 * order: root, meta, config (with the recursive settings tree), then each behavior block in the
 * map's iteration order. Any value that is missing or not a map is skipped without a diagnostic.
 * Block ids and dotted setting paths are passed along so each diagnostic can be located.
 */
package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.UnknownKeys;
import com.syvolor.jmhvalidator.core.model.Diagnostic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Key-membership checker for a modifier file: for every checked map it reports keys outside the
 * key set of that map's level.
 */
final class ModifierKeyScan {

    private ModifierKeyScan() {
    }

    // ── modifier-file root ──────────────────────────────────────────────────────────────
    static List<Diagnostic> readKeys(String modifierId, Map<?, ?> doc) {
        List<Diagnostic> keys = new ArrayList<>();
        // The root has no block or setting, so both locator arguments are empty strings.
        keys.addAll(UnknownKeys.check(modifierId, rootLevel(doc), "", "", names(doc)));
        keys.addAll(readMetaKeys(modifierId, doc.get("meta")));
        keys.addAll(readConfigKeys(modifierId, doc.get("config")));
        Object behavior = doc.get("behavior");
        // A missing or non-map behavior value yields no block checks; each entry is a block id
        // mapped to its block.
        if (behavior instanceof Map<?, ?> blocks) {
            for (Map.Entry<?, ?> block : blocks.entrySet()) {
                // String.valueOf turns non-string YAML keys into text, so an integer key 1 becomes
                // block id "1" and a null key becomes "null".
                keys.addAll(readBlockKeys(modifierId, String.valueOf(block.getKey()), block.getValue()));
            }
        }
        return keys;
    }

    /**
     * The root level: modifier-like (behavior / enabled / config) or preset-like (modifiers /
     * presets); a file that is both or neither uses the combined root level.
     */
    private static UnknownKeys.Level rootLevel(Map<?, ?> doc) {
        // The two flags are independent, so a document with both behavior and modifiers is both
        // kinds at once.
        boolean modifierLike = doc.containsKey("behavior") || doc.containsKey("enabled") || doc.containsKey("config");
        boolean presetLike = doc.containsKey("modifiers") || doc.containsKey("presets");
        // For example, {behavior, modifiers} or an empty map fall through both tests and get
        // ANY_ROOT.
        if (modifierLike && !presetLike) {
            return UnknownKeys.Level.MODIFIER_ROOT;
        }
        if (presetLike && !modifierLike) {
            return UnknownKeys.Level.PRESET_ROOT;
        }
        return UnknownKeys.Level.ANY_ROOT;
    }

    // ── meta ───────────────────────────────────────────────────────────────────────────
    private static List<Diagnostic> readMetaKeys(String modifierId, Object raw) {
        List<Diagnostic> keys = new ArrayList<>();
        // instanceof is false for null, so an absent meta returns an empty list the same way a
        // non-map meta does.
        if (!(raw instanceof Map<?, ?> meta)) {
            return keys;
        }
        keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.MODIFIER_META, "", "", names(meta)));
        // visibility is only checked when nested inside meta; a root-level visibility key is left
        // to the root check.
        if (meta.get("visibility") instanceof Map<?, ?> visibility) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.VISIBILITY, "", "", names(visibility)));
        }
        return keys;
    }

    // ── config (general + advanced + settings/def/meta/value/folder tree) ───────────────
    private static List<Diagnostic> readConfigKeys(String modifierId, Object raw) {
        List<Diagnostic> keys = new ArrayList<>();
        if (!(raw instanceof Map<?, ?> config)) {
            return keys;
        }
        keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.CONFIG, "", "", names(config)));
        if (config.get("advanced") instanceof Map<?, ?> advanced) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.ADVANCED, "", "", names(advanced)));
        }
        if (config.get("settings") instanceof Map<?, ?> settings) {
            keys.addAll(readSettingsKeys(modifierId, settings, ""));
        }
        return keys;
    }

    /**
     * Each entry of a settings level is a named node; parent is the dotted path so far, and the
     * top-level call passes "".
     */
    private static List<Diagnostic> readSettingsKeys(String modifierId, Map<?, ?> level, String parent) {
        List<Diagnostic> keys = new ArrayList<>();
        for (Map.Entry<?, ?> entry : level.entrySet()) {
            // With parent "" and key "speed" the path is "speed"; with parent "group" it becomes
            // "group.speed".
            String path = parent.isEmpty() ? String.valueOf(entry.getKey()) : parent + "." + entry.getKey();
            // Entries whose value is not a map are skipped, so scalar settings produce no
            // diagnostics here.
            if (!(entry.getValue() instanceof Map<?, ?> node)) {
                continue;
            }
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.NODE, "", path, names(node)));
            if (node.get("def") instanceof Map<?, ?> def) {
                keys.addAll(readDefKeys(modifierId, path, def));
            }
        }
        return keys;
    }

    /** A setting {@code def}: its own keys, {@code meta}, {@code value} and nested {@code folder} entries. */
    private static List<Diagnostic> readDefKeys(String modifierId, String path, Map<?, ?> def) {
        List<Diagnostic> keys = new ArrayList<>();
        keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.DEF, "", path, names(def)));
        if (def.get("meta") instanceof Map<?, ?> meta) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.SETTING_META, "", path, names(meta)));
        }
        if (def.get("value") instanceof Map<?, ?> spec) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.SPEC, "", path, names(spec)));
        }
        // folder is a list of single-key maps whose key names a child node, e.g. an item {speed:
        // {def: …}} under path "group" is checked at "group.speed".
        if (def.get("folder") instanceof List<?> folder) {
            for (Object item : folder) {
                // Items that are not maps, or that have zero or several keys, are skipped rather
                // than reported.
                if (!(item instanceof Map<?, ?> entry) || entry.size() != 1) {
                    continue;
                }
                Map.Entry<?, ?> single = entry.entrySet().iterator().next();
                if (!(single.getValue() instanceof Map<?, ?> node)) {
                    continue;
                }
                String child = path + "." + single.getKey();
                keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.NODE, "", child, names(node)));
                if (node.get("def") instanceof Map<?, ?> childDef) {
                    // Recursion continues as deep as the folder nesting goes, building longer
                    // dotted paths at each level.
                    keys.addAll(readDefKeys(modifierId, child, childDef));
                }
            }
        }
        return keys;
    }

    // ── behavior ───────────────────────────────────────────────────────────────────────
    private static List<Diagnostic> readBlockKeys(String modifierId, String blockId, Object raw) {
        List<Diagnostic> keys = new ArrayList<>();
        if (!(raw instanceof Map<?, ?> block)) {
            return keys;
        }
        keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.BLOCK, blockId, "", names(block)));
        if (block.get("on-start") instanceof Map<?, ?> onStart) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.ON_START, blockId, "", names(onStart)));
        }
        if (block.get("options") instanceof Map<?, ?> options) {
            keys.addAll(readOptionsKeys(modifierId, blockId, options));
        }
        return keys;
    }

    private static List<Diagnostic> readOptionsKeys(String modifierId, String blockId, Map<?, ?> options) {
        List<Diagnostic> keys = new ArrayList<>();
        keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.OPTIONS, blockId, "", names(options)));
        if (options.get("interval-settings") instanceof Map<?, ?> interval) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.INTERVAL_SETTINGS, blockId, "", names(interval)));
        }
        if (options.get("success-chance") instanceof Map<?, ?> chance) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.SUCCESS_CHANCE, blockId, "", names(chance)));
        }
        if (options.get("execution") instanceof Map<?, ?> execution) {
            keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.EXECUTION, blockId, "", names(execution)));
            // pick-random is only looked at inside a map-valued execution; elsewhere it is only
            // seen as an ordinary key of its parent.
            if (execution.get("pick-random") instanceof Map<?, ?> pick) {
                keys.addAll(UnknownKeys.check(modifierId, UnknownKeys.Level.PICK_RANDOM, blockId, "", names(pick)));
            }
        }
        return keys;
    }

    /**
     * Keys are stringified with String.valueOf and listed in the map's iteration order, so
     * diagnostics follow document order when the map preserves insertion.
     */
    private static List<String> names(Map<?, ?> map) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            names.add(String.valueOf(entry.getKey()));
        }
        return names;
    }
}
