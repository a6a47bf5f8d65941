/*
 * Converts one modifier YAML tree to and from a ModifierConfig. Reading first passes each
 * top-level section through plain, which turns Bukkit MemorySections into LinkedHashMaps.
 * readLevel, readNode, readDef and readFolder then build the node tree, and folders recurse back
 * into readNode. Writing mirrors that path through writeNode, writeDef and writeAdvanced, building
 * LinkedHashMaps so key order survives. Keys that are missing or have an unexpected shape are
 * skipped rather than reported, and empty settings or advanced sections are left out on write.
 */
package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.schema.GenericsDeclaration;
import com.syvolor.libs.okaeri.configs.serdes.DeserializationData;
import com.syvolor.libs.okaeri.configs.serdes.ObjectSerializer;
import com.syvolor.libs.okaeri.configs.serdes.SerializationData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

/**
 * The single serdes that owns a modifier YAML. Reads and writes the
 * {@code settings} and {@code advanced} sections as plain trees, keeping the
 * original keys intact in both directions.
 */
public class ModifierConfigSerdes implements ObjectSerializer<ModifierConfig> {

    @Override
    public boolean supports(Class<? super ModifierConfig> clazz) {
        // Matches only ModifierConfig or a subclass; a supertype such as Object passed here
        // returns false.
        return ModifierConfig.class.isAssignableFrom(clazz);
    }

    @Override
    public void serialize(ModifierConfig model, SerializationData data, GenericsDeclaration generics) {
        // An empty settings map writes no settings key at all, and reading a file without one
        // gives back the same empty map.
        if (!model.getSettings().isEmpty()) {
            Map<String, Object> settings = new LinkedHashMap<>();
            for (Map.Entry<String, ModifierSettingNode> entry : model.getSettings().entrySet()) {
                settings.put(entry.getKey(), writeNode(entry.getValue()));
            }
            data.addRaw("settings", settings);
        }
        ModifierAdvanced advanced = model.getAdvanced();
        // An advanced block whose two fields are both null builds an empty tree, which is not
        // written.
        if (advanced != null) {
            Map<String, Object> advancedTree = writeAdvanced(advanced);
            if (!advancedTree.isEmpty()) data.addRaw("advanced", advancedTree);
        }
    }

    @Override
    public ModifierConfig deserialize(DeserializationData data, GenericsDeclaration generics) {
        ModifierConfig config = new ModifierConfig();
        // A MemorySection is not a Map, so without plain the instanceof checks below would skip
        // the whole section.
        Object settingsRaw = plain(data.asMap().get("settings"));
        if (settingsRaw instanceof Map<?, ?> settingsMap) {
            readLevel(settingsMap, config.getSettings());
        }
        Object advancedRaw = plain(data.asMap().get("advanced"));
        // When advanced is missing or not a map, the ModifierAdvanced that ModifierConfig creates
        // stays in place.
        if (advancedRaw instanceof Map<?, ?> advancedMap) {
            config.setAdvanced(readAdvanced(advancedMap));
        }
        return config;
    }

