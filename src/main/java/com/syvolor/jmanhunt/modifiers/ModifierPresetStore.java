/*
 * Manages the presets in ModifierFiles' preset map: creating, renaming, removing and editing them,
 * keeping their member and nested-preset lists, and answering display queries with defaults.
 * Mutating methods change the in-memory map first, then save, move or delete the preset file.
 * Creation, removal and rename are also reported to the optional ModifierReloadCache. Modifier
 * data comes only through ModifierReads, and the nesting walks are delegated to PresetNesting.
 */
package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.modifiers.config.ModifierMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;
import com.syvolor.jmanhunt.modifiers.config.ModifierVisibility;
import com.syvolor.jmanhunt.modifiers.files.ModFileKind;
import com.syvolor.jmanhunt.modifiers.files.ModifierFiles;
import com.syvolor.jmanhunt.modifiers.files.ModifierReloadCache;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.Material;

public final class ModifierPresetStore {

    private final ModifierFiles files;
    private final Logger log;
    private final ModifierItemResolver itemResolver;
    private final ModifierReads reads;
    /**
     * Null until setReloadCache is called; the note helpers skip reporting while it is null.
     */
    private ModifierReloadCache reloadCache;

    public ModifierPresetStore(ModifierFiles files, Logger log, ModifierItemResolver itemResolver,
            ModifierReads reads) {
        this.files = files;
        this.log = log;
        this.itemResolver = itemResolver;
        this.reads = reads;
    }

    public void setReloadCache(ModifierReloadCache reloadCache) {
        this.reloadCache = reloadCache;
    }

    public ModifierPreset presetEntry(String id) {
        return files.getPresets().get(id);
    }

    /**
     * Creates a preset with default metadata and saves it. Returns the id used.
     */
    public String createPreset(String name, String author) {
        ModifierPreset preset = new ModifierPreset();
        ModifierMeta meta = ModifierMeta.display(name, author);
        meta.setDescription("Enable for a twist!");
        preset.setMeta(meta);
        ModifierVisibility visibility = ensurePresetVisibility(preset);
        visibility.setIcon(Material.STONE.name());
        visibility.setBroadcast(true);
        preset.setModifiers(new ArrayList<>());
        preset.setPresets(new ArrayList<>());
        String slug = ModifierNames.kebab(name);
        // An empty slug falls back to the id "preset", and addPreset renames it if that id is
        // taken.
        return addPreset(slug.isEmpty() ? "preset" : slug, preset);
    }

    /** Ensures the preset has meta and visibility, and returns the visibility. */
    public static ModifierVisibility ensurePresetVisibility(ModifierPreset preset) {
        if (preset.getMeta() == null) {
            preset.setMeta(new ModifierMeta());
        }
        if (preset.getMeta().getVisibility() == null) {
            preset.getMeta().setVisibility(new ModifierVisibility());
        }
        return preset.getMeta().getVisibility();
    }

    public boolean removePreset(String id) {
        if (files.getPresets().remove(id) == null) {
            return false;
        }
        // The file delete and the reload note happen only if an entry was removed. Other presets
        // that nest this id keep the reference, so presetMissingNested lists it afterwards.
        files.deletePresetFile(id, log);
        noteRemoved(id);
        return true;
    }

    public boolean renamePreset(String oldId, String newId) {
        // Renaming to the same id changes nothing and succeeds only if the preset exists.
        if (oldId.equals(newId)) {
            return files.getPresets().containsKey(oldId);
        }
        ModifierPreset preset = files.getPresets().get(oldId);
        // Fails without any change when the source is missing or the new id is already in use.
        if (preset == null || files.getPresets().containsKey(newId)) {
            return false;
        }
        files.getPresets().remove(oldId);
        files.getPresets().put(newId, preset);
        files.movePresetFile(oldId, newId, log);
        // Runs after the map holds the new key, rewriting references in other presets' nested
        // lists and saving those presets.
        followPresetRename(oldId, newId);
        noteRenamed(oldId, newId);
        return true;
    }

    public boolean updatePreset(String id, Consumer<ModifierPreset> mutation) {
        ModifierPreset preset = files.getPresets().get(id);
        if (preset == null) {
            return false;
        }
        // Meta is created before the mutation runs, so the consumer can use getMeta without a null
        // check. The file is saved even if the mutation changed nothing.
        if (preset.getMeta() == null) {
            preset.setMeta(new ModifierMeta());
        }
        mutation.accept(preset);
        files.savePreset(id, log);
        return true;
    }

    public boolean memberAdd(String id, String modifierId) {
        ModifierPreset preset = files.getPresets().get(id);
        if (preset == null) {
            return false;
        }
        if (preset.getModifiers() == null) {
            preset.setModifiers(new ArrayList<>());
        }
        // A duplicate member returns false without saving. The modifier id is not checked for
        // existence here.
        if (preset.getModifiers().contains(modifierId)) {
            return false;
        }
        preset.getModifiers().add(modifierId);
        files.savePreset(id, log);
        return true;
    }

