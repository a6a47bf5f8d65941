/*
 * Builds a lookup table from slash-separated setting paths such as "settings/match/start" to the
 * short display text shown for the last segment of each path. The single entry point creates one
 * insertion-ordered map, has sixteen helper methods fill it in a fixed sequence, and hands the
 * filled map back. Each entry goes through one small put helper, so the order of the helper calls,
 * and of the lines inside them, is the iteration order callers see. Paths from several roots are
 * mixed together, and a child path is often added before its parent, so the map's order does not
 * follow the tree of paths.
 */
package com.syvolor.jmanhunt.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static code and no state of its own, so two calls to all() never share a map. The
 * class and all() are package-private, which limits callers to the message package.
 */
final class SettingNameDefaults {
    /**
     * The private, empty constructor means the class cannot be instantiated; it is used only
     * through its static method.
     */
    private SettingNameDefaults() { }

    /**
     * Creates a new map on every call, runs the sixteen fill methods in numeric order, and returns
     * the same object they filled. The caller owns the result and may change it without affecting
     * later calls. Lookups are exact, case-sensitive string matches on the full path, with no
     * leading slash and no trimming; "settings/match" finds "Match", but "/settings/match" or
     * "Settings/Match" finds nothing and the map returns null.
     */
    static Map<String, String> all() {
        // LinkedHashMap keeps entries in the order they were first put, so any code that walks
        // this table sees them in the order written below and not in a hashed or sorted order. If
        // a path were put twice, the later text would replace the earlier one while the entry kept
        // its first position.
        var names = new LinkedHashMap<String, String>();
        // The call order here decides iteration order across parts: all entries from part 01 come
        // before those from part 02, and so on. Moving a call moves its whole block of paths, and
        // if two parts held the same path, the later call would win.
        addPart01(names);
        addPart02(names);
        addPart03(names);
        addPart04(names);
        addPart05(names);
        addPart06(names);
        addPart07(names);
        addPart08(names);
        addPart09(names);
        addPart10(names);
        addPart11(names);
        addPart12(names);
        addPart13(names);
        addPart14(names);
        addPart15(names);
        addPart16(names);
        // Returns the filled map itself, not a copy or an unmodifiable view, so writes by the
        // caller go straight into this instance.
        return names;
    }

    /**
     * Adds the first block of match paths: the top-level match groups, the autostart, game-boost
     * and headstart groups, and the hunter win conditions. Parents and children are interleaved
     * here, and several children of these groups are only added in later parts.
     */
    private static void addPart01(Map<String, String> names) {
        // The text is the last path segment with hyphens turned into spaces and each word
        // capitalized; "match" becomes "Match". Most entries follow that pattern, though a few
        // later ones do not, so the text cannot simply be computed from the path.
        put(names, "settings/match", "Match");
        put(names, "settings/match/start", "Start");
        put(names, "settings/match/gameplay", "Gameplay");
        put(names, "settings/match/leaving", "Leaving");
        // This child of autostart is added two lines before autostart itself at 38, which shows
        // that parents are not required to precede their children in this table.
        put(names, "settings/match/start/autostart/timing", "Timing");
        // A deep game-boost path is put before its parent "settings/match/gameplay/game-boosts" at
        // 42, so a walk over the map meets this leaf first.
        put(names, "settings/match/gameplay/game-boosts/piglin-barter", "Piglin Barter");
        put(names, "settings/match/start/autostart", "Autostart");
        put(names, "settings/match/start/autostart/broadcast-requirements", "Broadcast Requirements");
        put(names, "settings/match/start/autostart/minimums", "Minimums");
        put(names, "settings/match/start/autostart/maximums", "Maximums");
        put(names, "settings/match/gameplay/game-boosts", "Game Boosts");
        put(names, "settings/match/gameplay/game-boosts/nether-structures", "Nether Structures");
        put(names, "settings/match/gameplay/game-boosts/overworld-structures", "Overworld Structures");
        put(names, "settings/match/gameplay/game-boosts/disable-brutes", "Disable Brutes");
        // The headstart group sits directly under match, beside start, gameplay and leaving, and
        // not inside one of them.
        put(names, "settings/match/headstart", "Headstart");
        // The text "Hunter" is used here and again under win-conditions, distance-limits, respawn
        // and other branches. The display text is therefore not unique, and only the full path
        // tells the entries apart.
        put(names, "settings/match/headstart/hunter", "Hunter");
        put(names, "settings/match/headstart/speedrunner", "Speedrunner");
        put(names, "settings/match/headstart/restrictions", "Restrictions");
        put(names, "settings/match/headstart/restrictions/traversal", "Traversal");
        put(names, "settings/match/headstart/restrictions/effects", "Effects");
        put(names, "settings/match/headstart/restrictions/sphere", "Sphere");
        put(names, "settings/match/headstart/restrictions/sphere/style", "Style");
        put(names, "settings/match/headstart/restrictions/sphere/wave", "Wave");
        put(names, "settings/match/gameplay/nametags", "Nametags");
        // Worked example of the usual pattern: "start-on-speedrunner-damage" splits at its three
        // hyphens into four words, each capitalized, giving "Start On Speedrunner Damage". Short
        // words like "on" are capitalized too.
        put(names, "settings/match/start/start-on-speedrunner-damage", "Start On Speedrunner Damage");
        put(names, "settings/match/win-conditions", "Win Conditions");
        put(names, "settings/match/win-conditions/cancel", "Cancel");
        put(names, "settings/match/win-conditions/cancel/survived-time", "Survived Time");
        // The hunter win-condition group and its five conditions are added in this part, while the
        // matching speedrunner group waits until the start of part 02.
        put(names, "settings/match/win-conditions/hunter", "Hunter");
        put(names, "settings/match/win-conditions/hunter/acquire-item", "Acquire Item");
        put(names, "settings/match/win-conditions/hunter/exit-end", "Exit End");
        put(names, "settings/match/win-conditions/hunter/kill-mob", "Kill Mob");
        put(names, "settings/match/win-conditions/hunter/reach-advancement", "Reach Advancement");
        put(names, "settings/match/win-conditions/hunter/survive-time", "Survive Time");
    }

