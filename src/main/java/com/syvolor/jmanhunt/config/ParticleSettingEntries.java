/*
 * Registers the particle view range as an integer setting, using ParticlesConfig's default
 * constant so the two defaults never drift apart.
 */
package com.syvolor.jmanhunt.config;

import java.util.List;

final class ParticleSettingEntries {
    private ParticleSettingEntries() {}

    static void addAll(List<SettingDescriptor> entries) {
        // Range 5 to 100, in blocks.
        entries.add(SettingRegistry.intVal("advanced.particles.max-visible-distance",
                ParticlesConfig.DEFAULT_MAX_VISIBLE_DISTANCE, 5, 100));
    }
}
