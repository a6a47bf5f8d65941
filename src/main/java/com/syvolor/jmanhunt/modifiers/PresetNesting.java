package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Preset-nesting queries over a registered preset map. The query methods only read the presets they are handed;
 * {@link #pruneUnknownAndBreakCycles} is the one method that rewrites nested preset lists.
 */
public final class PresetNesting {

    private PresetNesting() {}

    /** The member modifier ids exactly as written on one preset, copied defensively; never null. */
    public static List<String> directModifiers(ModifierPreset preset) {
        // List.copyOf throws on null elements, so a preset list holding a null id fails here.
        return preset == null || preset.getModifiers() == null ? List.of() : List.copyOf(preset.getModifiers());
    }

    /** The member preset ids exactly as written on one preset, copied defensively; never null. */
    public static List<String> directPresets(ModifierPreset preset) {
        return preset == null || preset.getPresets() == null ? List.of() : List.copyOf(preset.getPresets());
    }

    /**
     * The real modifiers a preset transitively contains: its direct members plus those of every nested preset,
     * de-duplicated, in deterministic pre-order (directs first, then each nested preset's subtree in authored order).
     * Unknown preset references are skipped; modifier ids failing the {@code isValidModifier} predicate are skipped.
     */
    public static List<String> transitiveModifiers(
            Map<String, ModifierPreset> presets, Predicate<String> isValidModifier, String presetId) {
        List<String> out = new ArrayList<>();
        collectModifiers(presets, isValidModifier, presetId, new HashSet<>(), new HashSet<>(), out);
        return List.copyOf(out);
    }

    private static void collectModifiers(
            Map<String, ModifierPreset> presets,
            Predicate<String> isValidModifier,
            String presetId,
            Set<String> visitedPresets,
            Set<String> seenModifiers,
            List<String> out) {
        // Marking visited before the lookup stops cycles and makes a preset reached twice
        // contribute only once.
        if (!visitedPresets.add(presetId)) {
            return;
        }
        ModifierPreset preset = presets.get(presetId);
        if (preset == null) {
            return;
        }
        for (String modifierId : directModifiers(preset)) {
            // The validity test runs first, so invalid ids are never recorded as seen.
            if (isValidModifier.test(modifierId) && seenModifiers.add(modifierId)) {
                out.add(modifierId);
            }
        }
        for (String nested : directPresets(preset)) {
            collectModifiers(presets, isValidModifier, nested, visitedPresets, seenModifiers, out);
        }
    }

    /**
     * BFS levels from {@code presetId}: the root itself, then its direct nested presets, then their direct nested, and
     * so on. De-duplicated, with a visited set against nesting cycles; unknown references are skipped. Empty when the
     * root preset is unknown.
     */
    public static List<List<String>> levels(Map<String, ModifierPreset> presets, String presetId) {
        List<List<String>> levels = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        List<String> frontier = new ArrayList<>();
        // An unknown root leaves the frontier empty, so no levels are produced.
        if (presets.containsKey(presetId)) {
            frontier.add(presetId);
            visited.add(presetId);
        }
        while (!frontier.isEmpty()) {
            levels.add(List.copyOf(frontier));
            List<String> next = new ArrayList<>();
            for (String id : frontier) {
                for (String child : directPresets(presets.get(id))) {
                    // Only known, first-seen presets enter the next level; a preset appears at its
                    // shallowest depth.
                    if (presets.containsKey(child) && visited.add(child)) {
                        next.add(child);
                    }
                }
            }
            frontier = next;
        }
        return List.copyOf(levels);
    }

    /**
     * The preset's contributing authors: level by level from the root preset inward (most frequent author first within
     * a level), then the real modifiers' authors by frequency. De-duplicated, first occurrence wins; blank names are
     * skipped; "JManhunt" is the fallback when nothing resolves.
     */
    public static List<String> authors(
            Map<String, ModifierPreset> presets,
            Predicate<String> isValidModifier,
            Function<String, String> presetAuthor,
            Function<String, String> modifierAuthor,
            String presetId) {
        List<String> ordered = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (List<String> level : levels(presets, presetId)) {
            // Preset authors come before modifier authors, and shallower levels before deeper
            // ones.
            for (String name : byPopularity(level, presetAuthor)) {
                if (seen.add(name)) {
                    ordered.add(name);
                }
            }
        }
        for (String name : byPopularity(transitiveModifiers(presets, isValidModifier, presetId), modifierAuthor)) {
            if (seen.add(name)) {
                ordered.add(name);
            }
        }
        if (ordered.isEmpty()) {
            ordered.add("JManhunt");
        }
        return List.copyOf(ordered);
    }

    /** Distinct non-empty author names by descending occurrence, ties broken case-insensitively by name. */
    private static List<String> byPopularity(List<String> ids, Function<String, String> authorLookup) {
        Map<String, Integer> counts = new HashMap<>();
        for (String id : ids) {
            String author = authorLookup.apply(id);
            if (author != null && !author.isBlank()) {
                counts.merge(author, 1, Integer::sum);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort(
                Comparator.<String, Integer>comparing(counts::get)
                        .reversed()
                        .thenComparing(String.CASE_INSENSITIVE_ORDER));
        return names;
    }

    /**
     * Drops every candidate that another candidate contains: only the outermost presets of the selection survive.
     * Containment follows the full transitive {@code presets:} graph.
     */
    public static List<String> outermost(Collection<String> candidates, Map<String, ModifierPreset> presets) {
        List<String> out = new ArrayList<>();
        for (String candidate : candidates) {
            boolean nested = false;
            for (String other : candidates) {
                // A fresh visited set per pair; with n candidates this walks the graph up to n²
                // times.
                if (!other.equals(candidate) && contains(presets, other, candidate, new HashSet<>())) {
                    nested = true;
                    break;
                }
            }
            if (!nested) {
                out.add(candidate);
            }
        }
        return List.copyOf(out);
    }

    private static boolean contains(Map<String, ModifierPreset> presets, String presetId, String target, Set<String> visited) {
        // The visited set ends walks around cycles, reporting no containment along that branch.
        if (!visited.add(presetId)) {
            return false;
        }
        for (String nested : directPresets(presets.get(presetId))) {
            if (nested.equals(target) || contains(presets, nested, target, visited)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prunes dangling {@code presets:} references (against the map's current keys) and breaks every reference cycle by
     * removing the back-edge - the nested entry the DFS found on its own active stack. Acyclic input passes through
     * unchanged. Each change is reported through {@code warn}.
     */
    public static void pruneUnknownAndBreakCycles(Map<String, ModifierPreset> presets, Consumer<String> warn) {
        // Dangling references are removed first, so the cycle pass only follows known presets.
        for (Map.Entry<String, ModifierPreset> entry : presets.entrySet()) {
            List<String> nested = entry.getValue().getPresets();
            if (nested == null || nested.isEmpty()) {
                continue;
            }
            List<String> kept = new ArrayList<>(nested.size());
            for (String ref : nested) {
                if (presets.containsKey(ref)) {
                    kept.add(ref);
                } else {
                    warn.accept("Preset '" + entry.getKey() + "' references unknown preset '" + ref + "'; skipping.");
                }
            }
            if (kept.size() != nested.size()) {
                entry.getValue().setPresets(kept);
            }
        }
        Set<String> exhausted = new HashSet<>();
        for (String id : presets.keySet()) {
            breakFrom(presets, id, new ArrayList<>(), exhausted, warn);
        }
    }

    private static void breakFrom(
            Map<String, ModifierPreset> presets, String id, List<String> stack, Set<String> exhausted, Consumer<String> warn) {
        // A node already on the stack returns early; the caller records it as a back-edge instead.
        if (exhausted.contains(id) || stack.contains(id)) {
            return;
        }
        stack.add(id);
        ModifierPreset preset = presets.get(id);
        if (preset != null && preset.getPresets() != null) {
            Set<String> broken = new LinkedHashSet<>();
            for (String ref : preset.getPresets()) {
                // indexOf finds where the cycle starts, e.g. stack [A, B, C] with ref A reports A
                // -> B -> C -> A.
                int cycleStart = stack.indexOf(ref);
                if (cycleStart >= 0) {
                    // a back-edge onto the active stack; each one is reported once
                    if (broken.add(ref)) {
                        List<String> cycle = new ArrayList<>(stack.subList(cycleStart, stack.size()));
                        cycle.add(ref);
                        warn.accept("Preset cycle detected: " + String.join(" -> ", cycle)
                                + "; ignoring the nested '" + ref + "' in '" + id + "'.");
                    }
                } else if (presets.containsKey(ref)) {
                    breakFrom(presets, ref, stack, exhausted, warn);
                }
            }
            if (!broken.isEmpty()) {
                List<String> kept = new ArrayList<>(preset.getPresets());
                // All occurrences of a broken ref are removed, including repeats in the same list.
                kept.removeIf(broken::contains);
                preset.setPresets(kept);
            }
        }
        stack.remove(stack.size() - 1);
        // Exhausted nodes are never walked again, so each preset is explored once across all
        // roots.
        exhausted.add(id);
    }
}
