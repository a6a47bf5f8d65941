/*
 * Groups lobby options into five sections, each a static OkaeriConfig subclass that the config
 * library keeps as its own nested block. @CustomKey gives each field its hyphenated key, and
 * @Comment gives the text stored beside it. Lombok generates a getter and a setter for every
 * field, so callers read values through chains such as getRolePads().getBlocks().getHunter().
 * Every section field starts as a fresh instance, so a newly built config already holds the whole
 * default tree and no two configs share nested objects.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Lobby settings under advanced.lobbies.
 */
@Getter @Setter
public class LobbiesConfig extends OkaeriConfig {
    @Comment("Default lobby, world name, collisions.")
    private General general = new General();

    @Comment("Join flow: teleports, timing, announcements.")
    private Join join = new Join();

    @CustomKey("role-pads")
    @Comment("Lobby blocks that assign roles when stood on.")
    private RolePads rolePads = new RolePads();

    @Comment("Walk-in boxes that join and exit lobbies.")
    private Bounds bounds = new Bounds();

    @CustomKey("queue-caps")
    @Comment("Per-role queue caps for each lobby.")
    private QueueCaps queueCaps = new QueueCaps();

    @Getter @Setter
    public static class General extends OkaeriConfig {
        @CustomKey("disable-player-collisions")
        @Comment("Lobby members pass through each other.")
        private boolean disablePlayerCollisions = true;

        @CustomKey("default-lobby-id")
        @Comment("Lobby id assigned on join; -1 is none.")
        private int defaultLobbyId = -1;

        @CustomKey("lobby-world-name")
        @Comment("Lobby world name; missing worlds generate.")
        private String lobbyWorldName = "world";
    }

    @Getter @Setter
    public static class Join extends OkaeriConfig {
        @CustomKey("join-teleports-to-lobby")
        @Comment("Teleport players to the lobby on join.")
        private boolean joinTeleportsToLobby = true;

        /**
         * Stored as a plain String, so the field type does not enforce the choices ALL, LOBBY and
         * NONE; any text loads.
         */
        @CustomKey("announce-lobby-changes")
        @Comment("Who hears lobby join and leave lines: ALL, LOBBY or NONE.")
        private String announceLobbyChanges = "LOBBY";

        /**
         * Also free text in a String, and no other choices are listed beside the default
         * JOIN_SPECTATORS.
         */
        @CustomKey("mid-match-setplayer")
        @Comment("How setplayer joins live matches.")
        private String midMatchSetplayer = "JOIN_SPECTATORS";

        @CustomKey("join-timing")
        @Comment("What outsiders wait out when joining live matches: NONE or HEADSTART.")
        private String joinTiming = "NONE";
    }

    /**
     * Nests two further sections, Assignment and Blocks, so pad options sit one level deeper than
     * the other lobby sections.
     */
    @Getter @Setter
    public static class RolePads extends OkaeriConfig {
        @Comment("Standing on pads assigns roles.")
        private boolean enabled = true;

        @Comment("Quiet assignment and exit clearing.")
        private Assignment assignment = new Assignment();

        @Comment("Concrete block mapped to each role.")
        private Blocks blocks = new Blocks();
    }

    @Getter @Setter
    public static class Assignment extends OkaeriConfig {
        @CustomKey("silent-role-assignment")
        @Comment("Pads assign without message or sound.")
        private boolean silentRoleAssignment = false;

        @CustomKey("exit-clears-role")
        @Comment("Leaving a pad drops the role to NONE.")
        private boolean exitClearsRole = false;
    }

    /**
     * Each value names a block as an identifier string. Seven pads are configured: one for each of
     * five roles plus two quickmatch modes. Every default is a different concrete colour, so no
     * two pads share a block out of the box.
     */
    @Getter @Setter
    public static class Blocks extends OkaeriConfig {
        @Comment("Pad block for speedrunners.")
        private String speedrunner = "LIME_CONCRETE";

        @Comment("Pad block for hunters.")
        private String hunter = "RED_CONCRETE";

        @Comment("Pad block for AFK players.")
        private String afk = "YELLOW_CONCRETE";

        @Comment("Pad block for spectators.")
        private String spectator = "LIGHT_GRAY_CONCRETE";

        @Comment("Pad block for NONE players.")
        private String none = "GRAY_CONCRETE";

        @CustomKey("quickmatch-standard")
        @Comment("Any-mode STANDARD pad block.")
        private String quickmatchStandard = "WHITE_CONCRETE";

        @CustomKey("quickmatch-ranked")
        @Comment("Any-mode RANKED pad block.")
        private String quickmatchRanked = "ORANGE_CONCRETE";
    }

    @Getter @Setter
    public static class Bounds extends OkaeriConfig {
        /**
         * Uses the same -1 sentinel as the general default lobby id, so with both defaults neither
         * a join nor a bounds exit names a lobby.
         */
        @CustomKey("exit-lobby-id")
        @Comment("Lobby for bounds exits; -1 is none.")
        private int exitLobbyId = -1;

        @CustomKey("exit-behavior")
        @Comment("Keep or drop membership on bounds exit: TELEPORT_BACK or MOVE_TO_LOBBY.")
        private String exitBehavior = "TELEPORT_BACK";
    }

    /**
     * Both caps default to the -1 sentinel, so with the defaults neither role's queue is capped; 0
     * is a separate value from -1.
     */
    @Getter @Setter
    public static class QueueCaps extends OkaeriConfig {
        @Comment("Max queued speedrunners; -1 is unlimited.")
        private int speedrunner = -1;

        @Comment("Max queued hunters; -1 is unlimited.")
        private int hunter = -1;
    }
}
