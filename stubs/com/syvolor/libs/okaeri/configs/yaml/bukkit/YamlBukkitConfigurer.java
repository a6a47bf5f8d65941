// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.yaml.bukkit;

import com.syvolor.libs.okaeri.configs.exception.OkaeriException;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

/** Reads and writes config trees (maps, lists, scalars) as YAML text. */
public class YamlBukkitConfigurer {

    /** The document's top-level section, keys as text; an empty document is an empty section. */
    public Map<String, Object> read(InputStream in) {
        Object document;
        try {
            // Loads with SnakeYAML's safe constructor alone, so a map carrying Bukkit's == type
            // key stays a plain map here, where Bukkit's YAML configuration would build the
            // serialized object from it.
            document = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        } catch (YAMLException exception) {
            throw new OkaeriException("failed to parse YAML: " + exception.getMessage(), exception);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (document == null) return out;
        if (!(document instanceof Map<?, ?> map)) {
            throw new OkaeriException("YAML document is not a section: " + document, null);
        }
        map.forEach((key, value) -> out.put(String.valueOf(key), value));
        return out;
    }

    /**
     * The tree as YAML text. {@code comments} holds, for each section map of the tree (by
     * identity), the comment lines to write above its keys.
     */
    public String write(Map<String, Object> tree,
            IdentityHashMap<Map<String, Object>, Map<String, String[]>> comments) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setProcessComments(true);
        options.setSplitLines(false);
        Yaml yaml = new Yaml(options);
        StringWriter out = new StringWriter();
        yaml.serialize(node(yaml, tree, comments), out);
        return out.toString();
    }

    private static Node node(Yaml yaml, Object value,
            IdentityHashMap<Map<String, Object>, Map<String, String[]>> comments) {
        if (value instanceof Map<?, ?> map) {
            Map<String, String[]> notes = comments.get(map);
            List<NodeTuple> tuples = new ArrayList<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Node key = yaml.represent(entry.getKey());
                String[] lines = notes == null ? null : notes.get(entry.getKey());
                if (lines != null) key.setBlockComments(commentLines(lines));
                tuples.add(new NodeTuple(key, node(yaml, entry.getValue(), comments)));
            }
            return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
        }
        if (value instanceof Collection<?> items) {
            List<Node> nodes = new ArrayList<>();
            for (Object item : items) nodes.add(node(yaml, item, comments));
            return new SequenceNode(Tag.SEQ, nodes, DumperOptions.FlowStyle.BLOCK);
        }
        return yaml.represent(value);
    }

    private static List<CommentLine> commentLines(String[] lines) {
        List<CommentLine> out = new ArrayList<>();
        for (String line : lines) {
            for (String part : line.split("\n", -1)) {
                out.add(new CommentLine(null, null, part.isEmpty() ? "" : " " + part, CommentType.BLOCK));
            }
        }
        return out;
    }
}
