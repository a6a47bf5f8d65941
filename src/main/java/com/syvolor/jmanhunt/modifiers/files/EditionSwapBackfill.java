package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmanhunt.edition.Edition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Restores shipped modifier files that are missing from an install whose edition permits paid content.
 */
public final class EditionSwapBackfill {

    private EditionSwapBackfill() {
    }

    /**
     * True when the edition accepts paid content and the persisted "paid installed" flag is either absent
     * or false.
     */
    public static boolean needsBackfill(Edition edition, Optional<Boolean> lastPaidInstalled) {
        // A missing flag counts like false, so an install that never recorded it is backfilled
        // too.
        return !edition.refusesPaidContent()
                && (lastPaidInstalled.isEmpty() || !lastPaidInstalled.get());
    }

    /**
     * The shipped ids of {@code kind} that have no regular file under {@code modsRoot}.
     */
    public static List<String> missingIds(Path modsRoot, ModFileKind kind) {
        List<String> missing = new ArrayList<>();
        for (String id : ModsDefaults.ids(kind)) {
            // A directory or other non-regular entry at this path counts as missing.
            Path file = modsRoot.resolve(kind.dirName()).resolve(id + ".yml");
            if (!Files.isRegularFile(file)) {
                missing.add(id);
            }
        }
        return missing;
    }

    /**
     * Writes each missing default into mods/<kind>/<id>.yml through {@code saveResource} (without replacing)
     * and returns the number requested.
     */
    public static int backfill(Path dataFolder,
                               BiConsumer<String, Boolean> saveResource) {
        Path root = dataFolder.resolve("mods");
        int copied = 0;
        for (ModFileKind kind : ModFileKind.values()) {
            for (String id : missingIds(root, kind)) {
                // Passing false asks saveResource not to replace an existing file, so a file
                // created after the scan is kept.
                saveResource.accept("mods/" + kind.dirName() + "/" + id + ".yml", false);
                // Counts requests made, not files confirmed written; a resource that fails to save
                // still adds one.
                copied++;
            }
        }
        return copied;
    }
}
