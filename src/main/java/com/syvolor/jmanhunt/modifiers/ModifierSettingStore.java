package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.modifiers.config.ModifierAdvanced;
import com.syvolor.jmanhunt.modifiers.config.ModifierConfig;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingDef;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingSpec;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmanhunt.modifiers.config.ModifierVisibility;
import com.syvolor.jmanhunt.modifiers.files.ModifierFiles;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Reads and writes modifier setting values and definitions. With a state backend mounted,
 * setting values are written as global values; otherwise they go into the modifier's file.
 * Definition changes are saved to the modifier's file.
 */
public final class ModifierSettingStore {
    /**
     * Modifier entries and their saving come from here; every lookup goes through
     * files.getModifiers() by id.
     */
    private final ModifierFiles files;
    private final Logger log;
    /** The global-setting backend; {@code null} until mounted. */
    private ModifierStateBackend stateBackend;

    public ModifierSettingStore(ModifierFiles files, Logger log) {
        this.files = files;
        this.log = log;
    }

    /** Mount the backend used for global setting values. */
    public void setStateBackend(ModifierStateBackend backend) {
        this.stateBackend = backend;
    }

    // ---- global values ----

    /** {@code true} iff a global value is set for the setting. */
    public boolean hasGlobalValue(String modifierId, String settingPath) {
        return globalRaw(modifierId, settingPath).isPresent();
    }

    /**
     * The live global value for a setting, or empty.
     */
    public java.util.Optional<Object> globalRaw(String modifierId, String settingPath) {
        if (stateBackend == null) return java.util.Optional.empty();
        return stateBackend.globalValue(modifierId, settingPath);
    }

    // ---- the <modifier>.advanced knobs ----

