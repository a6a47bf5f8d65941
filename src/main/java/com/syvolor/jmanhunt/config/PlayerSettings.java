/*
 * Describes player settings as a tree of nested OkaeriConfig sections under five branches:
 * identity, combat, spectator, respawn and lounge. Every node is built eagerly by its field
 * initializer, so a fresh instance holds a complete tree with no null section. CustomKey fixes a
 * hyphenated key where the field name would differ, and Lombok supplies the accessors throughout.
 * Several leaves are JManhuntConfig.Toggle values rather than booleans. RoleRespawn is reused for
 * both roles, so those two branches share one shape.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Player settings under settings.players: combat, identity, respawn, spectators and the lounge.
 */
@Getter @Setter
public class PlayerSettings extends OkaeriConfig {
    @Comment("Role identity: assignment, colors, announcements.")
    private Identity identity = new Identity();

    @Comment("Combat rules: friendly fire and invulnerability.")
    private Combat combat = new Combat();

    @Comment("Toolbar and lock-on for the spectator role.")
    private Spectator spectator = new Spectator();

    @Comment("Second chances after dying.")
    private Respawn respawn = new Respawn();

    @Comment("Lobby toolbar and player cosmetics (premium).")
    private Lounge lounge = new Lounge();

    @Getter @Setter
    public static class Identity extends OkaeriConfig {
        @CustomKey("announce-roles")
        @Comment("Reveal roles when the match starts.")
        private AnnounceRoles announceRoles = new AnnounceRoles();

        @CustomKey("name-colors")
        @Comment("Red hunters, green speedrunners, yellow AFK, gray spectators.")
        private JManhuntConfig.Toggle nameColors = JManhuntConfig.Toggle.of(true);

        @Comment("Reset roles when a match ends.")
        private Roles roles = new Roles();
    }

    @Getter @Setter
    public static class AnnounceRoles extends OkaeriConfig {
        @Comment("List roles in chat at match start.")
        private JManhuntConfig.Toggle chat = JManhuntConfig.Toggle.of(true);

        /**
         * A full section rather than a Toggle, because the title also carries its timing and glow
         * settings.
         */
        @Comment("Flash roles as a title at match start.")
        private Title title = new Title();

        @Comment("Play sounds with the role reveal.")
        private JManhuntConfig.Toggle sounds = JManhuntConfig.Toggle.of(true);
    }

    @Getter @Setter
    public static class Title extends OkaeriConfig {
        @Comment("Announce roles as a title at match start.")
        private boolean enabled = true;

        @Comment("Role title fade, stay, and fade-out.")
        private Timing timing = new Timing();

        @Comment("Glow sweep across titles.")
        private Glow glow = new Glow();
    }

    /**
     * The three phases run one after another. With the defaults, a role title lasts 0.5 + 3.0 +
     * 1.0 = 4.5 seconds in all. Doubles allow fractions of a second.
     */
    @Getter @Setter
    public static class Timing extends OkaeriConfig {
        @CustomKey("fade-in-seconds")
        @Comment("Title fade-in time in seconds.")
        private double fadeInSeconds = 0.5;

        @CustomKey("stay-seconds")
        @Comment("Title stay time in seconds.")
        private double staySeconds = 3.0;

        @CustomKey("fade-out-seconds")
        @Comment("Title fade-out time in seconds.")
        private double fadeOutSeconds = 1.0;
    }

    /**
     * The four enabled flags choose which title kinds get the sweep. Mode, radius and maxBlend are
     * single fields, so all four kinds share one shape.
     */
    @Getter @Setter
    public static class Glow extends OkaeriConfig {
        @CustomKey("role-enabled")
        @Comment("Sweep a glow across role titles.")
        private boolean roleEnabled = true;

        @CustomKey("victory-enabled")
        @Comment("Sweep a glow across victory titles.")
        private boolean victoryEnabled = true;

        @CustomKey("defeat-enabled")
        @Comment("Sweep a glow across defeat titles.")
        private boolean defeatEnabled = true;

        @CustomKey("cancelled-enabled")
        @Comment("Sweep a glow across the cancelled title.")
        private boolean cancelledEnabled = true;

        /**
         * Held as a String, not an enum, so this class accepts any text. LINEAR and WAVE are only
         * the shapes named in its comment.
         */
        @Comment("Glow sweep shape: LINEAR or WAVE.")
        private String mode = "LINEAR";

        /**
         * A plain double. This class enforces no bound; the 0 to 1 range appears only in the
         * comment, and the same holds for maxBlend.
         */
        @Comment("Glow reach across the title, 0 to 1.")
        private double radius = 0.3;

