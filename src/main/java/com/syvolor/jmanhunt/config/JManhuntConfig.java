/*
 * Declares config.yml as a tree of OkaeriConfig sections. The root holds five top-level sections,
 * and each nested static class is one YAML mapping whose fields are its keys; camelCase fields
 * carry a @CustomKey that gives their kebab-case YAML name. Every field starts from an
 * initializer, so a newly constructed tree already holds a complete set of defaults before any
 * file is read. Lombok's @Getter and @Setter on each class give accessors that walk the same path,
 * for example getSettings().getCompass().getActions().getManual(). Leaf shapes such as Toggle,
 * DistanceLimit and RoleDistanceLimits are reused at several paths, and each use gets its own
 * instance.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The root settings file, config.yml: the player-facing settings, the advanced section, the world
 * engine, career statistics and the update checker. Each key's dotted path (for example
 * settings.server.language) is what {@link ConfigService} reads and writes. Sections shared by
 * several files (such as {@link Toggle}) are declared here.
 */
@Getter @Setter
public class JManhuntConfig extends OkaeriConfig {
    /**
     * Built eagerly, like every section field below, so getSettings() returns a populated object
     * right after construction and callers need no null check at this level.
     */
    @Comment("Player-facing settings: match, compass, players, server and the cinematic.")
    private Settings settings = new Settings();

    /**
     * Typed as the top-level AdvancedConfig class, so its keys sit under advanced in config.yml
     * but their shape and defaults come from that class rather than this one.
     */
    @Comment("Power-user controls: match lifecycle, lobbies, interop and particles.")
    private AdvancedConfig advanced = new AdvancedConfig();

    @CustomKey("world-engine")
    @Comment("Grid engine: cells, borders, spawns, particles.")
    private WorldEngineConfig worldEngine = new WorldEngineConfig();

    /**
     * Holds the recording switch, the leaderboard rule and both database backends, so every
     * storage choice for career data lives in this one subtree.
     */
    @Comment("Career statistics storage.")
    private Statistics statistics = new Statistics();

    /**
     * Read from update-checker. Both the master switch and all three release flags default to
     * true, so a new file notifies about every release kind.
     */
    @CustomKey("update-checker")
    @Comment("Check for new releases.")
    private UpdateChecker updateChecker = new UpdateChecker();

    /**
     * Of its five subsections, only compass uses a nested class declared here. Match, players,
     * server and cinematic use top-level classes of their own.
     */
    @Getter @Setter
    public static class Settings extends OkaeriConfig {
        @Comment("Match flow: start, headstart, gameplay, leaving, victory.")
        private MatchSettings match = new MatchSettings();

        @Comment("Tracking compass: who gets one and how it behaves.")
        private Compass compass = new Compass();

        @Comment("Identity, respawn, combat, and spectators.")
        private PlayerSettings players = new PlayerSettings();

        @Comment("Broadcasts, spawn-camp guard, and status output.")
        private ServerSettings server = new ServerSettings();

        @Comment("Camera flight before the teleports.")
        private CinematicSettings cinematic = new CinematicSettings();
    }

    /**
     * A one-key section holding only enabled. A plain new Toggle() starts off, so a field that
     * should default to on is built with Toggle.of(true) instead.
     */
    @Getter @Setter
    public static class Toggle extends OkaeriConfig {
        @Comment("Turns this on or off.")
        private boolean enabled = false;

        /**
         * Package-private factory that writes the field directly. Each call returns a new object,
         * so two fields built from it never share state, and a setter on one leaves the other
         * untouched.
         */
        static Toggle of(boolean enabled) {
            Toggle made = new Toggle();
            made.enabled = enabled;
            return made;
        }
    }

    /**
     * Root of settings.compass. Its five parts cover how the item is handed out, what the clicks
     * do, how the signal degrades, what the holder sees, and the range caps per role.
     */
    @Getter @Setter
    public static class Compass extends OkaeriConfig {
        @Comment("How holders get and keep their compass.")
        private Obtaining obtaining = new Obtaining();

        @Comment("Automatic, manual, cycling, and teammate actions.")
        private Actions actions = new Actions();

        @Comment("Needle signal: interference and inaccuracy.")
        private Signal signal = new Signal();

        @Comment("Actionbar, chat, and other compass feedback.")
        private Feedback feedback = new Feedback();

