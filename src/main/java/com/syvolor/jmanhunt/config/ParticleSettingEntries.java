package com.syvolor.jmanhunt.config;

import java.util.List;

final class ParticleSettingEntries {
    private ParticleSettingEntries() {}

    static void addAll(List<SettingDescriptor> entries) {
        // Default 25 and range 5 to 100, in blocks; keep the default equal to
        // ParticlesConfig.DEFAULT_MAX_VISIBLE_DISTANCE.
        entries.add(SettingRegistry.intVal("advanced.particles.max-visible-distance", 25, 5, 100));
    }
}
