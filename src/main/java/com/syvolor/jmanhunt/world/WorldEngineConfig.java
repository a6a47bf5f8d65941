package com.syvolor.jmanhunt.world;

/**
 * The world engine's settings as the world side reads them: a snapshot of the
 * {@code world-engine} section taken at the moment of the call.
 *
 * @param worldName      the game world that holds the cells
 * @param cellSize       a cell's edge in blocks
 * @param tpSpreadRadius how far spawns spread around a cell's centre
 * @param maxRetries     re-rolls of an unsafe or off-level spawn; 0 while the spawnpoint algorithm is off
 * @param yTolerance     how far a spawn may lie above or below the median surface height around it
 */
public record WorldEngineConfig(String worldName, int cellSize, int tpSpreadRadius, int maxRetries, int yTolerance) {

    /** Reads the snapshot from the settings section. */
    public static WorldEngineConfig fromSettings(com.syvolor.jmanhunt.config.WorldEngineConfig settings) {
        com.syvolor.jmanhunt.config.WorldEngineConfig.General general = settings.getGeneral();
        com.syvolor.jmanhunt.config.WorldEngineConfig.SpawnpointAlgorithm spawns = settings.getSpawnpointAlgorithm();
        // maxRetries reads 0 whenever the spawnpoint algorithm is off, so callers make no
        // re-rolls. yTolerance is read either way.
        return new WorldEngineConfig(general.getWorldName(), general.getCellSize(), general.getTpSpreadRadius(),
                spawns.isEnabled() ? spawns.getSearch().getMaxRetries() : 0, spawns.getSearch().getYTolerance());
    }
}