        @CustomKey("distance-limits")
        @Comment("Per-role tracking range limits.")
        private DistanceLimits distanceLimits = new DistanceLimits();
    }

    /**
     * Groups the item, the role flags and the death rule under settings.compass.obtaining.
     */
    @Getter @Setter
    public static class Obtaining extends OkaeriConfig {
        @Comment("Tracking item and inventory lock.")
        private Inventory inventory = new Inventory();

        @CustomKey("given-to")
        @Comment("Which roles receive a tracking compass.")
        private GivenTo givenTo = new GivenTo();

        /**
         * Off by default because new Toggle() starts disabled. The full path is
         * settings.compass.obtaining.drop-on-death.enabled.
         */
        @CustomKey("drop-on-death")
        @Comment("Whether the compass drops when its holder dies.")
        private Toggle dropOnDeath = new Toggle();
    }

    @Getter @Setter
    public static class Inventory extends OkaeriConfig {
        /**
         * Held as a free String rather than a typed material, so any text loads. The default is
         * COMPASS.
         */
        @Comment("Item handed out as the tracking compass.")
        private String item = "COMPASS";

        @CustomKey("lock-to-inventory")
        @Comment("Lock the compass to the inventory.")
        private boolean lockToInventory = true;
    }

    /**
     * Two independent flags. With the defaults only hunters get one, and the file may set both
     * true or both false.
     */
    @Getter @Setter
    public static class GivenTo extends OkaeriConfig {
        @Comment("Hunters receive a tracking compass.")
        private boolean hunters = true;

        @Comment("Speedrunners receive a tracking compass.")
        private boolean speedrunners = false;
    }

    @Getter @Setter
    public static class Actions extends OkaeriConfig {
        @Comment("Right-click refreshes and their analysis.")
        private Manual manual = new Manual();

        @Comment("Scheduled automatic refreshes.")
        private Auto auto = new Auto();

        @CustomKey("target-cycling")
        @Comment("Cycle locked targets with left-click.")
        private TargetCycling targetCycling = new TargetCycling();

        @Comment("Track teammates with shift-click.")
        private Teammates teammates = new Teammates();
    }

    /**
     * The click switch and the analysis section are separate. Manual refresh starts on while
     * analysis.enabled starts off, and analysis values stay configurable whatever enabled holds.
     */
    @Getter @Setter
    public static class Manual extends OkaeriConfig {
        @Comment("Right-click refreshes the compass target.")
        private boolean enabled = true;

        @Comment("Delayed analysis with tick sounds and commands.")
        private Analysis analysis = new Analysis();
    }

    /**
     * Sits at settings.compass.actions.manual.analysis. Debuffs is a Toggle, so it starts disabled
     * along with the analysis itself, the cost and the early cancel.
     */
    @Getter @Setter
    public static class Analysis extends OkaeriConfig {
        @Comment("Analysis lag applies to right-click refreshes.")
        private boolean enabled = false;

        @Comment("Cooldowns, delays, and tick sounds.")
        private Timing timing = new Timing();

        @Comment("Charge holders for analyses.")
        private Cost cost = new Cost();

        @Comment("Effects held while analysis runs.")
        private Toggle debuffs = new Toggle();

        @CustomKey("cancel-early")
        @Comment("Shorten doomed analyses.")
        private CancelEarly cancelEarly = new CancelEarly();
    }

    /**
     * cooldown is a whole-second int, while the other three accept fractions as doubles. With the
     * defaults a run takes exactly 2.0 seconds because the deviation is 0.0.
     */
    @Getter @Setter
    public static class Timing extends OkaeriConfig {
        @Comment("Seconds between accepted refresh clicks.")
        private int cooldown = 0;

        @CustomKey("delay-seconds")
        @Comment("Seconds the analysis takes to complete.")
        private double delaySeconds = 2.0;

        @CustomKey("delay-deviation-seconds")
        @Comment("Random jitter on the analysis delay.")
        private double delayDeviationSeconds = 0.0;

        @CustomKey("sound-interval-seconds")
        @Comment("Seconds between analysis tick sounds.")
        private double soundIntervalSeconds = 0.5;
    }

    /**
     * The master flag starts false, and each of the three charge kinds under payment has its own
     * enabled flag that also starts false.
     */
    @Getter @Setter
    public static class Cost extends OkaeriConfig {
        @Comment("Analyses charge the holder.")
        private boolean enabled = false;

        @Comment("One container per charge.")
        private Payment payment = new Payment();

