/*
 * Builds a fixed lookup of short help sentences for the plugin's configuration, keyed by
 * slash-separated setting paths under the settings and advanced roots. all() creates one map and
 * hands it to eleven part methods in a set sequence, and each part adds its entries through the
 * shared put helper. The order of the calls and of the puts inside each part therefore decides the
 * map's iteration order. No field keeps anything between calls, so every call to all() rebuilds
 * the whole table.
 */
package com.syvolor.jmanhunt.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * English setting descriptions keyed by settings path, filled in several parts
 * in insertion order.
 */
final class SettingDescriptionDefaultsA {

    /**
     * The private constructor leaves no way to create an instance; all() is used statically, and
     * because the class is package-private, only code inside com.syvolor.jmanhunt.message can
     * reach it.
     */
    private SettingDescriptionDefaultsA() {
    }

    /**
     * Returns a newly built map from setting path to sentence. Example:
     * all().get("settings/compass/actions/auto/interval") yields "Seconds between automatic
     * retargets.". A path that was never put, such as "settings/compass/" with a trailing slash,
     * yields null from Map.get.
     */
    static Map<String, String> all() {
        // LinkedHashMap keeps entries in the order of their first put, so iteration walks the
        // paths exactly as written below; a HashMap here would give an arbitrary order. Putting an
        // existing key again only swaps its text and keeps its original position.
        Map<String, String> map = new LinkedHashMap<>();
        // The parts run one after another against the same map, so moving a call moves its whole
        // block in iteration order. For example, calling addPart11 first would place the health
        // and saturation cost leaves ahead of the settings/match root.
        addPart01(map);
        addPart02(map);
        addPart03(map);
        addPart04(map);
        addPart05(map);
        addPart06(map);
        addPart07(map);
        addPart08(map);
        addPart09(map);
        addPart10(map);
        addPart11(map);
        // The map is returned as built, not wrapped as unmodifiable, so a caller may add or remove
        // entries. Nothing here holds a reference to it, so such edits are gone on the next call
        // to all().
        return map;
    }

    /**
     * Adds the match flow sections: start, gameplay, leaving, headstart and win conditions down to
     * each goal's name. Most of these keys are section nodes; the enabled and value leaves below
     * them are put by later parts, so one subtree is spread over several methods.
     */
    private static void addPart01(Map<String, String> m) {

        // Keys vary in depth: this root has two segments, while
        // settings/compass/actions/manual/analysis/cost/payment/health/can-kill has nine. A reader
        // splitting on '/' must not assume a fixed depth.
        put(m, "settings/match", "Match flow: start, headstart, gameplay, leaving, victory.");

        put(m, "settings/match/start", "How matches begin: countdowns and first-hit gates.");

        put(m, "settings/match/gameplay", "In-match rules: nametags and runner boosts.");

        put(m, "settings/match/leaving", "Where leavers go and spawn-wait broadcasts.");

        // This timing child is put before its parent autostart entry a few puts further down.
        // Iteration order therefore does not guarantee that a parent comes before its children,
        // and anything building a tree from this order must handle a child arriving first.
        put(m, "settings/match/start/autostart/timing", "Countdown length and style.");

        // Another leaf ahead of its parent: game-boosts itself is put after this piglin-barter
        // entry, and piglin-barter/enabled only arrives in addPart09.
        put(m, "settings/match/gameplay/game-boosts/piglin-barter", "Custom piglin barter odds.");

        put(m, "settings/match/start/autostart",
                "Begin matches automatically once queues fill up.");

        put(m, "settings/match/start/autostart/broadcast-requirements",
                "Nudge queued players about missing roles.");

        put(m, "settings/match/start/autostart/minimums",
                "Queued players needed before autostart fires.");

        put(m, "settings/match/start/autostart/maximums",
                "Queued players allowed before autostart refuses.");

        put(m, "settings/match/gameplay/game-boosts", "Bump structure rates and barter luck for runners.");

        put(m, "settings/match/gameplay/game-boosts/nether-structures",
                "Boost fortress and bastion generation.");

        put(m, "settings/match/gameplay/game-boosts/overworld-structures",
                "Boost overworld structure generation.");

        put(m, "settings/match/gameplay/game-boosts/disable-brutes", "Block natural piglin brute spawns.");

        // Both headstart subsections use the term Fake Spectators for the held side. The same term
        // recurs in the team-chat and nametag entries, so a wording change has to be made in each
        // of those strings.
        put(m, "settings/match/headstart", "Hold one side back when the match starts.");

        put(m, "settings/match/headstart/hunter", "Hunters play while runners wait as Fake Spectators.");

        put(m, "settings/match/headstart/speedrunner", "Runners play while hunters wait as Fake Spectators.");

        put(m, "settings/match/headstart/restrictions", "Extra rules for headstart-held players.");

        put(m, "settings/match/headstart/restrictions/traversal", "Sphere the held player cannot leave.");

        put(m, "settings/match/headstart/restrictions/effects", "Potion effect while held.");

        put(m, "settings/match/headstart/restrictions/sphere", "Wave sphere around each held anchor.");

        put(m, "settings/match/headstart/restrictions/sphere/style",
                "Sphere look: type, color, spacing.");

        put(m, "settings/match/headstart/restrictions/sphere/wave", "Pulse motion: blink or wave.");

        put(m, "settings/match/gameplay/nametags", "Hide nametags between match players.");

        // The match is gated on a runner hitting a hunter. The enabled, delay, on-expire and
        // adventure-mode leaves for this node are put in addPart06, and the reminder interval is
        // put in addPart07.
        put(m, "settings/match/start/start-on-speedrunner-damage",
                "Start only after a runner damages a hunter.");

        // Each side's win-condition sections mirror the other's: acquire-item, exit-end, kill-mob,
        // reach-advancement and survive-time. The cancel branch holds only survived-time. The
        // hunter set starts here and ends with survive-time at the top of addPart02, which then
        // adds the speedrunner set.
        put(m, "settings/match/win-conditions", "Every way either side can win or cancel.");

        put(m, "settings/match/win-conditions/cancel",
                "Cancel the match instead of crowning a winner.");

        put(m, "settings/match/win-conditions/cancel/survived-time",
                "Match cancels after this many survived seconds.");

        put(m, "settings/match/win-conditions/hunter", "Victory goals for the hunter team.");

        put(m, "settings/match/win-conditions/hunter/acquire-item", "Hunters win by holding an item.");

        put(m, "settings/match/win-conditions/hunter/exit-end", "Hunters win by exiting the End.");

        put(m, "settings/match/win-conditions/hunter/kill-mob", "Hunters win by killing a mob.");

        put(m, "settings/match/win-conditions/hunter/reach-advancement", "Hunters win via an advancement.");
    }

