/*
 * Builds a fixed, insertion-ordered table that pairs slash-separated setting paths with one-line
 * English descriptions. The only entry point, all(), creates a fresh map and passes it through
 * thirteen private part methods in a fixed sequence, then returns it. Each part only adds entries
 * through the put helper. No state is kept between calls, so every call rebuilds the whole table
 * and hands back a separate map. Iteration order of the result follows the call order of the
 * parts, then the line order inside each part; the paths are not sorted.
 */
package com.syvolor.jmanhunt.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static members and can be neither subclassed nor instantiated. Both the class and
 * all() have package-private access, so only code in the same package can reach the table.
 */
final class SettingDescriptionDefaultsB {

   /**
    * Private and empty, so no instance can be created; the class is used purely through its static
    * all() method.
    */
   private SettingDescriptionDefaultsB() {}

   /**
    * Gets its result by filling one new map with every part in turn. Each call returns a distinct
    * mutable map, so a caller may add, remove or change entries without affecting what the next
    * call returns.
    */
   static Map<String, String> all() {
      // A LinkedHashMap is used so iteration follows insertion order; a plain HashMap would give
      // an unpredictable order. If a path is put a second time, its text is replaced but it keeps
      // the slot of its first insertion.
      Map<String, String> map = new LinkedHashMap<>();
      // The order of these calls fixes the iteration order of the whole table, so moving a call
      // moves its whole block of entries. For example, settings/cinematic and its duration and
      // angle keys come from part 07, while settings/cinematic/stagger comes from part 08, so the
      // stagger entries are listed after them.
      addPart01(map); addPart02(map); addPart03(map); addPart04(map);
      addPart05(map); addPart06(map); addPart07(map); addPart08(map);
      addPart09(map); addPart10(map); addPart11(map); addPart12(map);
      // Called last, so the lounge toolbar item, switcher and quickmatch keys come at the very end
      // of the iteration, even though their parent settings/players/lounge/toolbar is added in
      // part 07.
      addPart13(map);
      // Returns the same map object that the parts filled. It is not copied or wrapped, so it
      // stays modifiable for the caller.
      return map;
   }

   /**
    * Adds the manual analysis cost keys and the actionbar feedback keys. A path can be both a
    * described section and the prefix of longer paths:
    * settings/compass/feedback/actionbar/show-accuracy has its own description, and so do its
    * enabled and color children.
    */
   private static void addPart01(Map<String, String> map) {
      // Keys have no leading or trailing slash, use '/' between segments and lowercase hyphenated
      // segment names. Values are plain sentences with no formatting codes or placeholders.
      put(map, "settings/compass/actions/manual/analysis/cost/payment/exp-level/enabled", "Charge exp levels.");
      put(map, "settings/compass/actions/manual/analysis/cost/payment/exp-level/value", "Exp levels charged.");
      put(map, "settings/compass/actions/manual/analysis/cost/payment/terms/failure-cooldown", "Wait after a cost-too-high block.");
      put(map, "settings/compass/actions/manual/analysis/cost/poverty-behavior/cancel-when-poor", "Abort when the holder cannot pay.");
      put(map, "settings/compass/actions/manual/analysis/cost/poverty-behavior/show-reason", "Name each lacking charge.");
      put(map, "settings/compass/actions/manual/analysis/cancel-early/enabled", "Doomed analyses finish early.");
      put(map, "settings/compass/actions/manual/analysis/cancel-early/time-multiplier", "Remaining time a doomed run keeps.");
      // A section-level entry describes the group as a whole. Here the parent path is added before
      // its display and show-accuracy children, but other parts do not always keep that order.
      put(map, "settings/compass/feedback/actionbar", "Actionbar push rate and distance delta.");
      put(map, "settings/compass/feedback/actionbar/display/refresh-ticks", "Ticks between actionbar pushes.");
      put(map, "settings/compass/feedback/actionbar/display/show-distance", "Show the distance on tracking bars.");
      put(map, "settings/compass/feedback/actionbar/show-accuracy", "Stepped accuracy percent.");
      put(map, "settings/compass/feedback/actionbar/show-accuracy/enabled", "Show accuracy after the name.");
      put(map, "settings/compass/feedback/actionbar/show-accuracy/accurate-color", "Color at full accuracy.");
      put(map, "settings/compass/feedback/actionbar/show-accuracy/inaccurate-color", "Color at zero accuracy.");
      // This parent entry is placed before its enabled child, and its formats, limits and style
      // children follow in part 02.
      put(map, "settings/compass/feedback/actionbar/show-distance-delta", "Distance delta triangles.");
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/enabled", "Show up/down triangles on distance.");
   }

