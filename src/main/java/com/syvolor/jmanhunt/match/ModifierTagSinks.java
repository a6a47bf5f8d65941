package com.syvolor.jmanhunt.match;

import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.World;

/** The world checks of the block-writing tags. */
final class ModifierTagSinks {
    private ModifierTagSinks() {
    }

    /**
     * The world a block-writing tag targets: the alias must name a loaded world, and the column at
     * x/z must be loaded (tags never load chunks). Warns and is empty otherwise.
     */
    static Optional<World> spawnWorld(String modifier, String tag, String worldAlias, double x, double z,
                                      Consumer<String> warn) {
        Optional<World> world = TeleportService.resolveWorld(worldAlias, Bukkit.getWorlds());
        if (world.isEmpty()) {
            warn.accept("Modifier '" + modifier + "' <" + tag + "> found no world '" + worldAlias + "'.");
            return Optional.empty();
        }
        // Flooring before the shift keeps negative coordinates in the right chunk: -0.5 is block
        // -1 and chunk -1, while a plain cast would give chunk 0. Shifting by 4 divides by 16, so
        // 31 gives 1 and -17 gives -2.
        int chunkX = (int) Math.floor(x) >> 4;
        int chunkZ = (int) Math.floor(z) >> 4;
        // isChunkLoaded only checks; it never loads the chunk.
        if (!world.get().isChunkLoaded(chunkX, chunkZ)) {
            warn.accept("Modifier '" + modifier + "' <" + tag + "> targets an unloaded chunk at "
                    + (int) Math.floor(x) + ", " + (int) Math.floor(z) + " in '" + world.get().getName() + "'.");
            return Optional.empty();
        }
        return world;
    }
}
