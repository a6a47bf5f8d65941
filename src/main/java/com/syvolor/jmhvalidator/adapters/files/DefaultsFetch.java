package com.syvolor.jmhvalidator.adapters.files;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Fetches JManhunt's per-file modifier and preset definitions and compiles them
 * into the on-disk defaults artifact. The fetch enumerates
 * {@code engine-defaults/modifiers/} and {@code engine-defaults/presets/} through
 * the GitHub Contents API, writes each YAML to {@code out/modifiers/} and
 * {@code out/presets/}, and emits {@code out/engine-defaults.json}. Each file is
 * fetched from its {@code download_url} one at a time.
 */
public final class DefaultsFetch {

	public static final String GITHUB_API = "https://api.github.com";

	public static final String DEFAULT_REPO = "example-owner/JMHScript-Validator";

	public static final String MODIFIERS_DIR = "engine-defaults/modifiers";

	public static final String PRESETS_DIR = "engine-defaults/presets";

	/** What one fetch wrote, used to build the manifest and the summary line. */
	public record Fetched(Path dir, List<String> modifiers, List<EngineDefaults.Preset> presets) {}

	private DefaultsFetch() {}

	/** The system property that points the fetch at another contents API than GitHub's. */
	public static final String API_PROPERTY = "jmhvalidator.github-api";

	/** Fetches and records the defaults of {@code repo} at revision {@code rev}. */
	public static Fetched fetch(String repo, String rev, Path out) throws IOException {
		return fetch(System.getProperty(API_PROPERTY, GITHUB_API), repo, rev, out);
	}

	/** Fetches through the API at {@code apiBase}. */
	static Fetched fetch(String apiBase, String repo, String rev, Path out) throws IOException {
		// The connect timeout here is separate from the 60-second per-request timeout set in get.
		HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
		Path modifiersDir = createDir(out.resolve("modifiers"));
		Path presetsDir = createDir(out.resolve("presets"));
		List<String> modifiers = fetchKind(http, apiBase, repo, rev, MODIFIERS_DIR, modifiersDir,
				false);
		// Presets are fetched after modifiers and then re-read from disk, so the manifest reflects
		// the files as written.
		List<String> presetIds = fetchKind(http, apiBase, repo, rev, PRESETS_DIR, presetsDir, true);
		List<EngineDefaults.Preset> presets = readPresets(presetsDir, presetIds);
		// The engine name is fixed to JManhunt and the revision string becomes the recorded
		// engineVersion.
		EngineDefaults.write(out.resolve(EngineDefaults.MANIFEST_NAME), "JManhunt", rev,
				modifiers, presets);
		return new Fetched(out, modifiers, presets);
	}

	/**
	 * Fetches every {@code *.yml} in one GitHub directory into {@code targetDir},
	 * writing each file raw and returning its bare-key ids. Modifier ids are sorted;
	 * preset ids keep the API listing order.
	 */
	private static List<String> fetchKind(HttpClient http, String apiBase, String repo,
			String rev, String resourceDir, Path targetDir, boolean isPreset)
			throws IOException {
		List<FileEntry> entries = listDir(http, apiBase, repo, rev, resourceDir);
		List<String> ids = new ArrayList<>();
		for (FileEntry entry : entries) {
			String text = download(http, entry.url(), entry.name());
			Files.writeString(targetDir.resolve(entry.name()), text, StandardCharsets.UTF_8);
			// The stem drops the last four characters; fileEntry accepts ".YML" in any case, so
			// for "Foo.YML" the id is "Foo".
			String stem = entry.name().substring(0, entry.name().length() - ".yml".length());
			ids.add(stem);
		}
		if (!isPreset) {
			// Modifier ids are sorted here, while preset ids keep listing order for readPresets;
			// write sorts both again.
			ids.sort(String::compareTo);
		}
		return ids;
	}

