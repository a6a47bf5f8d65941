/*
 * Describes a match from start to finish as a tree of nested OkaeriConfig sections. The sections
 * cover how a match starts, what changes in play, what happens to leavers, which side gets a
 * headstart, and how either side wins or the match is cancelled. Lombok gives every field a getter
 * and a setter. Several types are reused in more than one place: RoleCounts for autostart limits,
 * RoleHeadstart for each side, RoleWinConditions for each team and TimedCondition for timed goals.
 * Their package-private of factories let a field default differ from the type's own defaults by
 * assigning the private fields directly.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Match flow settings under settings.match: start, gameplay, leaving, headstart and win conditions.
 */
@Getter @Setter
public class MatchSettings extends OkaeriConfig {
    @Comment("How matches begin: countdowns and first-hit gates.")
    private Start start = new Start();

    @Comment("In-match rules: nametags and runner boosts.")
    private Gameplay gameplay = new Gameplay();

    @Comment("Where leavers go and spawn-wait broadcasts.")
    private Leaving leaving = new Leaving();

    @CustomKey("headstart")
    @Comment("Hold one side back when the match starts.")
    private Headstarts headstarts = new Headstarts();

    @CustomKey("win-conditions")
    @Comment("Every way either side can win or cancel.")
    private WinConditions winConditions = new WinConditions();

    @Getter @Setter
    public static class Start extends OkaeriConfig {
        @Comment("Begin matches automatically once queues fill up.")
        private Autostart autostart = new Autostart();

        @CustomKey("start-on-speedrunner-damage")
        @Comment("Start only after a runner damages a hunter.")
        private StartOnSpeedrunnerDamage startOnSpeedrunnerDamage = new StartOnSpeedrunnerDamage();
    }

    @Getter @Setter
    public static class Autostart extends OkaeriConfig {
        @Comment("Start matches automatically once minimums are met.")
        private boolean enabled = false;

        @Comment("Countdown length and style.")
        private Timing timing = new Timing();

        @CustomKey("broadcast-requirements")
        @Comment("Nudge queued players about missing roles.")
        private BroadcastRequirements broadcastRequirements = new BroadcastRequirements();

        @Comment("Queued players needed before autostart fires.")
        private RoleCounts minimums = new RoleCounts();

        /**
         * Built through RoleCounts.of(-1, -1), so both maximums start at -1, unlike minimums,
         * which keep the type defaults of 1 hunter and 1 speedrunner.
         */
        @Comment("Queued players allowed before autostart refuses.")
        private RoleCounts maximums = RoleCounts.of(-1, -1);
    }

    @Getter @Setter
    public static class Timing extends OkaeriConfig {
        @CustomKey("countdown-seconds")
        @Comment("Wait before auto-starting; 0 starts at once.")
        private int countdownSeconds = 30;

        @CustomKey("countdown-style")
        @Comment("SIMPLE or VERSUS countdown announcements.")
        private String countdownStyle = "SIMPLE";
    }

    @Getter @Setter
    public static class BroadcastRequirements extends OkaeriConfig {
        @Comment("Tell queued players how many more are needed.")
        private boolean enabled = true;

        /**
         * Whole seconds; the default 60 spaces shortfall broadcasts a minute apart.
         */
        @CustomKey("interval-seconds")
        @Comment("Seconds between shortfall broadcasts.")
        private int intervalSeconds = 60;
    }

    /**
     * A plain pair of per-role counts used for both autostart minimums and maximums; a fresh
     * instance holds 1 and 1.
     */
    @Getter @Setter
    public static class RoleCounts extends OkaeriConfig {
        @Comment("Hunters.")
        private int hunter = 1;

        @Comment("Speedrunners.")
        private int speedrunner = 1;

        /**
         * Package-private factory that writes the private fields directly, for defaults other than
         * 1 and 1. It returns a new instance on each call, so two fields built with it never share
         * one object.
         */
        static RoleCounts of(int hunter, int speedrunner) {
            RoleCounts made = new RoleCounts();
            made.hunter = hunter;
            made.speedrunner = speedrunner;
            return made;
        }
    }

    @Getter @Setter
    public static class StartOnSpeedrunnerDamage extends OkaeriConfig {
        @Comment("Start only after a speedrunner hits a hunter.")
        private boolean enabled = false;

