/*
 * Defines the multilobby section of the config: the pad switch, countdown and message intervals, a
 * ranked name-hiding flag, and a map of playlist definitions keyed by id. Each PlaylistDef nests
 * an icon, a block, a mode string, a team Composition and TournamentDef options as OkaeriConfig
 * sections. The playlists field starts out holding six built-in definitions from defaultPlaylists.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class MultilobbiesConfig extends OkaeriConfig {

    @CustomKey("use-pads")
    @Comment("Gates physical playlist pads only; playlists are always available (premium).")
    @Getter
    @Setter
    private boolean usePads = false;

    /**
     * The countdown and the two intervals below are all whole seconds, and nothing here bounds
     * them.
     */
    @Comment("Seconds after an instance fills, cancellable (like standard AutoStart).")
    @Getter
    @Setter
    private int countdown = 10;

    @CustomKey("reminder-interval")
    @Comment("Seconds between players-still-needed prompts to queued players.")
    @Getter
    @Setter
    private int reminderInterval = 120;

    @CustomKey("broadcast-interval")
    @Comment("Seconds between server-wide playlist-needs-players broadcasts.")
    @Getter
    @Setter
    private int broadcastInterval = 90;

    @CustomKey("hide-queued-rankeds")
    @Comment("Obfuscate names in join/leave queue messages of RANKED playlists.")
    @Getter
    @Setter
    private boolean hideQueuedRankeds = true;

    @Comment("Global playlist definitions, keyed by id.")
    @Getter
    @Setter
    private Map<String, PlaylistDef> playlists = defaultPlaylists();

    /**
     * A LinkedHashMap keeps iteration in the order the entries are put: standard 1v1, 2v2 and 4v4,
     * then ranked in the same sizes. Each call builds new PlaylistDef instances.
     */
    private static Map<String, PlaylistDef> defaultPlaylists() {
        Map<String, PlaylistDef> playlists = new LinkedHashMap<>();
        // The arguments to of are icon, block, mode, then speedrunners and hunters, so this entry
        // is one against one.
        playlists.put("standard-1v1", PlaylistDef.of("WOODEN_SWORD", "PURPLE_CONCRETE", "STANDARD", 1, 1));
        playlists.put("standard-2v2", PlaylistDef.of("STONE_SWORD", "MAGENTA_CONCRETE", "STANDARD", 2, 2));
        playlists.put("standard-4v4", PlaylistDef.of("IRON_SWORD", "PINK_CONCRETE", "STANDARD", 4, 4));
        playlists.put("ranked-1v1", PlaylistDef.of("COPPER_SWORD", "CYAN_CONCRETE", "RANKED", 1, 1));
        playlists.put("ranked-2v2", PlaylistDef.of("GOLDEN_SWORD", "LIGHT_BLUE_CONCRETE", "RANKED", 2, 2));
        playlists.put("ranked-4v4", PlaylistDef.of("DIAMOND_SWORD", "BLUE_CONCRETE", "RANKED", 4, 4));
        return playlists;
    }

    /**
     * A bare instance has an IRON_SWORD icon, a STONE block, STANDARD mode, a 1v1 composition and
     * a disabled tournament with best-of 3.
     */
    public static class PlaylistDef extends OkaeriConfig {
        @Getter
        @Setter
        private String icon = "IRON_SWORD";
        @Getter
        @Setter
        private String block = "STONE";
        @Getter
        @Setter
        private String mode = "STANDARD";
        @Getter
        @Setter
        private Composition composition = new Composition();
        @Getter
        @Setter
        private TournamentDef tournament = new TournamentDef();

        /**
         * Sets only the icon, block, mode and team sizes, so the tournament keeps its fresh
         * defaults. The composition is replaced with a new instance before its counts are written.
         */
        static PlaylistDef of(String icon, String block, String mode, int speedrunners, int hunters) {
            PlaylistDef def = new PlaylistDef();
            def.icon = icon;
            def.block = block;
            def.mode = mode;
            def.composition = new Composition();
            def.composition.speedrunners = speedrunners;
            def.composition.hunters = hunters;
            return def;
        }

        public static class Composition extends OkaeriConfig {
            @Getter
            @Setter
            private int speedrunners = 1;
            @Getter
            @Setter
            private int hunters = 1;
        }

        public static class TournamentDef extends OkaeriConfig {
            @Comment("Run tournaments on this playlist (premium only).")
            @Getter
            @Setter
            private boolean enabled = false;
            /**
             * Under the comment's rule, 3, 5 and 7 are valid and -1 turns series off. The default
             * 3 is the smallest allowed series.
             */
            @CustomKey("best-of")
            @Comment("Series length, odd and at minimum 3; -1 disables series.")
            @Getter
            @Setter
            private int bestOf = 3;
            /**
             * Round robin depends on two other fields: it runs only with bestOf -1 and useBrackets
             * false. With the defaults of 3 and true, it does not run even when set.
             */
            @CustomKey("use-round-robin")
            @Comment("Points-table format; only runs with best-of -1 and no brackets.")
            @Getter
            @Setter
            private boolean useRoundRobin = false;
            @CustomKey("use-brackets")
            @Comment("Single-elimination brackets, alone or around best-of series.")
            @Getter
            @Setter
            private boolean useBrackets = true;
            @CustomKey("respect-role-weights")
            @Comment("Reserved: no queue weight system exists, so this is a no-op.")
            @Getter
            @Setter
            private boolean respectRoleWeights = false;
        }
    }
}
