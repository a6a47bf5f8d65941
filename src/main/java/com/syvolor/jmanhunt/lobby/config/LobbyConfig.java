package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.OkaeriFiles;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The lobby data file: per-lobby entries (teleport point, bounds, overrides) keyed by the lobby
 * id's decimal string, and the global modifier state every lobby inherits. Written by the plugin
 * as lobbies are set up; hand edits are read back on reload.
 */
@Getter @Setter
public class LobbyConfig extends OkaeriConfig {
    /**
     * Keys must be the decimal id string, because lookups use String.valueOf(id) and parseId.
     * Insertion order decides which box wins where boxes overlap.
     */
    @Comment("Per-lobby data, keyed by lobby id.")
    private Map<String, LobbyEntry> lobbies = new LinkedHashMap<>();

    /**
     * Readers must allow for null here.
     */
    @Comment("Global modifier toggles and values; absent until the first global write.")
    private GlobalData global = null;

    /** Writes the whole file to its bound path. */
    public void save() {
        OkaeriFiles.save(this);
    }

    /** One lobby's data; any part may be absent. */
    @Getter @Setter
    public static class LobbyEntry extends OkaeriConfig {
        @Comment("Where /mh lobby teleports players for this lobby.")
        private PositionData lobbytp = null;

        @Comment("The lobby's two bound corners.")
        private BoundsData bounds = null;

        @Comment("Per-lobby overrides of settings, modifier toggles and modifier values.")
        private OverridesData overrides = null;
    }

    /** A point in a named world. */
    @Getter @Setter
    public static class PositionData extends OkaeriConfig {
        /**
         * A position section missing its fields reads as world "world" at the origin, not as
         * absent.
         */
        private String world = "world";
        private double x = 0.0;
        private double y = 0.0;
        private double z = 0.0;
        private float yaw = 0.0f;
        private float pitch = 0.0f;
    }

    /** Two opposite corners; either may be unset. */
    @Getter @Setter
    public static class BoundsData extends OkaeriConfig {
        /**
         * Bounds count for joining and outlining only when both corners are set.
         */
        private PositionData pos1 = null;
        private PositionData pos2 = null;
    }

    /** A lobby's overrides over the global layer. */
    @Getter @Setter
    public static class OverridesData extends OkaeriConfig {
        /**
         * Values are kept as they come from the YAML, so a reader must convert them itself.
         */
        @Comment("Setting values by dotted config path, e.g. settings.match.start.autostart.enabled.")
        private Map<String, Object> settings = new LinkedHashMap<>();

        @Comment("Modifier on/off by modifier id.")
        private Map<String, Boolean> modifiers = new LinkedHashMap<>();

        @Comment("Modifier setting values by modifier id, then setting path.")
        private Map<String, Map<String, Object>> values = new LinkedHashMap<>();
    }

    /** The global modifier state. */
    @Getter @Setter
    public static class GlobalData extends OkaeriConfig {
        @Comment("Modifier on/off by modifier id.")
        private Map<String, Boolean> modifiers = new LinkedHashMap<>();

        @Comment("Modifier setting values by modifier id, then setting path.")
        private Map<String, Map<String, Object>> values = new LinkedHashMap<>();
    }
}