   /**
    * Finishes the distance-delta keys and starts the signal interference tree. Interference
    * sources mostly share one pattern: an enabled switch, one or more threshold or condition keys,
    * and a check-on key.
    */
   private static void addPart02(Map<String, String> map) {
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/formats/further-format", "Format when the target got further.");
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/formats/closer-format", "Format when the target got closer.");
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/limits/max-distance", "Delta colors stop past this range.");
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/limits/min-delta-to-show", "Smallest delta that shows colors.");
      // The names HOLD and BLINK exist here only as text. Nothing in this class checks that a
      // configured value matches them.
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/style/mode", "HOLD keeps the delta; BLINK flashes it.");
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/style/blink-duration-seconds", "Seconds a blink stays visible.");
      put(map, "settings/compass/feedback/actionbar/show-distance-delta/style/reverse-on-hunter", "Hunters see green on closer.");
      // The enabled key sits directly under interference and acts as the master switch. The
      // per-source enabled keys below it switch single sources.
      put(map, "settings/compass/signal/interference/enabled", "Master switch for signal interference.");
      // This entry and the two after it sit under policy, not under a source, so they describe how
      // the source checks combine rather than any single check.
      put(map, "settings/compass/signal/interference/policy/required-to-fail", "Failed checks needed to jam tracking.");
      put(map, "settings/compass/signal/interference/policy/chance-to-bypass", "Chance to ignore interference.");
      put(map, "settings/compass/signal/interference/policy/show-reason-in-actionbar", "Name the cause of a bad signal.");
      put(map, "settings/compass/signal/interference/terrain/altitude/enabled", "Altitude can interfere with tracking.");
      put(map, "settings/compass/signal/interference/terrain/altitude/min-y", "Lowest clean altitude.");
      put(map, "settings/compass/signal/interference/terrain/altitude/max-y", "Highest clean altitude.");
      // The first check-on key. The same last segment repeats under biome, light-level, invisible,
      // health, hunger, experience, movement, underground and underwater, each with its own
      // description text.
      put(map, "settings/compass/signal/interference/terrain/altitude/check-on", "Sides whose altitude must pass.");
      put(map, "settings/compass/signal/interference/climate/biome/enabled", "Biomes can interfere with tracking.");
      put(map, "settings/compass/signal/interference/climate/biome/interfere-in", "Biomes that interfere.");
   }

   /**
    * Adds the biome check-on key, the light-level and line-of-sight sources, invisibility, and the
    * start of the holder health keys.
    */
   private static void addPart03(Map<String, String> map) {
      put(map, "settings/compass/signal/interference/climate/biome/check-on", "Sides whose biome must pass.");
      put(map, "settings/compass/signal/interference/climate/light-level/enabled", "Light can interfere with tracking.");
      // Uses interfere-when rather than a min or max key, so its description speaks of a
      // condition, as the line-of-sight key further down does.
      put(map, "settings/compass/signal/interference/climate/light-level/interfere-when", "Light condition that interferes.");
      put(map, "settings/compass/signal/interference/climate/light-level/min-block-light", "Lowest clean block light.");
      put(map, "settings/compass/signal/interference/climate/light-level/min-sky-light", "Lowest clean sky light.");
      put(map, "settings/compass/signal/interference/climate/light-level/check-on", "Sides whose light must pass.");
      put(map, "settings/compass/signal/interference/target/line-of-sight/enabled", "Line of sight can interfere.");
      put(map, "settings/compass/signal/interference/target/line-of-sight/interfere-when", "Sight condition that interferes.");
      put(map, "settings/compass/signal/interference/target/line-of-sight/max-ray-distance", "Longest clean sight ray.");
      put(map, "settings/compass/signal/interference/target/invisible/enabled", "Invisibility can interfere.");
      // The invisibility source has no threshold key, only enabled and check-on, so its
      // description refers to invisibility itself.
      put(map, "settings/compass/signal/interference/target/invisible/check-on", "Sides whose invisibility interferes.");
      put(map, "settings/compass/signal/interference/holder/player-stats/health/enabled", "Low health can interfere.");
      put(map, "settings/compass/signal/interference/holder/player-stats/health/min-health", "Minimum health points.");
   }

