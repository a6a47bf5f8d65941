package com.syvolor.jmanhunt.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Per-lobby sound overrides: resolves one effect's entry for a lobby from the {@code overrides} map,
 * falling back to the global entry on any gap, and warns about malformed override blocks.
 */
public final class SoundOverrides {

    private static final int MAX_WARNINGS = 10;

    /** The keys a {@code SoundEntry} carries; a leaf map built only of these is an entry, not a branch. */
    private static final Set<String> ENTRY_KEYS = Set.of("enabled", "sound", "pitch", "volume");

    private SoundOverrides() {
    }

    // ===================================================================
    // Resolution — answers an effect by config key, never throws
    // ===================================================================

    /**
     * One effect's {@code SoundEntry} for a lobby: the global entry unless {@code overrides} carries a
     * block for the lobby that supplies a valid value at {@code configKey}'s enabled/sound/pitch/volume,
     * each field defaulting independently to {@code global}. Nodes may be in-memory maps or
     * {@code ConfigurationSection}s. Every gap — no {@code overrides}, no lobby block, no key, a non-map
     * node, a wrong-typed value — falls back to {@code global} instead of throwing.
     */
    public static SoundsConfig.SoundEntry entry(Map<String, Object> overrides, int lobbyId,
            SoundsConfig.SoundEntry global, String configKey) {
        if (overrides == null || overrides.isEmpty() || global == null
                || configKey == null || configKey.isBlank()) return global;
        try {
            // The config key is split on dots, so "match.start" walks overrides[lobby] → "match" →
            // "start"; one missing level ends the walk with null and the global entry is used.
            Object node = nodeAt(overrides, lobbyId, configKey.split("\\."));
            Map<String, Object> leaf = leafMap(node);
            if (leaf == null) return global;

            // A fresh entry is built so the shared global entry is never mutated; each field below
            // falls back to the global value on its own.
            SoundsConfig.SoundEntry entry = new SoundsConfig.SoundEntry();
            entry.setEnabled(overriddenBoolean(leaf, "enabled", global.isEnabled()));
            entry.setSound(overriddenText(leaf, "sound", global.getSound()));
            entry.setPitch(overriddenNumber(leaf, "pitch", global.getPitch()));
            entry.setVolume(overriddenNumber(leaf, "volume", global.getVolume()));
            return entry;
        } catch (RuntimeException badNode) {
            return global;
        }
    }

    /**
     * The node under {@code overrides[lobbyId]} at {@code path}, or null on any miss. The lobby key is
     * looked up as a string, an Integer, or a Long.
     */
    private static Object nodeAt(Map<String, Object> overrides, int lobbyId, String[] path) {
        if (overrides == null || path == null) return null;
        // YAML may load numeric keys as Integer or Long, while in-memory maps may use strings; all
        // three forms are tried so lobby 3 matches "3", 3 or 3L.
        Object node = overrides.get(String.valueOf(lobbyId));
        if (node == null) node = overrides.get(lobbyId);
        if (node == null) node = overrides.get((long) lobbyId);
        for (String part : path) {
            node = childAt(node, part);
            if (node == null) return null;
        }
        return node;
    }

    /** One level down: a map by key, or a {@code ConfigurationSection} by shallow value. Null where there is no node. */
    private static Object childAt(Object node, String part) {
        if (part == null) return null;
        if (node instanceof Map<?, ?> map) return map.get(part);
        // Only shallow values are read, so a dotted key inside a section is not resolved here;
        // nesting is followed one level at a time.
        if (node instanceof ConfigurationSection section) return section.getValues(false).get(part);
        return null;
    }

