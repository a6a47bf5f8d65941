/*
 * Writes and reads the defaults artifact. write copies and sorts the modifier ids and the presets
 * by id, then builds the JSON text by hand. read loads the file with SnakeYAML and requires a
 * top-level mapping whose format equals FORMAT_VERSION. It turns the modifier list into
 * KnownModifiers and each preset entry into a Preset, keeping list order. Missing or non-string
 * engine fields fall back to "unknown", while a bad format, modifier list or preset table raises
 * an IOException.
 */
package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.ports.KnownModifiers;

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
 * The compiled defaults artifact {@code out/engine-defaults.json}: a JSON
 * snapshot of one JManhunt revision's modifier ids and presets.
 *
 * <pre>{@code
 * {
 *   "format": 1,
 *   "engine": "JManhunt",
 *   "engineVersion": "...",
 *   "modifiers": ["ghosts", "..."],
 *   "presets": [
 *     {"id": "UHC", "modifiers": ["dropTriplesOnFallOr7Void", "..."]}
 *   ]
 * }
 * }</pre>
 *
 * The artifact is read back with SnakeYAML, which accepts this JSON.
 */
public final class EngineDefaults {

	/** Current artifact format. */
	public static final int FORMAT_VERSION = 1;

	/** The artifact's file name under the defaults directory. */
	public static final String MANIFEST_NAME = "engine-defaults.json";

	/** One preset's members (ids may be definition-less). */
	public record Preset(String id, List<String> modifiers) {}

	/** The parsed artifact: a preloaded modifier set plus the preset table. */
	public record LoadedDefaults(KnownModifiers modifiers, List<Preset> presets, String engine, String engineVersion) {}

	private EngineDefaults() {}

	/** Reads and parses a defaults artifact file. */
	public static LoadedDefaults read(Path file) throws IOException {
		// The whole file is read as UTF-8 before parsing.
		String text = Files.readString(file, StandardCharsets.UTF_8);
		Object doc;
		try {
			doc = new Yaml().load(text);
		} catch (YAMLException failed) {
			// Parser errors are rethrown as IOException, with the message collapsed to one line.
			throw new IOException("unparseable defaults: " + oneLine(failed));
		}
		if (doc instanceof Map<?, ?> map) {
			Object format = map.get("format");
			// Format must be a Number whose int value is 1, so a quoted "1" is a String and is
			// rejected.
			if (format instanceof Number number && number.intValue() == FORMAT_VERSION) {
				// The modifiers key is required, because stringList rejects null. Presets may be
				// absent.
				return new LoadedDefaults(KnownModifiers.of(stringList(map.get("modifiers"), "modifiers")),
						readPresets(map.get("presets")), stringOr(map.get("engine"), "unknown"),
						stringOr(map.get("engineVersion"), "unknown"));
			}
			// The found value is shown, so a missing key reads "defaults format null unsupported
			// (want 1)".
			throw new IOException("defaults format %s unsupported (want %d)".formatted(format, FORMAT_VERSION));
		}
		throw new IOException("defaults must hold one mapping document");
	}

	/**
	 * Writes one artifact with modifiers and presets sorted, so every run orders
	 * them identically.
	 */
	public static void write(Path file, String engine, String engineVersion, List<String> modifierIds,
			List<Preset> presets) throws IOException {
		// Sorting works on copies, so the caller's lists keep their own order.
		List<String> modifiers = new ArrayList<>(modifierIds);
		modifiers.sort(String::compareTo);
		List<Preset> ordered = new ArrayList<>(presets);
		// Ids compare by UTF-16 code units, so uppercase sorts first: "UHC" comes before "speed".
		ordered.sort((left, right) -> left.id().compareTo(right.id()));
		StringBuilder json = new StringBuilder("{\n");
		json.append("  \"format\": ").append(FORMAT_VERSION).append(",\n");
		json.append("  \"engine\": \"").append(engine).append("\",\n");
		json.append("  \"engineVersion\": \"").append(engineVersion).append("\",\n");
		json.append("  \"modifiers\": [");
		// An empty modifier list is written inline as "[]," on the same line.
		if (modifiers.isEmpty()) {
			json.append("],\n");
		} else {
			json.append("\n");
			appendStrings(json, modifiers);
			json.append("  ],\n");
		}
		json.append("  \"presets\": [");
		// Presets are the last member, so both branches close without a comma.
		if (ordered.isEmpty()) {
			json.append("]\n");
		} else {
			json.append("\n");
			for (int index = 0; index < ordered.size(); index++) {
				Preset preset = ordered.get(index);
				// Each preset takes one line, and its members stay in their given order, unsorted.
				json.append("    {\"id\": \"").append(preset.id()).append("\", \"modifiers\": [");
				appendInlineStrings(json, preset.modifiers());
				json.append("]}");
				json.append(index + 1 < ordered.size() ? ",\n" : "\n");
			}
			json.append("  ]\n");
		}
		json.append("}\n");
		Files.writeString(file, json.toString(), StandardCharsets.UTF_8);
	}

	private static List<Preset> readPresets(Object raw) throws IOException {
		// A missing presets key yields an empty table rather than an error.
		if (raw == null) {
			return List.of();
		}
		if (raw instanceof List<?> items) {
			List<Preset> presets = new ArrayList<>();
			// The map only detects repeats: put returns non-null when an id appears a second time.
			Map<String, Boolean> seen = new LinkedHashMap<>();
			for (Object entry : items) {
				if (entry instanceof Map<?, ?> preset) {
					Object id = preset.get("id");
					if (id instanceof String name) {
						if (seen.put(name, Boolean.TRUE) != null) {
							throw new IOException("defaults preset '%s' listed twice".formatted(name));
						}
						// A preset lacking a modifiers list fails inside stringList, and the error
						// names the "presets" field.
						presets.add(new Preset(name, stringList(preset.get("modifiers"), "presets")));
					} else {
						throw new IOException("defaults preset 'id' must be a string");
					}
				} else {
					throw new IOException("defaults presets must hold mappings");
				}
			}
			return presets;
		}
		throw new IOException("defaults 'presets' must be a list");
	}

	/**
	 * Any non-string entry, such as a bare number, rejects the whole list.
	 */
	private static List<String> stringList(Object raw, String field) throws IOException {
		if (raw instanceof List<?> items) {
			List<String> ids = new ArrayList<>();
			for (Object entry : items) {
				if (entry instanceof String id) {
					ids.add(id);
				} else {
					throw new IOException("defaults '%s' must hold strings".formatted(field));
				}
			}
			return ids;
		}
		throw new IOException("defaults '%s' must be a list".formatted(field));
	}

	private static void appendStrings(StringBuilder json, List<String> ids) {
		for (int index = 0; index < ids.size(); index++) {
			// Top-level modifier ids are written one per line, indented four spaces.
			json.append("    \"").append(ids.get(index)).append("\"");
			json.append(index + 1 < ids.size() ? ",\n" : "\n");
		}
	}

	private static void appendInlineStrings(StringBuilder json, List<String> ids) {
		for (int index = 0; index < ids.size(); index++) {
			json.append("\"").append(ids.get(index)).append("\"");
			if (index + 1 < ids.size()) {
				json.append(", ");
			}
		}
	}

	private static String stringOr(Object value, String fallback) {
		return value instanceof String text ? text : fallback;
	}

	private static String oneLine(Exception failed) {
		// Runs of whitespace, including newlines, become single spaces, and a null message prints
		// as "null".
		return String.join(" ", String.valueOf(failed.getMessage()).split("\\s+"));
	}
}
