package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.config.OkaeriFiles;
import com.syvolor.jmanhunt.config.SectionPinner;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A per-edition {@code advanced/} file: a bundled read-only default on the free edition
 * (either held in memory or served from the jar), an owned, persisted data file on the
 * content edition.
 *
 * @param <T> the config type the file binds to
 */
public final class AdvancedFileStore<T extends OkaeriConfig> {

	/**
	 * How the free edition is served.
	 */
	public enum FreePolicy {
		/** Built in memory from declared defaults. */
		IN_MEMORY_DEFAULTS,
		/** Loaded straight from the bundled jar resource. */
		JAR_RESOURCE
	}

	private final Class<T> type;
	private final String fileName;
	private final Path dataFolder;
	private final Function<String, InputStream> resources;
	private final Edition edition;
	private final JManhuntLogger log;
	private final FreePolicy freePolicy;
	/**
	 * Receives the freshly loaded config plus a sink that prefixes each reported key with the file
	 * name before warning.
	 */
	private final BiConsumer<T, Consumer<String>> validator;

	/**
	 * Repins the bound instance's sections after every successful data-file load.
	 */
	private final SectionPinner sections = new SectionPinner();
	/**
	 * Stays null until register runs, which is why reload returns early before then.
	 */
	private T current;

	/**
	 * Builds a store for one advanced file.
	 *
	 * @param type         the config type the file binds to
	 * @param fileName     the file name under {@code advanced/}
	 * @param dataFolder   the plugin data folder
	 * @param resources    loads bundled files by jar path
	 * @param edition      the active edition
	 * @param log          the warning logger
	 * @param freePolicy   how the free edition is served
	 * @param validator    the per-file validation rules, with a key-prefixed logger
	 */
	public AdvancedFileStore(final Class<T> type, final String fileName, final Path dataFolder,
							 final Function<String, InputStream> resources, final Edition edition,
							 final JManhuntLogger log, final FreePolicy freePolicy,
							 final BiConsumer<T, Consumer<String>> validator) {
		this.type = type;
		this.fileName = fileName;
		this.dataFolder = dataFolder;
		this.resources = resources;
		this.edition = edition;
		this.log = log;
		this.freePolicy = freePolicy;
		this.validator = validator;
	}

	/**
	 * Resolves the config instance per edition and performs the initial load.
	 */
	public void register() {
		// Free edition with in-memory defaults never touches disk: the unbound instance keeps its
		// declared defaults and is never reloaded.
		if (this.edition.refusesPaidContent() && this.freePolicy == FreePolicy.IN_MEMORY_DEFAULTS) {
			this.current = this.createUnbound();
			return;
		}
		// Both the jar-resource free path and the content path need a first load; only the content
		// path uses the bind file.
		this.current = this.createBound();
		this.reload();
	}

	/**
	 * Reloads the file: on the free edition only the jar-resource policy reloads; on the
	 * content edition the data file is validated, rewritten in canonical form and applied.
	 */
	public void reload() {
		if (this.current == null) {
			return;
		}
		// The free edition never writes the data folder, even when a data file exists there.
		if (this.edition.refusesPaidContent()) {
			if (this.freePolicy == FreePolicy.JAR_RESOURCE) {
				this.reloadJarResource();
			}
			return;
		}
		this.reloadDataFile();
	}

	/**
	 * The loaded, validated model.
	 *
	 * @return the current config instance
	 */
	public T get() {
		return this.current;
	}

	private void reloadJarResource() {
		try (InputStream bundled = this.resources.apply("advanced/" + this.fileName)) {
			if (bundled == null) {
				throw new IOException("bundled advanced/" + this.fileName + " is missing");
			}
			// Loads into a new instance and swaps it in only after validation, so a bad bundle
			// leaves the previous values in place.
			final T fresh = this.createUnbound();
			fresh.load(bundled);
			this.validator.accept(fresh, key -> this.log.warning(this.fileName + " " + key));
			this.current = fresh;
		} catch (final Exception exception) {
			this.log.warning("Could not load the bundled " + this.fileName
					+ ", running on the last good values: " + exception.getMessage());
		}
	}

	private void reloadDataFile() {
		final Path file = this.dataFolder.resolve("advanced").resolve(this.fileName);
		try {
			// Seeds first, so a missing data file is copied from the jar before it is read.
			this.seedFromResource(file);
			final byte[] bytes = Files.readAllBytes(file);
			final T fresh = this.createUnbound();
			// Parses and validates a detached copy before touching the bound instance, so a
			// malformed file throws here and the live values stay unchanged.
			fresh.load(new ByteArrayInputStream(bytes));
			this.validator.accept(fresh, key -> this.log.warning("advanced/" + this.fileName + " " + key));
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			// Rewrites the file in canonical form; with orphan removal on, unknown keys are
			// dropped from disk.
			Files.writeString(file, fresh.saveToString(), StandardCharsets.UTF_8);
			// Reloads the bound instance from the rewritten file so the live object reflects
			// exactly what was saved.
			OkaeriFiles.load(this.current, false);
			this.sections.pin(this.current);
		} catch (final Exception exception) {
			this.log.warning("Could not load advanced/" + this.fileName
					+ ", running on the last good values: " + exception.getMessage());
		}
	}

	private void seedFromResource(final Path file) throws IOException {
		// An existing file is never overwritten, so user edits survive reloads.
		if (Files.exists(file)) {
			return;
		}
		try (InputStream bundled = this.resources.apply("advanced/" + this.fileName)) {
			if (bundled == null) {
				this.log.warning("Bundled advanced/" + this.fileName + " is missing; generating an empty one from defaults.");
				// With no bundled copy, the bound instance's defaults are written to its bind file
				// instead.
				OkaeriFiles.saveDefaults(this.current);
				return;
			}
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			// Files.copy fails if the target appeared in the meantime, which the caller reports as
			// a load failure.
			Files.copy(bundled, file);
		}
	}

	private T createBound() {
		return ConfigManager.create(this.type, it -> {
			it.withConfigurer(new YamlBukkitConfigurer());
			it.withBindFile(this.dataFolder.resolve("advanced").resolve(this.fileName).toFile());
			// Orphan removal drops keys the config type does not declare whenever the file is
			// saved.
			it.withRemoveOrphans(true);
		});
	}

	private T createUnbound() {
		return ConfigManager.create(this.type, it -> {
			it.withConfigurer(new YamlBukkitConfigurer());
			it.withRemoveOrphans(true);
		});
	}

}
