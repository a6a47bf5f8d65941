/*
 * Reads and writes an OkaeriConfig through the file path bound to the config itself, so callers
 * never pass a path. saveDefaults writes only when no file exists yet. load parses the file's
 * bytes and, when update is set, writes the config straight back. Every method first goes through
 * bindFile, so a config with no bound file throws NullPointerException before any I/O.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.exception.OkaeriException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public final class OkaeriFiles {
    private OkaeriFiles() {}

    public static void saveDefaults(OkaeriConfig config) {
        Path file = bindFile(config);
        // An existing file is left untouched, so edits made to it on disk survive.
        if (Files.exists(file)) return;
        save(config);
    }

    public static void save(OkaeriConfig config) {
        Path file = bindFile(config);
        try {
            // getParent is null for a bare file name. Creating the missing folders first lets the
            // first write on a fresh setup succeed.
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, config.saveToString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // The checked IOException is rethrown unchecked, with the path added for diagnosis.
            throw new OkaeriException("failed #save using file " + file, exception);
        }
    }

    public static void load(OkaeriConfig config, boolean update) {
        Path file = bindFile(config);
        try {
            config.load(new ByteArrayInputStream(Files.readAllBytes(file)));
        } catch (IOException exception) {
            throw new OkaeriException("failed #load using file " + file, exception);
        }
        // This runs only after a successful read, so a failed read never overwrites the file.
        if (update) save(config);
    }

    private static Path bindFile(OkaeriConfig config) {
        return Objects.requireNonNull(config.getBindFile(), "bindFile cannot be null");
    }
}