   /**
    * Adds the rest of the holder player-stats keys, the movement source and the underground
    * terrain keys.
    */
   private static void addPart04(Map<String, String> map) {
      put(map, "settings/compass/signal/interference/holder/player-stats/health/check-on", "Sides whose health must pass.");
      put(map, "settings/compass/signal/interference/holder/player-stats/hunger/enabled", "Low hunger can interfere.");
      put(map, "settings/compass/signal/interference/holder/player-stats/hunger/min-hunger", "Minimum hunger bar level.");
      put(map, "settings/compass/signal/interference/holder/player-stats/hunger/check-on", "Sides whose hunger must pass.");
      put(map, "settings/compass/signal/interference/holder/player-stats/experience/enabled", "Low exp level can interfere.");
      put(map, "settings/compass/signal/interference/holder/player-stats/experience/min-exp-level", "Minimum exp level.");
      put(map, "settings/compass/signal/interference/holder/player-stats/experience/check-on", "Sides whose level must pass.");
      // The movement parent is added before its three children. Its text describes the behaviour,
      // while the enabled child describes the switch.
      put(map, "settings/compass/signal/interference/holder/movement", "Interfere while the holder is moving.");
      put(map, "settings/compass/signal/interference/holder/movement/enabled", "Moving can interfere with tracking.");
      put(map, "settings/compass/signal/interference/holder/movement/threshold-blocks", "Blocks moved before interference.");
      put(map, "settings/compass/signal/interference/holder/movement/check-on", "Sides whose movement must pass.");
      // terrain/underground lands here, far from terrain/altitude in part 02. Entries sharing a
      // prefix are not kept together, so code reading the table must not rely on siblings being
      // adjacent.
      put(map, "settings/compass/signal/interference/terrain/underground/enabled", "Depth can interfere with tracking.");
      put(map, "settings/compass/signal/interference/terrain/underground/ignore-transparent", "Glass and leaves do not count as cover.");
      put(map, "settings/compass/signal/interference/terrain/underground/max-blocks-above", "Most clean blocks overhead.");
   }

   /**
    * Finishes the underwater and weather sources, then switches root to settings/players for
    * respawn, friendly fire, invulnerability and role announcements.
    */
   private static void addPart05(Map<String, String> map) {
      put(map, "settings/compass/signal/interference/terrain/underground/check-on", "Sides whose cover must pass.");
      put(map, "settings/compass/signal/interference/terrain/underwater/enabled", "Water can interfere with tracking.");
      put(map, "settings/compass/signal/interference/terrain/underwater/max-blocks-above", "Most clean water overhead.");
      put(map, "settings/compass/signal/interference/terrain/underwater/check-on", "Sides whose water must pass.");
      put(map, "settings/compass/signal/interference/climate/weather/enabled", "Weather can interfere with tracking.");
      put(map, "settings/compass/signal/interference/climate/weather/interfere-during", "Weather that interferes.");
      // The first key under settings/players. The root changes in the middle of this part, which
      // the part boundaries do not mark.
      put(map, "settings/players/identity/roles/reset-on-game-end/enabled", "Reset roles to NONE when a match ends.");
      put(map, "settings/players/identity/name-colors/enabled", "Recolor role names.");
      put(map, "settings/players/respawn/hunter/enabled", "Hunters respawn after dying.");
      put(map, "settings/players/respawn/hunter/delay-seconds", "Seconds before hunters revive.");
      // The -1 sentinel appears only in the description text. Other entries, such as the queue
      // caps and lobby ids, document the same convention.
      put(map, "settings/players/respawn/hunter/lives", "Hunter lives; -1 is unlimited.");
      put(map, "settings/players/respawn/speedrunner/enabled", "Speedrunners respawn after dying.");
      put(map, "settings/players/respawn/speedrunner/delay-seconds", "Seconds before speedrunners revive.");
      put(map, "settings/players/respawn/speedrunner/lives", "Speedrunner lives; -1 is unlimited.");
      put(map, "settings/players/combat/friendly-fire/hunter", "Hunters can damage other hunters.");
      put(map, "settings/players/combat/friendly-fire/speedrunner", "Speedrunners can damage each other.");
      put(map, "settings/players/combat/friendly-fire/broadcast-kills", "Broadcast same-team kills to the lobby.");
      put(map, "settings/players/combat/invulnerability/none-players/enabled", "Spectators stay invulnerable.");
      put(map, "settings/players/combat/invulnerability/on-game-end/enabled", "Protect everyone when a match ends.");
      // The announce-roles chat, sounds and title keys start here. The title timing and glow keys
      // follow in part 06, so this group is split across two parts.
      put(map, "settings/players/identity/announce-roles/chat/enabled", "Announce roles in chat at match start.");
      put(map, "settings/players/identity/announce-roles/sounds/enabled", "Play a sound with the role reveal.");
      put(map, "settings/players/identity/announce-roles/title/enabled", "Announce roles as a title at match start.");
   }