        @CustomKey("poverty-behavior")
        @Comment("When the holder cannot pay.")
        private PovertyBehavior povertyBehavior = new PovertyBehavior();
    }

    @Getter @Setter
    public static class Payment extends OkaeriConfig {
        @Comment("When to charge, and the failure wait.")
        private Terms terms = new Terms();

        @Comment("Hunger pool charge.")
        private Saturation saturation = new Saturation();

        @Comment("Health charge.")
        private Health health = new Health();

        @CustomKey("exp-level")
        @Comment("Experience charge.")
        private ExpLevel expLevel = new ExpLevel();
    }

    /**
     * Both fields are plain values. costOn is a String, not an enum, so any text loads and the
     * default is SUCCESS. failureCooldown is a whole-number int defaulting to 3.
     */
    @Getter @Setter
    public static class Terms extends OkaeriConfig {
        @CustomKey("cost-on")
        @Comment("Charge at INITIATE, SUCCESS, or both.")
        private String costOn = "SUCCESS";

        @CustomKey("failure-cooldown")
        @Comment("Wait after a cost-too-high block.")
        private int failureCooldown = 3;
    }

    /**
     * The value is a double, so fractional points such as 2.5 load, unlike the int used by
     * ExpLevel.
     */
    @Getter @Setter
    public static class Saturation extends OkaeriConfig {
        @Comment("Charge the hunger pool.")
        private boolean enabled = false;

        @Comment("Hunger pool points charged.")
        private double value = 2.0;
    }

    /**
     * The charge kind under payment. PlayerStatsHealth is a different class for the interference
     * check, so the two health sections are not interchangeable.
     */
    @Getter @Setter
    public static class Health extends OkaeriConfig {
        @Comment("Charge health.")
        private boolean enabled = false;

        @Comment("Health points charged.")
        private double value = 2.0;

        @CustomKey("can-kill")
        @Comment("The charge can kill.")
        private boolean canKill = false;
    }

    /**
     * Levels are counted as a whole-number int, defaulting to one level per charge.
     */
    @Getter @Setter
    public static class ExpLevel extends OkaeriConfig {
        @Comment("Charge exp levels.")
        private boolean enabled = false;

        @Comment("Exp levels charged.")
        private int value = 1;
    }

    /**
     * Both flags start true.
     */
    @Getter @Setter
    public static class PovertyBehavior extends OkaeriConfig {
        @CustomKey("cancel-when-poor")
        @Comment("Abort when the holder cannot pay.")
        private boolean cancelWhenPoor = true;

        @CustomKey("show-reason")
        @Comment("Name each lacking charge.")
        private boolean showReason = true;
    }

    /**
     * Off by default. The multiplier is a double defaulting to 0.5.
     */
    @Getter @Setter
    public static class CancelEarly extends OkaeriConfig {
        @Comment("Doomed analyses finish early.")
        private boolean enabled = false;

        @CustomKey("time-multiplier")
        @Comment("Remaining time a doomed run keeps.")
        private double timeMultiplier = 0.5;
    }

    /**
     * interval and deviation are whole seconds held as ints. The defaults give a steady 10-second
     * period with no jitter, and nothing runs until enabled is set.
     */
    @Getter @Setter
    public static class Auto extends OkaeriConfig {
        @Comment("Refresh on the automatic clock.")
        private boolean enabled = false;

        @Comment("Seconds between automatic retargets.")
        private int interval = 10;

        @Comment("Random jitter on the auto interval.")
        private int deviation = 0;
    }

    /**
     * maxTargets defaults to -1, not a positive count, while scrollCooldown accepts fractions of a
     * second such as the default 0.5.
     */
    @Getter @Setter
    public static class TargetCycling extends OkaeriConfig {
        @Comment("Left-click cycles locked compass targets.")
        private boolean enabled = true;

        @CustomKey("max-targets")
        @Comment("Most targets the lock can cycle through.")
        private int maxTargets = -1;

        @CustomKey("scroll-cooldown")
        @Comment("Seconds between lock scrolls.")
        private double scrollCooldown = 0.5;
    }

    /**
     * Shift-click tracking starts enabled, with a fractional 1.0-second gap between switches.
     */
    @Getter @Setter
    public static class Teammates extends OkaeriConfig {
        @Comment("Shift-click toggles teammate tracking.")
        private boolean enabled = true;

