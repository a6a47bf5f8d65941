/*
 * Registers the descriptors for the pre-game cinematic settings in a shared list. Each descriptor
 * has a path, a default and, for numbers, a minimum and maximum.
 */
package com.syvolor.jmanhunt.config;

import java.util.List;

/** Pre-Game cinematic flight descriptors. */
final class CinematicSettingEntries {

    private CinematicSettingEntries() {
    }

    /**
     * Entries are appended in this order after anything the list already holds. The numeric
     * arguments read as default, minimum and maximum, which match the figures stated in the
     * CinematicSettings comments, such as 15, 3 and 60 for the duration.
     */
    static void addAll(List<SettingDescriptor> entries) {
        entries.add(SettingRegistry.bool("settings.cinematic.enabled", true));
        entries.add(SettingRegistry.intVal("settings.cinematic.duration-seconds", 15, 3, 60));
        entries.add(SettingRegistry.intVal("settings.cinematic.angle-count", 3, 1, 8));
        entries.add(SettingRegistry.bool("settings.cinematic.stagger.enabled", false));
        entries.add(SettingRegistry.floatVal("settings.cinematic.stagger.duration-seconds", 1.5, 0.5, 30.0));
        // The first value after the path, HUNTERS_FIRST, matches the default of Stagger.order, and
        // the three order names follow it.
        entries.add(SettingRegistry.option("settings.cinematic.stagger.order",
                "HUNTERS_FIRST", "HUNTERS_FIRST", "RUNNERS_FIRST", "RANDOM"));
        entries.add(SettingRegistry.bool("settings.cinematic.messages.enabled", true));
        entries.add(SettingRegistry.intVal("settings.cinematic.messages.count", 3, 1, 10));
        entries.add(SettingRegistry.bool("settings.cinematic.messages.sound", true));
    }
}
