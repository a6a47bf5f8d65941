package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;
import com.syvolor.jmanhunt.modifiers.files.ModFileKind;
import com.syvolor.jmanhunt.modifiers.files.ModLoadResult;
import com.syvolor.jmanhunt.modifiers.files.ModifierFiles;
import com.syvolor.jmanhunt.modifiers.files.ModifierReloadCache;
import com.syvolor.jmanhunt.modifiers.files.ModsDefaults;
import com.syvolor.jmanhunt.modifiers.files.ReloadDiff;
import com.syvolor.jmanhunt.modifiers.files.SchemStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.Material;

/**
 * The loaded modifiers and presets and their enabled state. Loading goes through
 * {@link #loadSnapshot} and {@link #apply}; settings, behaviors and presets are served by
 * {@link ModifierSettingStore}, {@link ModifierBehaviorStore} and {@link ModifierPresetStore} over the
 * same files. With a state backend mounted, enabled state is kept there as the global layer and a
 * file's {@code enabled} is only its default; without one, toggles are written to the file.
 */
public final class ModifierStore implements ModifierPresetStore.ModifierReads {

    private final Path dataFolder;
    private final Logger log;
    private final Edition edition;
    private final ModifierFiles files;
    private final ModifierReloadCache reloadCache = new ModifierReloadCache();
    private final ModifierItemResolver itemResolver;
    private final ModifierSettingStore settings;
    private final ModifierBehaviorStore behaviors;
    private final ModifierPresetStore presets;
    private final List<Consumer<String>> toggleListeners = new ArrayList<>();
    /** Asked with the modifiers an enable would turn on; {@code null} allows every enable. */
    private Predicate<List<String>> enabledGuard;
    /** The global-state backend; {@code null} until mounted. */
    private ModifierStateBackend stateBackend;
    /** The schematics in {@code mods/schems/} by id, as the last load found them. */
    private Map<String, Path> schematics = Map.of();

    public ModifierStore(Path dataFolder, Logger log, Edition edition) {
        this.dataFolder = dataFolder;
        this.log = log;
        this.edition = edition;
        // The cache is set on the files before any save, so every save through this store is
        // recorded for the next reload diff.
        this.files = new ModifierFiles(dataFolder);
        this.files.setReloadCache(reloadCache);
        this.itemResolver = new ModifierItemResolver(log);
        this.settings = new ModifierSettingStore(files, log);
        this.behaviors = new ModifierBehaviorStore(files, log);
        // The preset store reads enabled state and meta back through this store, so it sees the
        // same global layer.
        this.presets = new ModifierPresetStore(files, log, itemResolver, this);
        this.presets.setReloadCache(reloadCache);
    }

    // ---- parts ----

    public ModifierSettingStore settings() {
        return settings;
    }

    public ModifierBehaviorStore behaviors() {
        return behaviors;
    }

    public ModifierPresetStore presets() {
        return presets;
    }

    // ---- loading ----

    /**
     * Writes the bundled modifier and preset files on first start (see {@link ModsDefaults#install})
     * and returns how many were written.
     */
    public int installDefaults(BiConsumer<String, Boolean> saveResource) {
        return ModsDefaults.install(dataFolder, saveResource);
    }

    /** Reads the files under {@code mods/} without changing what is loaded. */
    public ModLoadResult loadSnapshot() {
        // The live maps stay untouched, so a snapshot can be inspected and dropped without
        // changing anything.
        return files.load(edition, log);
    }

    /** Makes a snapshot the loaded state and reports which files changed since the last load. */
    public ReloadDiff apply(ModLoadResult result) {
        // Files are swapped in before the schematic rescan and the warning resets. The next
        // lookups then warn again, once, against the new content.
        files.apply(result);
        // Scan warnings only go to the log. They are not added to the snapshot's problem list.
        schematics = SchemStore.scan(dataFolder.resolve("mods").resolve(SchemStore.DIR_NAME), log::warning);
        itemResolver.clearWarnings();
        behaviors.clearWarnings();
        // The diff comes from the snapshot's fingerprints. The cache has also been told of the
        // saves, creates, renames and removals made since the last load.
        ReloadDiff diff = reloadCache.apply(result.fingerprints());
        log.info("Loaded " + result.modifiers().size() + " modifiers and " + result.presets().size() + " presets"
                + (result.problems().isEmpty() ? "." : " (" + result.problems().size() + " problems reported)."));
        return diff;
    }

