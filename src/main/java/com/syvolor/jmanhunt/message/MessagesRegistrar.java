package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.config.OkaeriFiles;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * Loads the message files, {@code lang/<code>.yml} under the data folder: the server language
 * on register and reload, the other languages on first use. English is written from the
 * built-in defaults; a shipped translation is copied out of the jar the first time; a language
 * with neither a file nor a shipped translation falls back to English.
 */
public final class MessagesRegistrar {

    private final Path dataFolder;
    private final Logger logger;
    private final Supplier<String> language;
    private final Function<String, InputStream> resources;

    /**
     * Filled in place on every load, so its sections stay the objects callers already hold.
     */
    private final MessagesConfig messages = new MessagesConfig();
    /** Other languages, by file code, loaded on first use and dropped on reload. */
    private final Map<String, MessagesConfig> languages = new ConcurrentHashMap<>();
    /** Language codes already warned about as missing, so each warns once per reload. */
    private final Set<String> warnedMissing = new HashSet<>();
    /**
     * Volatile because configFor compares against it without the registrar's lock.
     */
    private volatile String serverCode = MessageLanguages.DEFAULT_FILE;
    /**
     * Unset counts as the free edition, so the prefix guard is never skipped by accident.
     */
    private Edition edition;

    /**
     * @param dataFolder the plugin data folder
     * @param logger     the plugin logger
     * @param language   the configured server language, read at each load
     * @param resources  looks up a bundled resource by name
     */
    public MessagesRegistrar(Path dataFolder, Logger logger, Supplier<String> language,
                             Function<String, InputStream> resources) {
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.language = language;
        this.resources = resources;
    }

    /** The running edition; set before {@link #register()}. */
    public void setEdition(Edition edition) {
        this.edition = edition;
    }

    /** Loads the server-language messages. */
    public void register() {
        reload();
    }

    /**
     * Rereads the server-language file into the live messages and forgets the other languages,
     * which load again on their next use. On the free edition the prefix guard runs again.
     */
    public synchronized void reload() {
        // Cached languages are dropped first, so edits to their files take effect on their next
        // use.
        languages.clear();
        synchronized (warnedMissing) {
            warnedMissing.clear();
        }
        String code = MessageLanguages.normalize(readLanguage());
        MessagesConfig fresh = load(code);
        // English is retried only when the configured language was something else, so a missing
        // English file is not read twice.
        if (fresh == null && !code.equals(MessageLanguages.DEFAULT_FILE)) {
            warnMissing(code);
            code = MessageLanguages.DEFAULT_FILE;
            fresh = load(code);
        }
        if (fresh == null) {
            // Not even English could be read: the last good values (at first, the defaults) stay.
            return;
        }
        // Set only after a successful load. If the load fails, configFor keeps serving the
        // previous server code from the live messages.
        serverCode = code;
        // The copy goes in place, keeping the section objects that MessageService and others
        // already hold.
        copyInto(messages, fresh);
        MessageOverrides.warnMalformed(logger, messages.getOverrides());
        // The guard runs after the copy, because the copy just put the file's prefix back.
        if (refusesPaidContent()) {
            FreePrefixGuard.normalize(messages);
        }
    }

    /**
     * On the free edition, puts the default prefix back and restores {@code {prefix}} on every
     * line whose default carries it, in each loaded language.
     */
    public void enforceFreePrefix() {
        if (!refusesPaidContent()) return;
        // The log line reports the total count across the server language and every cached
        // language.
        int changed = FreePrefixGuard.normalize(messages);
        for (MessagesConfig other : languages.values()) {
            changed += FreePrefixGuard.normalize(other);
        }
        if (changed > 0) {
            logger.info("Free edition: restored the default message prefix (" + changed + " values).");
        }
    }

    /** The server-language messages. */
    public MessagesConfig getMessagesConfig() {
        return messages;
    }

