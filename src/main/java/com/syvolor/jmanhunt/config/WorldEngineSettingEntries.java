/*
 * Appends the world-engine setting descriptors to a list the caller supplies, each built through a
 * SettingRegistry static factory. addAll runs four private groups in a fixed order (general,
 * spawnpoint, preloading, cleanup), so the descriptors land in the list in exactly that sequence.
 * The class keeps no state of its own; the passed list is the only thing it changes. The general
 * group also registers the role-pad settings, whose keys sit under advanced.lobbies rather than
 * world-engine.
 */
package com.syvolor.jmanhunt.config;

import java.util.List;

/**
 * Declarative descriptors for the world-engine setting group. Grouping keeps {@link SettingRegistry} as the typed catalog
 * facade while each concern stays named at its call site.
 */
final class WorldEngineSettingEntries {

    /**
     * Private and empty so the class is used only through its static methods.
     */
    private WorldEngineSettingEntries() {}

    /**
     * Mutates entries in place and returns nothing; nothing here checks for keys already present,
     * so calling it twice on one list adds every descriptor twice.
     */
    static void addAll(List<SettingDescriptor> entries) {
        addGeneralEntries(entries);
        addSpawnpointEntries(entries);
        addPreloadingEntries(entries);
        addCleanupEntries(entries);
    }

    /**
     * Besides world-engine.general keys, this group holds the role-pad flags and the seven
     * per-role block keys, from speedrunner through quickmatch-ranked.
     */
    private static void addGeneralEntries(List<SettingDescriptor> entries) {
        // Off by default. Restart-required.
        entries.add(SettingRegistry.restart(SettingRegistry.bool("world-engine.enabled", false)));
        entries.add(SettingRegistry.string("world-engine.general.world-name", "world"));
        // Role pads (Advanced): on by default.
        entries.add(SettingRegistry.bool("advanced.lobbies.role-pads.enabled", true));
        entries.add(SettingRegistry.bool("advanced.lobbies.role-pads.assignment.silent-role-assignment", false));
        entries.add(SettingRegistry.bool("advanced.lobbies.role-pads.assignment.exit-clears-role", false));
        // Per-role pad blocks, each a material key.
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.speedrunner", "LIME_CONCRETE"));
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.hunter", "RED_CONCRETE"));
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.afk", "YELLOW_CONCRETE"));
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.spectator", "LIGHT_GRAY_CONCRETE"));
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.none", "GRAY_CONCRETE"));
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.quickmatch-standard", "WHITE_CONCRETE"));
        entries.add(SettingRegistry.string("advanced.lobbies.role-pads.blocks.quickmatch-ranked", "ORANGE_CONCRETE"));
        entries.add(SettingRegistry.intVal("world-engine.general.cell-size", 10_000, 1, 50_000));
        // Dynamic max: half the cell size.
        entries.add(SettingRegistry.intDynamic("world-engine.general.tp-spread-radius", 5, 0, SettingDescriptor.DynamicBound.CELL_HALF));
        // How cells are picked on the grid: SPIRAL or SCATTER.
        entries.add(SettingRegistry.option("world-engine.general.cell-layout", "SPIRAL", "SPIRAL", "SCATTER"));
    }

    private static void addSpawnpointEntries(List<SettingDescriptor> entries) {
        entries.add(SettingRegistry.bool("world-engine.spawnpoint-algorithm.enabled", true));
        // The trailing null is passed straight to SettingRegistry.intVal, unlike the fixed values
        // such as 5 and 200 given to the structure entries below.
        entries.add(SettingRegistry.intVal("world-engine.spawnpoint-algorithm.search.max-retries", 8, 0, null));
        entries.add(SettingRegistry.intVal("world-engine.spawnpoint-algorithm.search.y-tolerance", 7, 0, null));
        entries.add(SettingRegistry.bool("world-engine.spawnpoint-algorithm.spawn-close-to-structure.enabled", false));
        entries.add(SettingRegistry.intVal("world-engine.spawnpoint-algorithm.spawn-close-to-structure.attempts", 3, 1, 5));
        entries.add(SettingRegistry.intVal("world-engine.spawnpoint-algorithm.spawn-close-to-structure.max-distance", 125, 50, 200));
    }