        @CustomKey("delay-seconds")
        @Comment("Seconds to wait for the hit; -1 waits forever.")
        private int delaySeconds = -1;

        /**
         * CANCEL and START are free text in a String. With delaySeconds at its default of -1 there
         * is no timeout, so this value only comes into play once a delay is set.
         */
        @CustomKey("on-expire")
        @Comment("Cancel the match or force-start on timeout: CANCEL or START.")
        private String onExpire = "CANCEL";

        @CustomKey("start-in-adventure-mode")
        @Comment("Hold players in adventure mode pre-start.")
        private boolean startInAdventureMode = true;

        /**
         * Whole seconds; the default 30 puts a reminder every half minute while players wait for
         * the first hit.
         */
        @CustomKey("reminder-interval")
        @Comment("Seconds between pre-start reminders.")
        private int reminderInterval = 30;
    }

    @Getter @Setter
    public static class Gameplay extends OkaeriConfig {
        @CustomKey("game-boosts")
        @Comment("Bump structure rates and barter luck for runners.")
        private GameBoosts gameBoosts = new GameBoosts();

        @Comment("Hide nametags between match players.")
        private Nametags nametags = new Nametags();
    }

    @Getter @Setter
    public static class GameBoosts extends OkaeriConfig {
        /**
         * Each of the four boosts is a JManhuntConfig.Toggle built with its no-argument
         * constructor, so all of them take whatever default that type gives.
         */
        @CustomKey("piglin-barter")
        @Comment("Custom piglin barter odds.")
        private JManhuntConfig.Toggle piglinBarter = new JManhuntConfig.Toggle();

        @CustomKey("nether-structures")
        @Comment("Boost fortress and bastion generation.")
        private JManhuntConfig.Toggle netherStructures = new JManhuntConfig.Toggle();

        @CustomKey("overworld-structures")
        @Comment("Boost overworld structure generation.")
        private JManhuntConfig.Toggle overworldStructures = new JManhuntConfig.Toggle();

        @CustomKey("disable-brutes")
        @Comment("Block natural piglin brute spawns.")
        private JManhuntConfig.Toggle disableBrutes = new JManhuntConfig.Toggle();
    }

    @Getter @Setter
    public static class Nametags extends OkaeriConfig {
        @Comment("Master switch for nametag hiding.")
        private boolean enabled = false;

        @Comment("ENEMY hides foes, TEAMMATES allies, ALL everyone.")
        private String mode = "ENEMY";

        @CustomKey("hide-fake-spectators")
        @Comment("Also hide waiting Fake Spectators.")
        private boolean hideFakeSpectators = true;
    }

    @Getter @Setter
    public static class Leaving extends OkaeriConfig {
        @Comment("Where leavers go: SPECTATOR or LOBBY.")
        private String destination = "SPECTATOR";

        /**
         * ALLOW and FORCE_ONLY are held as a String, so other values still load.
         */
        @CustomKey("eliminated-rejoin")
        @Comment("ALLOW rejoins eliminated fresh; FORCE_ONLY needs -force.")
        private String eliminatedRejoin = "ALLOW";

        /**
         * Whole seconds; the default 10 spaces limbo broadcasts ten seconds apart.
         */
        @CustomKey("limbo-broadcast-interval")
        @Comment("Seconds between multi-player limbo broadcasts.")
        private int limboBroadcastInterval = 10;

        @CustomKey("limbo-countdown-enabled")
        @Comment("Show waiting players their final seconds as titles.")
        private boolean limboCountdownEnabled = true;

        /**
         * Only the comment states the range of 1 to 15; the int field itself accepts any value,
         * and the default 5 lies inside the range.
         */
        @CustomKey("limbo-countdown-titled-seconds")
        @Comment("Final hold seconds shown as titles, 1 to 15.")
        private int limboCountdownTitledSeconds = 5;
    }

    /**
     * Holds one RoleHeadstart per side. By default only the speedrunner entry is enabled: hunter
     * keeps the type default of false, while speedrunner is built with RoleHeadstart.of(true, 30).
     * Both delays come to 30 seconds.
     */
    @Getter @Setter
    public static class Headstarts extends OkaeriConfig {
        @Comment("Hunters play while runners wait as Fake Spectators.")
        private RoleHeadstart hunter = new RoleHeadstart();

        @Comment("Runners play while hunters wait as Fake Spectators.")
        private RoleHeadstart speedrunner = RoleHeadstart.of(true, 30);