   /**
    * Adds the title timing and glow keys, then the spectator toolbar controls, the snowball and
    * the first toolbar item key.
    */
   private static void addPart06(Map<String, String> map) {
      put(map, "settings/players/identity/announce-roles/title/timing/fade-in-seconds", "Title fade-in time in seconds.");
      put(map, "settings/players/identity/announce-roles/title/timing/stay-seconds", "Title stay time in seconds.");
      put(map, "settings/players/identity/announce-roles/title/timing/fade-out-seconds", "Title fade-out time in seconds.");
      put(map, "settings/players/identity/announce-roles/title/glow/role-enabled", "Sweep a glow across role titles.");
      put(map, "settings/players/identity/announce-roles/title/glow/victory-enabled", "Sweep a glow across victory titles.");
      put(map, "settings/players/identity/announce-roles/title/glow/defeat-enabled", "Sweep a glow across defeat titles.");
      put(map, "settings/players/identity/announce-roles/title/glow/cancelled-enabled", "Sweep a glow across the cancelled title.");
      // LINEAR and WAVE are named only in this text. The radius and max-blend entries below
      // describe values in the range 0 to 1, but nothing here validates them.
      put(map, "settings/players/identity/announce-roles/title/glow/mode", "Glow sweep shape: LINEAR or WAVE.");
      put(map, "settings/players/identity/announce-roles/title/glow/radius", "Glow reach across the title, 0 to 1.");
      put(map, "settings/players/identity/announce-roles/title/glow/max-blend", "Strongest glow blend, 0 to 1.");
      // The letters c, p, s and b are described only in this text. If the layout letters change
      // elsewhere, this description has to be edited to match.
      put(map, "settings/players/spectator/toolbar/controls/layout", "Hotbar slots: c matches, p players, s snowball, b lobby.");
      put(map, "settings/players/spectator/toolbar/controls/lock-on", "Follow teleported-to players automatically.");
      put(map, "settings/players/spectator/toolbar/controls/tp-distance", "Follow range in blocks before teleporting.");
      put(map, "settings/players/spectator/toolbar/snowball", "Rechargeable harmless snowball item.");
      put(map, "settings/players/spectator/toolbar/snowball/enabled", "Show the snowball on the toolbar.");
      put(map, "settings/players/spectator/toolbar/snowball/cooldown-seconds", "Snowball recharge time in seconds.");
      // The items parent is added before its lobbies child. The players, snowball and back
      // children are added at the start of part 07.
      put(map, "settings/players/spectator/toolbar/items", "Toolbar button items by button.");
      put(map, "settings/players/spectator/toolbar/items/lobbies", "Match browser button item.");
   }

   /**
    * Adds the remaining spectator item keys, the lounge toolbar and cosmetics sections, spectator
    * travel, server language and announce keys, cinematic, mod broadcasts and the first
    * anti-spawn-camp keys.
    */
   private static void addPart07(Map<String, String> map) {
      put(map, "settings/players/spectator/toolbar/items/players", "Player teleporter button item.");
      put(map, "settings/players/spectator/toolbar/items/snowball", "Snowball button item.");
      put(map, "settings/players/spectator/toolbar/items/back", "Back-to-lobby button item.");
      put(map, "settings/players/lounge", "Lobby toolbar and player cosmetics (premium).");
      put(map, "settings/players/lounge/toolbar", "Lobby-world quick toolbar.");
      put(map, "settings/players/lounge/toolbar/enabled", "Hand lobby players the quick toolbar.");
      // The same kind of slot-letter text as the spectator layout, but with its own letters b, c,
      // s and l. The two descriptions are separate strings and must be kept apart.
      put(map, "settings/players/lounge/toolbar/layout", "Hotbar slots: b browser, c cosmetics, s settings, l switcher.");
      put(map, "settings/players/lounge/cosmetics", "Footstep visibility, view distance, locked display (premium).");
      put(map, "settings/players/lounge/cosmetics/footsteps-visible-to", "Who sees footstep cosmetics: teammates, enemies, both.");
      put(map, "settings/players/lounge/cosmetics/in-match-view-distance", "View-distance cap for in-match cosmetic particles.");
      put(map, "settings/players/lounge/cosmetics/locked-visibility", "Locked cosmetics in menus: show, locked teaser, hide.");
      put(map, "settings/players/spectator/travel/enabled", "Pull back spectators who roam too far.");
      put(map, "settings/players/spectator/travel/max-distance", "Blocks from players or last-seen spots.");
      put(map, "settings/server/language", "Message language from lang files; switches live.");
      put(map, "settings/server/announce/config-changes", "Broadcast config changes to admins.");
      put(map, "settings/server/announce/role-changes", "Broadcast role changes.");
      put(map, "settings/cinematic", "Camera flight before the teleports.");
      put(map, "settings/cinematic/enabled", "Play the cinematic before matches teleport.");
      // The ranges 3-24 and 1-8 are part of the wording only. This class stores text and applies
      // no bounds to the settings it describes.
      put(map, "settings/cinematic/duration-seconds", "Cinematic length in seconds (3-24).");
      put(map, "settings/cinematic/angle-count", "Camera angles per cinematic (1-8).");
      put(map, "settings/server/mod-broadcasts", "Match-start Mods roll call.");
      put(map, "settings/server/mod-broadcasts/enabled", "Announce active mods at match start.");
      put(map, "settings/server/mod-broadcasts/max", "Roll-call lines before the overflow tail.");
      put(map, "settings/server/mod-broadcasts/show-authors", "Show mod authors in the roll call (premium).");
      // The anti-spawn-camp group starts here. kill-on-second-time and monitored-roles are added
      // in part 08, after the cinematic stagger keys.
      put(map, "settings/server/anti-spawn-camp/enabled", "Punish repeated kills on one victim.");
      put(map, "settings/server/anti-spawn-camp/kills", "Kills on one victim that trigger it.");
      put(map, "settings/server/anti-spawn-camp/window-seconds", "Rolling window in seconds.");
      put(map, "settings/server/anti-spawn-camp/first-punishment", "First strike: KILL slays; GEAR-WIPE strips.");
   }

