package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.modifiers.config.ModifierConfig;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingChild;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingDef;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingSpec;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;
import com.syvolor.jmhvalidator.core.SettingsNormalize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Static navigation over a modifier's settings tree: resolving a dotted {@code setting-path}, rendering values,
 * lazily creating and removing nodes, and normalising an entry's settings tree.
 *
 * <p>A setting is either a folder (interior node whose children live in {@code def.folder}) or a value (leaf).
 * Top-level settings live in {@code config.settings}.</p>
 */
public final class ModifierSettings {
    /** Max length of a value shown in a chat line; longer values are truncated with an ellipsis. */
    public static final int CHAT_VALUE_MAX = 64;

    private ModifierSettings() {}

    /**
     * Resolves a dotted {@code setting-path} ({@code A.B.C}) to a leaf {@link ModifierSettingNode} in the entry, walking
     * {@code config.settings} through each node's {@code def.folder} children. A folder, or any missing link, returns
     * null.
     */
    public static ModifierSettingNode resolve(ModifierEntry entry, String path) {
        ModifierSettingNode node = nodeAt(entry, path);
        return (node == null || node.isFolder()) ? null : node;
    }

    /**
     * Resolves a dotted {@code setting-path} to the {@link ModifierSettingNode} at that path - folder or leaf - or null
     * when any link is missing. {@link #resolve} returns this when it is a leaf.
     */
    public static ModifierSettingNode nodeAt(ModifierEntry entry, String path) {
        // A blank path returns null before splitting, so the top-level map itself is never
        // returned as a node.
        if (entry == null || entry.getConfig() == null || path == null || path.isBlank()) {
            return null;
        }
        // Empty segments (as in "A..B") look up the key "" and miss, so such paths resolve to null
        // rather than throwing.
        String[] parts = path.trim().split("\\.");
        Map<String, ModifierSettingNode> level = entry.getConfig().getSettings();
        ModifierSettingNode current = null;
        for (String part : parts) {
            // A null level means the previous node was a leaf, so a path continuing past a leaf
            // resolves to null.
            current = level == null ? null : level.get(part);
            if (current == null) {
                return null;
            }
            // Each step rebuilds a fresh map from the folder list; lookups never write into the
            // tree.
            level = childrenOf(current);
        }
        return current;
    }

    /**
     * Renders the value of the leaf at a path via {@link #renderRaw}. Null for a missing path or value.
     */
    public static String render(ModifierEntry entry, String path) {
        ModifierSettingNode node = resolve(entry, path);
        return (node == null || node.getValue() == null) ? null : renderRaw(node.getValue());
    }

    /**
     * Renders a raw setting value: null stays null, lists bracketed and comma-separated (e.g. <code>[8, 16]</code>),
     * anything else via {@code String.valueOf}. Recursive for nested lists.
     */
    public static String renderRaw(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>(list.size());
            for (Object item : list) {
                // Non-list items use String.valueOf, so a null element renders as "null" inside
                // the brackets.
                parts.add(item instanceof List<?> ? renderRaw(item) : String.valueOf(item));
            }
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(value);
    }

    /**
     * A raw value as a short, display-safe string for chat. Uses {@link #renderRaw} (lists bracketed), with any value
     * longer than {@link #CHAT_VALUE_MAX} characters truncated ({@code 61} kept chars + {@code "..."}). A null value is
     * the string {@code "null"}.
     */
    public static String chatValue(Object value) {
        String text = renderRaw(value);
        if (text == null) {
            return "null";
        }
        if (text.length() <= CHAT_VALUE_MAX) {
            return text;
        }
        // Keeps 61 characters plus "...", so the result is exactly 64 long; a 65-character value
        // becomes 61 + 3.
        return text.substring(0, CHAT_VALUE_MAX - 3) + "...";
    }

    /**
     * The parsed setting type of the leaf, or null when untyped or the declared type is unknown.
     */
    public static ModifierSettingType typeOf(ModifierSettingNode node) {
        if (node == null || node.getDef() == null || node.getDef().getValue() == null) {
            return null;
        }
        return ModifierSettingType.parse(node.getDef().getValue().getType());
    }

    /**
     * A setting node's display label: {@code def.meta.name} when set, else {@code fallbackKey}.
     */
    public static String displayName(ModifierSettingNode node, String fallbackKey) {
        // A blank meta name counts as unset, so whitespace-only labels fall back to the key.
        return (node == null || node.getDef() == null || node.getDef().getMeta() == null
                        || node.getDef().getMeta().getName() == null
                        || node.getDef().getMeta().getName().isBlank())
                ? fallbackKey
                : node.getDef().getMeta().getName();
    }

