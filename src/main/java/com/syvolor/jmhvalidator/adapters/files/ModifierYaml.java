package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.DupKeys;
import com.syvolor.jmhvalidator.core.ShapeMessages;
import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.OptionsNode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.SettingsTree;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Adapter reading one JMH behavior/preset configuration file through SnakeYAML
 * into the core {@link BehaviorFile} value types, together with the shape
 * diagnostics found while reading.
 *
 * <p>An unreadable or unparseable file, a non-map root, or a shape error is
 * reported as structured diagnostics collected during the read. An input whose
 * root is not a map yields the {@linkplain BehaviorFile#empty() empty} behavior
 * but still contributes the diagnostic.
 */
public final class ModifierYaml {
    /**
     * The behaviour portion of a parsed file, its settings tree, the preset member
     * ids, the early (hard) shape diagnostics, the duplicate-key diagnostics, and
     * the non-fatal shape observations.
     */
    public record ReadResult(BehaviorFile behavior, SettingsTree settings, List<String> presetMembers,
                             List<Diagnostic> early, List<Diagnostic> keys,
                             List<Diagnostic> shapes) {}

    private ModifierYaml() {
    }

    /**
     * Reads one behavior file.
     *
     * @param file       the YAML file on disk
     * @param modifierId the modifier id that owns this file, recorded in diagnostics
     * @return the parsed behaviour blocks and file-level diagnostics — an empty
     *         {@link BehaviorFile} and a single error diagnostic when the file
     *         cannot be read, parsed, or its root is not a map
     */
    public static ReadResult read(Path file, String modifierId) {
        String text;
        try {
            text = Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException failed) {
            return resultWith(BehaviorFile.empty(), fileDiagnostic(modifierId,
                    DiagnosticCode.E_FILE_READ, "cannot read file: " + failed.getMessage()));
        }
        Object doc;
        try {
            // A new Yaml instance per call, since SnakeYAML instances are not meant to be shared
            // between threads.
            doc = new Yaml().load(text);
        } catch (YAMLException failed) {
            return resultWith(BehaviorFile.empty(), fileDiagnostic(modifierId,
                    DiagnosticCode.E_YAML_PARSE, "unparseable YAML: " + oneLine(failed)));
        }
        // A null load result, from an empty or comment-only file, fails this check and is reported
        // as a parse error like any other non-map root.
        if (!(doc instanceof Map<?, ?> map)) {
            return resultWith(BehaviorFile.empty(), fileDiagnostic(modifierId,
                    DiagnosticCode.E_YAML_PARSE, "expected one mapping document"));
        }
        // Duplicate keys are lost once the document is parsed into maps, so they
        // are scanned from the raw text.
        ReadResult inner = readDocument(modifierId, map);
        // Raw-text duplicate diagnostics come first, followed by the key diagnostics found on the
        // parsed maps.
        List<Diagnostic> keys = new ArrayList<>(DupKeys.diagnostics(modifierId, DupKeyScan.scan(text)));
        keys.addAll(inner.keys());
        return new ReadResult(inner.behavior(), inner.settings(), inner.presetMembers(),
                inner.early(), keys, inner.shapes());
    }

    private static ReadResult readDocument(String modifierId, Map<?, ?> doc) {
        // Root checks run first; meta, settings and nested-member checks always follow, even after
        // an ambiguous-root error, so diagnostics of every kind can come back together.
        List<Diagnostic> early = new ArrayList<>(readRootShapes(modifierId, doc));
        List<Diagnostic> shapes = new ArrayList<>();
        readMetaShapes(modifierId, doc, early);
        readSettingsShapes(modifierId, doc, shapes);
        // Presets entries are only checked here and contribute no ids; only the modifiers list
        // yields member ids.
        scanNestedMembers(modifierId, doc, early, shapes);
        Object behavior = doc.get("behavior");
        // An absent or null behavior still reads settings, preset members and keys, so preset
        // files, which have no behavior, go through this path.
        if (behavior == null) {
            return new ReadResult(BehaviorFile.empty(), readSettings(doc),
                    presetMembers(modifierId, doc, early, shapes), early,
                    ModifierKeyScan.readKeys(modifierId, doc), shapes);
        }
        // A non-map behavior is reported once and read as an empty file, while the rest of the
        // document is still read.
        if (!(behavior instanceof Map<?, ?> blocks)) {
            early.add(fileDiagnostic(modifierId,
                    DiagnosticCode.E_YAML_SHAPE, "'behavior' must be a map"));
            return new ReadResult(BehaviorFile.empty(), readSettings(doc),
                    presetMembers(modifierId, doc, early, shapes), early,
                    ModifierKeyScan.readKeys(modifierId, doc), shapes);
        }
        // LinkedHashMap keeps the blocks in file order.
        Map<String, BehaviorFile.BehaviorBlock> out = new LinkedHashMap<>();
        for (var block : blocks.entrySet()) {
            BehaviorFile.BehaviorBlock read = readBlock(
                    modifierId, String.valueOf(block.getKey()), block.getValue(), early, shapes);
            // readBlock returns null only for a null block, which was already noted as a shape
            // note; non-map blocks come back as empty blocks and are kept.
            if (read != null) {
                // Keys are stringified, so a YAML key 1 and a key "1" map to the same id, and the
                // later one replaces the earlier.
                out.put(String.valueOf(block.getKey()), read);
            }
        }
        return new ReadResult(new BehaviorFile(out), readSettings(doc),
                presetMembers(modifierId, doc, early, shapes), early,
                ModifierKeyScan.readKeys(modifierId, doc), shapes);
    }

    /**
     * Root-level shape checks. A root with both modifier content ({@code behavior} /
     * {@code enabled} / {@code config}) and preset content ({@code modifiers} /
     * {@code presets}) is ambiguous and yields only that error. Otherwise a non-map
     * {@code meta}, a non-boolean {@code enabled}, a non-map {@code config}, and a
     * non-list {@code modifiers} / {@code presets} are reported.
     */
    private static List<Diagnostic> readRootShapes(String modifierId, Map<?, ?> doc) {
        // Presence tests use get() != null, so a key written with an explicit null counts as
        // absent in both kinds.
        boolean isModifier = doc.get("behavior") != null
                || doc.get("enabled") != null || doc.get("config") != null;
        boolean isPreset = doc.get("modifiers") != null || doc.get("presets") != null;
        if (isModifier && isPreset) {
            // Only the ambiguity error is returned, since the later checks depend on which kind of
            // file this is.
            return List.of(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                    "ambiguous file: has both modifier and preset content"));
        }
        List<Diagnostic> early = new ArrayList<>();
        // The meta check applies to both file kinds and to files that are neither kind.
        if (doc.get("meta") != null && !(doc.get("meta") instanceof Map)) {
            early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                    "meta must be a mapping"));
        }
        if (isModifier) {
            // An absent `enabled` is not an error.
            Object enabled = doc.get("enabled");
            if (enabled != null && !isEnabledBoolean(enabled)) {
                early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                        "enabled must be true or false"));
            }
            if (doc.get("config") != null && !(doc.get("config") instanceof Map)) {
                early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                        "config must be a mapping"));
            }
        } else if (isPreset) {
            if (doc.get("modifiers") != null && !(doc.get("modifiers") instanceof List)) {
                early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                        "modifiers must be a list of ids"));
            }
            if (doc.get("presets") != null && !(doc.get("presets") instanceof List)) {
                early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                        "presets must be a list of ids"));
            }
        }
        return early;
    }

    /**
     * Whether an {@code enabled} value is accepted as a boolean: a real
     * {@link Boolean} or one of the YAML 1.1 boolean words
     * (y|Y|yes|Yes|YES|n|N|no|No|NO|on|On|ON|off|Off|OFF). Everything else is not.
     */
    private static boolean isEnabledBoolean(Object raw) {
        // SnakeYAML already resolves true/false and the YAML 1.1 words to Boolean, so the string
        // branch only matters for values that stay text, such as quoted words.
        if (raw instanceof Boolean) {
            return true;
        }
        if (raw instanceof String text) {
            return switch (text) {
                case "y", "Y", "yes", "Yes", "YES", "n", "N", "no", "No", "NO",
                        "on", "On", "ON", "off", "Off", "OFF" -> true;
                default -> false;
            };
        }
        return false;
    }

    /**
     * The member ids of a preset's {@code modifiers} list, in order. Other scalars
     * are kept as their text; a null member is a non-fatal shape note and a map or
     * list member is an {@code E_YAML_SHAPE} error, neither contributing an id.
     * Empty when {@code modifiers} is absent or not a list.
     */
    static List<String> presetMembers(String modifierId, Map<?, ?> doc,
                                      List<Diagnostic> early, List<Diagnostic> shapes) {
        Object members = doc.get("modifiers");
        if (!(members instanceof List<?> items)) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        // An index loop rather than for-each, because each diagnostic records the member's
        // position.
        for (int index = 0; index < items.size(); index++) {
            Object entry = items.get(index);
            // Numbers and booleans fall through to the last branch and keep their text, so a
            // member 42 becomes "42".
            if (entry instanceof String id) {
                ids.add(id);
            } else if (entry == null) {
                shapes.add(ShapeMessages.nullMember(modifierId, "modifiers", index, "modifier"));
            } else if (entry instanceof Map || entry instanceof List) {
                // The block id is empty because preset members belong to the file, not to a
                // behavior block.
                early.add(shapedAt(modifierId, "", "modifiers", index,
                        "preset member must be a string"));
            } else {
                ids.add(String.valueOf(entry));
            }
        }
        return ids;
    }

    /**
     * Scans a {@code presets} list for non-string members (map / list →
     * {@code E_YAML_SHAPE} error; null → non-fatal shape note).
     */
    private static void scanNestedMembers(String modifierId, Map<?, ?> doc,
                                          List<Diagnostic> early, List<Diagnostic> shapes) {
        if (!(doc.get("presets") instanceof List<?> items)) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            Object entry = items.get(index);
            if (entry == null) {
                shapes.add(ShapeMessages.nullMember(modifierId, "presets", index, "preset"));
            } else if (entry instanceof Map || entry instanceof List) {
                early.add(shapedAt(modifierId, "", "presets", index,
                        "preset member must be a string"));
            }
        }
    }

    /**
     * Reads {@code config.settings} into a {@link SettingsTree} mirroring the file's
     * {@code folder:} structure. A missing/non-map config or settings reads as an
     * empty tree.
     */
    static SettingsTree readSettings(Map<?, ?> doc) {
        // These are the same early returns that readSettingsShapes reports as notes, so a
        // malformed config reads as an empty tree here and is never a hard error.
        if (!(doc.get("config") instanceof Map<?, ?> config)) {
            return SettingsTree.empty();
        }
        Object settings = config.get("settings");
        if (!(settings instanceof Map<?, ?> entries)) {
            return SettingsTree.empty();
        }
        List<SettingsTree.SettingsNode> roots = new ArrayList<>();
        for (var entry : entries.entrySet()) {
            SettingsTree.SettingsNode node = buildNode(String.valueOf(entry.getKey()), entry.getValue());
            if (node != null) {
                roots.add(node);
            }
        }
        return new SettingsTree(roots);
    }

    private static SettingsTree.SettingsNode buildNode(String name, Object raw) {
        if (!(raw instanceof Map<?, ?> map)) {
            return null;
        }
        // containsKey rather than a null check, so an explicit "value:" with a null payload still
        // counts as present and the node is not treated as a folder.
        boolean valuePresent = map.containsKey("value");
        Object def = map.get("def");
        Object folder = null;
        SettingsTree.SettingSpec spec = null;
        String icon = null;
        if (def instanceof Map<?, ?> defMap) {
            folder = defMap.get("folder");
            // Without a map under def.value the spec stays null, even when the node carries a
            // "value" key.
            if (defMap.get("value") instanceof Map<?, ?> valueMap) {
                Object type = valueMap.get("type");
                spec = new SettingsTree.SettingSpec(
                        type == null ? null : String.valueOf(type),
                        valueMap.get("default"), valueMap.get("allowed"),
                        valuePresent ? map.get("value") : null, valuePresent);
            }
            if (defMap.get("meta") instanceof Map<?, ?> metaMap) {
                Object rawIcon = metaMap.get("icon");
                icon = rawIcon == null ? null : String.valueOf(rawIcon);
            }
        }
        // A node with both a value and a folder list is kept as a value node and marked ambiguous.
        boolean isFolder = !valuePresent && folder instanceof List;
        boolean ambiguous = valuePresent && folder instanceof List;
        // The cast is safe because isFolder already proved folder is a List.
        List<SettingsTree.SettingsNode> children = isFolder ? buildChildren((List<?>) folder) : List.of();
        return new SettingsTree.SettingsNode(name, isFolder, children,
                isFolder ? null : spec, ambiguous, icon);
    }

    private static List<SettingsTree.SettingsNode> buildChildren(List<?> folder) {
        List<SettingsTree.SettingsNode> children = new ArrayList<>();
        for (Object item : folder) {
            // Only single-entry maps name a child, as in "- speed: {...}"; anything else is
            // skipped silently here and reported by scanSetting instead.
            if (!(item instanceof Map<?, ?> entry) || entry.size() != 1) {
                continue;
            }
            var single = entry.entrySet().iterator().next();
            // A non-map value would make buildNode return null anyway; this earlier check skips it
            // without building anything.
            if (!(single.getValue() instanceof Map)) {
                continue;
            }
            SettingsTree.SettingsNode node = buildNode(String.valueOf(single.getKey()), single.getValue());
            if (node != null) {
                children.add(node);
            }
        }
        return children;
    }

    /**
     * Reads one {@code behavior:} block. A null block is a non-fatal shape note and
     * is dropped; a non-map block is an {@code E_YAML_SHAPE} error and is kept with
     * no command lists and no triggers.
     */
    private static BehaviorFile.BehaviorBlock readBlock(String modifierId, String blockId,
                                                        Object raw, List<Diagnostic> early,
                                                        List<Diagnostic> shapes) {
        if (raw == null) {
            shapes.add(ShapeMessages.nullBlock(modifierId, blockId));
            return null;
        }
        Map<String, List<String>> lists = new LinkedHashMap<>();
        if (!(raw instanceof Map<?, ?> block)) {
            early.add(shaped(modifierId, blockId, "'behavior." + blockId + "' must be a map"));
            // The block is kept with no commands or triggers so that its id still appears in the
            // result; the error alone reports the problem.
            return new BehaviorFile.BehaviorBlock(lists, List.of());
        }
        // Triggers, options and option shapes are read before commands; each adds to the shared
        // early and shapes lists in that order, so the reported order follows these calls.
        List<String> runsOn = readRunsOn(modifierId, blockId, block, early, shapes);
        OptionsNode options = readOptions(block);
        ModifierOptionShapes.readOptionShapes(modifierId, blockId, block, early);
        readCommands(modifierId, blockId, block.get("commands"), lists, early, shapes);
        return new BehaviorFile.BehaviorBlock(lists, runsOn, options);
    }

    /**
     * Reads a block's {@code commands}. Absent or null commands add nothing. In a
     * map of named lists, a null list or a non-list value is noted and skipped, and
     * an empty list is noted but kept. A plain list is noted and stored under
     * {@code $$__value__$$}. Any other shape is noted and ignored.
     */
    private static void readCommands(String modifierId, String blockId, Object commands,
                                     Map<String, List<String>> lists, List<Diagnostic> early,
                                     List<Diagnostic> shapes) {
        if (commands == null) {
            return;
        }
        if (commands instanceof Map<?, ?> groups) {
            for (var list : groups.entrySet()) {
                String listName = String.valueOf(list.getKey());
                Object value = list.getValue();
                if (value == null) {
                    shapes.add(ShapeMessages.nullList(modifierId, blockId, listName));
                    continue;
                }
                if (value instanceof List<?> items) {
                    // An empty list is noted but still stored, so the list name is kept and maps
                    // to no lines.
                    if (items.isEmpty()) {
                        shapes.add(ShapeMessages.emptyList(modifierId, blockId, listName));
                    }
                    lists.put(listName, readLines(modifierId, blockId, listName, value, early, shapes));
                } else {
                    shapes.add(ShapeMessages.skippedList(modifierId, blockId, listName));
                }
            }
        } else if (commands instanceof List) {
            shapes.add(ShapeMessages.listedCommands(modifierId, blockId));
            // A bare list has no name of its own, so it is stored under the fixed key
            // "$$__value__$$", which also serves as the list name in its diagnostics.
            lists.put("$$__value__$$", readLines(modifierId, blockId, "$$__value__$$",
                    commands, early, shapes));
        } else {
            shapes.add(ShapeMessages.ignoredCommands(modifierId, blockId));
        }
    }

    /**
     * Reads a block's option sections and {@code on-start.pre-start-order} as raw
     * values. Absent or non-map sections read as null.
     */
    private static OptionsNode readOptions(Map<?, ?> block) {
        Object preStartOrder = null;
        // The pre-start order is read from on-start whether or not an options map exists.
        if (block.get("on-start") instanceof Map<?, ?> onStart) {
            preStartOrder = onStart.get("pre-start-order");
        }
        if (!(block.get("options") instanceof Map<?, ?> options)) {
            // Every option value except the pre-start order is null when options is missing or is
            // not a map.
            return new OptionsNode(null, null, null, null, null, null, null, null, null, preStartOrder);
        }
        Object interval = null;
        Object deviation = null;
        Object intervalBehavior = null;
        if (options.get("interval-settings") instanceof Map<?, ?> intervalSettings) {
            interval = intervalSettings.get("interval");
            deviation = intervalSettings.get("deviation");
            intervalBehavior = intervalSettings.get("behavior");
        }
        Object chance = null;
        Object chanceBehavior = null;
        if (options.get("success-chance") instanceof Map<?, ?> success) {
            chance = success.get("chance");
            chanceBehavior = success.get("behavior");
        }
        Object selection = null;
        Object pickCount = null;
        Object pickBehavior = null;
        if (options.get("execution") instanceof Map<?, ?> execution) {
            selection = execution.get("selection");
            if (execution.get("pick-random") instanceof Map<?, ?> pickRandom) {
                pickCount = pickRandom.get("count");
                pickBehavior = pickRandom.get("behavior");
            }
        }
        return new OptionsNode(interval, deviation, intervalBehavior, chance, chanceBehavior,
                selection, pickCount, pickBehavior, options.get("delay"), preStartOrder);
    }

    /**
     * Checks a map {@code meta}: its string members {@code name}, {@code description},
     * {@code icon}, {@code author} and {@code visibility.icon} / {@code visibility.color}
     * must not be a map or list, and a present {@code visibility} must be a map. Each
     * violation is an {@link DiagnosticCode#E_YAML_SHAPE} error.
     */
    private static void readMetaShapes(String modifierId, Map<?, ?> doc, List<Diagnostic> early) {
        if (!(doc.get("meta") instanceof Map<?, ?> meta)) {
            return;
        }
        for (String key : List.of("name", "description", "icon", "author")) {
            if (meta.get(key) instanceof Map || meta.get(key) instanceof List) {
                early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                        "'meta." + key + "' must be a string"));
            }
        }
        Object visibility = meta.get("visibility");
        if (visibility == null) {
            return;
        }
        if (!(visibility instanceof Map<?, ?> vis)) {
            early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE, "'meta.visibility' must be a map"));
            return;
        }
        for (String key : List.of("icon", "color")) {
            if (vis.get(key) instanceof Map || vis.get(key) instanceof List) {
                early.add(fileDiagnostic(modifierId, DiagnosticCode.E_YAML_SHAPE,
                        "'meta.visibility." + key + "' must be a string"));
            }
        }
    }

    /**
     * Scans a map {@code config}'s settings tree and {@code advanced} section for
     * shape problems, reported as non-fatal notes. A non-map {@code settings} or
     * {@code advanced} is noted; each setting is checked by {@link #scanSetting}.
     */
    private static void readSettingsShapes(String modifierId, Map<?, ?> doc,
                                           List<Diagnostic> shapes) {
        if (!(doc.get("config") instanceof Map<?, ?> config)) {
            return;
        }
        Object settings = config.get("settings");
        // A null or absent settings skips the advanced check as well, because of this early
        // return.
        if (settings == null) {
            return;
        }
        if (settings instanceof Map<?, ?> entries) {
            for (var entry : entries.entrySet()) {
                scanSetting(modifierId, String.valueOf(entry.getKey()), entry.getValue(), shapes);
            }
        } else {
            shapes.add(ShapeMessages.skippedSettings(modifierId));
        }
        Object advanced = config.get("advanced");
        if (advanced != null && !(advanced instanceof Map)) {
            shapes.add(ShapeMessages.skippedAdvanced(modifierId));
        }
    }

    /** See {@link #readSettingsShapes}; recursion flags a setting node non-fatally. */
    private static void scanSetting(String modifierId, String path, Object raw,
                                    List<Diagnostic> shapes) {
        // A non-map value is noted and not descended into; buildNode drops the same node silently.
        if (!(raw instanceof Map<?, ?> node)) {
            shapes.add(ShapeMessages.settingNotMap(modifierId, path));
            return;
        }
        Object def = node.get("def");
        // A setting without def is a plain value and needs no further checks.
        if (def == null) {
            return;
        }
        if (!(def instanceof Map<?, ?> defMap)) {
            shapes.add(ShapeMessages.settingDefNotMap(modifierId, path));
            return;
        }
        Object meta = defMap.get("meta");
        if (meta != null && !(meta instanceof Map)) {
            shapes.add(ShapeMessages.settingMetaNotMap(modifierId, path));
        }
        Object spec = defMap.get("value");
        if (spec != null && !(spec instanceof Map)) {
            shapes.add(ShapeMessages.settingSpecNotMap(modifierId, path));
        }
        // Folder items must be single-entry maps whose value is itself a setting map.
        Object folder = defMap.get("folder");
        if (folder == null) {
            return;
        }
        if (!(folder instanceof List<?> list)) {
            shapes.add(ShapeMessages.settingFolderNotList(modifierId, path));
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (!(item instanceof Map<?, ?> entry) || entry.size() != 1) {
                shapes.add(ShapeMessages.folderItemNotMap(modifierId, path, i));
                continue;
            }
            var single = entry.entrySet().iterator().next();
            // Child paths are dotted, so "speed" inside folder "motion" is reported as
            // "motion.speed".
            String childPath = path + "." + single.getKey();
            if (!(single.getValue() instanceof Map)) {
                shapes.add(ShapeMessages.folderValueNotMap(modifierId, childPath));
            } else {
                scanSetting(modifierId, childPath, single.getValue(), shapes);
            }
        }
    }

    /**
     * Reads a block's {@code runs-on} triggers. A present non-list {@code runs-on}
     * is an {@code E_YAML_SHAPE} error. Within the list, a null entry is a non-fatal
     * note, a map or list entry is an {@code E_YAML_SHAPE} error, neither adding a
     * trigger, and other scalars are kept as their text.
     */
    private static List<String> readRunsOn(String modifierId, String blockId, Map<?, ?> block,
                                           List<Diagnostic> early, List<Diagnostic> shapes) {
        Object runsOn = block.get("runs-on");
        // A missing or null runs-on gives no triggers and no diagnostic.
        if (runsOn == null) {
            return List.of();
        }
        if (!(runsOn instanceof List<?> items)) {
            early.add(shaped(modifierId, blockId, "'behavior." + blockId + ".runs-on' must be a list"));
            return List.of();
        }
        List<String> triggers = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object entry = items.get(i);
            if (entry instanceof String trigger) {
                triggers.add(trigger);
            } else if (entry == null) {
                shapes.add(ShapeMessages.nullTrigger(modifierId, blockId, i));
            } else if (entry instanceof Map || entry instanceof List) {
                early.add(shapedAt(modifierId, blockId, "runs-on", i,
                        "runs-on entry must be a string"));
            } else {
                // Non-string scalars keep their text, so a trigger 5 becomes "5".
                triggers.add(String.valueOf(entry));
            }
        }
        return triggers;
    }

    /**
     * Reads a command list's lines. A null line is kept as {@code null} with a
     * non-fatal note; a map or list line is kept as {@code null} and reported as
     * {@link DiagnosticCode#E_YAML_LINE_TYPE}; any other scalar is kept as its text
     * with a non-fatal coercion note. Line positions are preserved.
     */
    private static List<String> readLines(String modifierId, String blockId, String listName,
                                          Object raw, List<Diagnostic> early,
                                          List<Diagnostic> shapes) {
        List<String> lines = new ArrayList<>();
        // Callers pass only values already known to be Lists, so this cast cannot fail.
        List<?> items = (List<?>) raw;
        for (int i = 0; i < items.size(); i++) {
            Object entry = items.get(i);
            if (entry instanceof String line) {
                lines.add(line);
            } else if (entry == null) {
                // A placeholder keeps later lines at their original indexes, so each index matches
                // its Provenance.
                lines.add(null);
                shapes.add(ShapeMessages.nullLine(modifierId, blockId, listName, i));
            } else {
                if (entry instanceof Map || entry instanceof List) {
                    // A null placeholder again keeps the positions; the hard error is what flags
                    // the bad line.
                    lines.add(null);
                    // The -1 matches the other diagnostics here, which carry no source line
                    // number.
                    early.add(new Diagnostic(new Provenance(modifierId, blockId, listName, i),
                            -1, Severity.ERROR, DiagnosticCode.E_YAML_LINE_TYPE,
                            "command line must be a string"));
                } else {
                    lines.add(String.valueOf(entry));
                    shapes.add(ShapeMessages.coercedLine(modifierId, blockId, listName, i, entry));
                }
            }
        }
        return lines;
    }

    /** A block-level {@code E_YAML_SHAPE} error with no list or line. */
    static Diagnostic shaped(String modifierId, String blockId, String message) {
        return shapedAt(modifierId, blockId, "", -1, message);
    }

    /** An {@code E_YAML_SHAPE} error whose provenance names block, list, and entry index. */
    private static Diagnostic shapedAt(String modifierId, String blockId, String section, int line,
                                       String message) {
        return new Diagnostic(new Provenance(modifierId, blockId, section, line),
                -1, Severity.ERROR, DiagnosticCode.E_YAML_SHAPE, message);
    }

    /** A file-level error with no block, list, or line. */
    private static Diagnostic fileDiagnostic(String modifierId, DiagnosticCode code, String message) {
        return new Diagnostic(new Provenance(modifierId, "", "", -1), -1, Severity.ERROR, code, message);
    }

    /** A result carrying only the given behavior and a single early diagnostic. */
    private static ReadResult resultWith(BehaviorFile behavior, Diagnostic early) {
        // Failure results carry an empty settings tree, no members and only the one early error.
        return new ReadResult(behavior, SettingsTree.empty(), List.of(), List.of(early), List.of(), List.of());
    }

    /** Collapses a SnakeYAML exception's multi-line message to a single tidy line. */
    private static String oneLine(Exception failed) {
        // String.valueOf guards a null exception message, which becomes the text "null". Splitting
        // on runs of whitespace and joining with single spaces turns "line 3\n   column 5" into
        // "line 3 column 5", so the diagnostic stays on one line.
        return String.join(" ", String.valueOf(failed.getMessage()).split("\\s+"));
    }

}