	/**
	 * Re-reads each fetched preset YAML under {@code presetsDir} into its member
	 * list, so the defaults artifact records what the file actually carries. A
	 * preset that does not parse or is not a single mapping is a hard failure.
	 */
	private static List<EngineDefaults.Preset> readPresets(Path presetsDir,
			List<String> presetIds) throws IOException {
		List<EngineDefaults.Preset> presets = new ArrayList<>();
		Yaml yaml = new Yaml();
		for (String id : presetIds) {
			// Reads back by id plus ".yml", so a preset listed as ".YML" is looked up under a
			// different name.
			String text = Files.readString(presetsDir.resolve(id + ".yml"), StandardCharsets.UTF_8);
			Object doc;
			try {
				doc = yaml.load(text);
			} catch (YAMLException failed) {
				throw new IOException("unparseable preset '%s': %s".formatted(id, oneLine(failed)));
			}
			// Only a top-level mapping is a valid preset; a list, scalar or empty document fails.
			if (doc instanceof Map<?, ?> map) {
				presets.add(new EngineDefaults.Preset(id,
						ModifierYaml.presetMembers(id, map, new ArrayList<>(), new ArrayList<>())));
			} else {
				throw new IOException("preset '%s' must hold one mapping document".formatted(id));
			}
		}
		return presets;
	}

	/** Lists one directory's {@code *.yml} file entries. */
	private static List<FileEntry> listDir(HttpClient http, String apiBase, String repo,
			String rev, String resourceDir) throws IOException {
		// The revision is passed as the ref query parameter, so a branch, tag or commit can be
		// used.
		String url = apiBase + "/repos/" + repo + "/contents/" + resourceDir + "?ref=" + rev;
		String body = get(http, url);
		Object doc;
		try {
			doc = new Yaml().load(body);
		} catch (YAMLException failed) {
			throw new IOException(
					"unparseable listing for %s: %s".formatted(resourceDir, oneLine(failed)));
		}
		// The Contents API answers with a JSON array for a directory; SnakeYAML parses that JSON
		// as a list.
		if (doc instanceof List<?> items) {
			List<FileEntry> entries = new ArrayList<>();
			for (Object item : items) {
				FileEntry entry = fileEntry(item);
				if (entry != null) {
					entries.add(entry);
				}
			}
			return entries;
		}
		throw new IOException("listing for %s must be a list".formatted(resourceDir));
	}

	/** One listed {@code *.yml} file and its download url, or null for anything else. */
	private static FileEntry fileEntry(Object item) throws IOException {
		if (item instanceof Map<?, ?> map) {
			// Subdirectories, symlinks and other non-file entries are skipped silently.
			if (!"file".equals(map.get("type"))) {
				return null;
			}
			Object name = map.get("name");
			Object url = map.get("download_url");
			if (name instanceof String file && url instanceof String link) {
				// Non-YAML files are dropped without error, but a file entry missing name or
				// download url fails the whole fetch.
				if (!file.toLowerCase().endsWith(".yml")) {
					return null;
				}
				return new FileEntry(file, link);
			}
			throw new IOException("listing entry needs a name and a download url");
		}
		throw new IOException("listing entry must be a mapping");
	}

	/** Downloads one content file's raw text. */
	private static String download(HttpClient http, String url, String name) throws IOException {
		return get(http, url, "file '%s'".formatted(name));
	}

	/** GETs {@code url} as text, mapping every transport/response failure to an error. */
	private static String get(HttpClient http, String url) throws IOException {
		return get(http, url, url);
	}

	private static String get(HttpClient http, String url, String what) throws IOException {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(60))
				.header("Accept", "application/vnd.github+json")
				.build();
		HttpResponse<String> response;
		try {
			response = http.send(request, HttpResponse.BodyHandlers.ofString());
		} catch (InterruptedException interrupted) {
			// Restores the interrupt flag before converting the interruption to an IOException.
			Thread.currentThread().interrupt();
			throw new IOException("interrupted fetching " + what);
		} catch (IllegalArgumentException failed) {
			throw new IOException("bad url for %s: %s".formatted(what, failed.getMessage()));
		} catch (IOException failed) {
			throw new IOException("cannot fetch %s: %s".formatted(what, failed.getMessage()));
		}
		// Any status but 200 is a failure, including other 2xx codes and redirects the client does
		// not follow.
		if (response.statusCode() != 200) {
			throw new IOException("cannot fetch %s: HTTP %d".formatted(what, response.statusCode()));
		}
		return response.body();
	}

	private static Path createDir(Path dir) throws IOException {
		return Files.createDirectories(dir);
	}

	private static String oneLine(Exception failed) {
		// Collapses all whitespace runs in the message into single spaces so the error fits on one
		// line; a null message becomes "null".
		return String.join(" ", String.valueOf(failed.getMessage()).split("\\s+"));
	}

	/** One listed {@code .yml} file and its raw-download url. */
	private record FileEntry(String name, String url) {}
}