    /**
     * Finishes the win-condition sections, then opens the compass tree with a mix of section nodes
     * whose leaves are added in later parts.
     */
    private static void addPart02(Map<String, String> m) {

        put(m, "settings/match/win-conditions/hunter/survive-time", "Hunters win by surviving.");

        put(m, "settings/match/win-conditions/speedrunner", "Victory goals for the speedrunner team.");

        put(m, "settings/match/win-conditions/speedrunner/acquire-item",
                "Speedrunners win by holding an item.");

        put(m, "settings/match/win-conditions/speedrunner/exit-end", "Speedrunners win by exiting the End.");

        put(m, "settings/match/win-conditions/speedrunner/kill-mob", "Speedrunners win by killing a mob.");

        put(m, "settings/match/win-conditions/speedrunner/reach-advancement",
                "Speedrunners win via an advancement.");

        put(m, "settings/match/win-conditions/speedrunner/survive-time", "Speedrunners win by surviving.");

        // Under the settings root, the top-level sections appear in this order: match, compass,
        // players, server. advanced/misc is a separate root that addPart05 adds at the end.
        put(m, "settings/compass", "Tracking compass: who gets one and how it behaves.");

        // Put before its parent settings/compass/obtaining, which comes later in this method. The
        // item and lock-to-inventory leaves under this node are added in addPart09.
        put(m, "settings/compass/obtaining/inventory", "Tracking item and inventory lock.");

        put(m, "settings/compass/actions/manual/analysis/timing", "Cooldowns, delays, and tick sounds.");

        // This terms node has eight segments. Its leaf cost-on is put in addPart11, and that
        // sentence names INITIATE and SUCCESS as the choices.
        put(m, "settings/compass/actions/manual/analysis/cost/payment/terms",
                "When to charge, and the failure wait.");

        // The model node groups inner-deadzone, drift-radius and inaccurate-on. These are put in
        // addPart03 with the threshold entries placed between them, so siblings are not always
        // adjacent in iteration order.
        put(m, "settings/compass/signal/inaccuracy/model", "Error shape and which readout drifts.");

        put(m, "settings/compass/signal/interference/holder", "Holder-state options.");

        put(m, "settings/compass/signal/interference/target", "Target-state options.");

        put(m, "settings/compass/signal/interference/terrain", "Position options.");

        put(m, "settings/compass/signal/interference/climate", "Ambient options.");

        put(m, "settings/compass/signal/interference/policy", "Fail count, bypass chance, reason readout.");

        put(m, "settings/compass/feedback/actionbar/display", "Push rate and base distance readout.");

        // Three sibling nodes under show-distance-delta are put one after another here: formats,
        // limits and style. The hold-or-blink and hunter-reversal wording belongs to style.
        put(m, "settings/compass/feedback/actionbar/show-distance-delta/formats",
                "Grown and shrunk triangle formats.");

        put(m, "settings/compass/feedback/actionbar/show-distance-delta/limits",
                "Where deltas stop and what counts.");

        put(m, "settings/compass/feedback/actionbar/show-distance-delta/style",
                "Hold or blink, plus hunter reversal.");

        put(m, "settings/compass/obtaining", "How holders get and keep their compass.");

        put(m, "settings/compass/obtaining/given-to", "Which roles receive a tracking compass.");

        put(m, "settings/compass/obtaining/drop-on-death", "Whether the compass drops when its holder dies.");

        put(m, "settings/compass/actions", "Automatic, manual, cycling, and teammate actions.");

        put(m, "settings/compass/actions/auto", "Scheduled automatic refreshes.");

        put(m, "settings/compass/actions/manual", "Right-click refreshes and their analysis.");

        put(m, "settings/compass/actions/manual/analysis", "Delayed analysis with tick sounds and commands.");

        // The debuffs section is put here and its enabled leaf in addPart10, so the two lookups
        // return different sentences. One says the effects are held while analysis runs; the other
        // says they apply when an analysis starts.
        put(m, "settings/compass/actions/manual/analysis/debuffs", "Effects held while analysis runs.");
    }

