package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.PresetNesting;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;
import com.syvolor.jmhvalidator.adapters.files.ModifierYaml;
import com.syvolor.jmhvalidator.core.DuplicateIds;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.exception.OkaeriException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * The modifier and preset files under the data folder's {@code mods/}: the loaded entries by id, the
 * file each came from, and their reading, saving, moving and deleting. A read ({@link #load}) builds a
 * {@link ModLoadResult} without touching the live maps; {@link #apply} swaps it in.
 */
public final class ModifierFiles {

    private final Path modsRoot;
    /**
     * Insertion-ordered, so iteration follows load order, with later additions at the end.
     */
    private final Map<String, ModifierEntry> modifiers = new LinkedHashMap<>();
    private final Map<String, ModifierPreset> presets = new LinkedHashMap<>();
    /**
     * The constructor fills one map per kind, so get(kind) is never null.
     */
    private final Map<ModFileKind, Map<String, Path>> paths = new EnumMap<>(ModFileKind.class);
    /** Optional. When it is null, saves are not recorded for reload. */
    private ModifierReloadCache reloadCache;

    public ModifierFiles(Path dataFolder) {
        this.modsRoot = dataFolder.resolve("mods");
        for (ModFileKind kind : ModFileKind.values()) {
            paths.put(kind, new LinkedHashMap<>());
        }
    }

    public void setReloadCache(ModifierReloadCache reloadCache) {
        this.reloadCache = reloadCache;
    }

    /** The live modifiers by id, in load order. */
    public Map<String, ModifierEntry> getModifiers() {
        return modifiers;
    }

    /** The live presets by id, in load order. */
    public Map<String, ModifierPreset> getPresets() {
        return presets;
    }

    /** The directory holding {@code kind}'s files. */
    public Path dir(ModFileKind kind) {
        return modsRoot.resolve(kind.dirName());
    }

    /** The file a modifier loaded from, or {@code mods/modifiers/<id>.yml} for a new one. */
    public Path modifierPath(String id) {
        return pathOf(ModFileKind.MODIFIER, id);
    }

    /** The file a preset loaded from, or {@code mods/presets/<id>.yml} for a new one. */
    public Path presetPath(String id) {
        return pathOf(ModFileKind.PRESET, id);
    }

    private Path pathOf(ModFileKind kind, String id) {
        Path known = paths.get(kind).get(id);
        // An id with no recorded path goes to the top of the kind's directory, not into a
        // subfolder.
        return known != null ? known : dir(kind).resolve(id + ".yml");
    }

    // ---- saving ----

    /** Writes one modifier to its file; a failure is logged. An unknown id does nothing. */
    public void saveModifier(String id, Logger log) {
        ModifierEntry entry = modifiers.get(id);
        if (entry != null) {
            write(ModFileKind.MODIFIER, id, entry, log);
        }
    }

    /** Writes one preset to its file; a failure is logged. An unknown id does nothing. */
    public void savePreset(String id, Logger log) {
        ModifierPreset preset = presets.get(id);
        if (preset != null) {
            write(ModFileKind.PRESET, id, preset, log);
        }
    }

    private void write(ModFileKind kind, String id, OkaeriConfig config, Logger log) {
        Path file = pathOf(kind, id);
        try {
            // Settings lists are written flow-style, the way they are hand-written.
            String text = FlowListCompactor.compact(config.saveToString());
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // An existing file is overwritten.
            Files.writeString(file, text, StandardCharsets.UTF_8);
            // The path is recorded only after a successful write, so a new id gets its path here.
            paths.get(kind).put(id, file);
            if (reloadCache != null) {
                // The fingerprint is taken from exactly the text written, the same way load
                // fingerprints a file's text.
                reloadCache.noteSaved(kind, id, ModifierReloadCache.fingerprint(text));
            }
        } catch (IOException | RuntimeException failed) {
            log.warning("Could not save " + kind.label() + " '" + id + "' to " + file + ": " + failed.getMessage());
        }
    }

    /** Deletes a preset's file; a failure is logged. */
    public void deletePresetFile(String id, Logger log) {
        deleteFile(ModFileKind.PRESET, id, log);
    }

    /** Deletes the file of {@code kind}'s {@code id}; a failure is logged. */
    public void deleteFile(ModFileKind kind, String id, Logger log) {
        Path file = pathOf(kind, id);
        try {
            // A file that is already gone is not an error.
            Files.deleteIfExists(file);
        } catch (IOException failed) {
            log.warning("Could not delete " + kind.label() + " file " + file + ": " + failed.getMessage());
        }
        // The path is forgotten even when the delete failed.
        paths.get(kind).remove(id);
    }

    /** {@link #moveFile} for a preset. */
    public void movePresetFile(String oldId, String newId, Logger log) {
        moveFile(ModFileKind.PRESET, oldId, newId, log);
    }

    /**
     * Moves the file of {@code kind}'s {@code oldId} to {@code <newId>.yml} beside it. When the old
     * file is gone, the entry (already held under the new id) is written afresh.
     */
    public void moveFile(ModFileKind kind, String oldId, String newId, Logger log) {
        Path source = pathOf(kind, oldId);
        // resolveSibling keeps the file in whatever subfolder it was in.
        Path target = source.resolveSibling(newId + ".yml");
        // The old mapping goes first, so the lookups below resolve only through the new id.
        paths.get(kind).remove(oldId);
        if (!Files.isRegularFile(source)) {
            // The target is recorded before saving, so the save writes to the sibling and not to
            // the top of the directory.
            paths.get(kind).put(newId, target);
            if (kind == ModFileKind.PRESET) savePreset(newId, log); else saveModifier(newId, log);
            return;
        }
        try {
            // Without options, an existing target makes the move fail rather than be overwritten.
            Files.move(source, target);
            paths.get(kind).put(newId, target);
        } catch (IOException failed) {
            log.warning("Could not rename " + kind.label() + " file " + source + " to " + target + ": " + failed.getMessage());
            // After a failed move the new id points at the old file, so later saves still reach
            // it.
            paths.get(kind).put(newId, source);
        }
    }

    // ---- loading ----

    /**
     * Reads every modifier and preset file under {@code mods/} within the edition's limits. A file
     * that cannot be read, is not valid YAML, has a broken shape, is past the line limit or (on the
     * free edition) uses premium content is reported and skipped; a repeated id keeps its first file.
     * Each problem is logged and kept in the result. The live maps are not touched.
     */
    public ModLoadResult load(Edition edition, Logger log) {
        List<String> problems = new ArrayList<>();
        // Every problem is both kept for the result and logged.
        Consumer<String> warn = message -> {
            problems.add(message);
            log.warning(message);
        };
        Map<ModFileKind, Map<String, Path>> loadedPaths = new EnumMap<>(ModFileKind.class);
        Map<ModFileKind, Map<String, String>> prints = new EnumMap<>(ModFileKind.class);
        Map<String, ModifierEntry> loadedModifiers = new LinkedHashMap<>();
        Map<String, ModifierPreset> loadedPresets = new LinkedHashMap<>();
        for (ModFileKind kind : ModFileKind.values()) {
            loadedPaths.put(kind, new LinkedHashMap<>());
            prints.put(kind, new LinkedHashMap<>());
        }
        // Modifiers load before presets, so preset members can be checked against them.
        loadKind(ModFileKind.MODIFIER, edition, edition.maxModsLoaded(), ModifierEntry::new, loadedModifiers,
                loadedPaths.get(ModFileKind.MODIFIER), prints.get(ModFileKind.MODIFIER), warn);
        loadKind(ModFileKind.PRESET, edition, edition.maxPresetsLoaded(), ModifierPreset::new, loadedPresets,
                loadedPaths.get(ModFileKind.PRESET), prints.get(ModFileKind.PRESET), warn);
        for (Map.Entry<String, ModifierPreset> preset : loadedPresets.entrySet()) {
            for (String member : PresetNesting.directModifiers(preset.getValue())) {
                // The member stays in the file; preset queries skip ids that have no modifier.
                if (!loadedModifiers.containsKey(member)) {
                    warn.accept("Preset '" + preset.getKey() + "' names unknown modifier '" + member + "'; skipping it.");
                }
            }
        }
        PresetNesting.pruneUnknownAndBreakCycles(loadedPresets, warn);
        // The copy makes the result's problem list unmodifiable.
        return new ModLoadResult(loadedModifiers, loadedPresets, loadedPaths, prints, List.copyOf(problems));
    }

    private <T extends OkaeriConfig> void loadKind(ModFileKind kind, Edition edition, int maxLoaded,
            Supplier<T> factory, Map<String, T> into, Map<String, Path> intoPaths, Map<String, String> intoPrints,
            Consumer<String> warn) {
        Path dir = dir(kind);
        List<Path> files;
        try {
            // Creating the directory lets a first start list an empty folder instead of failing.
            Files.createDirectories(dir);
            files = ModFileWalk.walk(dir);
        } catch (IOException failed) {
            warn.accept("Could not list " + dir + ": " + failed.getMessage());
            // A listing failure skips only this kind. The other kind still loads.
            return;
        }
        boolean capped = false;
        for (Path file : files) {
            String name = file.getFileName().toString();
            String lower = name.toLowerCase(Locale.ROOT);
            // The extension check ignores case, so "Boss.YML" is read.
            if (!lower.endsWith(".yml") && !lower.endsWith(".yaml")) {
                continue;
            }
            // Only the last extension is cut, so "a.b.yml" gives the id "a.b". The id keeps its
            // case.
            String id = name.substring(0, name.lastIndexOf('.'));
            // e.g. a file named ".yml" gives a blank id.
            if (id.isBlank() || id.contains(" ")) {
                warn.accept("Skipping " + kind.label() + " file '" + file + "': ids must not contain spaces.");
                continue;
            }
            // The walk order decides which file is first. Duplicates are checked before the cap,
            // so one past the cap still gets its own message.
            if (into.containsKey(id)) {
                warn.accept(DuplicateIds.message(kind.label(), id, intoPaths.get(id).toString(), file.toString()));
                continue;
            }
            // The cap counts entries that loaded, so skipped or broken files use no slot. With a
            // cap of 2, the third good file is skipped.
            if (into.size() >= maxLoaded) {
                // One line for the whole rest, not one per file.
                if (!capped) {
                    warn.accept("This edition loads at most " + maxLoaded + " " + kind.dirName()
                            + "; skipping '" + id + "' and the " + kind.dirName() + " after it.");
                    capped = true;
                }
                continue;
            }
            Loaded<T> loaded = read(kind, id, file, edition, factory, warn);
            if (loaded == null) {
                continue;
            }
            into.put(id, loaded.config());
            intoPaths.put(id, file);
            intoPrints.put(id, loaded.fingerprint());
        }
    }

    /** A file's parsed config and the fingerprint of the text it was parsed from. */
    private record Loaded<T>(T config, String fingerprint) {
    }

    /** One file parsed and checked, or {@code null} when it is skipped (the reason is reported). */
    private <T extends OkaeriConfig> Loaded<T> read(ModFileKind kind, String id, Path file, Edition edition,
            Supplier<T> factory, Consumer<String> warn) {
        String text;
        try {
            text = Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException failed) {
            warn.accept("Skipping " + kind.label() + " '" + id + "': cannot read " + file + ": " + failed.getMessage());
            return null;
        }
        // Lines are counted before parsing, so a file past the limit is never parsed.
        int lines = lineCount(text);
        if (lines > edition.maxModFileLines()) {
            warn.accept("Skipping " + kind.label() + " '" + id + "': " + lines + " lines, past this edition's limit of "
                    + edition.maxModFileLines() + " lines per file.");
            return null;
        }
        // The validator's reader finds unparseable YAML and broken shapes, with their position.
        ModifierYaml.ReadResult shape = ModifierYaml.read(file, id);
        boolean broken = false;
        for (Diagnostic found : shape.early()) {
            if (found.code() == DiagnosticCode.E_FILE_READ || found.code() == DiagnosticCode.E_YAML_PARSE
                    || found.code() == DiagnosticCode.E_YAML_SHAPE) {
                warn.accept("Skipping " + kind.label() + " '" + id + "' (" + file + "): " + found.renderText());
                // Every breaking diagnostic is reported before the file is skipped, not just the
                // first.
                broken = true;
            }
        }
        if (broken) {
            return null;
        }
        // Key diagnostics are warnings only; the file still loads.
        for (Diagnostic found : shape.keys()) {
            warn.accept(found.renderText());
        }
        T config = factory.get();
        try {
            // This parses the text already read, so the fingerprint matches what was parsed.
            config.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (OkaeriException failed) {
            warn.accept("Skipping " + kind.label() + " '" + id + "' (" + file + "): " + failed.getMessage());
            return null;
        }
        // Only modifiers get these checks; presets load once they parse.
        if (config instanceof ModifierEntry entry && !checkModifier(id, entry, edition, warn)) {
            return null;
        }
        return new Loaded<>(config, ModifierReloadCache.fingerprint(text));
    }

    /** Normalises and audits a modifier; false when the edition refuses it. */
    private static boolean checkModifier(String id, ModifierEntry entry, Edition edition, Consumer<String> warn) {
        if (edition.refusesPaidContent()) {
            // The modifier still loads: the free edition leaves its premium tags as written when they run.
            List<String> paid = PaidTagScan.scan(entry.getBehavior());
            if (!paid.isEmpty()) {
                warn.accept("Modifier '" + id + "' uses premium content (" + String.join(", ", paid)
                        + ") that the free edition leaves as written.");
            }
        }
        // Normalising comes before the two validations, so both see the normalised entry.
        ModifierSettings.normalize(entry, id, warn);
        // Script lines with errors are reported with their position; the modifier still loads and its
        // other lines run.
        ModifierLineValidate.validate(id, entry.getBehavior(), warn);
        ModifierSettingValidate.validate(id, entry.getBehavior(),
                entry.getConfig() == null ? null : entry.getConfig().getSettings(), warn);
        // Every check here only warns, so a modifier that parsed is always kept.
        return true;
    }

    /** Makes a read the live state. */
    public void apply(ModLoadResult result) {
        // Clearing and refilling keeps the same map objects, so maps handed out by the getters
        // stay live.
        modifiers.clear();
        modifiers.putAll(result.modifiers());
        presets.clear();
        presets.putAll(result.presets());
        for (ModFileKind kind : ModFileKind.values()) {
            paths.get(kind).clear();
            // A result without a kind's map leaves that kind empty.
            paths.get(kind).putAll(result.paths().getOrDefault(kind, Map.of()));
        }
    }

    /**
     * A trailing newline adds no line: "a\nb\n" and "a\nb" both count 2, "\n" counts 1, and ""
     * counts 0.
     */
    private static int lineCount(String text) {
        if (text.isEmpty()) {
            return 0;
        }
        int lines = 1;
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '\n' && index < text.length() - 1) {
                lines++;
            }
        }
        return lines;
    }
}
