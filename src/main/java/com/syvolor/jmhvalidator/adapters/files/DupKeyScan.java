package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.DupKeys;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

/**
 * Finds duplicate keys in a YAML mapping: SnakeYAML composes the raw node tree,
 * which retains every duplicate mapping tuple, so keys a typed load would
 * collapse can be flagged. A document that does not compose yields no hits.
 */
public final class DupKeyScan {

	private DupKeyScan() {}

	/** Every duplicate key found in {@code text}, in document order. */
	public static List<DupKeys.Hit> scan(String text) {
		List<DupKeys.Hit> hits = new ArrayList<>();
		// Null or blank input has no mapping and so no duplicates.
		if (text == null || text.isBlank()) {
			return hits;
		}
		Node root;
		try {
			root = new Yaml().compose(new StringReader(text));
		} catch (YAMLException failed) {
			return hits;
		}
		if (root == null) {
			return hits;
		}
		walk(root, "", hits);
		return hits;
	}

	private static void walk(Node node, String path, List<DupKeys.Hit> hits) {
		if (node instanceof MappingNode mapping) {
			List<NodeTuple> tuples = mapping.getValue();
			Set<String> seen = new HashSet<>();
			for (NodeTuple tuple : tuples) {
				String key = keyText(tuple.getKeyNode());
				// The first occurrence of a key is kept; every later repeat in the same mapping is
				// a hit, so three copies give two hits.
				if (!seen.add(key)) {
					hits.add(new DupKeys.Hit(path, key, lineOf(tuple.getKeyNode())));
				}
			}
			// Nested mappings are walked after this mapping's own hits, giving outer duplicates
			// before inner ones.
			for (NodeTuple tuple : tuples) {
				walk(tuple.getValueNode(), extend(path, keyText(tuple.getKeyNode())), hits);
			}
		} else if (node instanceof SequenceNode sequence) {
			for (Node child : sequence.getValue()) {
				// Sequence items share their parent's path, so duplicates inside list items report
				// the list key's path.
				walk(child, path, hits);
			}
		}
	}

	private static String extend(String path, String key) {
		return path.isEmpty() ? key : path + "." + key;
	}

	private static String keyText(Node key) {
		if (key instanceof ScalarNode scalar) {
			return scalar.getValue();
		}
		// Non-scalar keys fall back to the node's string form, which only matches another key with
		// the same form.
		return String.valueOf(key);
	}

	private static int lineOf(Node key) {
		return key == null || key.getStartMark() == null
				? 1
				: key.getStartMark().getLine() + 1;
	}
}