    private static void addPreloadingEntries(List<SettingDescriptor> entries) {
        entries.add(SettingRegistry.intVal("world-engine.preloading.cell-buffer.stored-cells-buffer", 3, 1, null));
        // NO_MATCH_RUNNING is the alternative to the ALWAYS default.
        entries.add(SettingRegistry.option("world-engine.preloading.cell-buffer.increment-when", "ALWAYS", "ALWAYS", "NO_MATCH_RUNNING"));
        entries.add(SettingRegistry.bool("world-engine.preloading.chunky.enabled", true));
        entries.add(SettingRegistry.intVal("world-engine.preloading.chunky.radius", 100, 1, null));
        entries.add(SettingRegistry.option("world-engine.preloading.chunky.when", "ON_BUFFER", "ON_BUFFER", "ON_MATCH_START"));
        entries.add(SettingRegistry.intVal("world-engine.preloading.prepare-timeout-seconds", 30, 0, null));
        // The world border.
        entries.add(SettingRegistry.bool("world-engine.world-border.enabled", true));
        // Float settings pass double literals, with null where no upper value is given.
        entries.add(SettingRegistry.floatVal("world-engine.world-border.damage.buffer", 5.0, 0.0, null));
        entries.add(SettingRegistry.floatVal("world-engine.world-border.damage.amount", 1.0, 0.0, null));
        entries.add(SettingRegistry.bool("world-engine.world-border.start-border.enabled", true));
        // The only intVal in this class that passes null for both values after the default.
        entries.add(SettingRegistry.intVal("world-engine.world-border.start-border.radius", 10, null, null));
        // Border particle style; DUST is the only type offered.
        entries.add(SettingRegistry.option("world-engine.world-border.particles.style.type", "DUST", "DUST"));
        entries.add(SettingRegistry.intVal("world-engine.world-border.particles.style.particle-spacing", 1, 1, 8));
        // Registered through string rather than option, so the colour is carried as hex text like
        // the default #de7766.
        entries.add(SettingRegistry.string("world-engine.world-border.particles.style.color", "#de7766"));
        entries.add(SettingRegistry.floatVal("world-engine.world-border.particles.style.render-radius", 10.0, 0.0, null));
        // Pulse mode: INTERVAL or SINE_WAVE; interval tunes INTERVAL, the wave-* values tune SINE_WAVE.
        entries.add(SettingRegistry.option("world-engine.world-border.particles.wave.pulse-mode", "SINE_WAVE", "INTERVAL", "SINE_WAVE"));
        entries.add(SettingRegistry.floatVal("world-engine.world-border.particles.wave.interval", 0.5, 0.0, 3.0));
        entries.add(SettingRegistry.floatVal("world-engine.world-border.particles.wave.wave-direction-angle", 0.0, 0.0, 360.0));
        entries.add(SettingRegistry.floatVal("world-engine.world-border.particles.wave.wave-length", 8.0, 2.0, 64.0));
        entries.add(SettingRegistry.floatVal("world-engine.world-border.particles.wave.wave-speed", 0.5, 0.05, 3.0));
        // Placed in the wave block although its key is under particles.style.
        entries.add(SettingRegistry.intVal("world-engine.world-border.particles.style.max-particles-per-player", 1000, 1, null));
        // The End world family: name prefix and buffer size.
        entries.add(SettingRegistry.string("world-engine.end.base-name", "jmh_end"));
        // Registered with the other preloading entries, not in its own group.
        entries.add(SettingRegistry.intVal("world-engine.end.buffer", 3, 1, null));
    }

    private static void addCleanupEntries(List<SettingDescriptor> entries) {
        // Scheduled world cleanup; the schedule is a cron expression.
        entries.add(SettingRegistry.bool("world-engine.cleanup.enabled", false));
        // The default is a five-field cron expression kept as a plain string.
        entries.add(SettingRegistry.string("world-engine.cleanup.schedule", "0 0 */3 * *"));
    }
}
