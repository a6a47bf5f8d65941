/*
 * Appends descriptors for the spectator toolbar items, then for the lounge toolbar and cosmetics
 * settings, to a shared list. Item slots use SettingMaterials.material with a default name.
 * Numbers use intVal with a default, minimum and maximum, and choice settings use option with a
 * default followed by the allowed names.
 */
package com.syvolor.jmanhunt.config;

import java.util.List;

/** Spectator, lounge, and cosmetic settings descriptors. */
final class LoungeSettingEntries {

    private LoungeSettingEntries() {
    }

    /**
     * Spectator entries go in before lounge entries, after anything the list already held.
     */
    static void addAll(List<SettingDescriptor> entries) {
        addSpectatorToolbarItemEntries(entries);
        addLoungeEntries(entries);
    }

    private static void addSpectatorToolbarItemEntries(List<SettingDescriptor> entries) {
        entries.add(SettingMaterials.material(
                "settings.players.spectator.toolbar.items.lobbies", "COMPASS"));
        entries.add(SettingMaterials.material(
                "settings.players.spectator.toolbar.items.players", "BLAZE_ROD"));
        entries.add(SettingMaterials.material(
                "settings.players.spectator.toolbar.items.snowball", "SNOWBALL"));
        entries.add(SettingMaterials.material(
                "settings.players.spectator.toolbar.items.back", "PAPER"));
    }

    private static void addLoungeEntries(List<SettingDescriptor> entries) {
        entries.add(SettingRegistry.bool("settings.players.lounge.toolbar.enabled", false));
        // The length of 9 matches the nine characters of the default layout b###c##sl.
        entries.add(SettingRegistry.stringLength("settings.players.lounge.toolbar.layout", "b###c##sl", 9));
        entries.add(SettingMaterials.material(
                "settings.players.lounge.toolbar.items.browser", "COMPASS"));
        entries.add(SettingMaterials.material(
                "settings.players.lounge.toolbar.items.cosmetics", "BREEZE_ROD"));
        entries.add(SettingMaterials.material(
                "settings.players.lounge.toolbar.items.switcher", "MAP"));
        entries.add(SettingMaterials.material(
                "settings.players.lounge.toolbar.items.settings", "PLAYER_HEAD"));
        // A null maximum leaves the upper side open, so the cooldown may be 0 or more and the wait
        // 1 or more. BoundsWords.phrase then finds no high bound and words each as at least {n}.
        entries.add(SettingRegistry.intVal(
                "settings.players.lounge.toolbar.switcher.cooldown-seconds", 3, 0, null));
        entries.add(SettingRegistry.intVal(
                "settings.players.lounge.toolbar.quickmatch.wait-seconds", 10, 1, null));
        // The default BOTH is also the last of the three choices TEAMMATES, ENEMIES and BOTH.
        entries.add(SettingRegistry.option(
                "settings.players.lounge.cosmetics.footsteps-visible-to",
                "BOTH", "TEAMMATES", "ENEMIES", "BOTH"));
        // Defaults to 48 within 5 to 100, which BoundsWords words through its range template as 5
        // to 100.
        entries.add(SettingRegistry.intVal(
                "settings.players.lounge.cosmetics.in-match-view-distance", 48, 5, 100));
        // SHOW is both the default and the first of the choices SHOW, SHOW_LOCKED and HIDE.
        entries.add(SettingRegistry.option(
                "settings.players.lounge.cosmetics.locked-visibility",
                "SHOW", "SHOW", "SHOW_LOCKED", "HIDE"));
    }
}