    /**
     * Recursively convert Bukkit {@code MemorySection}s (also inside lists) to plain
     * {@code LinkedHashMap}s, preserving each key and its order.
     */
    static Object plain(Object raw) {
        if (raw instanceof MemorySection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            // getValues(false) returns only direct children; the recursive plain call handles each
            // deeper level.
            for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
                out.put(entry.getKey(), plain(entry.getValue()));
            }
            return out;
        }
        // Lists are converted item by item, so a folder list of sections becomes a list of maps.
        if (raw instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object item : list) out.add(plain(item));
            return out;
        }
        return raw;
    }

    /** Walk a settings level, treating each map value as a node; the first node for a key wins. */
    public static void readLevel(Map<?, ?> map, Map<String, ModifierSettingNode> into) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf turns a key such as the integer 1 into "1", and a null key into
            // "null".
            String name = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // Values that are not maps are dropped, so a bare "speed: 3" entry produces no node.
            if (value instanceof Map<?, ?> node) {
                ModifierSettingNode parsed = readNode(node);
                // Keys 1 and "1" both become "1"; the first one met is kept and the later one is
                // discarded.
                if (parsed != null && !into.containsKey(name)) into.put(name, parsed);
            }
        }
    }

    /** Build a node from its optional {@code value} and {@code def} keys. */
    public static ModifierSettingNode readNode(Map<?, ?> node) {
        ModifierSettingNode parsed = new ModifierSettingNode();
        // This uses containsKey rather than a null check, so "value: ~" marks the value present
        // with null, while a missing key leaves valuePresent false.
        if (node.containsKey("value")) {
            parsed.setValuePresent(true);
            parsed.setValue(node.get("value"));
        }
        // When def is missing or not a map, the node keeps the empty definition from its field
        // initializer, so writeNode later emits an empty def map.
        Object definition = node.get("def");
        if (definition instanceof Map<?, ?> definitionMap) {
            parsed.setDef(readDef(definitionMap));
        }
        return parsed;
    }

    public static ModifierSettingDef readDef(Map<?, ?> definitionMap) {
        ModifierSettingDef def = new ModifierSettingDef();
        Object metaObj = definitionMap.get("meta");
        if (metaObj instanceof Map<?, ?> meta) {
            ModifierSettingMeta parsed = new ModifierSettingMeta();
            // text turns non-strings into strings, so name: 5 is stored as "5"; a missing key
            // stays null.
            parsed.setName(text(meta.get("name")));
            parsed.setDesc(text(meta.get("desc")));
            parsed.setIcon(text(meta.get("icon")));
            def.setMeta(parsed);
        }
        Object valueObj = definitionMap.get("value");
        if (valueObj instanceof Map<?, ?> specMap) {
            ModifierSettingSpec spec = new ModifierSettingSpec();
            spec.setType(text(specMap.get("type")));
            // default and allowed keep their raw YAML objects, including lists or maps, without
            // conversion.
            if (specMap.containsKey("default")) spec.setDefaultValue(specMap.get("default"));
            if (specMap.containsKey("allowed")) spec.setAllowed(specMap.get("allowed"));
            def.setValue(spec);
        }
        Object folderObj = definitionMap.get("folder");
        // Only a list is accepted as a folder; a folder given as a map is ignored.
        if (folderObj instanceof List<?> folder) {
            def.setFolder(readFolder(folder));
        }
        return def;
    }

    /** A folder entry is a single-key map {@code {name: node}}; keep its order and key. */
    public static List<ModifierSettingChild> readFolder(List<?> folder) {
        List<ModifierSettingChild> children = new ArrayList<>();
        for (Object entry : folder) {
            // Each entry must be a map with exactly one key, so an entry such as {a: {...}, b:
            // {...}} is skipped whole.
            if (!(entry instanceof Map<?, ?> map) || map.size() != 1) continue;
            Map.Entry<?, ?> single = map.entrySet().iterator().next();
            String name = String.valueOf(single.getKey());
            Object nodeObj = single.getValue();
            if (nodeObj instanceof Map<?, ?> node) {
                ModifierSettingNode parsed = readNode(node);
                if (parsed != null) children.add(new ModifierSettingChild(name, parsed));
            }
        }
        return children;
    }

    public static ModifierAdvanced readAdvanced(Map<?, ?> raw) {
        ModifierAdvanced advanced = new ModifierAdvanced();
        advanced.setExclusiveGroup(text(raw.get("exclusive-group")));
        advanced.setExclusiveAs(text(raw.get("exclusive-as")));
        return advanced;
    }

    public static Map<String, Object> writeNode(ModifierSettingNode node) {
        Map<String, Object> out = new LinkedHashMap<>();
        // Mirrors readNode: an explicit null value is written back as value with null, and an
        // absent one is omitted.
        if (node.isValuePresent()) out.put("value", node.getValue());
        if (node.getDef() != null) out.put("def", writeDef(node.getDef()));
        return out;
    }

    public static Map<String, Object> writeDef(ModifierSettingDef def) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (def.getMeta() != null) {
            Map<String, Object> meta = new LinkedHashMap<>();
            // Null meta fields are left out, but the meta map itself is written even when all
            // three are null.
            if (def.getMeta().getName() != null) meta.put("name", def.getMeta().getName());
            if (def.getMeta().getDesc() != null) meta.put("desc", def.getMeta().getDesc());
            if (def.getMeta().getIcon() != null) meta.put("icon", def.getMeta().getIcon());
            out.put("meta", meta);
        }
        if (def.getValue() != null) {
            Map<String, Object> value = new LinkedHashMap<>();
            if (def.getValue().getType() != null) value.put("type", def.getValue().getType());
            if (def.getValue().getDefaultValue() != null) value.put("default", def.getValue().getDefaultValue());
            if (def.getValue().getAllowed() != null) value.put("allowed", def.getValue().getAllowed());
            out.put("value", value);
        }
        // An empty folder list is still written, and readFolder reads it back as an empty list, so
        // the node's folder stays non-null rather than absent.
        if (def.getFolder() != null) {
            List<Object> folder = new ArrayList<>();
            for (ModifierSettingChild child : def.getFolder()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                // Each child becomes its own single-key map, which is the shape readFolder
                // expects.
                entry.put(child.getName(), writeNode(child.getNode()));
                folder.add(entry);
            }
            out.put("folder", folder);
        }
        return out;
    }

    public static Map<String, Object> writeAdvanced(ModifierAdvanced advanced) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (advanced.getExclusiveGroup() != null) out.put("exclusive-group", advanced.getExclusiveGroup());
        if (advanced.getExclusiveAs() != null) out.put("exclusive-as", advanced.getExclusiveAs());
        return out;
    }

    private static String text(Object value) {
        // Only null stays null; any other value goes through String.valueOf, so true becomes
        // "true".
        return value == null ? null : String.valueOf(value);
    }
}