   /**
    * Adds the cinematic stagger keys, the rest of anti-spawn-camp and the status flags. After the
    * blank line it starts the advanced and world-engine roots.
    */
   private static void addPart08(Map<String, String> map) {
      // The stagger parent appears only here, after the cinematic entries added in part 07, which
      // shows that a parent is not always next to its siblings in iteration order.
      put(map, "settings/cinematic/stagger", "Spawn-in after the flight, one by one.");
      put(map, "settings/cinematic/stagger/enabled", "Pop players in after the last angle.");
      put(map, "settings/cinematic/stagger/duration-seconds", "Stagger window in seconds (0.5-30).");
      put(map, "settings/cinematic/stagger/order", "Release order: hunters, runners, random.");
      put(map, "settings/server/anti-spawn-camp/kill-on-second-time", "Repeat offense kills regardless.");
      // Its text gives an empty list as the off state, unlike most groups here, which use an
      // enabled key.
      put(map, "settings/server/anti-spawn-camp/monitored-roles", "Attacker roles punished; empty switches off.");
      put(map, "settings/server/status/show-ids", "Show lobby and game ids in status output.");
      put(map, "settings/server/status/show-elapsed-time", "Show elapsed time in status output.");
      put(map, "settings/server/status/show-modifiers", "Show modifiers in status output.");
      put(map, "settings/server/status/show-on-start", "Show the status roster automatically on match start.");
      put(map, "settings/server/status/show-win-conditions", "Show win conditions in status output.");

      // The first key under the advanced root. From here on the part mixes advanced and
      // world-engine section descriptions, ordered by line rather than by tree.
      put(map, "advanced/advanced-match-controls", "Match lifecycle: delays, reminders, rules.");
      put(map, "advanced/advanced-match-controls/finish", "End delay and end-screen sections.");
      put(map, "advanced/lobbies", "Lobby queues, bounds exits, and the lobby world.");
      put(map, "advanced/lobbies/general", "Default lobby, world name, collisions.");
      put(map, "advanced/lobbies/join", "Join flow: teleports, timing, announcements.");
      put(map, "advanced/lobbies/role-pads/assignment", "Quiet assignment and exit clearing.");
      // world-engine is described as a bare single-segment key, so a path may be a whole root with
      // no slash at all.
      put(map, "world-engine", "Grid engine: cells, borders, spawns, particles.");
      put(map, "world-engine/general", "World name, cell size, layout, spawn spread.");
      // This child is added before its parent world-engine/spawnpoint-algorithm at the end of this
      // part, so iteration can yield a child path before its parent.
      put(map, "world-engine/spawnpoint-algorithm/search", "Re-roll budget and level band.");
      put(map, "world-engine/world-border/particles/style", "Wall look and render budget.");
      put(map, "world-engine/world-border/particles/wave", "Pulse motion: blink or wave.");
      put(map, "advanced/lobbies/general/disable-player-collisions", "Lobby members pass through each other.");
      put(map, "advanced/advanced-match-controls/game-rules", "Vanilla gamerules applied around matches.");
      put(map, "advanced/advanced-match-controls/game-rules/rules", "Which gamerules the plugin manages.");
      put(map, "advanced/advanced-match-controls/game-rules/reset-daytime-on-parallel-start", "Reset daytime on parallel starts.");
      put(map, "advanced/advanced-match-controls/disconnect-handling", "Grace periods for dropped players.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/speedrunner", "Reconnect rules for speedrunners.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/hunter", "Reconnect rules for hunters.");
      put(map, "advanced/lobbies/bounds", "Walk-in boxes that join and exit lobbies.");
      put(map, "advanced/lobbies/queue-caps", "Per-role queue caps for each lobby.");
      put(map, "advanced/lobbies/role-pads", "Lobby blocks that assign roles when stood on.");
      put(map, "advanced/lobbies/role-pads/blocks", "Concrete block mapped to each role.");
      // The parent of the search entry added earlier in this part. Its other children come in
      // parts 09 and 10.
      put(map, "world-engine/spawnpoint-algorithm", "Validated per-player spawn selection.");
   }

