package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * One read of the {@code mods/} directories, not yet applied: the modifiers and presets that loaded
 * (in load order), the file each came from, each file's content fingerprint, and the problems
 * reported on the way (skipped files and warnings).
 */
public record ModLoadResult(Map<String, ModifierEntry> modifiers,
                            Map<String, ModifierPreset> presets,
                            Map<ModFileKind, Map<String, Path>> paths,
                            Map<ModFileKind, Map<String, String>> fingerprints,
                            List<String> problems) {
}