    public boolean memberRemove(String id, String modifierId) {
        ModifierPreset preset = files.getPresets().get(id);
        if (preset == null || preset.getModifiers() == null) {
            return false;
        }
        if (!preset.getModifiers().remove(modifierId)) {
            return false;
        }
        files.savePreset(id, log);
        return true;
    }

    public boolean nestedAdd(String id, String nestedId) {
        ModifierPreset preset = files.getPresets().get(id);
        // The nested preset must exist and differ from the target, so a direct self-reference is
        // refused before the cycle walk.
        if (preset == null || !files.getPresets().containsKey(nestedId) || id.equals(nestedId)) {
            return false;
        }
        if (preset.getPresets() == null) {
            preset.setPresets(new ArrayList<>());
        }
        if (preset.getPresets().contains(nestedId)) {
            return false;
        }
        // Example: if B already nests A, adding B into A finds A reachable from B and is refused.
        if (wouldCycle(id, nestedId)) {
            return false;
        }
        preset.getPresets().add(nestedId);
        files.savePreset(id, log);
        return true;
    }

    public boolean nestedRemove(String id, String nestedId) {
        ModifierPreset preset = files.getPresets().get(id);
        if (preset == null || preset.getPresets() == null) {
            return false;
        }
        if (!preset.getPresets().remove(nestedId)) {
            return false;
        }
        files.savePreset(id, log);
        return true;
    }

    /**
     * Adding {@code adding} beneath {@code into} closes a loop exactly when {@code into} is
     * already reachable downward from {@code adding}.
     */
    private boolean wouldCycle(String into, String adding) {
        return containsRef(adding, into, new HashSet<>());
    }