        @Comment("Extra rules for headstart-held players.")
        private HeadstartRestrictions restrictions = new HeadstartRestrictions();
    }

    @Getter @Setter
    public static class RoleHeadstart extends OkaeriConfig {
        @Comment("Hold the other side as Fake Spectators at match start.")
        private boolean enabled = false;

        @CustomKey("delay-seconds")
        @Comment("Head start length in seconds.")
        private int delaySeconds = 30;

        /**
         * Sets both private fields directly and returns a new instance, which lets the speedrunner
         * default be enabled while the type's own default stays disabled.
         */
        static RoleHeadstart of(boolean enabled, int delaySeconds) {
            RoleHeadstart made = new RoleHeadstart();
            made.enabled = enabled;
            made.delaySeconds = delaySeconds;
            return made;
        }
    }

    /**
     * Groups three switched sub-sections under a master enabled flag. Sphere is declared inside
     * this class, so its full name is HeadstartRestrictions.Sphere, while Style and Wave are
     * top-level members of MatchSettings.
     */
    @Getter @Setter
    public static class HeadstartRestrictions extends OkaeriConfig {
        @Comment("Master switch for headstart restrictions.")
        private boolean enabled = true;

        @Comment("Sphere the held player cannot leave.")
        private Traversal traversal = new Traversal();

        @Comment("Potion effect while held.")
        private Effects effects = new Effects();

        @Comment("Wave sphere around each held anchor.")
        private Sphere sphere = new Sphere();

        @Getter @Setter
        public static class Sphere extends OkaeriConfig {
            @Comment("Master switch for the sphere.")
            private boolean enabled = true;

            @Comment("Sphere look: type, color, spacing.")
            private Style style = new Style();

            @Comment("Pulse motion: blink or wave.")
            private Wave wave = new Wave();
        }
    }

    @Getter @Setter
    public static class Traversal extends OkaeriConfig {
        @Comment("Rubberband held players that leave the sphere.")
        private boolean enabled = true;

        /**
         * A radius, not a diameter: the default 5.0 gives a sphere 10 blocks across, centred on
         * the recorded point.
         */
        @CustomKey("max-distance")
        @Comment("Sphere radius in blocks around the recorded point.")
        private double maxDistance = 5.0;
    }

    @Getter @Setter
    public static class Effects extends OkaeriConfig {
        @Comment("Apply the effect at hold time, clear at release.")
        private boolean enabled = false;

        @Comment("Effect id; unknown ids warn and skip.")
        private String effect = "SLOWNESS";

        /**
         * In Minecraft, amplifier 0 is the first effect level, so the default applies the effect
         * at its weakest.
         */
        @Comment("Effect amplifier, minimum 0.")
        private int amplifier = 0;
    }

    @Getter @Setter
    public static class Style extends OkaeriConfig {
        @Comment("Sphere particle shape, from dust to hearts.")
        private String type = "DUST";

        @Comment("Sphere hex color, dust only.")
        private String color = "#de7766";

        /**
         * Smaller values place points closer together, so more points are drawn; the default puts
         * them one block apart.
         */
        @CustomKey("point-spacing")
        @Comment("Blocks between sphere points.")
        private double pointSpacing = 1.0;
    }

    @Getter @Setter
    public static class Wave extends OkaeriConfig {
        /**
         * INTERVAL goes with the interval field below, and SINE_WAVE with the direction, length
         * and speed fields. The String type does not check the value against these names.
         */
        @CustomKey("pulse-mode")
        @Comment("Blink the sphere or sweep a wave: INTERVAL or SINE_WAVE.")
        private String pulseMode = "INTERVAL";

        /**
         * The default 0.5 seconds gives two blinks per second.
         */
        @Comment("Seconds between blinks.")
        private double interval = 0.5;

        /**
         * Measured in degrees, so 0.0 and 360.0 name the same direction.
         */
        @CustomKey("wave-direction-angle")
        @Comment("Wave travel direction in degrees.")
        private double waveDirectionAngle = 0.0;

        @CustomKey("wave-length")
        @Comment("Wave length in blocks.")
        private double waveLength = 8.0;

        /**
         * At 0.5 Hz one wave period lasts 2 seconds. With the 8-block wave length, the wave
         * travels 8 × 0.5 = 4 blocks per second.
         */
        @CustomKey("wave-speed")
        @Comment("Wave speed in Hz.")
        private double waveSpeed = 0.5;
    }