        @CustomKey("switch-cooldown")
        @Comment("Seconds between teammate switches.")
        private double switchCooldown = 1.0;
    }

    /**
     * The two ways of degrading the signal are independent. Inaccuracy and interference each have
     * their own enabled flag, and both start false.
     */
    @Getter @Setter
    public static class Signal extends OkaeriConfig {
        @Comment("Drift the needle and distance off truth.")
        private Inaccuracy inaccuracy = new Inaccuracy();

        @Comment("Jam tracking by height, biome, light, and more.")
        private Interference interference = new Interference();
    }

    /**
     * Only enabled lives here. Model, thresholds and hotspot each keep their own defaults, and
     * those apply whatever this flag says.
     */
    @Getter @Setter
    public static class Inaccuracy extends OkaeriConfig {
        @Comment("Wander readings around the target.")
        private boolean enabled = false;

        @Comment("Error shape and which readout drifts.")
        private Model model = new Model();

        @Comment("When the error starts and caps.")
        private Thresholds thresholds = new Thresholds();

        @CustomKey("accuracy-hotspot")
        @Comment("Idling targets get easier to pin.")
        private AccuracyHotspot accuracyHotspot = new AccuracyHotspot();
    }

    /**
     * inaccurateOn is a free String defaulting to BOTH. The two shares are doubles, starting at
     * 0.0 and 0.1.
     */
    @Getter @Setter
    public static class Model extends OkaeriConfig {
        @CustomKey("inner-deadzone")
        @Comment("Hole in the middle of the error.")
        private double innerDeadzone = 0.0;

        @CustomKey("drift-radius")
        @Comment("Wander range as a share of range.")
        private double driftRadius = 0.1;

        @CustomKey("inaccurate-on")
        @Comment("Drift the needle, distance, or both: NEEDLE, DISTANCE or BOTH.")
        private String inaccurateOn = "BOTH";
    }

    /**
     * Two separate ints defaulting to 50 and 1000. The class itself keeps no relation between
     * them.
     */
    @Getter @Setter
    public static class Thresholds extends OkaeriConfig {
        @CustomKey("min-distance")
        @Comment("Range past which error starts.")
        private int minDistance = 50;

        @CustomKey("max-distance")
        @Comment("Range past which error caps.")
        private int maxDistance = 1000;
    }

    /**
     * With the defaults, 30 kept points taken 10 seconds apart span 300 seconds of samples. Both
     * fractions default to 0.5.
     */
    @Getter @Setter
    public static class AccuracyHotspot extends OkaeriConfig {
        @Comment("Track where targets linger.")
        private boolean enabled = false;

        @CustomKey("hotspot-radius")
        @Comment("Samples this close count as one.")
        private int hotspotRadius = 16;

        @CustomKey("sample-interval")
        @Comment("Seconds between saved spots.")
        private int sampleInterval = 10;

        @CustomKey("max-points")
        @Comment("Past spots kept per target.")
        private int maxPoints = 30;

        @CustomKey("full-accuracy-fraction")
        @Comment("Share of spots for full bonus.")
        private double fullAccuracyFraction = 0.5;

        @CustomKey("max-reduction")
        @Comment("Error removed at full bonus.")
        private double maxReduction = 0.5;
    }

    /**
     * Holds the master switch and four groups of checks plus the policy. Each leaf check below
     * starts disabled on its own.
     */
    @Getter @Setter
    public static class Interference extends OkaeriConfig {
        @Comment("Master switch for signal interference.")
        private boolean enabled = false;

        @Comment("Holder-state options.")
        private Holder holder = new Holder();

        @Comment("Target-state options.")
        private Target target = new Target();

        @Comment("Position options.")
        private Terrain terrain = new Terrain();

        @Comment("Ambient options.")
        private Climate climate = new Climate();

        @Comment("Fail count, bypass chance, reason readout.")
        private Policy policy = new Policy();
    }

    /**
     * Groups checks on the holder's state. Their check-on defaults are all HOLDER, unlike the
     * terrain and climate checks.
     */
    @Getter @Setter
    public static class Holder extends OkaeriConfig {
        @CustomKey("player-stats")
        @Comment("Health, hunger, and level jams.")
        private PlayerStats playerStats = new PlayerStats();

        @Comment("Interfere while the holder is moving.")
        private Movement movement = new Movement();
    }