   /**
    * Adds the remaining world-engine section entries. After the blank line it adds the advanced
    * match-control leaves and several lobby join, bounds and queue-cap leaves.
    */
   private static void addPart09(Map<String, String> map) {
      put(map, "world-engine/spawnpoint-algorithm/spawn-close-to-structure", "Keep cells near listed structures.");
      put(map, "world-engine/preloading", "A ready-cell buffer ahead of match starts.");
      put(map, "world-engine/preloading/cell-buffer", "Ready cells kept ahead of match starts.");
      put(map, "world-engine/preloading/chunky", "Chunky pregeneration hook.");
      put(map, "world-engine/world-border", "Cell confinement with a vanilla border.");
      put(map, "world-engine/world-border/damage", "Damage for standing outside the border.");
      put(map, "world-engine/world-border/start-border", "Small border that expands at game start.");
      put(map, "world-engine/world-border/particles", "Pseudo walls for concurrent matches.");
      // The section for the end dimension pool. Its base-name and buffer leaves are added in part
      // 11.
      put(map, "world-engine/end", "Shared pool of reusable end dimensions.");

      // This leaf joins the game-rules group whose parent and other leaves are added in part 08.
      // Only the final map, not any single part, holds the whole group.
      put(map, "advanced/advanced-match-controls/game-rules/enabled", "Run game-state actions at match start and end.");
      put(map, "advanced/advanced-match-controls/finish/end-delay", "Seconds from win call to final cleanup.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/speedrunner/reconnect-grace-seconds", "Seconds a dropped runner has to rejoin.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/speedrunner/max-strikes", "Drops before a runner instantly loses.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/combat-logging", "Rules for quitting to escape death.");
      // punishment and window-seconds both sit under combat-logging, which itself sits under
      // disconnect-handling, making four nested segments below advanced.
      put(map, "advanced/advanced-match-controls/disconnect-handling/combat-logging/punishment", "Combat logs cost a life and credit the killer.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/combat-logging/window-seconds", "Seconds a fighter stays marked after damage.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/hunter/reconnect-grace-seconds", "Seconds a dropped hunter has to rejoin.");
      put(map, "advanced/advanced-match-controls/disconnect-handling/hunter/max-strikes", "Drops before a hunter instantly loses.");
      // -1 is the documented no-lobby value. The exit-lobby-id entry below uses the same wording.
      put(map, "advanced/lobbies/general/default-lobby-id", "Lobby id assigned on join; -1 is none.");
      put(map, "advanced/lobbies/join/join-teleports-to-lobby", "Teleport players to the lobby on join.");
      put(map, "advanced/lobbies/join/announce-lobby-changes", "Who hears lobby join and leave lines.");
      put(map, "advanced/lobbies/bounds/exit-lobby-id", "Lobby for bounds exits; -1 is none.");
      put(map, "advanced/lobbies/bounds/exit-behavior", "Keep or drop membership on bounds exit.");
      put(map, "advanced/lobbies/join/mid-match-setplayer", "How setplayer joins live matches.");
      put(map, "advanced/lobbies/join/join-timing", "What outsiders wait out when joining live matches.");
      put(map, "advanced/lobbies/queue-caps/speedrunner", "Max queued speedrunners; -1 is unlimited.");
   }