    /** The schematics {@code <place>} builds, by id (see {@link SchemStore}). */
    public Map<String, Path> schematics() {
        // Replaced as a whole on each apply; empty until the first one.
        return schematics;
    }

    /** {@link #loadSnapshot} then {@link #apply}. */
    public ReloadDiff reload() {
        return apply(loadSnapshot());
    }

    // ---- enabled state ----

    /** Mount the global-state backend, for toggles and setting values alike. */
    public void setStateBackend(ModifierStateBackend backend) {
        this.stateBackend = backend;
        // Settings get the same backend, so toggles and setting values share one global layer.
        settings.setStateBackend(backend);
    }

    /** Called with the modifier id whenever a toggle flips its enabled state (not for quiet writes). */
    public void addToggleListener(Consumer<String> listener) {
        toggleListeners.add(listener);
    }

    public void setEnabledGuard(Predicate<List<String>> guard) {
        this.enabledGuard = guard;
    }

    /** The loaded modifier ids, in load order; a copy. */
    public Set<String> modifierNames() {
        // A copy, so callers cannot change the live map through it.
        return new LinkedHashSet<>(files.getModifiers().keySet());
    }

    @Override
    public boolean hasModifier(String id) {
        return files.getModifiers().containsKey(id);
    }

    public ModifierEntry modifierEntry(String id) {
        return files.getModifiers().get(id);
    }

    /** Enabled: the global state when one is set, else the file's {@code enabled}. Unknown ids are off. */
    @Override
    public boolean isEnabled(String id) {
        ModifierEntry entry = files.getModifiers().get(id);
        if (entry == null) {
            return false;
        }
        if (stateBackend != null) {
            // A stored global value overrides the file. An id the backend holds nothing for falls
            // back to the file's enabled.
            return stateBackend.globalModifier(id).orElse(entry.isEnabled());
        }
        return entry.isEnabled();
    }

    /**
     * Turn a modifier on or off, telling the toggle listeners when its state flipped. False for an
     * unknown id, or an enable the guard refuses.
     */
    public boolean setEnabled(String id, boolean enabled) {
        // Unlike the collection form, an unknown single id answers false instead of being skipped.
        return hasModifier(id) && setEnabled(List.of(id), enabled);
    }

    /**
     * Turn several modifiers on or off as one change: the guard is asked once with every modifier
     * the change would turn on, and when it refuses nothing changes and the answer is false.
     * Unknown ids are skipped. The toggle listeners hear of each flipped modifier once all are
     * written.
     */
    public boolean setEnabled(Collection<String> ids, boolean enabled) {
        // distinct() makes a repeated id get written and announced only once.
        List<String> known = ids.stream().filter(this::hasModifier).distinct().toList();
        // This is taken before any write, so it holds exactly the modifiers whose state will
        // change.
        List<String> flipped = known.stream().filter(id -> isEnabled(id) != enabled).toList();
        // Only enables that change something reach the guard. Disables, and enables that flip
        // nothing, are never refused.
        if (enabled && !flipped.isEmpty() && enabledGuard != null && !enabledGuard.test(flipped)) {
            return false;
        }
        // Every known id is written, unchanged ones too. With a backend, a modifier already in
        // that state therefore gets an explicit global value.
        for (String id : known) {
            write(id, enabled);
        }
        for (String id : flipped) {
            // Dispatch runs over a copy, so a listener that registers another listener does not
            // break the iteration.
            for (Consumer<String> listener : List.copyOf(toggleListeners)) {
                listener.accept(id);
            }
        }
        // Also true when nothing was known or nothing changed, e.g. an empty collection.
        return true;
    }

    /** Turn every member of a preset (nested presets included) on or off as one change; see above. */
    public boolean setPresetEnabled(String presetId, boolean enabled) {
        return setEnabled(transitiveMembers(presetId), enabled);
    }

