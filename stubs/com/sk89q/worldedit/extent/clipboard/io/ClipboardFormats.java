// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
// The stand-in reads one format, plain text: a first line "standin-schematic", then one
// "dx dy dz MATERIAL" line per block, offsets from the paste point.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

import org.bukkit.Material;

public final class ClipboardFormats {
    public static final String MAGIC = "standin-schematic";

    private static final ClipboardFormat TEXT = in -> {
        BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                if (!MAGIC.equals(lines.readLine())) throw new IOException("not a " + MAGIC + " file");
                Map<BlockVector3, BlockState> blocks = new LinkedHashMap<>();
                for (String line; (line = lines.readLine()) != null; ) {
                    if (line.isBlank()) continue;
                    String[] p = line.strip().split("\\s+");
                    Material m = p.length == 4 ? Material.matchMaterial(p[3]) : null;
                    if (m == null || !m.isBlock()) throw new IOException("bad block line: " + line);
                    try {
                        blocks.put(BlockVector3.at(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])),
                                new BlockType(m).getDefaultState());
                    } catch (NumberFormatException bad) {
                        throw new IOException("bad block line: " + line, bad);
                    }
                }
                return new Clipboard(blocks);
            }

            @Override
            public void close() throws IOException {
                lines.close();
            }
        };
    };

    private ClipboardFormats() {
    }

    /** The format that reads this file, or null when none does. */
    public static ClipboardFormat findByPath(Path file) {
        try (BufferedReader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Only the first line is checked here, so a binary .schem or .schematic file gives
            // null, unlike WorldEdit, which reads those formats.
            return MAGIC.equals(r.readLine()) ? TEXT : null;
        } catch (IOException | RuntimeException unreadable) {
            return null;
        }
    }
}