    // ---- lazy settings tree paths & normalization ----

    /**
     * A def's meta, lazily created.
     */
    public static ModifierSettingMeta ensureMeta(ModifierSettingDef def) {
        if (def.getMeta() == null) {
            def.setMeta(new ModifierSettingMeta());
        }
        return def.getMeta();
    }

    /**
     * An entry's top-level settings level ({@code config.settings}), with the config lazily created - the mutable
     * container the path mutations below write into.
     */
    public static Map<String, ModifierSettingNode> topLevel(ModifierEntry entry) {
        if (entry.getConfig() == null) {
            entry.setConfig(new ModifierConfig());
        }
        return entry.getConfig().getSettings();
    }

    /**
     * The name/node entries of one level: the top level for a null or blank {@code path}, otherwise the children of the
     * folder the path names in authored order. Empty when the entry has no config; {@code null} when the path is absent
     * or names a leaf.
     */
    public static List<Map.Entry<String, ModifierSettingNode>> levelEntries(ModifierEntry entry, String path) {
        if (entry == null || entry.getConfig() == null) {
            return List.of();
        }
        if (path == null || path.isBlank()) {
            // Copied into a new list so callers iterating it are not affected by later changes to
            // the settings map.
            return new ArrayList<>(entry.getConfig().getSettings().entrySet());
        }
        ModifierSettingNode node = nodeAt(entry, path);
        if (node == null || !node.isFolder()) {
            return null;
        }
        List<Map.Entry<String, ModifierSettingNode>> entries = new ArrayList<>();
        // Children come from the folder list, so duplicate names appear here as separate entries.
        for (ModifierSettingChild child : node.getDef().children()) {
            entries.add(Map.entry(child.getName(), child.getNode()));
        }
        return entries;
    }

    /**
     * The leaf at a dotted {@code setting-path}, creating any missing interior folder nodes on the way. Returns null when
     * the path crosses an existing leaf or names an existing folder.
     */
    public static ModifierSettingNode ensureNode(ModifierEntry entry, String path) {
        // split rejects null, blank and empty-segment paths, so no node is created for a path like
        // "A..B".
        String[] parts = split(path);
        if (parts == null) {
            return null;
        }
        Map<String, ModifierSettingNode> top = topLevel(entry);
        List<ModifierSettingChild> children = null;
        ModifierSettingNode current = null;
        for (int i = 0; i < parts.length; i++) {
            boolean leaf = i == parts.length - 1;
            current = children == null ? top.get(parts[i]) : findChild(children, parts[i]);
            // An interior step must be a folder and the last step must be a leaf; either mismatch
            // stops before anything is created at that step.
            if (current != null && current.isFolder() == leaf) {
                return null; // crosses a leaf, or names an existing folder as the target leaf
            }
            if (current == null) {
                // A new interior node gets an empty folder list so it counts as a folder; a new
                // leaf keeps none.
                current = new ModifierSettingNode();
                if (!leaf) {
                    current.getDef().setFolder(new ArrayList<>());
                }
                if (children == null) {
                    top.put(parts[i], current);
                } else {
                    children.add(new ModifierSettingChild(parts[i], current));
                }
            }
            if (!leaf) {
                // Also repairs existing folders whose def or list is null, so the next step always
                // has a list to add into.
                if (current.getDef() == null) {
                    current.setDef(new ModifierSettingDef());
                }
                if (current.getDef().getFolder() == null) {
                    current.getDef().setFolder(new ArrayList<>());
                }
                children = current.getDef().getFolder();
            }
        }
        return current;
    }

    /**
     * The folder node at a dotted {@code setting-path}, creating any missing level. Returns null when an existing node on
     * the path is a leaf.
     */
    public static ModifierSettingNode ensureFolder(ModifierEntry entry, String path) {
        String[] parts = split(path);
        // Unlike ensureNode, a null entry is checked here; topLevel would dereference it.
        if (parts == null || entry == null) {
            return null;
        }
        Map<String, ModifierSettingNode> top = topLevel(entry);
        List<ModifierSettingChild> children = null;
        ModifierSettingNode current = null;
        for (int i = 0; i < parts.length; i++) {
            current = children == null ? top.get(parts[i]) : findChild(children, parts[i]);
            if (current != null && !current.isFolder()) {
                return null;
            }
            if (current == null) {
                current = new ModifierSettingNode();
                current.getDef().setFolder(new ArrayList<>());
                if (children == null) {
                    top.put(parts[i], current);
                } else {
                    children.add(new ModifierSettingChild(parts[i], current));
                }
            }
            // Existing nodes may arrive without a def or folder list; both are created so the next
            // level can be appended.
            if (current.getDef() == null) {
                current.setDef(new ModifierSettingDef());
            }
            if (current.getDef().getFolder() == null) {
                current.getDef().setFolder(new ArrayList<>());
            }
            children = current.getDef().getFolder();
        }
        return (current == null || !current.isFolder()) ? null : current;
    }

