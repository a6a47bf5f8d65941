package com.syvolor.jmhvalidator.core.script;

import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;
import com.syvolor.jmhvalidator.core.model.SettingsTree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flags what nothing calls: a behavior with no runs-on trigger that no {@code <runblock>} targets,
 * and a setting leaf no {@code <setting>} tag reads. When a target or path is built at runtime,
 * any of them might be called, so that kind is not reported at all.
 */
public final class UncalledSweep {

    private UncalledSweep() {
    }

    /** Uncalled behaviors in file order, then uncalled settings in tree order. */
    public static List<Diagnostic> check(String modifierId, BehaviorFile behavior, SettingsTree settings) {
        List<Diagnostic> found = new ArrayList<>();
        // With no behavior file, behavior warnings are skipped but settings are still swept. The
        // null behavior is still passed to SettingRefs below.
        if (behavior != null && behavior.blocks() != null) {
            BehaviorRefs.BlockCalls calls = BehaviorRefs.collectedCalls(behavior);
            for (Map.Entry<String, BehaviorFile.BehaviorBlock> block : behavior.blocks().entrySet()) {
                // One runtime-built <runblock> target suppresses the warning for every block in
                // the file, since any block could be its target.
                if (!calls.dynamic() && !triggered(block.getValue()) && !calls.targets().contains(block.getKey())) {
                    found.add(new Diagnostic(new Provenance(modifierId, block.getKey(), "", -1), -1,
                            Severity.WARNING, DiagnosticCode.W_UNCALLED_BEHAVIOR,
                            "Behavior '" + block.getKey() + "' has no runs-on trigger and no <runblock> calls it;"
                                    + " it never runs."));
                }
            }
        }
        if (settings == null || settings.roots() == null) {
            return found;
        }
        SettingRefs.SettingCalls calls = SettingRefs.collectedCalls(behavior, settings);
        // Likewise, a single runtime-built setting path suppresses every uncalled-setting warning.
        if (calls.dynamic()) {
            return found;
        }
        // Insertion order keeps tree order, and the set drops paths repeated by duplicate names.
        Set<String> leafs = new LinkedHashSet<>();
        collectLeafs(settings.roots(), "", leafs);
        for (String path : leafs) {
            if (!calls.leafs().contains(path)) {
                found.add(new Diagnostic(new Provenance(modifierId, "", path, -1), -1, Severity.WARNING,
                        DiagnosticCode.W_UNCALLED_SETTING,
                        "Setting '" + path + "' is never read by a <setting> tag."));
            }
        }
        return found;
    }

    private static boolean triggered(BehaviorFile.BehaviorBlock block) {
        // A null block or an empty runs-on list counts as untriggered, so the block is reported
        // unless a <runblock> names it.
        return block != null && block.runsOn() != null && !block.runsOn().isEmpty();
    }

    /** Dotted leaf paths; a path repeated by duplicate names is listed once. */
    private static void collectLeafs(List<SettingsTree.SettingsNode> nodes, String prefix, Set<String> out) {
        for (SettingsTree.SettingsNode node : nodes) {
            // A leaf "b" in folder "a" yields "a.b". Top-level names get no leading dot.
            String path = prefix.isEmpty() ? node.name() : prefix + "." + node.name();
            if (!node.folder()) {
                out.add(path);
            } else if (node.children() != null) {
                collectLeafs(node.children(), path, out);
            }
        }
    }
}
