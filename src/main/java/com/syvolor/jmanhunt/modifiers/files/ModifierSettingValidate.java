package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingChild;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.SettingsTree;
import com.syvolor.jmhvalidator.core.script.SettingRefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Audits the setting references in a modifier's behavior against the settings tree its {@code settings:}
 * block declares. A missing settings block is checked against an empty tree.
 */
public final class ModifierSettingValidate {

    private ModifierSettingValidate() {
    }

    /**
     * Audits {@code modifierId}'s references into {@code sink}. A null behavior block or null sink is a
     * no-op.
     */
    public static void validate(String modifierId, Map<String, ModifierBehavior> behavior,
                                Map<String, ModifierSettingNode> settings,
                                Consumer<String> sink) {
        if (behavior == null || sink == null) {
            return;
        }
        // Settings may be null; adaptSettings turns that into an empty tree, so every reference is
        // then reported against no declared settings.
        for (Diagnostic found : SettingRefs.check(modifierId, ModifierLineValidate.adapt(behavior),
                adaptSettings(settings))) {
            sink.accept(found.renderText());
        }
    }

    /**
     * Adapts the runtime settings tree to the validator's own model, mirroring
     * {@link ModifierLineValidate#adapt}. The entry key is used as the node's name; a null entry is dropped.
     */
    private static SettingsTree adaptSettings(Map<String, ModifierSettingNode> settings) {
        List<SettingsTree.SettingsNode> roots = new ArrayList<>();
        if (settings != null) {
            for (Map.Entry<String, ModifierSettingNode> entry : settings.entrySet()) {
                if (entry.getValue() != null) {
                    roots.add(adaptNode(entry.getKey(), entry.getValue()));
                }
            }
        }
        return new SettingsTree(roots);
    }

    private static SettingsTree.SettingsNode adaptNode(String name, ModifierSettingNode node) {
        List<SettingsTree.SettingsNode> children = new ArrayList<>();
        // Children are read only when the node is marked as a folder; a folder list on a value
        // node is only flagged as ambiguous, not walked.
        if (node.isFolder() && node.getDef() != null && node.getDef().getFolder() != null) {
            for (ModifierSettingChild child : node.getDef().getFolder()) {
                // Children lacking a name or node are dropped silently rather than reported.
                if (child != null && child.getName() != null && child.getNode() != null) {
                    children.add(adaptNode(child.getName(), child.getNode()));
                }
            }
        }
        // Both a value and a folder were written for this node.
        boolean ambiguous = node.isValuePresent() && node.getDef() != null && node.getDef().getFolder() != null;
        // The fourth argument is always passed as null here.
        return new SettingsTree.SettingsNode(name, node.isFolder(), children, null, ambiguous);
    }
}
