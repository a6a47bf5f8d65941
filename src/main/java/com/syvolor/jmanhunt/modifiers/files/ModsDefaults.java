package com.syvolor.jmanhunt.modifiers.files;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The ids of the modifier and preset files bundled in the jar under {@code mods/<kind>/<id>.yml}.
 */
public final class ModsDefaults {

    private static final List<String> MODIFIERS = List.of("welcome-message", "death-echo");

    private static final List<String> PRESETS = List.of("starter");

    private ModsDefaults() {
    }

    /** The bundled ids of {@code kind}, in load order. */
    public static List<String> ids(ModFileKind kind) {
        // Any kind other than MODIFIER gets the preset list.
        return kind == ModFileKind.MODIFIER ? MODIFIERS : PRESETS;
    }

    /**
     * On first start, when the data folder has no {@code mods/} directory yet, writes every bundled
     * file through {@code saveResource} (without replacing) and returns the number written. Later
     * starts write nothing, so a bundled file the owner deleted stays deleted.
     */
    public static int install(Path dataFolder, BiConsumer<String, Boolean> saveResource) {
        // Only the presence of mods/ is checked. An empty or partly filled mods/ directory is not
        // topped up.
        if (Files.exists(dataFolder.resolve("mods"))) {
            return 0;
        }
        int written = 0;
        for (ModFileKind kind : ModFileKind.values()) {
            for (String id : ids(kind)) {
                // Jar resource paths always use '/', whatever the platform separator is. The count
                // is of files requested, one per bundled id.
                saveResource.accept("mods/" + kind.dirName() + "/" + id + ".yml", false);
                written++;
            }
        }
        return written;
    }
}