    /**
     * Covers the analysis cost containers, per-role distance limits, chat feedback and the
     * inaccuracy model. The saturation and health payment nodes get their enabled and value leaves
     * in addPart11.
     */
    private static void addPart03(Map<String, String> m) {

        put(m, "settings/compass/actions/manual/analysis/cost", "Charge holders for analyses.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment", "One container per charge.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/saturation", "Hunger pool charge.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/health", "Health charge.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/exp-level", "Experience charge.");

        put(m, "settings/compass/actions/manual/analysis/cost/poverty-behavior",
                "When the holder cannot pay.");

        put(m, "settings/compass/actions/manual/analysis/cancel-early", "Shorten doomed analyses.");

        put(m, "settings/compass/actions/target-cycling", "Cycle locked targets with left-click.");

        // Each role gets a max-distance node and a min-distance node here. The hunter max leaves
        // are put in addPart09 and the rest in addPart10, where the max-distance sentences
        // document -1 as unlimited.
        put(m, "settings/compass/distance-limits", "Per-role tracking range limits.");

        put(m, "settings/compass/distance-limits/hunter", "Range limits for hunter compasses.");

        put(m, "settings/compass/distance-limits/hunter/max-distance", "Cap on hunter tracking range.");

        // Per these sentences, min-distance works the opposite way to max-distance: it hides
        // targets inside a radius instead of capping the range beyond which tracking stops.
        put(m, "settings/compass/distance-limits/hunter/min-distance", "Hide targets too close to hunters.");

        put(m, "settings/compass/distance-limits/speedrunner", "Range limits for speedrunner compasses.");

        put(m, "settings/compass/distance-limits/speedrunner/max-distance",
                "Cap on speedrunner tracking range.");

        put(m, "settings/compass/distance-limits/speedrunner/min-distance",
                "Hide targets too close to speedrunners.");

        put(m, "settings/compass/feedback", "Actionbar, chat, and other compass feedback.");

        put(m, "settings/compass/feedback/chat-messages", "Chat the holder about compass actions.");

        put(m, "settings/compass/feedback/chat-messages/enabled", "Lock, switch, and died chat messages.");

        // Signal splits into inaccuracy, which shifts readings away from the truth, and
        // interference, which jams them. Interference nodes come in addPart02 and addPart04;
        // inaccuracy nodes come here and in addPart04.
        put(m, "settings/compass/signal", "Needle signal: interference and inaccuracy.");

        put(m, "settings/compass/signal/inaccuracy", "Drift the needle and distance off truth.");

        put(m, "settings/compass/signal/inaccuracy/enabled", "Wander readings around the target.");

        put(m, "settings/compass/signal/inaccuracy/model/inner-deadzone", "Hole in the middle of the error.");

        put(m, "settings/compass/signal/inaccuracy/model/drift-radius", "Wander range as a share of range.");

        // The two thresholds mark a band, per their sentences: error begins past min-distance and
        // stops growing past max-distance.
        put(m, "settings/compass/signal/inaccuracy/thresholds", "When the error starts and caps.");

        put(m, "settings/compass/signal/inaccuracy/thresholds/min-distance", "Range past which error starts.");

        put(m, "settings/compass/signal/inaccuracy/thresholds/max-distance", "Range past which error caps.");

        put(m, "settings/compass/signal/inaccuracy/model/inaccurate-on", "Drift the needle, distance, or both.");

        // The hotspot subtree spans two methods. Its section and enabled leaf end this part, and
        // its five tuning leaves open addPart04. They stay adjacent in iteration order because the
        // parts run back to back.
        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot", "Idling targets get easier to pin.");

        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot/enabled", "Track where targets linger.");
    }

