// Stand-in for the Paper API: the game rules the plugin sets, and the ones a config names.
package org.bukkit;

import java.util.List;

public final class GameRules {
    public static final GameRule<Boolean> SPECTATORS_GENERATE_CHUNKS = rule("spectators_generate_chunks", Boolean.class, true);
    public static final GameRule<Boolean> KEEP_INVENTORY = rule("keep_inventory", Boolean.class, false);
    public static final GameRule<Integer> SPAWN_CHUNK_RADIUS = rule("spawn_chunk_radius", Integer.class, 2);

    static final List<GameRule<?>> ALL = List.of(SPECTATORS_GENERATE_CHUNKS, KEEP_INVENTORY, SPAWN_CHUNK_RADIUS);

    private GameRules() {
    }

    private static <T> GameRule<T> rule(String key, Class<T> type, T defaultValue) {
        return new GameRule<>(NamespacedKey.minecraft(key), type, defaultValue);
    }
}