    /**
     * Removes the node at a dotted {@code setting-path} - for a folder, its whole subtree. Returns whether anything was
     * removed.
     */
    public static boolean removeNode(ModifierEntry entry, String path) {
        String[] parts = split(path);
        if (parts == null || entry == null || entry.getConfig() == null) {
            return false;
        }
        if (parts.length == 1) {
            // A single-segment path removes from the top-level map; deeper paths edit the parent
            // folder's list.
            return entry.getConfig().getSettings().remove(parts[0]) != null;
        }
        // Rebuilds the parent path from the already validated parts, e.g. "A.B.C" gives parent
        // "A.B".
        StringBuilder parent = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            if (i > 0) {
                parent.append('.');
            }
            parent.append(parts[i]);
        }
        ModifierSettingNode folder = nodeAt(entry, parent.toString());
        // removeIf drops every child with that name, so duplicates are all removed together.
        return folder != null && folder.isFolder()
                && folder.getDef().getFolder().removeIf(c -> c.getName().equals(parts[parts.length - 1]));
    }

    static String[] split(String path) {
        if (path == null || path.isBlank()) {
            return null;
        }
        String[] parts = path.trim().split("\\.");
        for (String part : parts) {
            // Rejects empty segments such as a trailing dot ("A.") or "A..B".
            if (part.isBlank()) {
                return null;
            }
        }
        return parts;
    }

    private static ModifierSettingNode findChild(List<ModifierSettingChild> children, String name) {
        for (ModifierSettingChild child : children) {
            if (child.getName().equals(name)) {
                return child.getNode();
            }
        }
        return null;
    }

    /**
     * Normalizes one entry's settings tree: canonicalizes each declared type, clamps each leaf's {@code default} to its
     * {@code allowed} limits, fills missing values and coerces present ones to the type, reporting each change via
     * {@code warnings}. A node with both a value and {@code def.folder} loses its folder; a duplicate child name or a
     * null child node clears the entry's whole settings tree.
     */
    public static void normalize(ModifierEntry entry, String modifierId, Consumer<String> warnings) {
        if (entry == null || entry.getConfig() == null) {
            return;
        }
        ModifierConfig config = entry.getConfig();
        Map<String, ModifierSettingNode> rebuilt = new LinkedHashMap<>();
        // Normalizes into a separate map so that a failure can discard the whole tree without
        // keeping half-rebuilt levels.
        if (!normalizeLevel(config.getSettings(), "", modifierId, rebuilt, warnings)) {
            // On failure the whole settings tree is cleared, not just the offending branch.
            config.getSettings().clear();
            warnings.accept(SettingsNormalize.dropMessage(modifierId));
            return;
        }
        // Clearing then refilling keeps the same map instance that other code may hold, while
        // dropping null nodes.
        config.getSettings().clear();
        config.getSettings().putAll(rebuilt);
    }

    /**
     * Normalizes one settings level into a fresh {@code rebuilt} map, skipping null nodes. Returns false when a key
     * repeats or a node fails to normalize, in which case {@link #normalize(ModifierEntry, String, Consumer)} drops the
     * whole tree.
     */
    private static boolean normalizeLevel(
            Map<String, ModifierSettingNode> level,
            String parentPath,
            String modifierId,
            Map<String, ModifierSettingNode> rebuilt,
            Consumer<String> warnings) {
        for (Map.Entry<String, ModifierSettingNode> en : level.entrySet()) {
            String path = parentPath.isEmpty() ? en.getKey() : parentPath + "." + en.getKey();
            // The key check comes before the null-node skip, so a duplicate is caught even when
            // the later value is null.
            if (rebuilt.containsKey(en.getKey())) {
                return false;
            }
            ModifierSettingNode node = en.getValue();
            if (node == null) {
                continue;
            }
            if (!normalizeNode(node, path, modifierId, warnings)) {
                return false;
            }
            rebuilt.put(en.getKey(), node);
        }
        return true;
    }

    private static boolean normalizeNode(
            ModifierSettingNode node, String path, String modifierId, Consumer<String> warnings) {
        if (node.getDef() == null) {
            node.setDef(new ModifierSettingDef());
        }
        ModifierSettingDef def = node.getDef();
        // A node with both a value and a folder list is treated as a leaf: the folder list is
        // dropped before the folder check below.
        if (node.isValuePresent() && def.getFolder() != null) {
            warnings.accept(SettingsNormalize.ambiguousMessage(modifierId, path));
            def.setFolder(null);
        }
        // Canonicalize the value.type to its trimmed uppercase form before parsing; an unknown type is reported with
        // that canonical text.
        ModifierSettingSpec spec = def.getValue();
        if (spec != null && spec.getType() != null) {
            // Locale.ROOT keeps uppercasing independent of the server locale.
            spec.setType(spec.getType().trim().toUpperCase(Locale.ROOT));
        }
        ModifierSettingType type = typeOf(node);
        if (spec != null && spec.getType() != null && type == null) {
            warnings.accept(SettingsNormalize.typeMessage(modifierId, path, spec.getType()));
        }
        // Folders carry no value to clamp or fill; only leaves reach normalizeLeaf.
        if (node.isFolder()) {
            return normalizeFolder(node, path, modifierId, warnings);
        }
        normalizeLeaf(node, path, modifierId, warnings, type);
        return true;
    }

    private static boolean normalizeFolder(
            ModifierSettingNode node, String path, String modifierId, Consumer<String> warnings) {
        ModifierSettingMeta meta = node.getDef() == null ? null : node.getDef().getMeta();
        if (meta == null || meta.getIcon() == null || meta.getIcon().isBlank()) {
            // A missing icon is only a warning; the folder is still kept.
            warnings.accept(SettingsNormalize.iconMessage(modifierId, path));
        }
        Set<String> seen = new HashSet<>();
        for (ModifierSettingChild child : node.getDef().children()) {
            String childPath = path + "." + child.getName();
            // A duplicate child name fails the whole normalization, which then clears the entry's
            // tree.
            if (!seen.add(child.getName())) {
                warnings.accept(SettingsNormalize.atMessage(modifierId, path));
                return false;
            }
            if (child.getNode() == null
                    || !normalizeNode(child.getNode(), childPath, modifierId, warnings)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clamps a leaf's {@code default} to its allowed limits, fills a missing value from the default (or the type's zero),
     * and coerces a present value to {@code value.type}.
     */
    private static void normalizeLeaf(
            ModifierSettingNode node,
            String path,
            String modifierId,
            Consumer<String> warnings,
            ModifierSettingType type) {
        ModifierSettingSpec spec = node.getDef().getValue();
        Object allowed = spec == null ? null : spec.getAllowed();
        if (spec != null && type != null) {
            // The default is clamped before the value is filled, so a missing value is filled from
            // the clamped default.
            Object normalized = ModifierSettingInputs.clampDefault(type, spec.getDefaultValue(), allowed);
            if (!SettingCoerce.sameRaw(normalized, spec.getDefaultValue())) {
                warnings.accept(SettingsNormalize.defaultMessage(modifierId, path));
            }
            spec.setDefaultValue(normalized);
        }
        if (!node.isValuePresent()) {
            // A missing value takes the default; with no default and a known type it becomes that
            // type's zero value.
            node.setValue(spec == null ? null : spec.getDefaultValue());
            if (node.getValue() == null && type != null) {
                node.setValue(ModifierSettingInputs.zero(type));
            }
            return;
        }
        if (type == null) {
            return; // unknown type: left as authored
        }
        Object coerced = ModifierSettingInputs.coerce(type, node.getValue(), allowed);
        // A warning is emitted and the value is replaced only when coercion actually changed it.
        if (!SettingCoerce.sameRaw(coerced, node.getValue())) {
            warnings.accept(SettingsNormalize.valueMessage(modifierId, path));
            node.setValue(coerced);
        }
    }

    /**
     * A folder node's children, built from its {@code def.folder} list in authored order (each {@link ModifierSettingChild}'s
     * {@code name} keyed to its nested {@code node}), or {@code null} for a leaf (no folder list).
     */
    private static Map<String, ModifierSettingNode> childrenOf(ModifierSettingNode node) {
        if (node.getDef() == null || node.getDef().getFolder() == null) {
            return null;
        }
        Map<String, ModifierSettingNode> level = new LinkedHashMap<>();
        for (ModifierSettingChild child : node.getDef().children()) {
            level.put(child.getName(), child.getNode());
        }
        return level;
    }
}