    /** Set a modifier's state without the guard or the listeners. False for an unknown id. */
    public boolean setEnabledQuiet(String id, boolean enabled) {
        if (!hasModifier(id)) {
            return false;
        }
        write(id, enabled);
        return true;
    }

    private void write(String id, boolean enabled) {
        if (stateBackend != null) {
            // With a backend the file is not rewritten, and its enabled stays the default.
            stateBackend.setGlobalModifier(id, enabled);
            return;
        }
        // The caller has already checked the id, so the entry is present.
        files.getModifiers().get(id).setEnabled(enabled);
        files.saveModifier(id, log);
    }

    // ---- modifier meta and edits ----

    /** The modifier's display name, or its id when the meta has none. */
    @Override
    public String metaName(String id) {
        return ModifierMeta.displayName(metaOf(id), id);
    }

    /** The modifier's author, or {@code null} when none is set. */
    @Override
    public String metaAuthor(String id) {
        return ModifierMeta.authorLine(metaOf(id));
    }

    /** The modifier's icon material; stone when unset or invalid. */
    public Material metaIcon(String id) {
        // The label names the modifier in any warning about its icon.
        return itemResolver.resolveMetaIcon(metaOf(id), "Modifier '" + id + "'");
    }

    public String exclusiveGroup(String id) {
        return settings.exclusiveGroup(id);
    }

    /** Applies {@code mutation} to a modifier (its meta created first when absent) and saves it. */
    public boolean updateModifier(String id, Consumer<ModifierEntry> mutation) {
        ModifierEntry entry = files.getModifiers().get(id);
        if (entry == null) {
            return false;
        }
        // Meta is created first, so a mutation can set meta fields without a null check.
        ensureMeta(entry);
        mutation.accept(entry);
        // The file is saved even when the mutation changed nothing.
        files.saveModifier(id, log);
        return true;
    }

    /**
     * Creates a modifier with the defaults of a new one ({@link ModifierSettingStore#initializeDefaults})
     * and saves it. Returns the id used.
     */
    public String createModifier(String name, String author) {
        ModifierEntry entry = new ModifierEntry();
        entry.setMeta(ModifierMeta.display(name, author));
        // New modifiers start with stone as their icon.
        ModifierSettingStore.initializeDefaults(entry, Material.STONE.name());
        String slug = ModifierNames.kebab(name);
        // A name with no letter or digit gets the id "modifier". A taken id is resolved by
        // addModifier, e.g. "My Mod" becomes "my-mod", else "my-mod-2".
        return addModifier(slug.isEmpty() ? "modifier" : slug, entry);
    }

    /** Stores a modifier, picking a unique id and name when {@code id} is taken. Returns the id used. */
    public String addModifier(String id, ModifierEntry entry) {
        String key = id;
        // When the id is free, the entry's meta is left as given.
        if (hasModifier(key)) {
            Set<String> taken = new HashSet<>();
            for (String present : files.getModifiers().keySet()) {
                // The set holds display names (the id where a modifier has no name), not ids.
                taken.add(metaName(present));
            }
            // Slugs are checked against existing ids, since a slug becomes the new id.
            ModifierNames.UniqueId unique = ModifierNames.uniqueId(ModifierMeta.displayName(entry.getMeta(), id),
                    taken, this::hasModifier, "modifier");
            // The name is rewritten so it carries the same number as the new id, e.g. "My Mod 2"
            // for "my-mod-2".
            ensureMeta(entry).setName(unique.name());
            key = unique.slug();
        }
        files.getModifiers().put(key, entry);
        files.saveModifier(key, log);
        // The save above already recorded the file's fingerprint. This also marks it as created
        // for the reload diff.
        reloadCache.noteCreated(ModFileKind.MODIFIER, key);
        return key;
    }

    /** Deletes a modifier and its file; presets naming it then list it as missing. */
    public boolean removeModifier(String id) {
        // The entry leaves the map first. A failed file delete is only logged, and the entry stays
        // removed.
        if (files.getModifiers().remove(id) == null) {
            return false;
        }
        files.deleteFile(ModFileKind.MODIFIER, id, log);
        reloadCache.noteRemoved(ModFileKind.MODIFIER, id);
        return true;
    }

