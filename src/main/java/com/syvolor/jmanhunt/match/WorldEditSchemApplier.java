/*
 * Reads a schematic file into a WorldEdit clipboard and pastes it into a Bukkit world with its
 * origin at the given coordinates. The format is detected from the file path, the whole clipboard
 * is read before any edit session opens, and the paste runs inside one session that
 * try-with-resources closes. A file with no matching format, a read error and a paste error each
 * become a Failed carrying the file name.
 */
package com.syvolor.jmanhunt.match;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.bukkit.World;

/**
 * Pastes a schematic file through the WorldEdit clipboard API — see
 * {@link SchemPasteApplier}.
 */
final class WorldEditSchemApplier implements SchemPasteApplier {

    @Override
    public void paste(World world, Path file, int x, int y, int z)
            throws Failed {
        // A null result means no known clipboard format matched this path.
        ClipboardFormat format = ClipboardFormats.findByPath(file);
        if (format == null) {
            throw new Failed("unsupported or corrupt schematic file '"
                    + file.getFileName() + "'");
        }
        Clipboard clip;
        // Stream and reader both close even when reading throws; because the read finishes first,
        // an unreadable file never opens an edit session.
        try (InputStream in = new FileInputStream(file.toFile());
             ClipboardReader reader = format.getReader(in)) {
            clip = reader.read();
        } catch (IOException e) {
            throw new Failed("could not read schematic '" + file.getFileName()
                    + "': " + e.getMessage(), e);
        }
        // Closing the session after the paste flushes its queued block changes into the world.
        try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder()
                .world(BukkitAdapter.adapt(world))
                .build()) {
            // Paste with air included, so the schematic overwrites what was there.
            Operation paste = new ClipboardHolder(clip).createPaste(session)
                    .to(BlockVector3.at(x, y, z))
                    .ignoreAirBlocks(false)
                    .build();
            try {
                // Runs the paste operation to completion; a WorldEdit error is wrapped with its
                // cause kept.
                Operations.complete(paste);
            } catch (WorldEditException e) {
                throw new Failed("could not paste schematic '"
                        + file.getFileName() + "': " + e.getMessage(), e);
            }
        }
    }
}
