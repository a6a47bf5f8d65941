package com.syvolor.jmanhunt.config;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * Owns the settings files in the data folder: config.yml ({@link JManhuntConfig}), sounds.yml
 * ({@link SoundsConfig}) and playlists.yml ({@link PlaylistsConfig}). Each file has one live
 * instance for the whole run; a reload reads the file into that same instance and keeps its
 * section objects, so every holder of a section sees the new values.
 */
public final class ConfigRegistrar {
    static final String ROOT_FILE = "config.yml";
    static final String SOUNDS_FILE = "sounds.yml";
    static final String PLAYLISTS_FILE = "playlists.yml";

    private final Path dataFolder;
    private final Logger logger;
    private final Edition edition;
    /**
     * Each file keeps its own pinner, so the sections of one file are pinned apart from the
     * others.
     */
    private final SectionPinner rootSections = new SectionPinner();
    private final SectionPinner soundSections = new SectionPinner();
    private final SectionPinner playlistSections = new SectionPinner();
    private JManhuntConfig root;
    private SoundsConfig sounds;
    private PlaylistsConfig playlists;

    public ConfigRegistrar(Path dataFolder, Logger logger, Edition edition) {
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.edition = edition;
    }

    /**
     * Binds the files and reads them. A missing file is written with the defaults first; on an
     * edition that refuses paid content, a new config.yml gets the free value of every gated
     * setting.
     */
    public void register() {
        // These only bind the files; nothing is read until the reload below.
        root = bound(JManhuntConfig.class, ROOT_FILE);
        sounds = bound(SoundsConfig.class, SOUNDS_FILE);
        playlists = bound(PlaylistsConfig.class, PLAYLISTS_FILE);
        // This must run before the reload, which writes any missing file. Only a new config.yml
        // gets the free values; an existing one is left as it is.
        if (!Files.exists(root.getBindFile())) applyFreeDefaults();
        reload();
    }

    /**
     * Reads every file again into its live instance. A file that fails to read is reported and
     * its last good values stay; keys new in the defaults are written back into the file.
     */
    public void reload() {
        load(root, JManhuntConfig::new, rootSections);
        load(sounds, SoundsConfig::new, soundSections);
        load(playlists, PlaylistsConfig::new, playlistSections);
    }

    public JManhuntConfig getRoot() {
        return root;
    }

    public SoundsConfig getSounds() {
        return sounds;
    }

    public PlaylistsConfig getPlaylists() {
        return playlists;
    }

    /** Writes config.yml from the live settings. */
    public void saveRoot() {
        OkaeriFiles.save(root);
    }

    /** Writes playlists.yml from the live playlists. */
    public void savePlaylists() {
        OkaeriFiles.save(playlists);
    }

    private <T extends OkaeriConfig> T bound(Class<T> type, String fileName) {
        return ConfigManager.create(type, it -> {
            it.withConfigurer(new YamlBukkitConfigurer());
            it.withBindFile(dataFolder.resolve(fileName).toFile());
        });
    }

    private <T extends OkaeriConfig> void load(T live, Supplier<T> detached, SectionPinner sections) {
        Path file = live.getBindFile();
        try {
            if (!Files.exists(file)) {
                OkaeriFiles.saveDefaults(live);
                sections.pin(live);
                return;
            }
            // A detached copy is parsed first, so a malformed file throws before the live values
            // are touched.
            T check = detached.get();
            // Reading the bytes into the detached copy means a parse error throws here, before the
            // live instance is touched.
            check.load(new ByteArrayInputStream(Files.readAllBytes(file)));
            OkaeriFiles.load(live, false);
            // Pinned before the write-back, so a section the file left empty is written with the
            // values it keeps; the write-back also adds keys new in the defaults.
            sections.pin(live);
            OkaeriFiles.save(live);
        } catch (Exception failed) {
            logger.warning("Could not load " + dataFolder.relativize(file) + ", keeping the last good values: "
                    + failed.getMessage());
        }
    }

    /** Sets each gated setting that holds a premium-only default to the gate's free value. */
    private void applyFreeDefaults() {
        // Without an edition nothing is changed.
        if (edition == null || !edition.refusesPaidContent()) return;
        for (Map.Entry<String, EditionGates.GatedValues> gate : EditionGates.gated().entrySet()) {
            ConfigService.Slot slot = ConfigService.resolve(root, gate.getKey());
            // Only plain values are changed; unknown paths and whole sections are skipped.
            if (slot == null || slot.isSection()) continue;
            String current = ConfigService.displayValue(slot.get());
            // A setting is only changed when its current value is a premium-only one.
            if (!EditionGates.premiumValue(edition, gate.getKey(), current)) continue;
            SettingRegistry.ValidationOutcome fallback = ConfigService.checkByField(slot.field, gate.getValue().fallback());
            // If the fallback fails the check or cannot be held by the field, the setting keeps
            // its value.
            Object value = fallback.ok() ? ConfigService.convert(fallback.value(), slot.field.getType()) : null;
            if (value != null) slot.set(value);
        }
    }
}
