package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A behavior block's {@code commands}: one script-line list per audience. A list that is not
 * written stays null.
 */
@Getter
@Setter
public class ModifierCommands extends OkaeriConfig {
    private List<String> console;
    private List<String> player;
    private List<String> hunter;
    private List<String> speedrunner;

    /**
     * The written lists by name ({@code console}, {@code player}, {@code hunter},
     * {@code speedrunner}), skipping absent ones. The map is new on each call; the lists in it are
     * the stored ones.
     */
    public Map<String, List<String>> getLists() {
        // A LinkedHashMap gives a fixed order (console, player, hunter, speedrunner), whatever
        // order the file used.
        Map<String, List<String>> lists = new LinkedHashMap<>();
        // The stored list goes in as it is, so changing it through the map changes the modifier.
        if (console != null) lists.put("console", console);
        if (player != null) lists.put("player", player);
        if (hunter != null) lists.put("hunter", hunter);
        if (speedrunner != null) lists.put("speedrunner", speedrunner);
        return lists;
    }
}
