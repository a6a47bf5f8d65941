package com.syvolor.jmanhunt.modifiers.files;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a modifier reload changed, per file kind: the ids that appeared, disappeared, or whose file
 * content differs from the last load (or the last save from the game).
 */
public record ReloadDiff(Map<ModFileKind, List<String>> added,
                         Map<ModFileKind, List<String>> removed,
                         Map<ModFileKind, List<String>> changed) {

    /**
     * Compares two id-to-fingerprint tables per kind. Ids keep the order of the table they come
     * from: added and changed follow {@code after}, removed follows {@code before}.
     */
    public static ReloadDiff between(Map<ModFileKind, Map<String, String>> before,
                                     Map<ModFileKind, Map<String, String>> after) {
        Map<ModFileKind, List<String>> added = new EnumMap<>(ModFileKind.class);
        Map<ModFileKind, List<String>> removed = new EnumMap<>(ModFileKind.class);
        Map<ModFileKind, List<String>> changed = new EnumMap<>(ModFileKind.class);
        for (ModFileKind kind : ModFileKind.values()) {
            // A kind missing from either map counts as empty, so all of its ids land in added or
            // in removed.
            Map<String, String> old = before.getOrDefault(kind, Map.of());
            Map<String, String> fresh = after.getOrDefault(kind, Map.of());
            List<String> kindAdded = new ArrayList<>();
            List<String> kindChanged = new ArrayList<>();
            for (Map.Entry<String, String> entry : fresh.entrySet()) {
                String previous = old.get(entry.getKey());
                // An id that is absent from the old table is only ever added, never changed.
                if (previous == null) {
                    kindAdded.add(entry.getKey());
                } else if (!previous.equals(entry.getValue())) {
                    kindChanged.add(entry.getKey());
                }
            }
            List<String> kindRemoved = new ArrayList<>();
            for (String id : old.keySet()) {
                if (!fresh.containsKey(id)) {
                    kindRemoved.add(id);
                }
            }
            // Copies stop later changes to the working lists from reaching the diff.
            added.put(kind, List.copyOf(kindAdded));
            removed.put(kind, List.copyOf(kindRemoved));
            changed.put(kind, List.copyOf(kindChanged));
        }
        return new ReloadDiff(added, removed, changed);
    }

    /**
     * A kind missing from a map, for example in a diff built through the record constructor, reads
     * as an empty list.
     */
    public List<String> added(ModFileKind kind) {
        return added.getOrDefault(kind, List.of());
    }

    public List<String> removed(ModFileKind kind) {
        return removed.getOrDefault(kind, List.of());
    }

    public List<String> changed(ModFileKind kind) {
        return changed.getOrDefault(kind, List.of());
    }

    /** True when no file of either kind was added, removed or changed. */
    public boolean isEmpty() {
        for (ModFileKind kind : ModFileKind.values()) {
            if (!added(kind).isEmpty() || !removed(kind).isEmpty() || !changed(kind).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** One line per kind that changed, e.g. "modifiers: +1 -0 ~2". Empty text when nothing changed. */
    public String summary() {
        List<String> parts = new ArrayList<>();
        for (ModFileKind kind : ModFileKind.values()) {
            // Unchanged kinds are left out, so an empty diff gives "".
            if (added(kind).isEmpty() && removed(kind).isEmpty() && changed(kind).isEmpty()) {
                continue;
            }
            parts.add(kind.dirName() + ": +" + added(kind).size() + " -" + removed(kind).size()
                    + " ~" + changed(kind).size());
        }
        // Both kinds share one line, for example "modifiers: +1 -0 ~2, presets: +0 -1 ~0".
        return String.join(", ", parts);
    }
}
