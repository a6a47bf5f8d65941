/*
 * Finds setting references in behavior script lines: tags named "setting" or "s" whose text after
 * ':' is a dotted path. Each path is resolved against a SettingsTree. check walks every block's
 * lists and emits a W_UNKNOWN_SETTING warning for each path that is not a leaf, located by block,
 * list, line index and 1-based column. collectedCalls walks the same structure to gather the paths
 * that resolve to leaves, and flags whether any setting tag's argument holds a tag and so cannot
 * be resolved statically. Lines failing LineGates.checkable are skipped by both.
 */
package com.syvolor.jmhvalidator.core.script;

import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.SettingsTree;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SettingRefs {

    private SettingRefs() {
    }

    public static List<Diagnostic> check(String owningId, BehaviorFile behavior, SettingsTree settings) {
        List<Diagnostic> diagnostics = new ArrayList<>();
        // A null file or block map yields no diagnostics; null blocks and null lists are skipped
        // below rather than reported.
        if (behavior == null || behavior.blocks() == null) {
            return diagnostics;
        }
        for (Map.Entry<String, BehaviorFile.BehaviorBlock> block : behavior.blocks().entrySet()) {
            if (block.getValue() == null || block.getValue().lists() == null) {
                continue;
            }
            for (Map.Entry<String, List<String>> list : block.getValue().lists().entrySet()) {
                checkList(owningId, block.getKey(), list.getKey(), list.getValue(), settings, diagnostics);
            }
        }
        return diagnostics;
    }

    private static void checkList(String owningId, String blockId, String listName,
                                  List<String> lines, SettingsTree settings, List<Diagnostic> out) {
        if (lines == null) {
            return;
        }
        for (int index = 0; index < lines.size(); index++) {
            checkLine(owningId, blockId, listName, index, lines.get(index), settings, out);
        }
    }

    /**
     * Leaf paths are kept in first-seen order without duplicates. dynamic is true when any line
     * has a setting tag whose argument contains '<' or '>'.
     */
    public record SettingCalls(Set<String> leafs, boolean dynamic) {
    }

    public static SettingCalls collectedCalls(BehaviorFile behavior, SettingsTree live) {
        Set<String> leafs = new LinkedHashSet<>();
        boolean dynamic = false;
        if (behavior == null || behavior.blocks() == null) {
            return new SettingCalls(leafs, false);
        }
        for (Map.Entry<String, BehaviorFile.BehaviorBlock> block : behavior.blocks().entrySet()) {
            if (block.getValue() == null || block.getValue().lists() == null) {
                continue;
            }
            for (List<String> lines : block.getValue().lists().values()) {
                if (lines == null) {
                    continue;
                }
                for (String line : lines) {
                    // OR-accumulation means one dynamic line anywhere marks the whole result
                    // dynamic.
                    dynamic |= collectLine(line, live, leafs);
                }
            }
        }
        return new SettingCalls(leafs, dynamic);
    }

    private static boolean collectLine(String line, SettingsTree live, Set<String> leafs) {
        if (!LineGates.checkable(line)) {
            return false;
        }
        boolean dynamic = false;
        // Only paths that resolve to leaves in the live tree are recorded; unknown paths are
        // dropped here, whereas check reports them.
        for (Span ref : settingSpans(line)) {
            if (isLeaf(live, ref.path())) {
                leafs.add(ref.path());
            }
        }
        // A separate pass is needed because settingSpans excludes paths containing '<' or '>', so
        // only this loop detects them.
        for (int[] span : TagHeads.allTagSpans(line)) {
            String body = line.substring(span[0] + 1, span[1] - 1);
            String head = TagHeads.tagName(body);
            if ((head.equals("setting") || head.equals("s")) && holdsTag(args(body).trim())) {
                dynamic = true;
            }
        }
        return dynamic;
    }

    private static void checkLine(String owningId, String blockId, String listName, int index,
                                  String line, SettingsTree settings, List<Diagnostic> out) {
        if (!LineGates.checkable(line)) {
            return;
        }
        for (Span ref : settingSpans(line)) {
            if (!isLeaf(settings, ref.path())) {
                // The column is the tag's start index plus one, taken from Span.openOneBased.
                out.add(new Diagnostic(new Provenance(owningId, blockId, listName, index),
                        ref.openOneBased(), Severity.WARNING, DiagnosticCode.W_UNKNOWN_SETTING,
                        "Unknown setting '" + ref.path() + "', resolves to null at runtime."));
            }
        }
    }

    /** A setting reference: 1-based offset of its tag, and the setting path inside it. */
    private record Span(int openOneBased, String path) {
    }

    /**
     * The body is the span without its first and last characters. A path is kept only when it is
     * non-empty after trimming and holds no tag. Example: body "s: a.b " gives args " a.b " and
     * path "a.b".
     */
    private static List<Span> settingSpans(String line) {
        List<Span> refs = new ArrayList<>();
        for (int[] span : TagHeads.allTagSpans(line)) {
            String body = line.substring(span[0] + 1, span[1] - 1);
            String head = TagHeads.tagName(body);
            if (!head.equals("setting") && !head.equals("s")) {
                continue;
            }
            String path = args(body).trim();
            if (!path.isEmpty() && !holdsTag(path)) {
                refs.add(new Span(span[0] + 1, path));
            }
        }
        return refs;
    }

    /**
     * Returns the text after the first ':', or "" when there is none, so a setting tag without a
     * colon has an empty path and is skipped.
     */
    private static String args(String body) {
        int argsStart = body.indexOf(':');
        return argsStart < 0 ? "" : body.substring(argsStart + 1);
    }

    private static boolean holdsTag(String path) {
        return path.indexOf('<') >= 0 || path.indexOf('>') >= 0;
    }

    /**
     * Walks the dotted path one level at a time, matching each segment by exact, case-sensitive
     * name, with the first match winning. Intermediate segments must be folders and the last must
     * not be one. Example: for "audio.volume", folder audio and then non-folder volume give true;
     * "audio" alone, being a folder, gives false. Trailing dots are dropped by split, so "a.b."
     * resolves like "a.b".
     */
    private static boolean isLeaf(SettingsTree tree, String path) {
        if (tree == null || tree.roots() == null) {
            return false;
        }
        List<SettingsTree.SettingsNode> level = tree.roots();
        String[] segments = path.split("\\.");
        for (int index = 0; index < segments.length; index++) {
            SettingsTree.SettingsNode found = null;
            for (SettingsTree.SettingsNode node : level) {
                if (node.name().equals(segments[index])) {
                    found = node;
                    break;
                }
            }
            if (found == null) {
                return false;
            }
            if (index == segments.length - 1) {
                return !found.folder();
            }
            if (!found.folder()) {
                return false;
            }
            // Null children count as an empty level, so any further segment finds nothing and
            // fails.
            level = found.children() == null ? List.of() : found.children();
        }
        // Reached only when split returns no segments, as for a path made only of dots.
        return false;
    }
}