    /**
     * Adds the hotspot tuning leaves and the specific interference sources, grouped under terrain,
     * climate, target and holder.
     */
    private static void addPart04(Map<String, String> m) {

        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot/hotspot-radius",
                "Samples this close count as one.");

        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot/sample-interval",
                "Seconds between saved spots.");

        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot/max-points", "Past spots kept per target.");

        // This leaf works with max-reduction below: it sets the share of saved spots needed for
        // the full bonus, and max-reduction sets how much error that bonus removes.
        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot/full-accuracy-fraction",
                "Share of spots for full bonus.");

        put(m, "settings/compass/signal/inaccuracy/accuracy-hotspot/max-reduction",
                "Error removed at full bonus.");

        put(m, "settings/compass/signal/interference",
                "Jam tracking by height, biome, light, and more.");

        put(m, "settings/compass/signal/interference/terrain/altitude", "Jam tracking outside a height band.");

        put(m, "settings/compass/signal/interference/climate/biome", "Biomes that jam tracking.");

        put(m, "settings/compass/signal/interference/target/invisible", "Invisibility that jams tracking.");

        // player-stats is a node whose children health, hunger and experience follow right after
        // it. Each child describes a low value of that stat jamming tracking.
        put(m, "settings/compass/signal/interference/holder/player-stats", "Health, hunger, and level jams.");

        put(m, "settings/compass/signal/interference/holder/player-stats/health", "Low health jams tracking.");

        put(m, "settings/compass/signal/interference/holder/player-stats/hunger", "Low hunger jams tracking.");

        put(m, "settings/compass/signal/interference/holder/player-stats/experience",
                "Low exp level jams tracking.");

        put(m, "settings/compass/signal/interference/climate/light-level", "Light levels that jam tracking.");

        put(m, "settings/compass/signal/interference/target/line-of-sight",
                "Block tracking without line of sight.");

        put(m, "settings/compass/signal/interference/terrain/underground",
                "Jam tracking under too many blocks.");

        put(m, "settings/compass/signal/interference/terrain/underwater",
                "Jam tracking under too much water.");

        put(m, "settings/compass/signal/interference/climate/weather", "Weather that jams tracking.");
    }

    /**
     * Mixes three areas: teammate tracking, which finishes the compass tree; the whole players
     * tree; and the server and advanced roots. Section order in this part is therefore compass,
     * players, server, advanced.
     */
    private static void addPart05(Map<String, String> m) {

        put(m, "settings/compass/actions/teammates", "Track teammates with shift-click.");

        put(m, "settings/compass/actions/teammates/enabled", "Shift-click toggles teammate tracking.");

        put(m, "settings/compass/actions/teammates/switch-cooldown", "Seconds between teammate switches.");

        put(m, "settings/players", "Identity, respawn, combat, and spectators.");

        put(m, "settings/players/identity", "Role identity: assignment, colors, announcements.");

        put(m, "settings/players/combat", "Combat rules: friendly fire and invulnerability.");

        put(m, "settings/players/spectator/toolbar/controls", "Layout, lock-on follow, and distance.");

        put(m, "settings/players/identity/announce-roles", "Reveal roles when the match starts.");

        put(m, "settings/players/identity/announce-roles/chat", "List roles in chat at match start.");

        put(m, "settings/players/identity/announce-roles/title", "Flash roles as a title at match start.");

        put(m, "settings/players/identity/announce-roles/title/timing",
                "Role title fade, stay, and fade-out.");

        put(m, "settings/players/identity/announce-roles/title/glow", "Glow sweep across titles.");

        put(m, "settings/players/identity/announce-roles/sounds", "Play sounds with the role reveal.");

        put(m, "settings/players/combat/friendly-fire", "Whether teammates can hurt each other.");

        put(m, "settings/players/combat/invulnerability", "Keep non-fighters safe from damage.");

        put(m, "settings/players/combat/invulnerability/none-players", "Protect players without a role.");

        put(m, "settings/players/combat/invulnerability/on-game-end",
                "Protect everyone when the match ends.");

        // The four colors exist here only as words in the sentence; the map stores no color
        // values, so changing how names are colored means editing this string by hand.
        put(m, "settings/players/identity/name-colors",
                "Red hunters, green speedrunners, yellow AFK, gray spectators.");

        put(m, "settings/players/respawn", "Second chances after dying.");

        put(m, "settings/players/respawn/hunter", "Hunter lives and revive delay.");

        put(m, "settings/players/respawn/speedrunner", "Speedrunner lives and revive delay.");

        put(m, "settings/players/identity/roles", "Reset roles when a match ends.");

        put(m, "settings/players/identity/roles/reset-on-game-end", "Clear roles when a match ends.");

        put(m, "settings/players/spectator", "Toolbar and lock-on for the spectator role.");

        put(m, "settings/players/spectator/toolbar", "Hotbar buttons for the spectator role only.");

        put(m, "settings/players/spectator/travel", "Travel limit keeping spectators near the action.");

        put(m, "settings/server", "Broadcasts, spawn-camp guard, and status output.");

        put(m, "settings/server/announce", "Which changes get announced, and to whom.");

        // advanced/misc starts a second top-level root next to settings. A consumer that filters
        // keys by the "settings/" prefix would skip every interop and modifier-editor entry.
        put(m, "advanced/misc", "Power-user toggles that rarely need changing.");

        put(m, "advanced/misc/interop", "Advanced server interop toggles.");

        put(m, "advanced/misc/interop/disable-worldedit-navwand", "Block WorldEdit compass teleports.");

        put(m, "advanced/misc/interop/block-worldedit-wand-in-match", "Block the WorldEdit wand mid match.");

        put(m, "advanced/misc/interop/blacklisted-modifier-commands",
                "Command roots modifiers may never dispatch.");

        put(m, "advanced/misc/modifier-editor", "Modifier editor toggles.");

        put(m, "advanced/misc/modifier-editor/validate-commands",
                "Reject bad roots and give items in the editor.");
    }

    /**
     * Finishes the modifier-editor entries, adds the server subsections, then returns to the match
     * tree with the autostart and start-on-speedrunner-damage leaves.
     */
    private static void addPart06(Map<String, String> m) {

        put(m, "advanced/misc/modifier-editor/prevent-duplicate-toggle",
                "Run each toggle at most once per match.");

        put(m, "settings/server/anti-spawn-camp", "Punish farming kills on one victim.");

        put(m, "settings/server/status", "Pick which lines status commands show.");

        put(m, "settings/server/team-chat", "Prefixed chat for match teammates.");

        put(m, "settings/server/team-chat/enabled", "Route prefixed lines to the team.");

        put(m, "settings/server/team-chat/prefixes", "Aliases that mark team chat lines.");

        put(m, "settings/server/team-chat/spectators-see", "Let Fake Spectators read team chat.");

        // Per these sentences, autostart waits until each role's queue reaches its minimum and
        // refuses once a queue goes past its maximum. The per-role minimum and maximum leaves
        // follow below.
        put(m, "settings/match/start/autostart/enabled",
                "Start matches automatically once minimums are met.");

        // The sentence marks 0 as a special countdown meaning no wait. This class stores only the
        // wording, so it must be kept in step with whatever reads the setting.
        put(m, "settings/match/start/autostart/timing/countdown-seconds",
                "Wait before auto-starting; 0 starts at once.");

        // SIMPLE and VERSUS appear as upper-case tokens inside plain text; no code here updates
        // them if the accepted values are renamed.
        put(m, "settings/match/start/autostart/timing/countdown-style",
                "SIMPLE or VERSUS countdown announcements.");

        put(m, "settings/match/start/autostart/minimums/hunter",
                "Queued hunters needed before autostart can begin.");

        put(m, "settings/match/start/autostart/minimums/speedrunner",
                "Queued speedrunners needed before autostart can begin.");

        put(m, "settings/match/start/autostart/maximums/hunter",
                "Queued hunters allowed before autostart refuses.");

        put(m, "settings/match/start/autostart/maximums/speedrunner",
                "Queued speedrunners allowed before autostart refuses.");

        put(m, "settings/match/start/autostart/broadcast-requirements/enabled",
                "Tell queued players how many more are needed.");

        put(m, "settings/match/start/autostart/broadcast-requirements/interval-seconds",
                "Seconds between shortfall broadcasts.");

        put(m, "settings/match/start/start-on-speedrunner-damage/enabled",
                "Start only after a speedrunner hits a hunter.");

        // -1 is the documented value for waiting without limit. Per these sentences, the on-expire
        // choice below only comes into play when the delay can actually run out.
        put(m, "settings/match/start/start-on-speedrunner-damage/delay-seconds",
                "Seconds to wait for the hit; -1 waits forever.");

        put(m, "settings/match/start/start-on-speedrunner-damage/on-expire",
                "Cancel the match or force-start on timeout.");

        put(m, "settings/match/start/start-on-speedrunner-damage/start-in-adventure-mode",
                "Hold players in adventure mode pre-start.");
    }

    /**
     * Adds headstart leaves (per-side enable and delay, restriction, effect and sphere settings),
     * then the nametag leaves and the first leaving leaves.
     */
    private static void addPart07(Map<String, String> m) {

        put(m, "settings/match/start/start-on-speedrunner-damage/reminder-interval",
                "Seconds between pre-start reminders.");

        // The side in the key is the side that plays first: the hunter headstart holds runners,
        // and the speedrunner headstart below holds hunters, matching the section sentences in
        // addPart01.
        put(m, "settings/match/headstart/hunter/enabled",
                "Hold runners as Fake Spectators at match start.");

        put(m, "settings/match/headstart/hunter/delay-seconds", "Hunter head start length in seconds.");

        put(m, "settings/match/headstart/speedrunner/enabled",
                "Hold hunters as Fake Spectators at match start.");

        put(m, "settings/match/headstart/speedrunner/delay-seconds",
                "Speedrunner head start length in seconds.");

        put(m, "settings/match/headstart/restrictions/enabled", "Master switch for headstart restrictions.");

        put(m, "settings/match/headstart/restrictions/traversal/enabled",
                "Rubberband held players that leave the sphere.");

        put(m, "settings/match/headstart/restrictions/traversal/max-distance",
                "Sphere radius in blocks around the recorded point.");

        put(m, "settings/match/headstart/restrictions/effects/enabled",
                "Apply the effect at hold time, clear at release.");

        // Per the sentence, an unknown effect id produces a warning and the effect is skipped. The
        // amplifier leaf below is documented with a floor of 0.
        put(m, "settings/match/headstart/restrictions/effects/effect",
                "Effect id; unknown ids warn and skip.");

        put(m, "settings/match/headstart/restrictions/effects/amplifier",
                "Effect amplifier, minimum 0.");

        put(m, "settings/match/headstart/restrictions/sphere/enabled", "Master switch for the sphere.");

        put(m, "settings/match/headstart/restrictions/sphere/style/type",
                "Sphere particle shape, from dust to hearts.");

        // Per the sentence, the hex color applies only when the particle type is dust.
        put(m, "settings/match/headstart/restrictions/sphere/style/color", "Sphere hex color, dust only.");

        put(m, "settings/match/headstart/restrictions/sphere/style/point-spacing",
                "Blocks between sphere points.");

        // The interval leaf below describes blink timing, while the direction-angle, length and
        // speed leaves describe the sweeping wave.
        put(m, "settings/match/headstart/restrictions/sphere/wave/pulse-mode",
                "Blink the sphere or sweep a wave.");

        put(m, "settings/match/headstart/restrictions/sphere/wave/interval", "Seconds between blinks.");

        put(m, "settings/match/headstart/restrictions/sphere/wave/wave-direction-angle",
                "Wave travel direction in degrees.");

        put(m, "settings/match/headstart/restrictions/sphere/wave/wave-length", "Wave length in blocks.");

        put(m, "settings/match/headstart/restrictions/sphere/wave/wave-speed", "Wave speed in Hz.");

        put(m, "settings/match/gameplay/nametags/enabled", "Master switch for nametag hiding.");

        put(m, "settings/match/gameplay/nametags/mode",
                "ENEMY hides foes, TEAMMATES allies, ALL everyone.");

        put(m, "settings/match/gameplay/nametags/hide-fake-spectators", "Also hide waiting Fake Spectators.");

        put(m, "settings/match/leaving/destination", "Where leavers go: SPECTATOR or LOBBY.");

        // ALLOW and FORCE_ONLY are the documented choices; under FORCE_ONLY, a rejoin needs
        // -force.
        put(m, "settings/match/leaving/eliminated-rejoin",
                "ALLOW rejoins eliminated fresh; FORCE_ONLY needs -force.");
    }

    /**
     * Finishes the limbo settings, then adds the enabled and value leaves for every speedrunner
     * goal and for most hunter goals. The hunter survive-time value leaf opens addPart09.
     */
    private static void addPart08(Map<String, String> m) {

        put(m, "settings/match/leaving/limbo-broadcast-interval",
                "Seconds between multi-player limbo broadcasts.");

        put(m, "settings/match/leaving/limbo-countdown-enabled",
                "Show waiting players their final seconds as titles.");

        // 1 to 15 is the documented range. Nothing in this map enforces it; the sentence only
        // reports it.
        put(m, "settings/match/leaving/limbo-countdown-titled-seconds",
                "Final hold seconds shown as titles, 1 to 15.");

        // This sentence is word for word the same as the exit-end section sentence put in
        // addPart02. Both keys exist, so a lookup returns the same text for either path.
        put(m, "settings/match/win-conditions/speedrunner/exit-end/enabled",
                "Speedrunners win by exiting the End.");

        put(m, "settings/match/win-conditions/speedrunner/acquire-item/enabled",
                "Speedrunners win by holding an item.");

        put(m, "settings/match/win-conditions/speedrunner/acquire-item/item",
                "Item that wins for speedrunners.");

        put(m, "settings/match/win-conditions/speedrunner/kill-mob/enabled",
                "Speedrunners win by killing a mob.");

        put(m, "settings/match/win-conditions/speedrunner/kill-mob/mob", "Mob speedrunners must kill.");

        put(m, "settings/match/win-conditions/speedrunner/reach-advancement/enabled",
                "Speedrunners win via an advancement.");

        put(m, "settings/match/win-conditions/speedrunner/reach-advancement/advancement",
                "Advancement that wins for speedrunners.");

        put(m, "settings/match/win-conditions/speedrunner/survive-time/enabled",
                "Speedrunners win by surviving.");

        put(m, "settings/match/win-conditions/speedrunner/survive-time/time",
                "Seconds speedrunners must survive.");

        put(m, "settings/match/win-conditions/hunter/acquire-item/enabled", "Hunters win by holding an item.");

        put(m, "settings/match/win-conditions/hunter/acquire-item/item", "Item that wins for hunters.");

        put(m, "settings/match/win-conditions/hunter/exit-end/enabled", "Hunters win by exiting the End.");

        put(m, "settings/match/win-conditions/hunter/kill-mob/enabled", "Hunters win by killing a mob.");

        put(m, "settings/match/win-conditions/hunter/kill-mob/mob", "Mob hunters must kill.");

        put(m, "settings/match/win-conditions/hunter/reach-advancement/enabled",
                "Hunters win via an advancement.");

        put(m, "settings/match/win-conditions/hunter/reach-advancement/advancement",
                "Advancement that wins for hunters.");

        put(m, "settings/match/win-conditions/hunter/survive-time/enabled", "Hunters win by surviving.");
    }

    /**
     * Adds the last hunter and cancel leaves, the structure and barter boost switches, the compass
     * obtaining leaves, the auto and manual action leaves, target cycling and the hunter
     * max-distance pair.
     */
    private static void addPart09(Map<String, String> m) {

        put(m, "settings/match/win-conditions/hunter/survive-time/time", "Seconds hunters must survive.");

        put(m, "settings/match/win-conditions/cancel/survived-time/enabled",
                "Cancel instead of crowning on survive.");

        put(m, "settings/match/win-conditions/cancel/survived-time/time",
                "Survived seconds before the match cancels.");

        put(m, "settings/match/gameplay/game-boosts/nether-structures/enabled",
                "Boost nether fortress and bastion rates.");

        put(m, "settings/match/gameplay/game-boosts/overworld-structures/enabled",
                "Boost overworld structure rates.");

        put(m, "settings/match/gameplay/game-boosts/disable-brutes/enabled",
                "Block natural piglin brute spawns.");

        // This enabled sentence limits the barter odds to speedrunners, while the piglin-barter
        // section sentence in addPart01 does not name a side.
        put(m, "settings/match/gameplay/game-boosts/piglin-barter/enabled",
                "Custom piglin barter odds for speedrunners.");

        put(m, "settings/compass/obtaining/given-to/hunters", "Hunters receive a tracking compass.");

        put(m, "settings/compass/obtaining/given-to/speedrunners",
                "Speedrunners receive a tracking compass.");

        put(m, "settings/compass/obtaining/inventory/item", "Item handed out as the tracking compass.");

        put(m, "settings/compass/obtaining/inventory/lock-to-inventory",
                "Lock the compass to the inventory.");

        put(m, "settings/compass/obtaining/drop-on-death/enabled",
                "Compass survives death as a dropped item.");

        put(m, "settings/compass/actions/auto/enabled", "Refresh on the automatic clock.");

        put(m, "settings/compass/actions/auto/interval", "Seconds between automatic retargets.");

        // The deviation jitters the interval set just above; only the interval sentence states its
        // unit, seconds.
        put(m, "settings/compass/actions/auto/deviation", "Random jitter on the auto interval.");

        put(m, "settings/compass/actions/manual/enabled", "Right-click refreshes the compass target.");

        put(m, "settings/compass/actions/manual/analysis/timing/cooldown",
                "Seconds between accepted refresh clicks.");

        put(m, "settings/compass/actions/target-cycling/enabled", "Left-click cycles locked compass targets.");

        put(m, "settings/compass/actions/target-cycling/max-targets",
                "Most targets the lock can cycle through.");

        put(m, "settings/compass/actions/target-cycling/scroll-cooldown",
                "Seconds between lock scrolls.");

        put(m, "settings/compass/distance-limits/hunter/max-distance/enabled",
                "Limit hunter compass range.");

        // -1 means unlimited range. The speedrunner max-distance leaf in addPart10 uses the same
        // convention.
        put(m, "settings/compass/distance-limits/hunter/max-distance/distance",
                "Hunter compass range; -1 is unlimited.");
    }

    /**
     * Adds the remaining distance-limit leaves for both roles and the manual analysis switches and
     * timing leaves. It ends with the cost master switch, under which the payment leaves in
     * addPart11 sit.
     */
    private static void addPart10(Map<String, String> m) {

        put(m, "settings/compass/distance-limits/hunter/min-distance/enabled",
                "Hide nearby targets from hunters.");

        put(m, "settings/compass/distance-limits/hunter/min-distance/distance",
                "Radius inside which targets hide.");

        put(m, "settings/compass/distance-limits/speedrunner/max-distance/enabled",
                "Limit speedrunner compass range.");

        put(m, "settings/compass/distance-limits/speedrunner/max-distance/distance",
                "Speedrunner compass range; -1 is unlimited.");

        put(m, "settings/compass/distance-limits/speedrunner/min-distance/enabled",
                "Hide nearby targets from speedrunners.");

        put(m, "settings/compass/distance-limits/speedrunner/min-distance/distance",
                "Radius inside which targets hide.");

        put(m, "settings/compass/actions/manual/analysis/enabled",
                "Analysis lag applies to right-click refreshes.");

        put(m, "settings/compass/actions/manual/analysis/timing/delay-seconds",
                "Seconds the analysis takes to complete.");

        // Per the sentence, a random jitter is applied to delay-seconds, so the time an analysis
        // takes varies around that delay.
        put(m, "settings/compass/actions/manual/analysis/timing/delay-deviation-seconds",
                "Random jitter on the analysis delay.");

        put(m, "settings/compass/actions/manual/analysis/timing/sound-interval-seconds",
                "Seconds between analysis tick sounds.");

        put(m, "settings/compass/actions/manual/analysis/debuffs/enabled",
                "Apply debuffs when an analysis starts.");

        put(m, "settings/compass/actions/manual/analysis/cost/enabled", "Analyses charge the holder.");
    }

    /**
     * The final part, holding cost-on and the saturation and health payment leaves. Because it
     * runs last, these six entries come last in iteration order.
     */
    private static void addPart11(Map<String, String> m) {

        put(m, "settings/compass/actions/manual/analysis/cost/payment/terms/cost-on",
                "Charge at INITIATE, SUCCESS, or both.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/saturation/enabled",
                "Charge the hunger pool.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/saturation/value",
                "Hunger pool points charged.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/health/enabled",
                "Charge health.");

        put(m, "settings/compass/actions/manual/analysis/cost/payment/health/value", "Health points charged.");

        // Works with the health value above: per the sentence, the health charged may be enough to
        // kill the holder.
        put(m, "settings/compass/actions/manual/analysis/cost/payment/health/can-kill",
                "The charge can kill.");
    }

    /**
     * Every entry passes through this helper, which forwards to Map.put and ignores the returned
     * previous value. A repeated path replaces the earlier text without notice but keeps its first
     * position in the LinkedHashMap, and a null path or description would also be stored.
     */
    private static void put(Map<String, String> map, String path, String description) {
        map.put(path, description);
    }
}