    /**
     * Three separate leaf sections, each with its own enabled flag, minimum and check-on string.
     */
    @Getter @Setter
    public static class PlayerStats extends OkaeriConfig {
        @Comment("Low health jams tracking.")
        private PlayerStatsHealth health = new PlayerStatsHealth();

        @Comment("Low hunger jams tracking.")
        private Hunger hunger = new Hunger();

        @Comment("Low exp level jams tracking.")
        private Experience experience = new Experience();
    }

    /**
     * minHealth is a double, 6.0 by default, so half points load, while the hunger and exp
     * minimums below are ints.
     */
    @Getter @Setter
    public static class PlayerStatsHealth extends OkaeriConfig {
        @Comment("Low health can interfere.")
        private boolean enabled = false;

        @CustomKey("min-health")
        @Comment("Minimum health points.")
        private double minHealth = 6.0;

        @CustomKey("check-on")
        @Comment("Sides whose health must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "HOLDER";
    }

    @Getter @Setter
    public static class Hunger extends OkaeriConfig {
        @Comment("Low hunger can interfere.")
        private boolean enabled = false;

        @CustomKey("min-hunger")
        @Comment("Minimum hunger bar level.")
        private int minHunger = 6;

        @CustomKey("check-on")
        @Comment("Sides whose hunger must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "HOLDER";
    }

    @Getter @Setter
    public static class Experience extends OkaeriConfig {
        @Comment("Low exp level can interfere.")
        private boolean enabled = false;

        @CustomKey("min-exp-level")
        @Comment("Minimum exp level.")
        private int minExpLevel = 1;

        @CustomKey("check-on")
        @Comment("Sides whose level must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "HOLDER";
    }

