package com.syvolor.jmanhunt.modifiers.files;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Schematics live loose in {@code mods/schems/}: a {@code .schem} file is a schematic, identified by its
 * file name without the extension.
 */
public final class SchemStore {

    public static final String DIR_NAME = "schems";

    public static final String EXTENSION = ".schem";

    private SchemStore() {
    }

    /**
     * Every {@code .schem} file found by walking {@code schemsDir}, keyed by stem. The directory is created
     * when missing. Other files are skipped silently; a blank stem, a stem containing a space, or a duplicate
     * stem is skipped with a warning, and a duplicate keeps the first file in walk order.
     */
    public static Map<String, Path> scan(Path schemsDir, Consumer<String> warn) {
        Map<String, Path> schems = new LinkedHashMap<>();
        // If the directory can neither be found nor created, an empty map is returned after the
        // warning.
        if (!ensureDir(schemsDir, warn)) {
            return schems;
        }
        List<Path> files;
        try {
            files = ModFileWalk.walk(schemsDir);
        } catch (IOException exception) {
            warn.accept("Could not list " + schemsDir + ": " + exception.getMessage());
            return schems;
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            // The extension check ignores case, so "A.SCHEM" counts; the id still keeps the name's
            // own case.
            if (!name.toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
                // Only .schem files are schematics; anything else is ignored without a warning.
                continue;
            }
            // Cutting by EXTENSION's length is right for any case, since only the letters' case
            // differs.
            String id = name.substring(0, name.length() - EXTENSION.length());
            if (id.isBlank() || id.contains(" ")) {
                warn.accept("Skipping schematic '" + name + "': schematic ids must not contain spaces.");
                continue;
            }
            // Ids are case-sensitive, so "Tower" and "tower" are both kept.
            if (schems.containsKey(id)) {
                warn.accept("Duplicate schematic id '" + id + "': keeping '"
                        + schems.get(id).getFileName() + "', skipping '" + name + "'.");
                continue;
            }
            schems.put(id, file);
        }
        return schems;
    }

    private static boolean ensureDir(Path dir, Consumer<String> warn) {
        if (Files.isDirectory(dir)) {
            return true;
        }
        try {
            Files.createDirectories(dir);
            return true;
        } catch (IOException exception) {
            warn.accept("Could not create " + dir + ": " + exception.getMessage());
            return false;
        }
    }
}