    /**
     * Gives a modifier a new id: its file moves, the presets naming it follow and its enabled state
     * stays. False when the modifier is unknown or the new id is taken.
     */
    public boolean renameModifier(String oldId, String newId) {
        // The same id moves nothing and succeeds only if the modifier exists.
        if (oldId.equals(newId)) {
            return hasModifier(oldId);
        }
        ModifierEntry entry = files.getModifiers().get(oldId);
        if (entry == null || hasModifier(newId)) {
            return false;
        }
        // Read before removal, because isEnabled answers false for an id that is no longer loaded.
        boolean enabled = isEnabled(oldId);
        files.getModifiers().remove(oldId);
        // The entry must sit under the new id before moveFile. When the old file is gone, moveFile
        // writes the entry afresh from that id.
        files.getModifiers().put(newId, entry);
        files.moveFile(ModFileKind.MODIFIER, oldId, newId, log);
        presets.followModifierRename(oldId, newId);
        reloadCache.noteRenamed(ModFileKind.MODIFIER, oldId, newId);
        // Quiet, so the guard cannot refuse and no listener hears of a rename. Without a backend
        // this saves the moved file once more.
        setEnabledQuiet(newId, enabled);
        return true;
    }

    /** The file a modifier loaded from, or where a new one is written. */
    public Path modifierPath(String id) {
        return files.modifierPath(id);
    }

    /** The behavior block {@code behaviorId} (matched after trimming) of a modifier, or {@code null}. */
    public ModifierBehavior behavior(String id, String behaviorId) {
        ModifierEntry entry = files.getModifiers().get(id);
        if (entry == null || entry.getBehavior() == null || behaviorId == null) {
            return null;
        }
        for (Map.Entry<String, ModifierBehavior> block : entry.getBehavior().entrySet()) {
            // Both keys are trimmed, so " boss " matches "boss". The first block in map order
            // wins.
            if (block.getKey().trim().equals(behaviorId.trim())) {
                return block.getValue();
            }
        }
        return null;
    }

    private ModifierMeta metaOf(String id) {
        ModifierEntry entry = files.getModifiers().get(id);
        return entry == null ? null : entry.getMeta();
    }

    // ---- presets ----

    public Set<String> presetNames() {
        return presets.presetNames();
    }

    public ModifierPreset presetEntry(String id) {
        return presets.presetEntry(id);
    }

    public String presetName(String id) {
        return presets.presetName(id);
    }

    public Material presetIcon(String id) {
        return presets.presetIcon(id);
    }

    public String presetColor(String id) {
        return presets.presetColor(id);
    }

    public boolean presetBroadcast(String id) {
        return presets.presetBroadcast(id);
    }

    public List<String> presetAuthors(String id) {
        return presets.presetAuthors(id);
    }

    public List<String> transitiveMembers(String presetId) {
        return presets.transitiveMembers(presetId);
    }

    public List<String> outermostPresets(List<String> candidates) {
        return presets.outermostPresets(candidates);
    }

    public boolean updatePreset(String id, Consumer<ModifierPreset> mutation) {
        return presets.updatePreset(id, mutation);
    }

    // ---- static helpers ----

    /** The material a name denotes, or {@code null}. */
    public static Material parseMaterial(String raw) {
        return ModifierItemResolver.parseMaterial(raw);
    }

    /** The material of icon text (a material name with optional icon data), or {@code null}. */
    public static Material parseIconMaterial(String raw) {
        return ModifierItemResolver.parseIconMaterial(raw);
    }

    /** The entry's meta, created when absent. */
    public static ModifierMeta ensureMeta(ModifierEntry entry) {
        if (entry.getMeta() == null) {
            entry.setMeta(new ModifierMeta());
        }
        return entry.getMeta();
    }

    /** The entry's behavior block {@code id}, created (with the behavior map) when absent. */
    public static ModifierBehavior ensureBehavior(ModifierEntry entry, String id) {
        if (entry.getBehavior() == null) {
            entry.setBehavior(new LinkedHashMap<>());
        }
        // An existing block is returned as it is, not replaced.
        return entry.getBehavior().computeIfAbsent(id, key -> new ModifierBehavior());
    }
}
