/*
 * Applies layout rules to a settings tree, one level at a time, and returns style warnings. walk
 * checks each sibling list with checkLevel, then recurses into each folder, building display paths
 * from a root label that is left out of child paths. Each level may hold at most five folders and
 * seven leaves, and only a leaf named enabled may sit beside folders. At the root, a level with no
 * folders flags every leaf, and every finding is a warning.
 */
package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.SettingsTree;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SettingsStyle {

    public static final int MAX_FOLDERS_PER_LEVEL = 5;

    public static final int MAX_LEAFS_PER_LEVEL = 7;

    /**
     * Label for the top level; joinPath drops it, so root children get bare names.
     */
    public static final String ROOT_PATH = "<root>";

    private SettingsStyle() {}

    public static List<Diagnostic> check(String modifierId, SettingsTree tree) {
        List<Diagnostic> out = new ArrayList<>();
        if (tree == null || tree.roots() == null) return out;
        walk(modifierId, tree.roots(), ROOT_PATH, true, out);
        return out;
    }

    private static void walk(
            String modifierId,
            List<SettingsTree.SettingsNode> nodes,
            String path,
            boolean isRoot,
            List<Diagnostic> out) {
        // A level's findings come before those of its subfolders, giving a pre-order listing.
        out.addAll(checkLevel(modifierId, nodes, path, isRoot));
        for (SettingsTree.SettingsNode n : nodes) {
            if (n.folder()) {
                walk(modifierId, childrenOf(n), joinPath(path, n.name()), false, out);
            }
        }
    }

    private static List<Diagnostic> checkLevel(
            String modifierId, List<SettingsTree.SettingsNode> nodes, String path, boolean isRoot) {
        List<Diagnostic> out = new ArrayList<>();
        out.addAll(checkFolders(modifierId, nodes, path));
        out.addAll(checkStray(modifierId, nodes, path, isRoot));
        out.addAll(checkLeafs(modifierId, nodes, path));
        return out;
    }

    private static List<Diagnostic> checkFolders(
            String modifierId, List<SettingsTree.SettingsNode> nodes, String path) {
        List<SettingsTree.SettingsNode> folders = folders(nodes);
        // The limits are inclusive: five folders pass, and six give one warning that lists all six
        // names.
        if (folders.size() <= MAX_FOLDERS_PER_LEVEL) return List.of();
        return List.of(style(
                modifierId,
                path,
                DiagnosticCode.W_SETTINGS_FOLDERS,
                folders.size() + " folders (max " + MAX_FOLDERS_PER_LEVEL + "): " + names(folders)));
    }

    private static List<Diagnostic> checkStray(
            String modifierId, List<SettingsTree.SettingsNode> nodes, String path, boolean isRoot) {
        List<SettingsTree.SettingsNode> folders = folders(nodes);
        List<SettingsTree.SettingsNode> leafs = leafs(nodes);
        List<Diagnostic> out = new ArrayList<>();
        // With folders present, each leaf other than an enabled toggle is flagged, and the
        // root-only rule below is skipped.
        if (!folders.isEmpty()) {
            for (SettingsTree.SettingsNode leaf : leafs) {
                if (!isEnabledName(leaf.name())) {
                    out.add(style(
                            modifierId,
                            joinPath(path, leaf.name()),
                            DiagnosticCode.W_SETTINGS_STRAY_LEAF,
                            "stray leaf '" + leaf.name() + "' beside " + folders.size()
                                    + " folder(s); only 'enabled' may sit beside folders"));
                }
            }
            return out;
        }
        // Below the root a folder may hold only leaves, but at the root each such leaf is flagged.
        if (isRoot) {
            for (SettingsTree.SettingsNode leaf : leafs) {
                out.add(style(
                        modifierId,
                        joinPath(path, leaf.name()),
                        DiagnosticCode.W_SETTINGS_STRAY_LEAF,
                        "flat settings root holds bare leaf '" + leaf.name()
                                + "' with zero folders; group leafs into folders"));
            }
        }
        return out;
    }

    private static List<Diagnostic> checkLeafs(
            String modifierId, List<SettingsTree.SettingsNode> nodes, String path) {
        List<SettingsTree.SettingsNode> leafs = leafs(nodes);
        if (leafs.size() <= MAX_LEAFS_PER_LEVEL) return List.of();
        return List.of(style(
                modifierId,
                path,
                DiagnosticCode.W_SETTINGS_LEAFS,
                leafs.size() + " leafs (max " + MAX_LEAFS_PER_LEVEL + "): " + names(leafs)));
    }

    private static Diagnostic style(String modifierId, String path, DiagnosticCode code, String message) {
        return new Diagnostic(new Provenance(modifierId, "", path, -1), -1, Severity.WARNING, code, message);
    }

    private static List<SettingsTree.SettingsNode> folders(List<SettingsTree.SettingsNode> nodes) {
        List<SettingsTree.SettingsNode> out = new ArrayList<>();
        for (SettingsTree.SettingsNode n : nodes) {
            if (n.folder()) out.add(n);
        }
        return out;
    }

    private static List<SettingsTree.SettingsNode> leafs(List<SettingsTree.SettingsNode> nodes) {
        List<SettingsTree.SettingsNode> out = new ArrayList<>();
        for (SettingsTree.SettingsNode n : nodes) {
            if (!n.folder()) out.add(n);
        }
        return out;
    }

    private static List<SettingsTree.SettingsNode> childrenOf(SettingsTree.SettingsNode folder) {
        return folder.children() == null ? List.of() : folder.children();
    }

    private static String names(List<SettingsTree.SettingsNode> nodes) {
        List<String> out = new ArrayList<>();
        for (SettingsTree.SettingsNode n : nodes) out.add(n.name());
        return String.join(", ", out);
    }

    static boolean isEnabledName(String name) {
        // Matching ignores surrounding space and case, so " Enabled " passes while "is-enabled"
        // does not.
        return normalizeSegment(name).equals("enabled");
    }

    static String normalizeSegment(String name) {
        // Hyphens become underscores, so "Max-Speed" normalizes to "max_speed".
        return name.strip().toLowerCase(Locale.ROOT).replace("-", "_");
    }

    static String joinPath(String parent, String name) {
        // Children of the root get bare names such as "combat", and deeper ones are joined with a
        // dot, as in "combat.speed".
        return parent.equals(ROOT_PATH) ? name : parent + "." + name;
    }
}