    private boolean containsRef(String id, String target, Set<String> seen) {
        // The seen set stops revisits, so the walk ends even over stored data that already loops.
        // A revisited node reports false for that branch only.
        if (!seen.add(id)) {
            return false;
        }
        ModifierPreset preset = files.getPresets().get(id);
        // A missing preset or a null list is treated as having no children.
        if (preset == null || preset.getPresets() == null) {
            return false;
        }
        for (String nested : preset.getPresets()) {
            if (nested.equals(target) || containsRef(nested, target, seen)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites every occurrence of oldId in each preset's modifier list in place and saves only
     * the presets that changed.
     */
    public void followModifierRename(String oldId, String newId) {
        for (Map.Entry<String, ModifierPreset> preset : files.getPresets().entrySet()) {
            List<String> modifiers = preset.getValue().getModifiers();
            if (modifiers == null) {
                continue;
            }
            boolean changed = false;
            for (int index = 0; index < modifiers.size(); index++) {
                if (modifiers.get(index).equals(oldId)) {
                    modifiers.set(index, newId);
                    changed = true;
                }
            }
            if (changed) {
                files.savePreset(preset.getKey(), log);
            }
        }
    }

    /**
     * Applies the same in-place rewrite to nested-preset lists.
     */
    public void followPresetRename(String oldId, String newId) {
        for (Map.Entry<String, ModifierPreset> preset : files.getPresets().entrySet()) {
            List<String> nested = preset.getValue().getPresets();
            if (nested == null) {
                continue;
            }
            boolean changed = false;
            for (int index = 0; index < nested.size(); index++) {
                if (nested.get(index).equals(oldId)) {
                    nested.set(index, newId);
                    changed = true;
                }
            }
            if (changed) {
                files.savePreset(preset.getKey(), log);
            }
        }
    }

    /** Stores a preset, picking a unique id and name when {@code id} is taken. Returns the id used. */
    public String addPreset(String id, ModifierPreset preset) {
        String key = id;
        // A free id is used as given, and the preset's name is left unchanged.
        if (files.getPresets().containsKey(key)) {
            Set<String> taken = new HashSet<>();
            // taken holds the display names of existing presets, while containsKey is passed
            // separately to check candidate slugs against the map.
            for (String preExisting : files.getPresets().keySet()) {
                taken.add(presetName(preExisting));
            }
            ModifierNames.UniqueId unique = ModifierNames.uniqueId(
                    ModifierMeta.displayName(preset.getMeta(), "My Preset"),
                    taken,
                    files.getPresets()::containsKey,
                    "preset");
            if (preset.getMeta() == null) {
                preset.setMeta(new ModifierMeta());
            }
            // The preset's stored name is overwritten with the unique one, so it can differ from
            // the name the caller gave.
            preset.getMeta().setName(unique.name());
            key = unique.slug();
        }
        files.getPresets().put(key, preset);
        files.savePreset(key, log);
        noteCreated(key);
        return key;
    }

    private void noteCreated(String id) {
        if (reloadCache != null) {
            reloadCache.noteCreated(ModFileKind.PRESET, id);
        }
    }

    private void noteRemoved(String id) {
        if (reloadCache != null) {
            reloadCache.noteRemoved(ModFileKind.PRESET, id);
        }
    }

    private void noteRenamed(String oldId, String newId) {
        if (reloadCache != null) {
            reloadCache.noteRenamed(ModFileKind.PRESET, oldId, newId);
        }
    }

    public Set<String> presetNames() {
        // Returns a copy in map order, so callers cannot change the preset map through this set.
        return new LinkedHashSet<>(files.getPresets().keySet());
    }

    public boolean hasPreset(String id) {
        return files.getPresets().containsKey(id);
    }

    public Path presetPath(String id) {
        return files.presetPath(id);
    }

    public List<String> presetMembers(String id) {
        ModifierPreset preset = files.getPresets().get(id);
        return preset == null || preset.getModifiers() == null ? List.of() : preset.getModifiers();
    }

    public List<String> presetPresets(String id) {
        return PresetNesting.directPresets(files.getPresets().get(id));
    }

    public List<String> transitiveMembers(String presetId) {
        return PresetNesting.transitiveModifiers(files.getPresets(), reads::hasModifier, presetId);
    }

    public List<String> presetAuthors(String presetId) {
        return PresetNesting.authors(
                files.getPresets(), reads::hasModifier, this::presetAuthor, reads::metaAuthor, presetId);
    }

    public List<String> outermostPresets(List<String> candidates) {
        return PresetNesting.outermost(candidates, files.getPresets());
    }

    public boolean presetEnabled(String presetId) {
        if (!presetNames().contains(presetId)) {
            return false;
        }
        // The preset counts as enabled only if it has at least one existing transitive member and
        // every existing member is enabled; missing members are skipped. Example: enabled a plus
        // missing b gives true, while only b gives false.
        boolean anyMember = false;
        for (String id : transitiveMembers(presetId)) {
            if (!reads.hasModifier(id)) {
                continue;
            }
            anyMember = true;
            if (!reads.isEnabled(id)) {
                return false;
            }
        }
        return anyMember;
    }

    public String memberName(String id) {
        // A missing modifier shows as its quoted id followed by "missing".
        return reads.hasModifier(id) ? reads.metaName(id) : "'" + id + "' missing";
    }

    /**
     * Checks only direct members; members reached through nested presets are not listed.
     */
    public List<String> presetMissing(String presetId) {
        List<String> missing = new ArrayList<>();
        for (String id : presetMembers(presetId)) {
            if (!reads.hasModifier(id)) {
                missing.add(id);
            }
        }
        return missing;
    }

    public List<String> presetMissingNested(String presetId) {
        List<String> missing = new ArrayList<>();
        for (String id : presetPresets(presetId)) {
            if (!presetNames().contains(id)) {
                missing.add(id);
            }
        }
        return missing;
    }

    public String presetName(String id) {
        return ModifierMeta.displayName(presetMeta(id), "My Preset");
    }

    public String presetDescription(String id) {
        return ModifierMeta.displayDescription(presetMeta(id), "Enable for a twist!");
    }

    public Material presetIcon(String id) {
        return itemResolver.resolveMetaIcon(presetMeta(id), "Preset '" + id + "'");
    }

    public String presetIconRaw(String id) {
        ModifierMeta meta = presetMeta(id);
        if (meta == null || meta.getVisibility() == null || meta.getVisibility().getIcon() == null) {
            return "";
        }
        return meta.getVisibility().getIcon();
    }

    public String presetColor(String id) {
        ModifierMeta meta = presetMeta(id);
        String color = meta == null || meta.getVisibility() == null ? null : meta.getVisibility().getColor();
        // A null color, whether from missing meta, missing visibility or an unset field, is passed
        // to HexColors.orBrand.
        return HexColors.orBrand(color);
    }

    public boolean presetBroadcast(String id) {
        ModifierMeta meta = presetMeta(id);
        Boolean broadcast = meta == null || meta.getVisibility() == null ? null : meta.getVisibility().getBroadcast();
        // Broadcast defaults to true when unset; only an explicit false turns it off.
        return broadcast == null || broadcast;
    }

    public String presetAuthor(String id) {
        return ModifierMeta.authorLine(presetMeta(id));
    }

    private ModifierMeta presetMeta(String id) {
        ModifierPreset preset = files.getPresets().get(id);
        return preset == null ? null : preset.getMeta();
    }

    /**
     * The only path to modifier data that this store uses.
     */
    public interface ModifierReads {
        boolean hasModifier(String id);

        boolean isEnabled(String id);

        String metaName(String id);

        String metaAuthor(String id);
    }
}