    /**
     * The messages of a language, given in any form {@link MessageLanguages#normalize} accepts.
     * The server language gives the live server messages; a language that cannot be loaded
     * gives English.
     */
    public MessagesConfig configFor(String code) {
        String file = MessageLanguages.normalize(code);
        // The server language is served from the live messages and is never loaded a second time
        // into the cache.
        if (file.equals(serverCode)) return messages;
        MessagesConfig cached = languages.get(file);
        if (cached != null) return cached;
        MessagesConfig loaded = load(file);
        if (loaded == null) {
            // If English itself cannot be read, the server messages serve. This also ends the
            // recursion below after at most one step.
            if (file.equals(MessageLanguages.DEFAULT_FILE)) return messages;
            warnMissing(file);
            return configFor(MessageLanguages.DEFAULT_FILE);
        }
        // Guarded before caching, so no caller ever gets unguarded values.
        if (refusesPaidContent()) {
            FreePrefixGuard.normalize(loaded);
        }
        // Two threads may load the same language at once. The first one stored wins, so every
        // caller shares one object.
        MessagesConfig raced = languages.putIfAbsent(file, loaded);
        return raced == null ? loaded : raced;
    }

    private String readLanguage() {
        try {
            // With no supplier, the code reads as null.
            String code = language == null ? null : language.get();
            // On the free edition a language only premium offers reads as English.
            return refusesPaidContent() && EditionGates.premiumValue(Edition.FREE, "settings.server.language",
                    MessageLanguages.display(code)) ? MessageLanguages.DEFAULT_FILE : code;
        } catch (RuntimeException broken) {
            return null;
        }
    }

    private boolean refusesPaidContent() {
        // A missing edition is treated as the free edition.
        return edition == null || edition.refusesPaidContent();
    }

    /**
     * One language's messages over the defaults: its data-folder file, first copied from the
     * shipped translation or, for English, written from the defaults. Null when the language has
     * no file and ships no translation, or its file cannot be read.
     */
    private MessagesConfig load(String code) {
        Path file = dataFolder.resolve("lang").resolve(code + ".yml");
        // Bound before the file exists, so seeding English can save the defaults straight to this
        // path.
        MessagesConfig fresh = bound(file);
        try {
            // With no file and nothing to seed it from, the language counts as unavailable.
            if (!Files.exists(file) && !seed(code, file, fresh)) return null;
            // Keys absent from the file keep the defaults set at construction.
            fresh.load(new ByteArrayInputStream(Files.readAllBytes(file)));
        } catch (IOException | RuntimeException failed) {
            logger.warning("Could not read lang/" + code + ".yml (" + failed.getMessage()
                    + "); fix the file, then run /mh reload.");
            return null;
        }
        try {
            // Writing back adds keys that are new in this version, keeping the file complete.
            OkaeriFiles.save(fresh);
        } catch (RuntimeException unwritable) {
            logger.warning("Could not update lang/" + code + ".yml: " + unwritable.getMessage());
        }
        return fresh;
    }

    /** Creates the missing file: English from the defaults, others from the jar. */
    private boolean seed(String code, Path file, MessagesConfig defaults) throws IOException {
        if (code.equals(MessageLanguages.DEFAULT_FILE)) {
            OkaeriFiles.save(defaults);
            return true;
        }
        // A language that is not bundled, or has no resource lookup, cannot be seeded.
        if (!MessageLanguages.isBundled(code) || resources == null) return false;
        try (InputStream bundled = resources.apply(MessageLanguages.resourceName(code))) {
            if (bundled == null) return false;
            // On first run the lang folder may not exist yet.
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, bundled.readAllBytes());
            return true;
        }
    }

    private static MessagesConfig bound(Path file) {
        MessagesConfig config = new MessagesConfig();
        config.withConfigurer(new YamlBukkitConfigurer());
        config.withBindFile(file.toFile());
        return config;
    }

    /** Copies every value of {@code fresh} into {@code live}, keeping live's section objects. */
    static void copyInto(OkaeriConfig live, OkaeriConfig fresh) {
        // Serialized outside the lock. The load itself is locked on the target, so two copies into
        // one object do not interleave.
        byte[] text = fresh.saveToString().getBytes(StandardCharsets.UTF_8);
        synchronized (live) {
            live.load(new ByteArrayInputStream(text));
        }
    }

    private void warnMissing(String code) {
        synchronized (warnedMissing) {
            // add returns false for a code already warned about, so each code warns once until the
            // next reload clears the set. The log call stays outside the lock.
            if (!warnedMissing.add(code)) return;
        }
        logger.warning("No messages for language '" + code + "'; using English.");
    }
}
