package com.syvolor.jmanhunt.match;

import org.bukkit.GameRules;
import org.bukkit.World;

/**
 * Sets the {@code spectators-generate-chunks} game rule for a world.
 */
public final class SpectatorChunkGen {

    private SpectatorChunkGen() {}

    /**
     * Turns {@code spectators-generate-chunks} on for {@code world}.
     *
     * @return whether the game rule was set
     */
    public static boolean pin(World world) {
        // setGameRule reports false when the world refuses the value; callers decide what to do
        // with that.
        return world.setGameRule(GameRules.SPECTATORS_GENERATE_CHUNKS, Boolean.TRUE);
    }

}