   /**
    * Adds the hunter queue cap, the lobby world name, role-pad keys, the world-engine general and
    * spawnpoint-algorithm leaves, and the preloading leaves.
    */
   private static void addPart10(Map<String, String> map) {
      put(map, "advanced/lobbies/queue-caps/hunter", "Max queued hunters; -1 is unlimited.");
      put(map, "advanced/lobbies/general/lobby-world-name", "Lobby world name; missing worlds generate.");
      put(map, "world-engine/enabled", "Master switch for the grid engine.");
      put(map, "world-engine/general/world-name", "Game world holding the spiral cells.");
      put(map, "advanced/lobbies/role-pads/enabled", "Standing on pads assigns roles.");
      put(map, "advanced/lobbies/role-pads/assignment/silent-role-assignment", "Pads assign without message or sound.");
      put(map, "advanced/lobbies/role-pads/assignment/exit-clears-role", "Leaving a pad drops the role to NONE.");
      put(map, "advanced/lobbies/role-pads/blocks/speedrunner", "Pad block for speedrunners.");
      put(map, "advanced/lobbies/role-pads/blocks/hunter", "Pad block for hunters.");
      put(map, "advanced/lobbies/role-pads/blocks/afk", "Pad block for AFK players.");
      put(map, "advanced/lobbies/role-pads/blocks/spectator", "Pad block for spectators.");
      put(map, "advanced/lobbies/role-pads/blocks/none", "Pad block for NONE players.");
      // Only the two quickmatch pad keys mention STANDARD and RANKED. They share the blocks parent
      // with the role pads above.
      put(map, "advanced/lobbies/role-pads/blocks/quickmatch-standard", "Any-mode STANDARD pad block.");
      put(map, "advanced/lobbies/role-pads/blocks/quickmatch-ranked", "Any-mode RANKED pad block.");
      // The limit of 50000 is stated only in the text and is not enforced by this class.
      put(map, "world-engine/general/cell-size", "Spiral cell size in blocks; max 50000.");
      put(map, "world-engine/general/tp-spread-radius", "Spawn spread around each cell center.");
      put(map, "world-engine/general/cell-layout", "Predictable spiral cells or scattered shuffle.");
      put(map, "world-engine/spawnpoint-algorithm/enabled", "Use validated spawns over plain ones.");
      put(map, "world-engine/spawnpoint-algorithm/search/max-retries", "Re-rolls for off-median spawns.");
      put(map, "world-engine/spawnpoint-algorithm/search/y-tolerance", "Level band around median spawn height.");
      put(map, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/enabled", "Keep cells near structures.");
      put(map, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/structures", "Structure words to look for.");
      put(map, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/attempts", "Structure lookups per cell fetch.");
      put(map, "world-engine/spawnpoint-algorithm/spawn-close-to-structure/max-distance", "Closest a structure must be, in blocks.");
      // Note the repetition: the parent world-engine/preloading/cell-buffer from part 09 and this
      // leaf have similar descriptions but are two distinct keys.
      put(map, "world-engine/preloading/cell-buffer/stored-cells-buffer", "Ready cells kept ahead of starts.");
      put(map, "world-engine/preloading/cell-buffer/increment-when", "When the cell buffer refills.");
      put(map, "world-engine/preloading/chunky/enabled", "Preload cells through Chunky.");
      put(map, "world-engine/preloading/chunky/radius", "Pregeneration radius in blocks.");
      put(map, "world-engine/preloading/chunky/when", "Buffer background or match-start wait.");
      // In its text, 0 is the special value that disables the timeout. Every other value counts as
      // seconds.
      put(map, "world-engine/preloading/prepare-timeout-seconds", "Seconds before a stuck prepare cancels; 0 waits forever.");
   }

   /**
    * Adds the world-border leaves, the end pool leaves, the statistics tree and the first two
    * update-checker keys.
    */
   private static void addPart11(Map<String, String> map) {
      put(map, "world-engine/world-border/enabled", "Confine cells with pseudo-border rubber-band.");
      put(map, "world-engine/world-border/damage/buffer", "Grace blocks before border damage.");
      put(map, "world-engine/world-border/damage/amount", "Damage per block per second outside.");
      put(map, "world-engine/world-border/start-border/enabled", "Start small, expand at game start.");
      put(map, "world-engine/world-border/start-border/radius", "Initial border radius in blocks.");
      put(map, "world-engine/world-border/particles/style/type", "Wall particle shape, from dust to hearts.");
      put(map, "world-engine/world-border/particles/style/particle-spacing", "Blocks between wall grid vertices.");
      put(map, "world-engine/world-border/particles/style/color", "Wall color as a hex value.");
      put(map, "world-engine/world-border/particles/style/render-radius", "Blocks from a wall where it renders.");
      // INTERVAL and SINE_WAVE appear only in text. The interval entry belongs to INTERVAL, and
      // the three wave entries name SINE_WAVE in their own descriptions.
      put(map, "world-engine/world-border/particles/wave/pulse-mode", "INTERVAL blinks; SINE_WAVE sweeps.");
      put(map, "world-engine/world-border/particles/wave/interval", "Seconds between INTERVAL blinks.");
      put(map, "world-engine/world-border/particles/wave/wave-direction-angle", "SINE_WAVE travel direction in degrees.");
      put(map, "world-engine/world-border/particles/wave/wave-length", "SINE_WAVE spatial period in blocks.");
      put(map, "world-engine/world-border/particles/wave/wave-speed", "SINE_WAVE temporal frequency in Hz.");
      // This leaf belongs to particles/style but is added after the wave keys. Here too, line
      // order, not tree order, sets the iteration order.
      put(map, "world-engine/world-border/particles/style/max-particles-per-player", "Wall particle ceiling per player.");
      put(map, "world-engine/end/base-name", "Base name for pooled end dimensions.");
      put(map, "world-engine/end/buffer", "Free end dimensions kept ready.");
      put(map, "statistics", "Career statistics storage.");
      put(map, "statistics/leaderboards", "Leaderboard ranking rules.");
      put(map, "statistics/leaderboards/min-matches", "Matches played before the kdr boards rank a player.");
      put(map, "statistics/connection", "Backend choice and connection pool.");
      put(map, "statistics/enabled", "Record career statistics.");
      // The connection type text names both backends. The sqlite and postgresql sections below
      // each describe one of them.
      put(map, "statistics/connection/type", "SQLITE is local; POSTGRESQL shares across servers.");
      put(map, "statistics/connection/pool-size", "Database connections to keep pooled.");
      put(map, "statistics/sqlite", "Local SQLite file storage.");
      put(map, "statistics/sqlite/file", "SQLite database file name.");
      put(map, "statistics/postgresql", "Shared PostgreSQL connection.");
      put(map, "statistics/postgresql/host", "PostgreSQL server host.");
      put(map, "statistics/postgresql/port", "PostgreSQL server port.");
      put(map, "statistics/postgresql/database", "PostgreSQL database name.");
      put(map, "statistics/postgresql/username", "PostgreSQL login name.");
      // Only a description of the password setting is stored here; the map holds no setting values
      // at all.
      put(map, "statistics/postgresql/password", "PostgreSQL login password.");
      put(map, "statistics/postgresql/ssl", "Use SSL for PostgreSQL.");
      put(map, "update-checker", "Check for new releases.");
      put(map, "update-checker/enabled", "Master switch for update checks.");
   }

   /**
    * Adds the release-severity keys, the particle view-distance key, the cinematic message keys,
    * world cleanup and the finish toolbar keys.
    */
   private static void addPart12(Map<String, String> map) {
      put(map, "update-checker/releases", "Which release severities notify.");
      put(map, "update-checker/releases/major", "Notify about major releases.");
      put(map, "update-checker/releases/minor", "Notify about minor releases.");
      put(map, "update-checker/releases/hotfix", "Notify about hotfix releases.");
      put(map, "advanced/particles", "Particle engine: modifier and engine systems.");
      put(map, "advanced/particles/max-visible-distance", "Blocks before particle systems fade for viewers.");
      // These cinematic keys come after the stagger keys from part 08. The cinematic subtree is
      // therefore spread across parts 07, 08 and 12.
      put(map, "settings/cinematic/messages", "Chat lines paced across the film.");
      put(map, "settings/cinematic/messages/enabled", "Narrate the film with chat lines.");
      put(map, "settings/cinematic/messages/count", "Lines per film (1-10 in the GUI).");
      put(map, "settings/cinematic/messages/sound", "Play a sound with each line.");
      put(map, "world-engine/cleanup", "Premium cell-region pruning on server load.");
      put(map, "world-engine/cleanup/enabled", "Prune flagged cells on server load.");
      put(map, "world-engine/cleanup/schedule", "Cron between prune cycles.");
      put(map, "advanced/advanced-match-controls/finish/toolbar", "Hotbar dealt to active participants during the end delay.");
      put(map, "advanced/advanced-match-controls/finish/toolbar/at", "Fraction of the end delay when active participants get the end toolbar, 0 to 1.");
      // Its text says a blank value means no items. As everywhere in this class, that is wording,
      // not a parsing rule.
      put(map, "advanced/advanced-match-controls/finish/toolbar/items", "Comma-separated materials for the end toolbar hotbar, blank for none.");
   }

   /**
    * Adds the lounge toolbar item buttons and the switcher and quickmatch pacing keys that belong
    * under settings/players/lounge/toolbar.
    */
   private static void addPart13(Map<String, String> map) {
      put(map, "settings/players/lounge/toolbar/items", "Lobby toolbar button items.");
      put(map, "settings/players/lounge/toolbar/items/browser", "Quick-match browser button item.");
      put(map, "settings/players/lounge/toolbar/items/cosmetics", "Cosmetics menu button item.");
      put(map, "settings/players/lounge/toolbar/items/switcher", "Lobby switcher button item.");
      put(map, "settings/players/lounge/toolbar/items/settings", "Personal settings button item.");
      put(map, "settings/players/lounge/toolbar/switcher", "Lobby switcher hop pacing.");
      put(map, "settings/players/lounge/toolbar/switcher/cooldown-seconds", "Lobby switch teleport cooldown in seconds.");
      // The quickmatch section and its single wait-seconds leaf follow the switcher pair with the
      // same parent-then-leaf layout.
      put(map, "settings/players/lounge/toolbar/quickmatch", "Quick-match browser queue pacing.");
      put(map, "settings/players/lounge/toolbar/quickmatch/wait-seconds", "Quick-match queue wait in seconds.");
   }

   /**
    * Stores one entry and discards the previous value that Map.put returns. If a path is put
    * twice, for example "a" with "x" and then "a" with "y", the map ends with one entry, "a"
    * mapped to "y", placed where "a" was first inserted.
    */
   private static void put(Map<String, String> map, String path, String description) {
      map.put(path, description);
   }
}