        @CustomKey("max-blend")
        @Comment("Strongest glow blend, 0 to 1.")
        private double maxBlend = 0.6;
    }

    @Getter @Setter
    public static class Roles extends OkaeriConfig {
        /**
         * Unlike the Toggle fields built with Toggle.of(true), this one uses Toggle's no-argument
         * constructor. Its starting state is whatever that constructor sets.
         */
        @CustomKey("reset-on-game-end")
        @Comment("Clear roles when a match ends.")
        private JManhuntConfig.Toggle resetOnGameEnd = new JManhuntConfig.Toggle();
    }

    @Getter @Setter
    public static class Combat extends OkaeriConfig {
        @CustomKey("friendly-fire")
        @Comment("Whether teammates can hurt each other.")
        private FriendlyFire friendlyFire = new FriendlyFire();

        @Comment("Keep non-fighters safe from damage.")
        private Invulnerability invulnerability = new Invulnerability();
    }

    /**
     * Hunter and speedrunner flags are separate, so each side's same-team damage is switched on
     * its own. Both start false, while broadcastKills starts true.
     */
    @Getter @Setter
    public static class FriendlyFire extends OkaeriConfig {
        @Comment("Hunters can damage other hunters.")
        private boolean hunter = false;

        @Comment("Speedrunners can damage each other.")
        private boolean speedrunner = false;

        @CustomKey("broadcast-kills")
        @Comment("Broadcast same-team kills to the lobby.")
        private boolean broadcastKills = true;
    }

    @Getter @Setter
    public static class Invulnerability extends OkaeriConfig {
        @CustomKey("none-players")
        @Comment("Protect players without a role.")
        private JManhuntConfig.Toggle nonePlayers = JManhuntConfig.Toggle.of(true);

        @CustomKey("on-game-end")
        @Comment("Protect everyone when the match ends.")
        private JManhuntConfig.Toggle onGameEnd = JManhuntConfig.Toggle.of(true);
    }

    @Getter @Setter
    public static class Spectator extends OkaeriConfig {
        @Comment("Hotbar buttons for the spectator role only.")
        private Toolbar toolbar = new Toolbar();

        @Comment("Travel limit keeping spectators near the action.")
        private Travel travel = new Travel();
    }

    @Getter @Setter
    public static class Toolbar extends OkaeriConfig {
        @Comment("Layout, lock-on follow, and distance.")
        private Controls controls = new Controls();

        @Comment("Rechargeable harmless snowball item.")
        private Snowball snowball = new Snowball();

        @Comment("Toolbar button items by button.")
        private Items items = new Items();
    }

    @Getter @Setter
    public static class Controls extends OkaeriConfig {
        /**
         * The default is nine characters, one per hotbar slot, with c at index 0, p at 2, s at 6
         * and b at 8.
         */
        @Comment("Hotbar slots: c matches, p players, s snowball, b lobby.")
        private String layout = "c#p###s#b";

        @CustomKey("lock-on")
        @Comment("Follow teleported-to players automatically.")
        private boolean lockOn = true;

        @CustomKey("tp-distance")
        @Comment("Follow range in blocks before teleporting.")
        private int tpDistance = 3;
    }

    @Getter @Setter
    public static class Snowball extends OkaeriConfig {
        @Comment("Show the snowball on the toolbar.")
        private boolean enabled = true;

        @CustomKey("cooldown-seconds")
        @Comment("Snowball recharge time in seconds.")
        private int cooldownSeconds = 3;
    }

    /**
     * Item names are stored as plain strings. Nothing in this class checks that they name a real
     * material.
     */
    @Getter @Setter
    public static class Items extends OkaeriConfig {
        @Comment("Match browser button item.")
        private String lobbies = "COMPASS";

        @Comment("Player teleporter button item.")
        private String players = "BLAZE_ROD";

        @Comment("Snowball button item.")
        private String snowball = "SNOWBALL";

        @Comment("Back-to-lobby button item.")
        private String back = "PAPER";
    }

    @Getter @Setter
    public static class Travel extends OkaeriConfig {
        @Comment("Pull back spectators who roam too far.")
        private boolean enabled = true;

        /**
         * A whole number of blocks, 128 by default.
         */
        @CustomKey("max-distance")
        @Comment("Blocks from players or last-seen spots.")
        private int maxDistance = 128;
    }

    @Getter @Setter
    public static class Respawn extends OkaeriConfig {
        @Comment("Hunter lives and revive delay.")
        private RoleRespawn hunter = new RoleRespawn();