    /**
     * The distance threshold is a double, 5.0 by default, and check-on starts at HOLDER.
     */
    @Getter @Setter
    public static class Movement extends OkaeriConfig {
        @Comment("Moving can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("threshold-blocks")
        @Comment("Blocks moved before interference.")
        private double thresholdBlocks = 5.0;

        @CustomKey("check-on")
        @Comment("Sides whose movement must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "HOLDER";
    }

    /**
     * A nested config section that shares its simple name with no other class in this file. It
     * holds the invisibility and sight checks.
     */
    @Getter @Setter
    public static class Target extends OkaeriConfig {
        @Comment("Invisibility that jams tracking.")
        private Invisible invisible = new Invisible();

        @CustomKey("line-of-sight")
        @Comment("Block tracking without line of sight.")
        private LineOfSight lineOfSight = new LineOfSight();
    }

    /**
     * One of the few holder-or-target checks whose check-on starts at TARGET rather than HOLDER.
     */
    @Getter @Setter
    public static class Invisible extends OkaeriConfig {
        @Comment("Invisibility can interfere.")
        private boolean enabled = false;

        @CustomKey("check-on")
        @Comment("Sides whose invisibility interferes: HOLDER, TARGET or BOTH.")
        private String checkOn = "TARGET";
    }

    /**
     * interfereWhen is a free String defaulting to VISIBLE. The ray cap is an int of 64.
     */
    @Getter @Setter
    public static class LineOfSight extends OkaeriConfig {
        @Comment("Line of sight can interfere.")
        private boolean enabled = false;

        @CustomKey("interfere-when")
        @Comment("Sight condition that interferes: VISIBLE or HIDDEN.")
        private String interfereWhen = "VISIBLE";

        @CustomKey("max-ray-distance")
        @Comment("Longest clean sight ray.")
        private int maxRayDistance = 64;
    }

    /**
     * All three position checks default check-on to TARGET and start disabled.
     */
    @Getter @Setter
    public static class Terrain extends OkaeriConfig {
        @Comment("Jam tracking outside a height band.")
        private Altitude altitude = new Altitude();

        @Comment("Jam tracking under too many blocks.")
        private Underground underground = new Underground();

        @Comment("Jam tracking under too much water.")
        private Underwater underwater = new Underwater();
    }

    /**
     * The clean band defaults from a minY of -64 to a maxY of 320, both ints.
     */
    @Getter @Setter
    public static class Altitude extends OkaeriConfig {
        @Comment("Altitude can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("min-y")
        @Comment("Lowest clean altitude.")
        private int minY = -64;

        @CustomKey("max-y")
        @Comment("Highest clean altitude.")
        private int maxY = 320;

        @CustomKey("check-on")
        @Comment("Sides whose altitude must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "TARGET";
    }

    /**
     * ignoreTransparent starts true, and the overhead cap defaults to 3 blocks.
     */
    @Getter @Setter
    public static class Underground extends OkaeriConfig {
        @Comment("Depth can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("ignore-transparent")
        @Comment("Glass and leaves do not count as cover.")
        private boolean ignoreTransparent = true;

        @CustomKey("max-blocks-above")
        @Comment("Most clean blocks overhead.")
        private int maxBlocksAbove = 3;

        @CustomKey("check-on")
        @Comment("Sides whose cover must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "TARGET";
    }

    /**
     * A separate section from Underground, with its own cap of 2 and its own check-on.
     */
    @Getter @Setter
    public static class Underwater extends OkaeriConfig {
        @Comment("Water can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("max-blocks-above")
        @Comment("Most clean water overhead.")
        private int maxBlocksAbove = 2;

        @CustomKey("check-on")
        @Comment("Sides whose water must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "TARGET";
    }

    @Getter @Setter
    public static class Climate extends OkaeriConfig {
        @Comment("Biomes that jam tracking.")
        private Biome biome = new Biome();

        @CustomKey("light-level")
        @Comment("Light levels that jam tracking.")
        private LightLevel lightLevel = new LightLevel();

        @Comment("Weather that jams tracking.")
        private Weather weather = new Weather();
    }

    /**
     * interfereIn starts as a new, empty ArrayList for each instance, so instances never share a
     * list. Enabling the check without listing any biome leaves the list empty.
     */
    @Getter @Setter
    public static class Biome extends OkaeriConfig {
        @Comment("Biomes can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("interfere-in")
        @Comment("Biomes that interfere.")
        private List<String> interfereIn = new ArrayList<>();

        @CustomKey("check-on")
        @Comment("Sides whose biome must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "TARGET";
    }

    /**
     * Both light minimums default to 0, and interfereWhen is a free String defaulting to BELOW.
     */
    @Getter @Setter
    public static class LightLevel extends OkaeriConfig {
        @Comment("Light can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("interfere-when")
        @Comment("Light condition that interferes: BELOW or ABOVE.")
        private String interfereWhen = "BELOW";

        @CustomKey("min-block-light")
        @Comment("Lowest clean block light.")
        private int minBlockLight = 0;

        @CustomKey("min-sky-light")
        @Comment("Lowest clean sky light.")
        private int minSkyLight = 0;

        @CustomKey("check-on")
        @Comment("Sides whose light must pass: HOLDER, TARGET or BOTH.")
        private String checkOn = "TARGET";
    }

    /**
     * interfereDuring is a free String defaulting to THUNDER. This section has no check-on key.
     */
    @Getter @Setter
    public static class Weather extends OkaeriConfig {
        @Comment("Weather can interfere with tracking.")
        private boolean enabled = false;

        @CustomKey("interfere-during")
        @Comment("Weather that interferes: RAIN or THUNDER.")
        private String interfereDuring = "THUNDER";
    }

    /**
     * Defaults ask for one failed check and give a bypass chance of 0.0. The chance is a double,
     * while the fail count is an int.
     */
    @Getter @Setter
    public static class Policy extends OkaeriConfig {
        @CustomKey("required-to-fail")
        @Comment("Failed checks needed to jam tracking.")
        private int requiredToFail = 1;

        @CustomKey("chance-to-bypass")
        @Comment("Chance to ignore interference.")
        private double chanceToBypass = 0.0;

        @CustomKey("show-reason-in-actionbar")
        @Comment("Name the cause of a bad signal.")
        private boolean showReasonInActionbar = true;
    }

    /**
     * actionbar uses the top-level CompassActionbarSettings class, and chatMessages is the only
     * Toggle field in this file that starts enabled.
     */
    @Getter @Setter
    public static class Feedback extends OkaeriConfig {
        @Comment("Actionbar push rate and distance delta.")
        private CompassActionbarSettings actionbar = new CompassActionbarSettings();

        @CustomKey("chat-messages")
        @Comment("Chat the holder about compass actions.")
        private Toggle chatMessages = Toggle.of(true);
    }

    /**
     * Hunter and speedrunner each get their own RoleDistanceLimits instance with identical
     * defaults, so editing one role leaves the other unchanged.
     */
    @Getter @Setter
    public static class DistanceLimits extends OkaeriConfig {
        @Comment("Range limits for hunter compasses.")
        private RoleDistanceLimits hunter = new RoleDistanceLimits();

        @Comment("Range limits for speedrunner compasses.")
        private RoleDistanceLimits speedrunner = new RoleDistanceLimits();
    }

    /**
     * The two limits start differently. maxDistance comes from new DistanceLimit(), giving enabled
     * false and distance -1. minDistance comes from DistanceLimit.of(false, 0), giving distance 0.
     * Both start disabled.
     */
    @Getter @Setter
    public static class RoleDistanceLimits extends OkaeriConfig {
        @CustomKey("max-distance")
        @Comment("Cap on hunter tracking range.")
        private DistanceLimit maxDistance = new DistanceLimit();

        @CustomKey("min-distance")
        @Comment("Hide targets too close to hunters.")
        private DistanceLimit minDistance = DistanceLimit.of(false, 0);
    }

    /**
     * enabled and distance are separate keys, so a distance written while enabled is false stays
     * in the file but the limit stays off.
     */
    @Getter @Setter
    public static class DistanceLimit extends OkaeriConfig {
        @Comment("Apply this limit.")
        private boolean enabled = false;

        @Comment("Distance in blocks; -1 is unlimited.")
        private int distance = -1;

        /**
         * Same pattern as Toggle.of. Each call makes a fresh object, so the defaults of different
         * fields never alias.
         */
        static DistanceLimit of(boolean enabled, int distance) {
            DistanceLimit made = new DistanceLimit();
            made.enabled = enabled;
            made.distance = distance;
            return made;
        }
    }

    @Getter @Setter
    public static class Statistics extends OkaeriConfig {
        @Comment("Record career statistics.")
        private boolean enabled = true;

        @Comment("Leaderboard ranking rules.")
        private Leaderboards leaderboards = new Leaderboards();

        @Comment("Backend choice and connection pool.")
        private Connection connection = new Connection();

        @Comment("Local SQLite file storage.")
        private Sqlite sqlite = new Sqlite();

        @Comment("Shared PostgreSQL connection.")
        private Postgresql postgresql = new Postgresql();
    }

    /**
     * An int threshold of 5 by default.
     */
    @Getter @Setter
    public static class Leaderboards extends OkaeriConfig {
        @CustomKey("min-matches")
        @Comment("Matches played before the kdr boards rank a player.")
        private int minMatches = 5;
    }

    /**
     * The nested name matches java.sql.Connection, so a class that imports both must fully qualify
     * one. type is a free String whose default is the lowercase sqlite.
     */
    @Getter @Setter
    public static class Connection extends OkaeriConfig {
        @Comment("SQLITE is local; POSTGRESQL shares across servers.")
        private String type = "sqlite";

        @CustomKey("pool-size")
        @Comment("Database connections to keep pooled.")
        private int poolSize = 4;
    }

    /**
     * The default file name, statistics.db, differs from the engine-state.db that
     * EngineStateRepository opens, so the two stores use separate files.
     */
    @Getter @Setter
    public static class Sqlite extends OkaeriConfig {
        @Comment("SQLite database file name.")
        private String file = "statistics.db";
    }

    /**
     * port defaults to 5432, PostgreSQL's standard port. ssl starts false and host starts as
     * localhost.
     */
    @Getter @Setter
    public static class Postgresql extends OkaeriConfig {
        @Comment("PostgreSQL server host.")
        private String host = "localhost";

        @Comment("PostgreSQL server port.")
        private int port = 5432;

        @Comment("PostgreSQL database name.")
        private String database = "jmanhunt";

        @Comment("PostgreSQL login name.")
        private String username = "jmanhunt";

        @Comment("PostgreSQL login password.")
        private String password = "";

        @Comment("Use SSL for PostgreSQL.")
        private boolean ssl = false;
    }

    @Getter @Setter
    public static class UpdateChecker extends OkaeriConfig {
        @Comment("Master switch for update checks.")
        private boolean enabled = true;

        @Comment("Which release severities notify.")
        private Releases releases = new Releases();
    }

    /**
     * Three independent flags, one per release severity, all true by default.
     */
    @Getter @Setter
    public static class Releases extends OkaeriConfig {
        @Comment("Notify about major releases.")
        private boolean major = true;

        @Comment("Notify about minor releases.")
        private boolean minor = true;

        @Comment("Notify about hotfix releases.")
        private boolean hotfix = true;
    }
}