    /**
     * The modifier's exclusive group, trimmed, or {@code null} when unset or blank.
     */
    public String exclusiveGroup(String modifierId) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        String v = entry == null || entry.getConfig() == null || entry.getConfig().getAdvanced() == null
                ? null : entry.getConfig().getAdvanced().getExclusiveGroup();
        // Blank and unset are treated the same, so a whitespace-only group puts the modifier in no
        // group.
        return v == null || v.isBlank() ? null : v.trim();
    }

    /**
     * The exclusion mode: {@code BROADCAST} when configured so (case-insensitive), else
     * {@code FULL}.
     */
    public String exclusiveAs(String modifierId) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        String v = entry == null || entry.getConfig() == null || entry.getConfig().getAdvanced() == null
                ? null : entry.getConfig().getAdvanced().getExclusiveAs();
        // Anything other than BROADCAST, including a typo or an unset value, falls back to FULL.
        return "BROADCAST".equalsIgnoreCase(v == null ? "" : v.trim()) ? "BROADCAST" : "FULL";
    }

    /**
     * The modifier's theme color, resolved through {@link HexColors#orBrand}.
     */
    public String metaColor(String modifierId) {
        ModifierMeta meta = metaOf(modifierId);
        String color = meta == null || meta.getVisibility() == null ? null : meta.getVisibility().getColor();
        return HexColors.orBrand(color);
    }

    /**
     * Whether the modifier broadcasts; on unless explicitly disabled.
     */
    public boolean metaBroadcast(String modifierId) {
        ModifierMeta meta = metaOf(modifierId);
        Boolean v = meta == null || meta.getVisibility() == null
                ? null : meta.getVisibility().getBroadcast();
        // A null broadcast flag counts as on, so only an explicit false turns broadcasting off.
        return v == null || v;
    }

    // ---- setting values ----

    /**
     * The rendered setting value: the global value when one is set, else the stored value.
     */
    public String settingValue(String modifierId, String settingPath) {
        if (stateBackend != null) {
            java.util.Optional<Object> global = stateBackend.globalValue(modifierId, settingPath);
            // A present global value takes priority over the file value and is rendered raw.
            if (global.isPresent()) return ModifierSettings.renderRaw(global.get());
        }
        return ModifierSettings.render(files.getModifiers().get(modifierId), settingPath);
    }


    /**
     * The node at the path, or {@code null}.
     */
    public ModifierSettingNode settingNode(String modifierId, String settingPath) {
        return ModifierSettings.nodeAt(files.getModifiers().get(modifierId), settingPath);
    }

    /**
     * A leaf's definition default in raw form (see {@link ModifierSettings#renderRaw}), or
     * {@code null} for folders, undefined and unknown settings.
     */
    public String settingDefault(String modifierId, String settingPath) {
        ModifierSettingNode node = settingNode(modifierId, settingPath);
        if (node == null || node.isFolder() || node.getDef() == null || node.getDef().getValue() == null) return null;
        return ModifierSettings.renderRaw(node.getDef().getValue().getDefaultValue());
    }

    // ---- tree enumeration ----

    /**
     * Every leaf setting path of the modifier, sorted case-insensitively.
     */
    public List<String> leafPaths(String modifierId) {
        List<String> out = new ArrayList<>();
        collectLeaves(modifierId, null, "", out);
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    private void collectLeaves(String modifierId, String folder, String prefix, List<String> out) {
        for (var e : settingLevel(modifierId, folder)) {
            String path = prefix.isEmpty() ? e.getKey() : prefix + "." + e.getKey();
            // A folder is recursed into with its full path as the new prefix, so leaves come out
            // as dotted paths like "a.b.c".
            if (e.getValue() != null && e.getValue().isFolder()) collectLeaves(modifierId, path, path, out);
            else out.add(path);
        }
    }

    /**
     * The setting nodes at one tree level, folders included; empty when there are none.
     */
    public List<Map.Entry<String, ModifierSettingNode>> settingLevel(String modifierId, String folder) {
        List<Map.Entry<String, ModifierSettingNode>> entries =
                ModifierSettings.levelEntries(files.getModifiers().get(modifierId), folder);
        return entries == null ? List.of() : entries;
    }

    /**
     * Write a setting value: as a global value when a backend is mounted, else into the
     * modifier's file. false when the setting is absent or a folder.
     */
    public boolean updateSettingValue(String modifierId, String settingPath, Object value) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        ModifierSettingNode node = ModifierSettings.nodeAt(entry, settingPath);
        // The entry lookup comes before the null check, so nodeAt has to accept a null entry.
        if (entry == null || node == null || node.isFolder()) return false;
        if (stateBackend != null) {
            // With a backend mounted the file node is left untouched and no save happens.
            stateBackend.setGlobalValue(modifierId, settingPath, value);
            return true;
        }
        // The present flag is set before the value, which marks the file value as explicitly set
        // rather than taken from the default.
        node.setValuePresent(true);
        node.setValue(value);
        files.saveModifier(modifierId, log);
        return true;
    }

    /**
     * Clear a global setting value. false without a backend or when nothing was cleared.
     */
    public boolean clearSettingValue(String modifierId, String settingPath) {
        if (stateBackend == null) return false;
        return stateBackend.clearGlobalValue(modifierId, settingPath);
    }

    /**
     * Persist a leaf's definition default and reset its stored value to it. false when the
     * setting or its definition is absent; no node is created.
     */
    public boolean setDefault(String modifierId, String settingPath, Object value) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        ModifierSettingNode node = ModifierSettings.nodeAt(entry, settingPath);
        if (entry == null || node == null || node.isFolder() || node.getDef() == null
                || node.getDef().getValue() == null) return false;
        // The value is written but marked not present, since it now just mirrors the new default;
        // a global value is left in place.
        node.setValuePresent(false);
        node.setValue(value);
        node.getDef().getValue().setDefaultValue(value);
        files.saveModifier(modifierId, log);
        return true;
    }

    /**
     * Reset a setting: drop its global value and set the stored value back to the definition
     * default, else the type's zero, then save. false when the setting is absent or a folder.
     */
    public boolean resetSettingValue(String modifierId, String settingPath) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        ModifierSettingNode node = ModifierSettings.nodeAt(entry, settingPath);
        if (entry == null || node == null || node.isFolder()) return false;
        // The global value is cleared before the stored value is reset, so the reset value is the
        // one shown afterwards.
        if (stateBackend != null) stateBackend.clearGlobalValue(modifierId, settingPath);
        ModifierSettingType type = ModifierSettings.typeOf(node);
        Object def = node.getDef() != null && node.getDef().getValue() != null
                ? node.getDef().getValue().getDefaultValue() : null;
        node.setValuePresent(false);
        // A node with no resolvable type ends up with a null value.
        node.setValue(def != null ? def : type == null ? null : ModifierSettingInputs.zero(type));
        files.saveModifier(modifierId, log);
        return true;
    }

    /**
     * Patch the node's definition, creating an empty one when absent, then save. Never
     * creates nodes; false when the setting is absent.
     */
    public boolean updateSettingDef(String modifierId, String settingPath, Consumer<ModifierSettingDef> patch) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        ModifierSettingNode node = ModifierSettings.nodeAt(entry, settingPath);
        if (entry == null || node == null) return false;
        // Folders are allowed here, unlike the value methods, so a folder can carry a definition
        // too.
        if (node.getDef() == null) node.setDef(new ModifierSettingDef());
        patch.accept(node.getDef());
        files.saveModifier(modifierId, log);
        return true;
    }

    /**
     * Define a leaf of {@code type} at the path, with default and value set to the type's
     * zero, then save. false when the modifier is unknown or the path is not a leaf.
     */
    public boolean defineSetting(String modifierId, String settingPath, ModifierSettingType type) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        if (entry == null) return false;
        // ensureNode may create the intermediate path; a null return or an existing folder means
        // no leaf can be defined there.
        ModifierSettingNode node = ModifierSettings.ensureNode(entry, settingPath);
        if (node == null || node.isFolder()) return false;
        // Only the value spec is replaced; other parts of an existing definition are kept.
        if (node.getDef() == null) node.setDef(new ModifierSettingDef());
        ModifierSettingSpec spec = new ModifierSettingSpec();
        spec.setType(type.name());
        spec.setDefaultValue(ModifierSettingInputs.zero(type));
        node.getDef().setValue(spec);
        // The value is set without marking it present, matching a definition-only default.
        node.setValue(ModifierSettingInputs.zero(type));
        files.saveModifier(modifierId, log);
        return true;
    }

    /**
     * Remove a setting ({@link ModifierSettings#removeNode}) and save; false when absent.
     */
    public boolean removeSetting(String modifierId, String settingPath) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        if (entry == null || !ModifierSettings.removeNode(entry, settingPath)) return false;
        files.saveModifier(modifierId, log);
        return true;
    }

    /**
     * Save one modifier's file; false for an unknown id.
     */
    public boolean saveModifier(String modifierId) {
        if (!files.getModifiers().containsKey(modifierId)) return false;
        files.saveModifier(modifierId, log);
        return true;
    }

    // ---- definition skeletons ----

    /**
     * Returns the definition's visibility node, creating it when absent.
     */
    public static ModifierVisibility ensureVisibility(ModifierEntry entry) {
        ModifierMeta meta = ModifierStore.ensureMeta(entry);
        if (meta.getVisibility() == null) meta.setVisibility(new ModifierVisibility());
        return meta.getVisibility();
    }

    /**
     * Returns the definition's config subtree, creating it when absent.
     */
    public static ModifierConfig ensureConfig(ModifierEntry entry) {
        if (entry.getConfig() == null) entry.setConfig(new ModifierConfig());
        return entry.getConfig();
    }

    /**
     * Returns the config's advanced node, creating it when absent.
     */
    public static ModifierAdvanced ensureAdvanced(ModifierEntry entry) {
        ModifierConfig config = ensureConfig(entry);
        if (config.getAdvanced() == null) config.setAdvanced(new ModifierAdvanced());
        return config.getAdvanced();
    }

    /**
     * Set up a new modifier's defaults: a fresh visibility node with the icon and
     * broadcasting on, plus an empty config subtree.
     */
    public static void initializeDefaults(ModifierEntry entry, String icon) {
        ModifierVisibility visibility = new ModifierVisibility();
        visibility.setIcon(icon);
        visibility.setBroadcast(true);
        ModifierStore.ensureMeta(entry).setVisibility(visibility);
        // This replaces any existing config outright, unlike ensureConfig, so it is only for
        // brand-new entries.
        entry.setConfig(new ModifierConfig());
    }

    private ModifierMeta metaOf(String modifierId) {
        ModifierEntry entry = files.getModifiers().get(modifierId);
        return entry == null ? null : entry.getMeta();
    }

}