        /**
         * Built through RoleRespawn.of, so speedrunners start with respawn disabled, no delay and
         * one life. Hunters keep the class defaults: enabled, no delay and lives of -1.
         */
        @Comment("Speedrunner lives and revive delay.")
        private RoleRespawn speedrunner = RoleRespawn.of(false, 0, 1);
    }

    /**
     * One shape for both roles, so the hunter and speedrunner subsections carry the same three
     * keys.
     */
    @Getter @Setter
    public static class RoleRespawn extends OkaeriConfig {
        @Comment("Respawn after death.")
        private boolean enabled = true;

        @CustomKey("delay-seconds")
        @Comment("Seconds before respawning.")
        private int delaySeconds = 0;

        /**
         * The default of -1 marks unlimited lives. The speedrunner default overrides it with 1
         * through of.
         */
        @Comment("Lives; -1 is unlimited.")
        private int lives = -1;

        /**
         * Package-private factory. The default constructor runs the field initializers first, then
         * all three fields are overwritten with the given values.
         */
        static RoleRespawn of(boolean enabled, int delaySeconds, int lives) {
            RoleRespawn made = new RoleRespawn();
            made.enabled = enabled;
            made.delaySeconds = delaySeconds;
            made.lives = lives;
            return made;
        }
    }

    @Getter @Setter
    public static class Lounge extends OkaeriConfig {
        @Comment("Lobby-world quick toolbar.")
        private LoungeToolbar toolbar = new LoungeToolbar();

        @Comment("Footstep visibility, view distance, locked display (premium).")
        private Cosmetics cosmetics = new Cosmetics();
    }

    @Getter @Setter
    public static class LoungeToolbar extends OkaeriConfig {
        /**
         * Defaults to false, unlike the spectator toolbar's snowball and travel switches, which
         * start true.
         */
        @Comment("Hand lobby players the quick toolbar.")
        private boolean enabled = false;

        /**
         * Nine characters by default: b at index 0, c at 4, s at 7 and l at 8.
         */
        @Comment("Hotbar slots: b browser, c cosmetics, s settings, l switcher.")
        private String layout = "b###c##sl";

        @Comment("Lobby toolbar button items.")
        private ToolbarItems items = new ToolbarItems();

        @Comment("Lobby switcher hop pacing.")
        private Switcher switcher = new Switcher();

        @Comment("Quick-match browser queue pacing.")
        private Quickmatch quickmatch = new Quickmatch();
    }

    /**
     * Four items for the four layout letters. Like the spectator items, they are plain material
     * names that this class does not check.
     */
    @Getter @Setter
    public static class ToolbarItems extends OkaeriConfig {
        @Comment("Quick-match browser button item.")
        private String browser = "COMPASS";

        @Comment("Cosmetics menu button item.")
        private String cosmetics = "BREEZE_ROD";

        @Comment("Lobby switcher button item.")
        private String switcher = "MAP";

        @Comment("Personal settings button item.")
        private String settings = "PLAYER_HEAD";
    }

    @Getter @Setter
    public static class Switcher extends OkaeriConfig {
        /**
         * Shares the cooldown-seconds key name with the spectator snowball. The two sit in
         * different sections, so their paths do not clash.
         */
        @CustomKey("cooldown-seconds")
        @Comment("Lobby switch teleport cooldown in seconds.")
        private int cooldownSeconds = 3;
    }

    @Getter @Setter
    public static class Quickmatch extends OkaeriConfig {
        @CustomKey("wait-seconds")
        @Comment("Quick-match queue wait in seconds.")
        private int waitSeconds = 10;
    }

    @Getter @Setter
    public static class Cosmetics extends OkaeriConfig {
        /**
         * A String, not an enum. TEAMMATES, ENEMIES and BOTH come from the comment and are not
         * checked here.
         */
        @CustomKey("footsteps-visible-to")
        @Comment("Who sees footstep cosmetics: teammates, enemies, both: TEAMMATES, ENEMIES or BOTH.")
        private String footstepsVisibleTo = "BOTH";

        @CustomKey("in-match-view-distance")
        @Comment("View-distance cap for in-match cosmetic particles.")
        private int inMatchViewDistance = 48;

        /**
         * Also free text here. SHOW, SHOW_LOCKED and HIDE are the values its comment names.
         */
        @CustomKey("locked-visibility")
        @Comment("Locked cosmetics in menus: show, locked teaser, hide: SHOW, SHOW_LOCKED or HIDE.")
        private String lockedVisibility = "SHOW";
    }
}
