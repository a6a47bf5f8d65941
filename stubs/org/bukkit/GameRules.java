// Stand-in for the Paper API: the game rules the plugin sets.
package org.bukkit;

public final class GameRules {
    public static final GameRule<Boolean> SPECTATORS_GENERATE_CHUNKS = new GameRule<>("spectatorsGenerateChunks");

    private GameRules() {
    }
}