    /**
     * Both team entries use RoleWinConditions. Hunter keeps every goal at the type defaults.
     * Speedrunner is built with RoleWinConditions.of, so its kill-mob goal starts enabled for
     * ENDER_DRAGON. Its item, advancement and timed goals start at their disabled type defaults,
     * and exit-end uses a plain Toggle.
     */
    @Getter @Setter
    public static class WinConditions extends OkaeriConfig {
        @Comment("Cancel the match instead of crowning a winner.")
        private Cancel cancel = new Cancel();

        @Comment("Victory goals for the hunter team.")
        private RoleWinConditions hunter = new RoleWinConditions();

        @Comment("Victory goals for the speedrunner team.")
        private RoleWinConditions speedrunner = RoleWinConditions.of(
                new AcquireItem(), new JManhuntConfig.Toggle(), KillMob.of(true, "ENDER_DRAGON"),
                new ReachAdvancement(), new TimedCondition());
    }

    @Getter @Setter
    public static class Cancel extends OkaeriConfig {
        @CustomKey("survived-time")
        @Comment("Match cancels after this many survived seconds.")
        private TimedCondition survivedTime = new TimedCondition();
    }

    /**
     * Shared by the cancel survived-time entry and each team's survive-time goal; 3600 seconds is
     * one hour.
     */
    @Getter @Setter
    public static class TimedCondition extends OkaeriConfig {
        @Comment("Turns this condition on.")
        private boolean enabled = false;

        @Comment("Seconds survived before it triggers.")
        private int time = 3600;
    }

    /**
     * Used for both teams' entries in WinConditions, each with its own instance.
     */
    @Getter @Setter
    public static class RoleWinConditions extends OkaeriConfig {
        @CustomKey("acquire-item")
        @Comment("Hunters win by holding an item.")
        private AcquireItem acquireItem = new AcquireItem();

        @CustomKey("exit-end")
        @Comment("Hunters win by exiting the End.")
        private JManhuntConfig.Toggle exitEnd = new JManhuntConfig.Toggle();

        @CustomKey("kill-mob")
        @Comment("Hunters win by killing a mob.")
        private KillMob killMob = new KillMob();

        @CustomKey("reach-advancement")
        @Comment("Hunters win via an advancement.")
        private ReachAdvancement reachAdvancement = new ReachAdvancement();

        @CustomKey("survive-time")
        @Comment("Hunters win by surviving.")
        private TimedCondition surviveTime = new TimedCondition();

        /**
         * Takes all five goals and assigns them directly, so a field default in WinConditions can
         * differ from this type's defaults. The passed objects are stored as given, not copied.
         */
        static RoleWinConditions of(AcquireItem acquireItem, JManhuntConfig.Toggle exitEnd, KillMob killMob,
                ReachAdvancement reachAdvancement, TimedCondition surviveTime) {
            RoleWinConditions made = new RoleWinConditions();
            made.acquireItem = acquireItem;
            made.exitEnd = exitEnd;
            made.killMob = killMob;
            made.reachAdvancement = reachAdvancement;
            made.surviveTime = surviveTime;
            return made;
        }
    }

    @Getter @Setter
    public static class AcquireItem extends OkaeriConfig {
        @Comment("Win by holding the item.")
        private boolean enabled = false;

        @Comment("Item that wins.")
        private String item = "DRAGON_EGG";
    }

    @Getter @Setter
    public static class KillMob extends OkaeriConfig {
        @Comment("Win by killing the mob.")
        private boolean enabled = false;

        @Comment("Mob that must die.")
        private String mob = "ENDER_DRAGON";

        /**
         * The speedrunner default uses this to switch the dragon goal on; each call returns a
         * fresh instance.
         */
        static KillMob of(boolean enabled, String mob) {
            KillMob made = new KillMob();
            made.enabled = enabled;
            made.mob = mob;
            return made;
        }
    }

    @Getter @Setter
    public static class ReachAdvancement extends OkaeriConfig {
        @Comment("Win by reaching the advancement.")
        private boolean enabled = false;

        /**
         * A namespaced advancement key; the default is the vanilla advancement for killing the
         * Ender Dragon.
         */
        @Comment("Advancement that wins.")
        private String advancement = "minecraft:end/kill_dragon";
    }
}
