package com.syvolor.jmanhunt.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The per-lobby message override block. Each top-level key is a lobby id,
 * found whether it was loaded as text, an integer or a long; below it, nested
 * blocks lead to text or text lists.
 */
public final class MessageOverrides {

    /** Warnings a reload may emit before it summarizes the rest. */
    private static final int MAX_WARNINGS = 10;

    /**
     * Holds static helpers only and is never instantiated.
     */
    private MessageOverrides() {}

    /**
     * The text at path under one lobby, or none when there is no usable
     * override there. A single string is one line and a list of strings shows
     * each nonblank line; every other node yields none without raising.
     */
    public static List<String> strings(Map<String, Object> overrides, int lobbyId, String... path) {
        // Any RuntimeException from a malformed block becomes an empty result, so message lookup
        // never fails.
        try {
            return linesAt(nodeAt(overrides, lobbyId, path));
        } catch (RuntimeException broken) {
            return List.of();
        }
    }

    private static Object nodeAt(Map<String, Object> overrides, int lobbyId, String[] path) {
        if (overrides == null || path == null) return null;
        // A YAML loader may give lobby keys as String, Integer or Long, so each form is tried in
        // turn.
        Object node = overrides.get(String.valueOf(lobbyId));
        if (node == null) node = overrides.get(lobbyId);
        if (node == null) node = overrides.get((long) lobbyId);
        for (String segment : path) {
            node = childAt(node, segment);
            if (node == null) return null;
        }
        return node;
    }

    private static Object childAt(Object node, String segment) {
        if (segment == null) return null;
        if (node instanceof Map<?, ?> map) return map.get(segment);
        if (node instanceof ConfigurationSection section) {
            // Only direct children are read here, since deeper levels are reached one segment at a
            // time.
            return section.getValues(false).get(segment);
        }
        return null;
    }

    private static List<String> linesAt(Object node) {
        // A blank single string counts as no override, so the default message is used.
        if (node instanceof String single) return single.isBlank() ? List.of() : List.of(single);
        if (node instanceof List<?> list) {
            List<String> lines = new ArrayList<>();
            for (Object line : list) {
                if (line instanceof String text && !text.isBlank()) lines.add(text);
            }
            // Non-string and blank list items are dropped, and an immutable copy is returned.
            return List.copyOf(lines);
        }
        return List.of();
    }

    /** Warns about each malformed entry of a freshly loaded overrides block,
     *  capped so a bad reload cannot flood the console. */
    public static void warnMalformed(Logger log, Map<String, Object> overrides) {
        if (log == null || overrides == null || overrides.isEmpty()) return;
        try {
            // A one-element array lets the helper methods increment a shared counter.
            int[] warned = {0};
            for (Map.Entry<?, ?> entry : overrides.entrySet()) {
                String lobby = lobbyKey(entry.getKey());
                if (lobby == null) {
                    warn(log, warned, "Lobby overrides key '" + entry.getKey()
                            + "' is not a lobby id; ignoring its block.");
                    continue;
                }
                branch(log, warned, entry.getValue(), "overrides." + lobby);
            }
            // Warnings beyond the cap are counted but not printed; for example, 14 problems print
            // 10 lines plus one summary naming 4 more.
            if (warned[0] > MAX_WARNINGS) {
                log.warning("Lobby overrides has " + (warned[0] - MAX_WARNINGS)
                        + " more malformed entries; fix the file, then run /mh reload.");
            }
        } catch (RuntimeException broken) {
            log.warning("Lobby overrides block is malformed (" + broken.getMessage() + "); ignoring it.");
        }
    }

    private static String lobbyKey(Object key) {
        // String keys are accepted only when every character is a digit, so "-1" or "1a" are
        // rejected.
        if (key instanceof Integer || key instanceof Long) return String.valueOf(key);
        if (key instanceof String text && !text.isBlank()) {
            for (int index = 0; index < text.length(); index++) {
                if (!Character.isDigit(text.charAt(index))) return null;
            }
            return text;
        }
        return null;
    }

    private static void branch(Logger log, int[] warned, Object node, String path) {
        // A lobby key with no value is skipped silently.
        if (node == null) return;
        if (!(node instanceof Map) && !(node instanceof ConfigurationSection)) {
            warn(log, warned, "Lobby overrides '" + path + "' is not a message block; ignoring it.");
            return;
        }
        walk(log, warned, node, path);
    }

    private static void walk(Logger log, int[] warned, Object node, String path) {
        // Any string is a valid leaf.
        if (node == null || node instanceof String) return;
        if (node instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                walk(log, warned, entry.getValue(), path + "." + entry.getKey());
            }
            return;
        }
        if (node instanceof ConfigurationSection section) {
            for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
                walk(log, warned, entry.getValue(), path + "." + entry.getKey());
            }
            return;
        }
        if (node instanceof List<?> list) {
            for (Object line : list) {
                // A list gives at most one warning, on its first non-string item; null items are
                // tolerated.
                if (line == null || line instanceof String) continue;
                warn(log, warned, "Lobby overrides '" + path + "' is not text or a text list; ignoring it.");
                break;
            }
            return;
        }
        warn(log, warned, "Lobby overrides '" + path + "' is not text or a text list; ignoring it.");
    }

    private static void warn(Logger log, int[] warned, String message) {
        // The counter always goes up so the summary can report how many warnings were suppressed.
        warned[0]++;
        if (warned[0] <= MAX_WARNINGS) log.warning(message);
    }
}
