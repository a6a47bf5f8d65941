/*
 * Resolves <runblock> tags in behavior blocks against the file's own block ids. check sends every
 * line through checkLine, which warns on unknown targets and records known ones as edges from the
 * calling block, then cycles searches those edges. collectedCalls scans the same lines but only
 * gathers which known blocks are called and whether any target is built from a nested tag. Both
 * paths take the target from the first argument after the colon.
 */
package com.syvolor.jmhvalidator.core.script;

import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class BehaviorRefs {
    private BehaviorRefs() {
    }

    /**
     * A null file or block map yields an empty list; unknown-target warnings come in block, list
     * and line order, followed by all cycle warnings.
     */
    public static List<Diagnostic> check(String modifierId, BehaviorFile file) {
        List<Diagnostic> found = new ArrayList<>();
        if (file == null || file.blocks() == null) return found;
        Set<String> ids = file.blocks().keySet();
        // Maps a calling block id to its outgoing calls; insertion order fixes the order in which
        // cycles starts its walks.
        Map<String, List<Edge>> edges = new LinkedHashMap<>();
        for (Map.Entry<String, BehaviorFile.BehaviorBlock> block : file.blocks().entrySet()) {
            if (block.getValue() != null && block.getValue().lists() != null) {
                for (Map.Entry<String, List<String>> list : block.getValue().lists().entrySet()) {
                    checkList(modifierId, block.getKey(), list.getKey(), list.getValue(),
                            ids, edges, found);
                }
            }
        }
        found.addAll(cycles(modifierId, edges));
        return found;
    }

    private static void checkList(String modifierId, String blockId, String listName,
                                  List<String> lines, Set<String> ids,
                                  Map<String, List<Edge>> edges, List<Diagnostic> found) {
        if (lines == null) return;
        for (int index = 0; index < lines.size(); index++) {
            checkLine(modifierId, blockId, listName, index, lines.get(index),
                    ids, edges, found);
        }
    }

    /**
     * targets holds only calls that resolve to a block of the file; dynamic is true once any
     * call's target comes from a nested tag and so cannot be resolved statically.
     */
    public record BlockCalls(Set<String> targets, boolean dynamic) {}

    public static BlockCalls collectedCalls(BehaviorFile file) {
        Set<String> targets = new LinkedHashSet<>();
        boolean dynamic = false;
        if (file == null || file.blocks() == null) return new BlockCalls(targets, false);
        Set<String> ids = file.blocks().keySet();
        for (Map.Entry<String, BehaviorFile.BehaviorBlock> block : file.blocks().entrySet()) {
            if (block.getValue() == null || block.getValue().lists() == null) continue;
            for (List<String> lines : block.getValue().lists().values()) {
                if (lines == null) continue;
                for (String line : lines) {
                    // Or-accumulating means one dynamic call anywhere marks the whole file
                    // dynamic.
                    dynamic |= collectLine(line, ids, targets);
                }
            }
        }
        return new BlockCalls(targets, dynamic);
    }

    private static boolean collectLine(String line, Set<String> ids, Set<String> targets) {
        if (!LineGates.checkable(line)) return false;
        boolean dynamic = false;
        for (int[] span : TagHeads.allTagSpans(line)) {
            String body = line.substring(span[0] + 1, span[1] - 1);
            if (!TagHeads.tagName(body).equals("runblock")) continue;
            Optional<String> first = firstPart(body);
            // A '<' or '>' in the first argument means the target is computed from another tag, so
            // it is flagged dynamic rather than looked up.
            if (first.isPresent() && (first.get().indexOf('<') >= 0
                    || first.get().indexOf('>') >= 0)) {
                dynamic = true;
                continue;
            }
            Optional<String> target = idOf(body);
            if (target.isPresent() && ids.contains(target.get())) {
                targets.add(target.get());
            }
        }
        return dynamic;
    }

    private static void checkLine(String modifierId, String blockId, String listName,
                                  int index, String line, Set<String> ids,
                                  Map<String, List<Edge>> edges, List<Diagnostic> found) {
        if (!LineGates.checkable(line)) return;
        for (int[] span : TagHeads.allTagSpans(line)) {
            String name = TagHeads.tagName(line.substring(span[0] + 1, span[1] - 1));
            if (!name.equals("runblock")) continue;
            Optional<String> target = idOf(line.substring(span[0] + 1, span[1] - 1));
            // A runblock with no colon, a bracketed first argument, or no non-blank id is skipped
            // without a diagnostic.
            if (target.isEmpty()) continue;
            if (!ids.contains(target.get())) {
                // The column is span[0] + 1, the one-based position of the opening '<'.
                found.add(new Diagnostic(new Provenance(modifierId, blockId, listName, index),
                        span[0] + 1, Severity.WARNING, DiagnosticCode.W_UNKNOWN_BEHAVIOR,
                        "Tag <runblock> hit unknown behavior '" + target.get() + "'; skipping."));
                continue;
            }
            // Only resolvable calls become edges, so the cycle walk never follows a call into a
            // missing block.
            edges.computeIfAbsent(blockId, key -> new ArrayList<>())
                    .add(new Edge(listName, index, span[0] + 1, target.get()));
        }
    }

    private record Edge(String list, int line, int opener, String target) {}

    /**
     * Takes the first top-level argument after the first colon, rejects it if it holds an angle
     * bracket, then lets TagHeads.parsePickItem extract the id and discards a blank one.
     */
    private static Optional<String> idOf(String body) {
        Optional<String> first = firstPart(body);
        if (first.isEmpty()) return Optional.empty();
        String raw = first.get();
        if (raw.indexOf('<') >= 0 || raw.indexOf('>') >= 0) return Optional.empty();
        return TagHeads.parsePickItem(raw).filter(id -> !id.isBlank());
    }

    private static Optional<String> firstPart(String body) {
        int separator = body.indexOf(':');
        if (separator < 0) return Optional.empty();
        List<String> parts = TagLists.splitTopLevel(body.substring(separator + 1));
        if (parts.isEmpty()) return Optional.empty();
        return Optional.of(parts.get(0));
    }

    /**
     * Starts a walk from every block that makes calls; the shared reported set keeps an edge
     * reached from several roots to a single warning.
     */
    private static List<Diagnostic> cycles(String modifierId, Map<String, List<Edge>> edges) {
        List<Diagnostic> found = new ArrayList<>();
        Set<String> reported = new HashSet<>();
        for (String root : edges.keySet()) {
            walk(modifierId, root, edges, new ArrayList<>(), reported, found);
        }
        return found;
    }

    // Depth-first walk; an edge back into the current path is a cycle, reported once per edge.
    private static void walk(String modifierId, String current, Map<String, List<Edge>> edges,
                             List<String> path, Set<String> reported, List<Diagnostic> found) {
        path.add(current);
        List<Edge> outs = edges.get(current);
        if (outs != null) {
            for (Edge edge : outs) {
                // Example: a calls b and b calls a; walking from a, b's call back to a meets path
                // [a, b] and is reported at b, and walking from b reports a's call at a. A
                // self-call is caught at once.
                if (path.contains(edge.target())) {
                    if (reported.add(current + "\0" + edge.target())) {
                        found.add(new Diagnostic(new Provenance(modifierId, current, edge.list(), edge.line()),
                                edge.opener(), Severity.WARNING, DiagnosticCode.W_BEHAVIOR_CYCLE,
                                "Tag <runblock> hit cyclic chain at behavior '" + edge.target() + "'; skipping."));
                    }
                    // The cyclic edge is not followed, which ends the recursion around that loop.
                    continue;
                }
                walk(modifierId, edge.target(), edges, path, reported, found);
            }
        }
        // Backtracks so sibling branches see only their own ancestors; leaving current on the path
        // would make later sibling calls look cyclic.
        path.remove(path.size() - 1);
    }
}