    /** A node as a String-keyed map — a map, or a section's shallow values — or null when it is not a branch. */
    private static Map<String, Object> leafMap(Object node) {
        if (node instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Non-string keys are dropped, so a numeric-keyed child never matches a field name
                // such as "pitch".
                if (entry.getKey() instanceof String key) out.put(key, entry.getValue());
            }
            return out;
        }
        if (node instanceof ConfigurationSection section) {
            return new LinkedHashMap<>(section.getValues(false));
        }
        return null;
    }

    private static boolean overriddenBoolean(Map<String, Object> leaf, String key, boolean global) {
        Object value = leaf.get(key);
        return value instanceof Boolean bool ? bool : global;
    }

    private static String overriddenText(Map<String, Object> leaf, String key, String global) {
        Object value = leaf.get(key);
        // A blank sound name counts as absent rather than as an override.
        return value instanceof String text && !text.isBlank() ? text : global;
    }

    private static double overriddenNumber(Map<String, Object> leaf, String key, double global) {
        Object value = leaf.get(key);
        // NaN and infinities fall back to the global value; any Number type is accepted and
        // widened to double.
        return value instanceof Number number && Double.isFinite(number.doubleValue())
                ? number.doubleValue() : global;
    }

    // ===================================================================
    // Validation — one plain line per problem, bounded
    // ===================================================================

    /**
     * Logs a warning per malformed override problem: a key that is not a lobby id, a block that is not a
     * map, or an entry field of the wrong type. At most {@code MAX_WARNINGS} are logged, followed by one
     * summary line counting the rest. A runtime error while walking logs one line and is swallowed.
     */
    public static void warnMalformed(Logger log, Map<String, Object> overrides) {
        if (log == null || overrides == null || overrides.isEmpty()) return;
        try {
            // A one-element array lets the recursive helpers share and bump a single counter.
            int[] warnings = {0};
            for (Map.Entry<?, ?> entry : overrides.entrySet()) {
                String lobby = lobbyKey(entry.getKey());
                if (lobby == null) {
                    warn(log, warnings, "Sound overrides key '" + entry.getKey() + "' is not a lobby id; ignoring its block.");
                    continue;
                }
                branch(log, warnings, entry.getValue(), "overrides." + lobby);
            }
            // Only the overflow is counted here: with 14 problems, 10 are logged and this line
            // reports 4 more.
            if (warnings[0] > MAX_WARNINGS) {
                log.warning("Sound overrides has " + (warnings[0] - MAX_WARNINGS) + " more malformed entries; fix the file, then run /mh reload.");
            }
        } catch (RuntimeException malformedBlock) {
            log.warning("Sound overrides block is malformed (" + malformedBlock.getMessage() + "); ignoring it.");
        }
    }

    /** A lobby id key as a string: an Integer, a Long, or an all-digit string; null otherwise. */
    private static String lobbyKey(Object key) {
        // Integer and Long are accepted without a sign check, so a negative number key passes as a
        // lobby id while "-1" as a string does not.
        if (key instanceof Integer || key instanceof Long) return String.valueOf(key);
        if (key instanceof String text && !text.isBlank()) {
            for (int i = 0; i < text.length(); i++) {
                // Any non-digit, including a sign or space, rejects the key.
                if (!Character.isDigit(text.charAt(i))) return null;
            }
            return text;
        }
        return null;
    }

    /** A lobby's block: null is skipped, a non-map value warns, a map is walked. */
    private static void branch(Logger log, int[] warnings, Object node, String path) {
        if (node == null) return;
        if (!(node instanceof Map) && !(node instanceof ConfigurationSection)) {
            warn(log, warnings, "Sound overrides '" + path + "' is not a sound block; ignoring it.");
            return;
        }
        walk(log, warnings, node, path);
    }

    /** Descends a map node: a node whose keys are an entry's own fields is checked as one; everything else recurses. */
    private static void walk(Logger log, int[] warnings, Object node, String path) {
        Map<String, Object> values = leafMap(node);
        if (values == null) {
            warn(log, warnings, "Sound overrides '" + path + "' is not a sound block; ignoring it.");
            return;
        }
        // A map whose keys are all entry fields is treated as a leaf; a map mixing field names
        // with other keys is recursed into instead, so its fields are then walked as children.
        if (isEntry(values)) {
            checkEntry(log, warnings, values, path);
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Leaf values that are not maps, such as a stray scalar under a branch, reach the null
            // check above and warn as not a sound block.
            walk(log, warnings, entry.getValue(), path + "." + entry.getKey());
        }
    }

    /** True when every key the node carries is an entry field — {@code enabled}/{@code sound}/{@code pitch}/{@code volume}. */
    private static boolean isEntry(Map<String, Object> values) {
        return !values.isEmpty() && ENTRY_KEYS.containsAll(values.keySet());
    }

    /** Warns for each non-null entry field whose value has the wrong type. */
    private static void checkEntry(Logger log, int[] warnings, Map<String, Object> values, String path) {
        for (Map.Entry<String, Object> field : values.entrySet()) {
            Object value = field.getValue();
            // A null field is allowed; resolution falls back to the global value for it.
            if (value == null) continue;
            boolean valid = switch (field.getKey()) {
                case "enabled" -> value instanceof Boolean;
                case "sound" -> value instanceof String;
                case "pitch", "volume" -> value instanceof Number;
                // Unreachable for entries accepted by isEntry, since every key is one of the four
                // fields.
                default -> false;
            };
            if (!valid) {
                warn(log, warnings, "Sound overrides '" + path + "." + field.getKey() + "' has the wrong type; ignoring it.");
            }
        }
    }

    /** Counts one warning and logs it while the count is within {@code MAX_WARNINGS}. */
    private static void warn(Logger log, int[] warnings, String line) {
        warnings[0]++;
        // Counting continues past the cap so the summary line can report how many were suppressed.
        if (warnings[0] <= MAX_WARNINGS) log.warning(line);
    }
}