    /**
     * Continues with the speedrunner win conditions, then opens the compass root and adds a mix of
     * compass groups at several depths, many of them ahead of their own parents.
     */
    private static void addPart02(Map<String, String> names) {
        // Each speedrunner win condition here uses the same five last segments as the hunter ones
        // in part 01, so the two sets share texts and differ only in the middle segment of the
        // path.
        put(names, "settings/match/win-conditions/speedrunner", "Speedrunner");
        put(names, "settings/match/win-conditions/speedrunner/acquire-item", "Acquire Item");
        put(names, "settings/match/win-conditions/speedrunner/exit-end", "Exit End");
        put(names, "settings/match/win-conditions/speedrunner/kill-mob", "Kill Mob");
        put(names, "settings/match/win-conditions/speedrunner/reach-advancement", "Reach Advancement");
        put(names, "settings/match/win-conditions/speedrunner/survive-time", "Survive Time");
        // The "settings/compass" root is added here, after several of its match siblings, so the
        // order of roots in the map follows the order of the parts.
        put(names, "settings/compass", "Compass");
        // The inventory group is put before its parent "settings/compass/obtaining" at 89, again a
        // child ahead of its parent.
        put(names, "settings/compass/obtaining/inventory", "Inventory");
        // This timing group lies four levels under actions, yet "settings/compass/actions" is only
        // added at 92 and "analysis" at 95.
        put(names, "settings/compass/actions/manual/analysis/timing", "Timing");
        // The terms group under payment comes well before "payment" itself at 98; its one child,
        // cost-on, follows in part 08.
        put(names, "settings/compass/actions/manual/analysis/cost/payment/terms", "Terms");
        put(names, "settings/compass/signal/inaccuracy/model", "Model");
        put(names, "settings/compass/signal/interference/holder", "Holder");
        put(names, "settings/compass/signal/interference/target", "Target");
        put(names, "settings/compass/signal/interference/terrain", "Terrain");
        put(names, "settings/compass/signal/interference/climate", "Climate");
        put(names, "settings/compass/signal/interference/policy", "Policy");
        put(names, "settings/compass/feedback/actionbar/display", "Display");
        // This formats group and its limits and style siblings come before "show-distance-delta"
        // at 319 and "actionbar" at 312 in part 08, and before their own leaf settings.
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/formats", "Formats");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/limits", "Limits");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/style", "Style");
        put(names, "settings/compass/obtaining", "Obtaining");
        put(names, "settings/compass/obtaining/given-to", "Given To");
        put(names, "settings/compass/obtaining/drop-on-death", "Drop On Death");
        put(names, "settings/compass/actions", "Actions");
        put(names, "settings/compass/actions/auto", "Auto");
        put(names, "settings/compass/actions/manual", "Manual");
        put(names, "settings/compass/actions/manual/analysis", "Analysis");
        put(names, "settings/compass/actions/manual/analysis/debuffs", "Debuffs");
        put(names, "settings/compass/actions/manual/analysis/cost", "Cost");
        put(names, "settings/compass/actions/manual/analysis/cost/payment", "Payment");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/saturation", "Saturation");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/health", "Health");
        // Worked example: "exp-level" has one hyphen, so it becomes the two words "Exp Level"; no
        // abbreviation is expanded.
        put(names, "settings/compass/actions/manual/analysis/cost/payment/exp-level", "Exp Level");
    }

    /**
     * Adds cost and early-cancel groups for manual analysis, target cycling, distance limits, chat
     * feedback and most of the signal inaccuracy block, ending with the first interference groups.
     */
    private static void addPart03(Map<String, String> names) {
        put(names, "settings/compass/actions/manual/analysis/cost/poverty-behavior", "Poverty Behavior");
        put(names, "settings/compass/actions/manual/analysis/cancel-early", "Cancel Early");
        put(names, "settings/compass/actions/target-cycling", "Target Cycling");
        // The distance limits repeat one shape for each role: a role group, then max-distance and
        // min-distance, whose enabled and distance leaves are only added in part 07.
        put(names, "settings/compass/distance-limits", "Distance Limits");
        put(names, "settings/compass/distance-limits/hunter", "Hunter");
        // "max-distance" becomes "Max Distance" here and reappears under many other branches, such
        // as the inaccuracy thresholds, traversal, spectator travel and structure spawning, each
        // under its own full path.
        put(names, "settings/compass/distance-limits/hunter/max-distance", "Max Distance");
        put(names, "settings/compass/distance-limits/hunter/min-distance", "Min Distance");
        put(names, "settings/compass/distance-limits/speedrunner", "Speedrunner");
        put(names, "settings/compass/distance-limits/speedrunner/max-distance", "Max Distance");
        put(names, "settings/compass/distance-limits/speedrunner/min-distance", "Min Distance");
        put(names, "settings/compass/feedback", "Feedback");
        put(names, "settings/compass/feedback/chat-messages", "Chat Messages");
        put(names, "settings/compass/feedback/chat-messages/enabled", "Enabled");
        put(names, "settings/compass/signal", "Signal");
        put(names, "settings/compass/signal/inaccuracy", "Inaccuracy");
        put(names, "settings/compass/signal/inaccuracy/enabled", "Enabled");
        // The model group's children are split: inner-deadzone and drift-radius are here, while
        // inaccurate-on is put a few lines later at 126, after the thresholds entries.
        put(names, "settings/compass/signal/inaccuracy/model/inner-deadzone", "Inner Deadzone");
        put(names, "settings/compass/signal/inaccuracy/model/drift-radius", "Drift Radius");
        put(names, "settings/compass/signal/inaccuracy/thresholds", "Thresholds");
        put(names, "settings/compass/signal/inaccuracy/thresholds/min-distance", "Min Distance");
        put(names, "settings/compass/signal/inaccuracy/thresholds/max-distance", "Max Distance");
        put(names, "settings/compass/signal/inaccuracy/model/inaccurate-on", "Inaccurate On");
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot", "Accuracy Hotspot");
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot/enabled", "Enabled");
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot/hotspot-radius", "Hotspot Radius");
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot/sample-interval", "Sample Interval");
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot/max-points", "Max Points");
        // Worked example: "full-accuracy-fraction" has two hyphens and yields three capitalized
        // words, "Full Accuracy Fraction".
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot/full-accuracy-fraction", "Full Accuracy Fraction");
        put(names, "settings/compass/signal/inaccuracy/accuracy-hotspot/max-reduction", "Max Reduction");
        // The interference group is added here, long after its holder, target, terrain, climate
        // and policy subgroups, which were put in part 02.
        put(names, "settings/compass/signal/interference", "Interference");
        put(names, "settings/compass/signal/interference/terrain/altitude", "Altitude");
        put(names, "settings/compass/signal/interference/climate/biome", "Biome");
        put(names, "settings/compass/signal/interference/target/invisible", "Invisible");
        // The player-stats group ends this part, while its health, hunger and experience children
        // open part 04, so the split between parts falls inside one group.
        put(names, "settings/compass/signal/interference/holder/player-stats", "Player Stats");
    }

    /**
     * Finishes the interference groups, adds the teammate actions, then opens the players root
     * with its identity, combat, respawn and spectator groups.
     */
    private static void addPart04(Map<String, String> names) {
        put(names, "settings/compass/signal/interference/holder/player-stats/health", "Health");
        put(names, "settings/compass/signal/interference/holder/player-stats/hunger", "Hunger");
        put(names, "settings/compass/signal/interference/holder/player-stats/experience", "Experience");
        put(names, "settings/compass/signal/interference/climate/light-level", "Light Level");
        // Worked example: "line-of-sight" gives "Line Of Sight"; the short word "of" is
        // capitalized like every other word.
        put(names, "settings/compass/signal/interference/target/line-of-sight", "Line Of Sight");
        put(names, "settings/compass/signal/interference/terrain/underground", "Underground");
        put(names, "settings/compass/signal/interference/terrain/underwater", "Underwater");
        put(names, "settings/compass/signal/interference/climate/weather", "Weather");
        // The teammates group and its leaves belong to compass actions, though they are placed
        // after the interference entries and just before the players root.
        put(names, "settings/compass/actions/teammates", "Teammates");
        put(names, "settings/compass/actions/teammates/enabled", "Enabled");
        put(names, "settings/compass/actions/teammates/switch-cooldown", "Switch Cooldown");
        put(names, "settings/players", "Players");
        put(names, "settings/players/identity", "Identity");
        put(names, "settings/players/combat", "Combat");
        // This controls group is put before "settings/players/spectator" at 173 and "toolbar" at
        // 174, three levels of parents that come later.
        put(names, "settings/players/spectator/toolbar/controls", "Controls");
        put(names, "settings/players/identity/announce-roles", "Announce Roles");
        put(names, "settings/players/identity/announce-roles/chat", "Chat");
        put(names, "settings/players/identity/announce-roles/title", "Title");
        put(names, "settings/players/identity/announce-roles/title/timing", "Timing");
        put(names, "settings/players/identity/announce-roles/title/glow", "Glow");
        put(names, "settings/players/identity/announce-roles/sounds", "Sounds");
        put(names, "settings/players/combat/friendly-fire", "Friendly Fire");
        put(names, "settings/players/combat/invulnerability", "Invulnerability");
        // Worked example: "none-players" becomes "None Players"; the word "none" is kept as
        // written and is not treated as an empty or missing value.
        put(names, "settings/players/combat/invulnerability/none-players", "None Players");
        put(names, "settings/players/combat/invulnerability/on-game-end", "On Game End");
        put(names, "settings/players/identity/name-colors", "Name Colors");
        put(names, "settings/players/respawn", "Respawn");
        put(names, "settings/players/respawn/hunter", "Hunter");
        put(names, "settings/players/respawn/speedrunner", "Speedrunner");
        // The roles group comes after name-colors in this part, and its child reset-on-game-end
        // follows right after it at 172.
        put(names, "settings/players/identity/roles", "Roles");
        put(names, "settings/players/identity/roles/reset-on-game-end", "Reset On Game End");
        put(names, "settings/players/spectator", "Spectator");
        put(names, "settings/players/spectator/toolbar", "Toolbar");
        put(names, "settings/players/spectator/travel", "Travel");
    }

    /**
     * Opens the server and cinematic roots, adds the advanced misc block, and then fills the leaf
     * settings for autostart, start-on-damage and headstart from the match root.
     */
    private static void addPart05(Map<String, String> names) {
        put(names, "settings/server", "Server");
        put(names, "settings/server/announce", "Announce");
        put(names, "settings/cinematic", "Cinematic");
        put(names, "settings/cinematic/stagger", "Stagger");
        put(names, "settings/cinematic/messages", "Messages");
        // This entry starts the advanced root, which has no entry of its own for the bare path
        // "advanced", in the same way that the bare path "settings" has none; a lookup of either
        // returns null.
        put(names, "advanced/misc", "Misc");
        put(names, "advanced/misc/interop", "Interop");
        // Worked example: "disable-worldedit-navwand" becomes "Disable Worldedit Navwand";
        // "worldedit" contains no hyphen, so it stays one word with only its first letter
        // capitalized.
        put(names, "advanced/misc/interop/disable-worldedit-navwand", "Disable Worldedit Navwand");
        put(names, "advanced/misc/interop/block-worldedit-wand-in-match", "Block Worldedit Wand In Match");
        // The text is only a label for the path; the list of commands that the setting holds is
        // not stored anywhere in this table.
        put(names, "advanced/misc/interop/blacklisted-modifier-commands", "Blacklisted Modifier Commands");
        put(names, "advanced/misc/modifier-editor", "Modifier Editor");
        put(names, "advanced/misc/modifier-editor/validate-commands", "Validate Commands");
        put(names, "advanced/misc/modifier-editor/prevent-duplicate-toggle", "Prevent Duplicate Toggle");
        // After the advanced entries the order returns to the server root, so one part can hold
        // paths from several roots.
        put(names, "settings/server/anti-spawn-camp", "Anti Spawn Camp");
        put(names, "settings/server/status", "Status");
        put(names, "settings/server/team-chat", "Team Chat");
        put(names, "settings/server/team-chat/enabled", "Enabled");
        put(names, "settings/server/team-chat/prefixes", "Prefixes");
        put(names, "settings/server/team-chat/spectators-see", "Spectators See");
        // The autostart leaves start here, three parts after the autostart group at 38, so a walk
        // over the map reaches this group's leaves long after the group itself.
        put(names, "settings/match/start/autostart/enabled", "Enabled");
        put(names, "settings/match/start/autostart/timing/countdown-seconds", "Countdown Seconds");
        put(names, "settings/match/start/autostart/timing/countdown-style", "Countdown Style");
        put(names, "settings/match/start/autostart/minimums/hunter", "Hunter");
        put(names, "settings/match/start/autostart/minimums/speedrunner", "Speedrunner");
        put(names, "settings/match/start/autostart/maximums/hunter", "Hunter");
        put(names, "settings/match/start/autostart/maximums/speedrunner", "Speedrunner");
        put(names, "settings/match/start/autostart/broadcast-requirements/enabled", "Enabled");
        put(names, "settings/match/start/autostart/broadcast-requirements/interval-seconds", "Interval Seconds");
        // These start-on-damage leaves hang under the group put at 56 in part 01; "delay-seconds"
        // keeps the unit as its own word, "Delay Seconds".
        put(names, "settings/match/start/start-on-speedrunner-damage/enabled", "Enabled");
        put(names, "settings/match/start/start-on-speedrunner-damage/delay-seconds", "Delay Seconds");
        put(names, "settings/match/start/start-on-speedrunner-damage/on-expire", "On Expire");
        put(names, "settings/match/start/start-on-speedrunner-damage/start-in-adventure-mode", "Start In Adventure Mode");
        put(names, "settings/match/start/start-on-speedrunner-damage/reminder-interval", "Reminder Interval");
        // Both roles in headstart carry the same enabled and delay-seconds leaves, so the same two
        // texts appear twice under different paths.
        put(names, "settings/match/headstart/hunter/enabled", "Enabled");
        put(names, "settings/match/headstart/hunter/delay-seconds", "Delay Seconds");
        put(names, "settings/match/headstart/speedrunner/enabled", "Enabled");
        put(names, "settings/match/headstart/speedrunner/delay-seconds", "Delay Seconds");
    }

    /**
     * Adds the leaves of the headstart restrictions and sphere, nametags, leaving and most
     * win-condition leaves for both roles.
     */
    private static void addPart06(Map<String, String> names) {
        // The restrictions group has its own enabled switch here as well as one in each of its
        // traversal, effects and sphere subgroups below.
        put(names, "settings/match/headstart/restrictions/enabled", "Enabled");
        put(names, "settings/match/headstart/restrictions/traversal/enabled", "Enabled");
        put(names, "settings/match/headstart/restrictions/traversal/max-distance", "Max Distance");
        put(names, "settings/match/headstart/restrictions/effects/enabled", "Enabled");
        put(names, "settings/match/headstart/restrictions/effects/effect", "Effect");
        put(names, "settings/match/headstart/restrictions/effects/amplifier", "Amplifier");
        put(names, "settings/match/headstart/restrictions/sphere/enabled", "Enabled");
        // The sphere style uses type, color and point-spacing, while the world-border particle
        // style in part 14 has type, color, particle-spacing and render-radius, so the two are
        // similar but not the same.
        put(names, "settings/match/headstart/restrictions/sphere/style/type", "Type");
        put(names, "settings/match/headstart/restrictions/sphere/style/color", "Color");
        put(names, "settings/match/headstart/restrictions/sphere/style/point-spacing", "Point Spacing");
        put(names, "settings/match/headstart/restrictions/sphere/wave/pulse-mode", "Pulse Mode");
        put(names, "settings/match/headstart/restrictions/sphere/wave/interval", "Interval");
        // Worked example: "wave-direction-angle" yields "Wave Direction Angle"; the same last
        // segment comes back under the world border particles in part 14.
        put(names, "settings/match/headstart/restrictions/sphere/wave/wave-direction-angle", "Wave Direction Angle");
        put(names, "settings/match/headstart/restrictions/sphere/wave/wave-length", "Wave Length");
        put(names, "settings/match/headstart/restrictions/sphere/wave/wave-speed", "Wave Speed");
        put(names, "settings/match/gameplay/nametags/enabled", "Enabled");
        put(names, "settings/match/gameplay/nametags/mode", "Mode");
        put(names, "settings/match/gameplay/nametags/hide-fake-spectators", "Hide Fake Spectators");
        // The leaving group from part 01 gets its five leaves here; they sit directly under
        // leaving with no subgroup.
        put(names, "settings/match/leaving/destination", "Destination");
        put(names, "settings/match/leaving/eliminated-rejoin", "Eliminated Rejoin");
        put(names, "settings/match/leaving/limbo-broadcast-interval", "Limbo Broadcast Interval");
        put(names, "settings/match/leaving/limbo-countdown-enabled", "Limbo Countdown Enabled");
        // Worked example: "limbo-countdown-titled-seconds" has three hyphens and yields four
        // words, "Limbo Countdown Titled Seconds".
        put(names, "settings/match/leaving/limbo-countdown-titled-seconds", "Limbo Countdown Titled Seconds");
        // Speedrunner exit-end has only an enabled leaf, while the other conditions also carry a
        // value leaf such as item, mob, advancement or time.
        put(names, "settings/match/win-conditions/speedrunner/exit-end/enabled", "Enabled");
        put(names, "settings/match/win-conditions/speedrunner/acquire-item/enabled", "Enabled");
        put(names, "settings/match/win-conditions/speedrunner/acquire-item/item", "Item");
        put(names, "settings/match/win-conditions/speedrunner/kill-mob/enabled", "Enabled");
        put(names, "settings/match/win-conditions/speedrunner/kill-mob/mob", "Mob");
        put(names, "settings/match/win-conditions/speedrunner/reach-advancement/enabled", "Enabled");
        put(names, "settings/match/win-conditions/speedrunner/reach-advancement/advancement", "Advancement");
        put(names, "settings/match/win-conditions/speedrunner/survive-time/enabled", "Enabled");
        put(names, "settings/match/win-conditions/speedrunner/survive-time/time", "Time");
        put(names, "settings/match/win-conditions/hunter/acquire-item/enabled", "Enabled");
        put(names, "settings/match/win-conditions/hunter/acquire-item/item", "Item");
        put(names, "settings/match/win-conditions/hunter/exit-end/enabled", "Enabled");
    }

    /**
     * Completes the hunter and cancel win-condition leaves, the game-boost switches, the compass
     * obtaining and action leaves, and all the distance-limit leaves.
     */
    private static void addPart07(Map<String, String> names) {
        put(names, "settings/match/win-conditions/hunter/kill-mob/enabled", "Enabled");
        put(names, "settings/match/win-conditions/hunter/kill-mob/mob", "Mob");
        put(names, "settings/match/win-conditions/hunter/reach-advancement/enabled", "Enabled");
        put(names, "settings/match/win-conditions/hunter/reach-advancement/advancement", "Advancement");
        put(names, "settings/match/win-conditions/hunter/survive-time/enabled", "Enabled");
        put(names, "settings/match/win-conditions/hunter/survive-time/time", "Time");
        // The cancel group has one condition, survived-time, with the same enabled and time leaves
        // as the role survive-time conditions but under a different segment name.
        put(names, "settings/match/win-conditions/cancel/survived-time/enabled", "Enabled");
        put(names, "settings/match/win-conditions/cancel/survived-time/time", "Time");
        put(names, "settings/match/gameplay/game-boosts/nether-structures/enabled", "Enabled");
        put(names, "settings/match/gameplay/game-boosts/overworld-structures/enabled", "Enabled");
        put(names, "settings/match/gameplay/game-boosts/disable-brutes/enabled", "Enabled");
        put(names, "settings/match/gameplay/game-boosts/piglin-barter/enabled", "Enabled");
        // The given-to group splits by plural role names, "hunters" and "speedrunners", unlike the
        // singular role segments used elsewhere, so lookups must use these exact plural forms.
        put(names, "settings/compass/obtaining/given-to/hunters", "Hunters");
        put(names, "settings/compass/obtaining/given-to/speedrunners", "Speedrunners");
        put(names, "settings/compass/obtaining/inventory/item", "Item");
        put(names, "settings/compass/obtaining/inventory/lock-to-inventory", "Lock To Inventory");
        put(names, "settings/compass/obtaining/drop-on-death/enabled", "Enabled");
        put(names, "settings/compass/actions/auto/enabled", "Enabled");
        put(names, "settings/compass/actions/auto/interval", "Interval");
        put(names, "settings/compass/actions/auto/deviation", "Deviation");
        put(names, "settings/compass/actions/manual/enabled", "Enabled");
        put(names, "settings/compass/actions/manual/analysis/timing/cooldown", "Cooldown");
        put(names, "settings/compass/actions/target-cycling/enabled", "Enabled");
        put(names, "settings/compass/actions/target-cycling/max-targets", "Max Targets");
        put(names, "settings/compass/actions/target-cycling/scroll-cooldown", "Scroll Cooldown");
        // Each of the four distance limits gets an enabled leaf and a distance leaf, giving eight
        // entries for two roles times two bounds.
        put(names, "settings/compass/distance-limits/hunter/max-distance/enabled", "Enabled");
        put(names, "settings/compass/distance-limits/hunter/max-distance/distance", "Distance");
        put(names, "settings/compass/distance-limits/hunter/min-distance/enabled", "Enabled");
        put(names, "settings/compass/distance-limits/hunter/min-distance/distance", "Distance");
        put(names, "settings/compass/distance-limits/speedrunner/max-distance/enabled", "Enabled");
        put(names, "settings/compass/distance-limits/speedrunner/max-distance/distance", "Distance");
        put(names, "settings/compass/distance-limits/speedrunner/min-distance/enabled", "Enabled");
        put(names, "settings/compass/distance-limits/speedrunner/min-distance/distance", "Distance");
        // The analysis group's enabled switch ends this part, though the analysis group itself was
        // put at 95 in part 02.
        put(names, "settings/compass/actions/manual/analysis/enabled", "Enabled");
    }

    /**
     * Adds the manual analysis timing, cost, payment and early-cancel leaves, then the actionbar
     * feedback groups and leaves.
     */
    private static void addPart08(Map<String, String> names) {
        put(names, "settings/compass/actions/manual/analysis/timing/delay-seconds", "Delay Seconds");
        put(names, "settings/compass/actions/manual/analysis/timing/delay-deviation-seconds", "Delay Deviation Seconds");
        put(names, "settings/compass/actions/manual/analysis/timing/sound-interval-seconds", "Sound Interval Seconds");
        put(names, "settings/compass/actions/manual/analysis/debuffs/enabled", "Enabled");
        put(names, "settings/compass/actions/manual/analysis/cost/enabled", "Enabled");
        // The terms group from part 02 gets its first leaf here and its second, failure-cooldown,
        // at 307 after the payment leaves.
        put(names, "settings/compass/actions/manual/analysis/cost/payment/terms/cost-on", "Cost On");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/saturation/enabled", "Enabled");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/saturation/value", "Value");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/health/enabled", "Enabled");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/health/value", "Value");
        // Of the three payment methods only health has a can-kill leaf; saturation and exp-level
        // have just enabled and value.
        put(names, "settings/compass/actions/manual/analysis/cost/payment/health/can-kill", "Can Kill");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/exp-level/enabled", "Enabled");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/exp-level/value", "Value");
        put(names, "settings/compass/actions/manual/analysis/cost/payment/terms/failure-cooldown", "Failure Cooldown");
        put(names, "settings/compass/actions/manual/analysis/cost/poverty-behavior/cancel-when-poor", "Cancel When Poor");
        put(names, "settings/compass/actions/manual/analysis/cost/poverty-behavior/show-reason", "Show Reason");
        put(names, "settings/compass/actions/manual/analysis/cancel-early/enabled", "Enabled");
        put(names, "settings/compass/actions/manual/analysis/cancel-early/time-multiplier", "Time Multiplier");
        // The actionbar group itself is only added here, after its display and show-distance-delta
        // subgroups were put in part 02.
        put(names, "settings/compass/feedback/actionbar", "Actionbar");
        put(names, "settings/compass/feedback/actionbar/display/refresh-ticks", "Refresh Ticks");
        put(names, "settings/compass/feedback/actionbar/display/show-distance", "Show Distance");
        put(names, "settings/compass/feedback/actionbar/show-accuracy", "Show Accuracy");
        put(names, "settings/compass/feedback/actionbar/show-accuracy/enabled", "Enabled");
        put(names, "settings/compass/feedback/actionbar/show-accuracy/accurate-color", "Accurate Color");
        put(names, "settings/compass/feedback/actionbar/show-accuracy/inaccurate-color", "Inaccurate Color");
        // Show-distance-delta is added here as a group, and its formats, limits and style
        // subgroups from part 02 now sit before it in the map.
        put(names, "settings/compass/feedback/actionbar/show-distance-delta", "Show Distance Delta");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/enabled", "Enabled");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/formats/further-format", "Further Format");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/formats/closer-format", "Closer Format");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/limits/max-distance", "Max Distance");
        // Worked example: "min-delta-to-show" becomes "Min Delta To Show"; "to" is capitalized
        // like every other word.
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/limits/min-delta-to-show", "Min Delta To Show");
    }

    /**
     * Adds the style leaves of show-distance-delta, the interference switch and policy, and the
     * leaves of each terrain, climate, target and holder check.
     */
    private static void addPart09(Map<String, String> names) {
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/style/mode", "Mode");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/style/blink-duration-seconds", "Blink Duration Seconds");
        put(names, "settings/compass/feedback/actionbar/show-distance-delta/style/reverse-on-hunter", "Reverse On Hunter");
        // This switch turns the whole interference block on or off by path, while each individual
        // check below also has an enabled leaf of its own.
        put(names, "settings/compass/signal/interference/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/policy/required-to-fail", "Required To Fail");
        put(names, "settings/compass/signal/interference/policy/chance-to-bypass", "Chance To Bypass");
        put(names, "settings/compass/signal/interference/policy/show-reason-in-actionbar", "Show Reason In Actionbar");
        put(names, "settings/compass/signal/interference/terrain/altitude/enabled", "Enabled");
        // Worked example: "min-y" becomes "Min Y"; a single letter is capitalized as its own word.
        put(names, "settings/compass/signal/interference/terrain/altitude/min-y", "Min Y");
        put(names, "settings/compass/signal/interference/terrain/altitude/max-y", "Max Y");
        // Most interference checks carry a check-on leaf, all with the text "Check On", so the
        // text repeats many times and only the path separates them.
        put(names, "settings/compass/signal/interference/terrain/altitude/check-on", "Check On");
        put(names, "settings/compass/signal/interference/climate/biome/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/climate/biome/interfere-in", "Interfere In");
        put(names, "settings/compass/signal/interference/climate/biome/check-on", "Check On");
        put(names, "settings/compass/signal/interference/climate/light-level/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/climate/light-level/interfere-when", "Interfere When");
        put(names, "settings/compass/signal/interference/climate/light-level/min-block-light", "Min Block Light");
        put(names, "settings/compass/signal/interference/climate/light-level/min-sky-light", "Min Sky Light");
        put(names, "settings/compass/signal/interference/climate/light-level/check-on", "Check On");
        put(names, "settings/compass/signal/interference/target/line-of-sight/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/target/line-of-sight/interfere-when", "Interfere When");
        put(names, "settings/compass/signal/interference/target/line-of-sight/max-ray-distance", "Max Ray Distance");
        put(names, "settings/compass/signal/interference/target/invisible/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/target/invisible/check-on", "Check On");
        put(names, "settings/compass/signal/interference/holder/player-stats/health/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/holder/player-stats/health/min-health", "Min Health");
        put(names, "settings/compass/signal/interference/holder/player-stats/health/check-on", "Check On");
        put(names, "settings/compass/signal/interference/holder/player-stats/hunger/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/holder/player-stats/hunger/min-hunger", "Min Hunger");
        put(names, "settings/compass/signal/interference/holder/player-stats/hunger/check-on", "Check On");
        put(names, "settings/compass/signal/interference/holder/player-stats/experience/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/holder/player-stats/experience/min-exp-level", "Min Exp Level");
        put(names, "settings/compass/signal/interference/holder/player-stats/experience/check-on", "Check On");
        // The movement group is put last in this part, and its three leaves open part 10.
        put(names, "settings/compass/signal/interference/holder/movement", "Movement");
    }

    /**
     * Finishes the movement, underground, underwater and weather checks, then adds player
     * identity, respawn, combat, invulnerability and role-title leaves.
     */
    private static void addPart10(Map<String, String> names) {
        put(names, "settings/compass/signal/interference/holder/movement/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/holder/movement/threshold-blocks", "Threshold Blocks");
        put(names, "settings/compass/signal/interference/holder/movement/check-on", "Check On");
        put(names, "settings/compass/signal/interference/terrain/underground/enabled", "Enabled");
        // Underground has an ignore-transparent leaf that underwater lacks; both share
        // max-blocks-above and check-on.
        put(names, "settings/compass/signal/interference/terrain/underground/ignore-transparent", "Ignore Transparent");
        put(names, "settings/compass/signal/interference/terrain/underground/max-blocks-above", "Max Blocks Above");
        put(names, "settings/compass/signal/interference/terrain/underground/check-on", "Check On");
        put(names, "settings/compass/signal/interference/terrain/underwater/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/terrain/underwater/max-blocks-above", "Max Blocks Above");
        put(names, "settings/compass/signal/interference/terrain/underwater/check-on", "Check On");
        put(names, "settings/compass/signal/interference/climate/weather/enabled", "Enabled");
        put(names, "settings/compass/signal/interference/climate/weather/interfere-during", "Interfere During");
        put(names, "settings/players/identity/roles/reset-on-game-end/enabled", "Enabled");
        put(names, "settings/players/identity/name-colors/enabled", "Enabled");
        put(names, "settings/players/respawn/hunter/enabled", "Enabled");
        put(names, "settings/players/respawn/hunter/delay-seconds", "Delay Seconds");
        // Respawn lives is set per role, next to each role's enabled and delay-seconds leaves.
        put(names, "settings/players/respawn/hunter/lives", "Lives");
        put(names, "settings/players/respawn/speedrunner/enabled", "Enabled");
        put(names, "settings/players/respawn/speedrunner/delay-seconds", "Delay Seconds");
        put(names, "settings/players/respawn/speedrunner/lives", "Lives");
        // Friendly fire is split by role and also carries a broadcast-kills leaf, at the same
        // level as the two roles.
        put(names, "settings/players/combat/friendly-fire/hunter", "Hunter");
        put(names, "settings/players/combat/friendly-fire/speedrunner", "Speedrunner");
        put(names, "settings/players/combat/friendly-fire/broadcast-kills", "Broadcast Kills");
        put(names, "settings/players/combat/invulnerability/none-players/enabled", "Enabled");
        put(names, "settings/players/combat/invulnerability/on-game-end/enabled", "Enabled");
        put(names, "settings/players/identity/announce-roles/chat/enabled", "Enabled");
        put(names, "settings/players/identity/announce-roles/sounds/enabled", "Enabled");
        put(names, "settings/players/identity/announce-roles/title/enabled", "Enabled");
        // The title timing leaves are three durations in seconds, each keeping "Seconds" in its
        // text.
        put(names, "settings/players/identity/announce-roles/title/timing/fade-in-seconds", "Fade In Seconds");
        put(names, "settings/players/identity/announce-roles/title/timing/stay-seconds", "Stay Seconds");
        put(names, "settings/players/identity/announce-roles/title/timing/fade-out-seconds", "Fade Out Seconds");
        put(names, "settings/players/identity/announce-roles/title/glow/role-enabled", "Role Enabled");
        put(names, "settings/players/identity/announce-roles/title/glow/victory-enabled", "Victory Enabled");
        put(names, "settings/players/identity/announce-roles/title/glow/defeat-enabled", "Defeat Enabled");
    }

    /**
     * Completes the title glow leaves, then adds spectator toolbar and travel, the lounge toolbar
     * and cosmetics, server language and announce leaves, and the cinematic leaves.
     */
    private static void addPart11(Map<String, String> names) {
        put(names, "settings/players/identity/announce-roles/title/glow/cancelled-enabled", "Cancelled Enabled");
        put(names, "settings/players/identity/announce-roles/title/glow/mode", "Mode");
        put(names, "settings/players/identity/announce-roles/title/glow/radius", "Radius");
        put(names, "settings/players/identity/announce-roles/title/glow/max-blend", "Max Blend");
        put(names, "settings/players/spectator/toolbar/controls/layout", "Layout");
        put(names, "settings/players/spectator/toolbar/controls/lock-on", "Lock On");
        // Worked example: "tp-distance" becomes "Tp Distance"; the short form is only capitalized,
        // not expanded.
        put(names, "settings/players/spectator/toolbar/controls/tp-distance", "Tp Distance");
        // The snowball segment appears twice under the spectator toolbar: once as a group with
        // enabled and cooldown leaves, and once at 415 as an entry under items.
        put(names, "settings/players/spectator/toolbar/snowball", "Snowball");
        put(names, "settings/players/spectator/toolbar/snowball/enabled", "Enabled");
        put(names, "settings/players/spectator/toolbar/snowball/cooldown-seconds", "Cooldown Seconds");
        put(names, "settings/players/spectator/toolbar/items", "Items");
        put(names, "settings/players/spectator/toolbar/items/lobbies", "Lobbies");
        put(names, "settings/players/spectator/toolbar/items/players", "Players");
        put(names, "settings/players/spectator/toolbar/items/snowball", "Snowball");
        put(names, "settings/players/spectator/toolbar/items/back", "Back");
        put(names, "settings/players/lounge", "Lounge");
        put(names, "settings/players/lounge/toolbar", "Toolbar");
        put(names, "settings/players/lounge/toolbar/enabled", "Enabled");
        put(names, "settings/players/lounge/toolbar/layout", "Layout");
        put(names, "settings/players/lounge/cosmetics", "Cosmetics");
        put(names, "settings/players/lounge/cosmetics/footsteps-visible-to", "Footsteps Visible To");
        put(names, "settings/players/lounge/cosmetics/in-match-view-distance", "In Match View Distance");
        put(names, "settings/players/lounge/cosmetics/locked-visibility", "Locked Visibility");
        put(names, "settings/players/spectator/travel/enabled", "Enabled");
        put(names, "settings/players/spectator/travel/max-distance", "Max Distance");
        put(names, "settings/server/language", "Language");
        put(names, "settings/server/announce/config-changes", "Config Changes");
        put(names, "settings/server/announce/role-changes", "Role Changes");
        put(names, "settings/cinematic/enabled", "Enabled");
        // One of the entries whose text departs from the usual pattern: "duration-seconds" gives
        // "Duration", not "Duration Seconds".
        put(names, "settings/cinematic/duration-seconds", "Duration");
        // Another exception: "angle-count" gives "Angles", a word not formed from the segment's
        // parts, so the text here is set by hand.
        put(names, "settings/cinematic/angle-count", "Angles");
        put(names, "settings/cinematic/stagger/enabled", "Enabled");
        // The same last segment as 431, "duration-seconds", maps to "Window" under stagger, so the
        // text depends on the full path and not only on the final segment.
        put(names, "settings/cinematic/stagger/duration-seconds", "Window");
        put(names, "settings/cinematic/stagger/order", "Order");
        put(names, "settings/cinematic/messages/enabled", "Enabled");
        // Also set by hand: "count" under messages gives "Lines".
        put(names, "settings/cinematic/messages/count", "Lines");
    }

    /**
     * Adds the server mod-broadcast, anti-spawn-camp and status leaves, then opens the advanced
     * match controls and lobbies and the world-engine root with several of its deeper groups.
     */
    private static void addPart12(Map<String, String> names) {
        put(names, "settings/server/mod-broadcasts", "Mod Broadcasts");
        put(names, "settings/server/mod-broadcasts/enabled", "Enabled");
        put(names, "settings/server/mod-broadcasts/max", "Max");
        put(names, "settings/server/mod-broadcasts/show-authors", "Show Authors");
        put(names, "settings/server/anti-spawn-camp/enabled", "Enabled");
        put(names, "settings/server/anti-spawn-camp/kills", "Kills");
        put(names, "settings/server/anti-spawn-camp/window-seconds", "Window Seconds");
        put(names, "settings/server/anti-spawn-camp/first-punishment", "First Punishment");
        put(names, "settings/server/anti-spawn-camp/kill-on-second-time", "Kill On Second Time");
        put(names, "settings/server/anti-spawn-camp/monitored-roles", "Monitored Roles");
        // Worked example: "show-ids" becomes "Show Ids"; the plural abbreviation is only
        // capitalized.
        put(names, "settings/server/status/show-ids", "Show Ids");
        put(names, "settings/server/status/show-elapsed-time", "Show Elapsed Time");
        put(names, "settings/server/status/show-modifiers", "Show Modifiers");
        put(names, "settings/server/status/show-on-start", "Show On Start");
        put(names, "settings/server/status/show-win-conditions", "Show Win Conditions");
        // After the server leaves the order jumps back to the advanced root, which was last used
        // in part 05.
        put(names, "advanced/advanced-match-controls", "Advanced Match Controls");
        put(names, "advanced/advanced-match-controls/finish", "Finish");
        put(names, "advanced/lobbies", "Lobbies");
        put(names, "advanced/lobbies/general", "General");
        put(names, "advanced/lobbies/join", "Join");
        // This assignment group is put before its parent "advanced/lobbies/role-pads" at 479 in
        // part 13.
        put(names, "advanced/lobbies/role-pads/assignment", "Assignment");
        // Unlike "settings" and "advanced", the bare root "world-engine" does have an entry of its
        // own.
        put(names, "world-engine", "World Engine");
        put(names, "world-engine/general", "General");
        put(names, "world-engine/spawnpoint-algorithm/search", "Search");
        // Style and wave are put here, ahead of "world-engine/world-border" at 486 and its
        // "particles" group at 489.
        put(names, "world-engine/world-border/particles/style", "Style");
        put(names, "world-engine/world-border/particles/wave", "Wave");
        put(names, "advanced/lobbies/general/disable-player-collisions", "Disable Player Collisions");
        put(names, "advanced/advanced-match-controls/game-rules", "Game Rules");
        put(names, "advanced/advanced-match-controls/game-rules/rules", "Rules");
        put(names, "advanced/advanced-match-controls/game-rules/reset-daytime-on-parallel-start", "Reset Daytime On Parallel Start");
        put(names, "advanced/advanced-match-controls/disconnect-handling", "Disconnect Handling");
        put(names, "advanced/advanced-match-controls/disconnect-handling/speedrunner", "Speedrunner");
        put(names, "advanced/advanced-match-controls/disconnect-handling/hunter", "Hunter");
    }

    /**
     * Adds more lobby and world-engine groups, then the leaves for game rules, finish, disconnect
     * handling, lobby join and bounds, and the first world-engine leaves.
     */
    private static void addPart13(Map<String, String> names) {
        put(names, "advanced/lobbies/bounds", "Bounds");
        put(names, "advanced/lobbies/queue-caps", "Queue Caps");
        put(names, "advanced/lobbies/role-pads", "Role Pads");
        put(names, "advanced/lobbies/role-pads/blocks", "Blocks");
        put(names, "world-engine/spawnpoint-algorithm", "Spawnpoint Algorithm");
        put(names, "world-engine/spawnpoint-algorithm/spawn-close-to-structure", "Spawn Close To Structure");
        put(names, "world-engine/preloading", "Preloading");
        put(names, "world-engine/preloading/cell-buffer", "Cell Buffer");
        put(names, "world-engine/preloading/chunky", "Chunky");
        put(names, "world-engine/world-border", "World Border");
        put(names, "world-engine/world-border/damage", "Damage");
        put(names, "world-engine/world-border/start-border", "Start Border");
        put(names, "world-engine/world-border/particles", "Particles");
        put(names, "world-engine/end", "End");
        put(names, "world-engine/cleanup", "Cleanup");
        put(names, "advanced/advanced-match-controls/game-rules/enabled", "Enabled");
        put(names, "advanced/advanced-match-controls/finish/end-delay", "End Delay");
        // Disconnect handling repeats reconnect-grace-seconds and max-strikes for each role, with
        // combat logging as a third subgroup beside them.
        put(names, "advanced/advanced-match-controls/disconnect-handling/speedrunner/reconnect-grace-seconds", "Reconnect Grace Seconds");
        put(names, "advanced/advanced-match-controls/disconnect-handling/speedrunner/max-strikes", "Max Strikes");
        put(names, "advanced/advanced-match-controls/disconnect-handling/combat-logging", "Combat Logging");
        put(names, "advanced/advanced-match-controls/disconnect-handling/combat-logging/punishment", "Punishment");
        put(names, "advanced/advanced-match-controls/disconnect-handling/combat-logging/window-seconds", "Window Seconds");
        put(names, "advanced/advanced-match-controls/disconnect-handling/hunter/reconnect-grace-seconds", "Reconnect Grace Seconds");
        put(names, "advanced/advanced-match-controls/disconnect-handling/hunter/max-strikes", "Max Strikes");
        put(names, "advanced/lobbies/general/default-lobby-id", "Default Lobby Id");
        // Worked example: "join-teleports-to-lobby" becomes "Join Teleports To Lobby".
        put(names, "advanced/lobbies/join/join-teleports-to-lobby", "Join Teleports To Lobby");
        put(names, "advanced/lobbies/join/announce-lobby-changes", "Announce Lobby Changes");
        put(names, "advanced/lobbies/bounds/exit-lobby-id", "Exit Lobby Id");
        put(names, "advanced/lobbies/bounds/exit-behavior", "Exit Behavior");
        // "setplayer" has no hyphen, so it stays one word, "Setplayer", in "Mid Match Setplayer".
        put(names, "advanced/lobbies/join/mid-match-setplayer", "Mid Match Setplayer");
        put(names, "advanced/lobbies/join/join-timing", "Join Timing");
        put(names, "advanced/lobbies/queue-caps/speedrunner", "Speedrunner");
        put(names, "advanced/lobbies/queue-caps/hunter", "Hunter");
        put(names, "advanced/lobbies/general/lobby-world-name", "Lobby World Name");
        put(names, "world-engine/enabled", "Enabled");
        put(names, "world-engine/general/world-name", "World Name");
    }

    /**
     * Adds the role-pad leaves, the general, spawnpoint, preloading and world-border leaves of the
     * world engine, and the finish toolbar entries.
     */
    private static void addPart14(Map<String, String> names) {
        put(names, "advanced/lobbies/role-pads/enabled", "Enabled");
        put(names, "advanced/lobbies/role-pads/assignment/silent-role-assignment", "Silent Role Assignment");
        put(names, "advanced/lobbies/role-pads/assignment/exit-clears-role", "Exit Clears Role");
        put(names, "advanced/lobbies/role-pads/blocks/speedrunner", "Speedrunner");
        put(names, "advanced/lobbies/role-pads/blocks/hunter", "Hunter");
        // The afk and none blocks are plain one-word segments and become "Afk" and "None" by the
        // usual capitalization.
        put(names, "advanced/lobbies/role-pads/blocks/afk", "Afk");
        put(names, "advanced/lobbies/role-pads/blocks/spectator", "Spectator");
        put(names, "advanced/lobbies/role-pads/blocks/none", "None");
        put(names, "advanced/lobbies/role-pads/blocks/quickmatch-standard", "Quickmatch Standard");
        put(names, "advanced/lobbies/role-pads/blocks/quickmatch-ranked", "Quickmatch Ranked");
        put(names, "world-engine/general/cell-size", "Cell Size");
        put(names, "world-engine/general/tp-spread-radius", "Tp Spread Radius");
        put(names, "world-engine/general/cell-layout", "Cell Layout");
        put(names, "world-engine/spawnpoint-algorithm/enabled", "Enabled");
        put(names, "world-engine/spawnpoint-algorithm/search/max-retries", "Max Retries");
        put(names, "world-engine/spawnpoint-algorithm/search/y-tolerance", "Y Tolerance");
        put(names, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/enabled", "Enabled");
        put(names, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/structures", "Structures");
        put(names, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/attempts", "Attempts");
        put(names, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/max-distance", "Max Distance");
        put(names, "world-engine/preloading/cell-buffer/stored-cells-buffer", "Stored Cells Buffer");
        put(names, "world-engine/preloading/cell-buffer/increment-when", "Increment When");
        put(names, "world-engine/preloading/chunky/enabled", "Enabled");
        put(names, "world-engine/preloading/chunky/radius", "Radius");
        put(names, "world-engine/preloading/chunky/when", "When");
        // An exception to the pattern: "prepare-timeout-seconds" gives "Prepare Timeout", dropping
        // the last word; it hangs directly under preloading beside the cell-buffer and chunky
        // groups.
        put(names, "world-engine/preloading/prepare-timeout-seconds", "Prepare Timeout");
        put(names, "world-engine/world-border/enabled", "Enabled");
        put(names, "world-engine/world-border/damage/buffer", "Buffer");
        put(names, "world-engine/world-border/damage/amount", "Amount");
        put(names, "world-engine/world-border/start-border/enabled", "Enabled");
        put(names, "world-engine/world-border/start-border/radius", "Radius");
        put(names, "world-engine/world-border/particles/style/type", "Type");
        put(names, "world-engine/world-border/particles/style/particle-spacing", "Particle Spacing");
        put(names, "world-engine/world-border/particles/style/color", "Color");
        put(names, "world-engine/world-border/particles/style/render-radius", "Render Radius");
        put(names, "world-engine/world-border/particles/wave/pulse-mode", "Pulse Mode");
        put(names, "world-engine/world-border/particles/wave/interval", "Interval");
        put(names, "world-engine/world-border/particles/wave/wave-direction-angle", "Wave Direction Angle");
        put(names, "world-engine/world-border/particles/wave/wave-length", "Wave Length");
        // Another hand-set text: the segment "toolbar" under finish gives "End Toolbar", with a
        // leading word that is not in the segment.
        put(names, "advanced/advanced-match-controls/finish/toolbar", "End Toolbar");
        put(names, "advanced/advanced-match-controls/finish/toolbar/at", "End Toolbar At");
        // The "End Toolbar" prefix carries over to this child and to the "at" leaf above, so these
        // three differ from the plain segment capitalization used elsewhere.
        put(names, "advanced/advanced-match-controls/finish/toolbar/items", "End Toolbar Items");
    }

    /**
     * Ends the world-engine leaves, then adds the statistics and update-checker roots, the
     * advanced particles group, and one cinematic leaf.
     */
    private static void addPart15(Map<String, String> names) {
        // Wave-speed for the world border comes here, split from its wave siblings at the end of
        // part 14.
        put(names, "world-engine/world-border/particles/wave/wave-speed", "Wave Speed");
        put(names, "world-engine/world-border/particles/style/max-particles-per-player", "Max Particles Per Player");
        put(names, "world-engine/end/base-name", "Base Name");
        put(names, "world-engine/end/buffer", "Buffer");
        put(names, "world-engine/cleanup/enabled", "Enabled");
        put(names, "world-engine/cleanup/schedule", "Schedule");
        // Statistics is a root of its own with a bare-path entry, like world-engine and
        // update-checker.
        put(names, "statistics", "Statistics");
        put(names, "statistics/leaderboards", "Leaderboards");
        put(names, "statistics/leaderboards/min-matches", "Min Matches");
        put(names, "statistics/connection", "Connection");
        put(names, "statistics/enabled", "Enabled");
        put(names, "statistics/connection/type", "Type");
        put(names, "statistics/connection/pool-size", "Pool Size");
        // Worked example: "sqlite" and "postgresql" have no hyphens, so each becomes one
        // capitalized word, "Sqlite" and "Postgresql".
        put(names, "statistics/sqlite", "Sqlite");
        put(names, "statistics/sqlite/file", "File");
        put(names, "statistics/postgresql", "Postgresql");
        put(names, "statistics/postgresql/host", "Host");
        put(names, "statistics/postgresql/port", "Port");
        put(names, "statistics/postgresql/database", "Database");
        put(names, "statistics/postgresql/username", "Username");
        // Only the label "Password" is kept for this path; no setting value of any kind is stored
        // in this table.
        put(names, "statistics/postgresql/password", "Password");
        // "ssl" is an abbreviation and is only capitalized, giving "Ssl".
        put(names, "statistics/postgresql/ssl", "Ssl");
        put(names, "update-checker", "Update Checker");
        put(names, "update-checker/enabled", "Enabled");
        put(names, "update-checker/releases", "Releases");
        put(names, "update-checker/releases/major", "Major");
        put(names, "update-checker/releases/minor", "Minor");
        put(names, "update-checker/releases/hotfix", "Hotfix");
        put(names, "advanced/particles", "Particles");
        put(names, "advanced/particles/max-visible-distance", "Max Visible Distance");
        // This cinematic leaf is placed after unrelated roots, so in the map it comes well after
        // the other cinematic entries from part 11.
        put(names, "settings/cinematic/messages/sound", "Sound");
    }

    /**
     * Runs last in all(), so its entries are the final ones in iteration order, and if one of its
     * paths were also put earlier, this text would be the one kept.
     */
    private static void addPart16(Map<String, String> names) {
        put(names, "settings/players/lounge/toolbar/items", "Items");
        // The lounge toolbar items group is put just above at 595, ahead of its four item entries.
        put(names, "settings/players/lounge/toolbar/items/browser", "Browser");
        put(names, "settings/players/lounge/toolbar/items/cosmetics", "Cosmetics");
        put(names, "settings/players/lounge/toolbar/items/switcher", "Switcher");
        put(names, "settings/players/lounge/toolbar/items/settings", "Settings");
        // The "switcher" segment appears twice under the lounge toolbar, once under items at 598
        // and once here as a group with a cooldown, both with the text "Switcher" but as two
        // separate keys.
        put(names, "settings/players/lounge/toolbar/switcher", "Switcher");
        put(names, "settings/players/lounge/toolbar/switcher/cooldown-seconds", "Cooldown Seconds");
        put(names, "settings/players/lounge/toolbar/quickmatch", "Quickmatch");
        put(names, "settings/players/lounge/toolbar/quickmatch/wait-seconds", "Wait Seconds");
    }

    /**
     * Every entry in the table is written through this one helper, so a change here applies to all
     * of them at once. It returns nothing, so callers cannot see whether a path was already
     * present.
     */
    private static void put(Map<String, String> names, String path, String text) {
        // Map.put replaces any existing text for the same path and returns the old value, which is
        // dropped here without being checked.
        names.put(path, text);
    }
}
