/*
 * Builds the in-JAR English defaults for bundled cosmetics as a three-level map from category to
 * sub-category to cosmetic id, each leaf holding a display name and a description. all() creates
 * one fresh map per call and hands it to thirteen adder methods in a fixed order. Each adder
 * writes its entries through put, which creates the intermediate maps the first time a category or
 * sub-category appears. Every level is a LinkedHashMap, so iteration follows the order of the
 * adder calls and of the entries inside them. No state is shared between calls, so each result can
 * be changed without affecting later ones.
 */
package com.syvolor.jmanhunt.message;

import java.util.LinkedHashMap;
import java.util.Map;

/** Default English strings for every bundled cosmetic. Ships in-JAR. */
final class CosmeticLocaleDefaults {
    /**
     * The private constructor keeps the class from being instantiated, since all its members are
     * static.
     */
    private CosmeticLocaleDefaults() {
    }

    /** Nested map: [category][sub][cosmeticId] -> locale */
    static Map<String, Map<String, Map<String, CosmeticLocale>>> all() {
        // A new root map is built on every call, so a caller that edits or prunes the result does
        // not change what the next call returns.
        Map<String, Map<String, Map<String, CosmeticLocale>>> t = new LinkedHashMap<>();
        // The call order fixes the iteration order of the result: lobby comes first (floor, aura,
        // wings), then compass (refresh, in-hand, analysis, bad-signal), then footsteps (trail),
        // then highlights (kill, final-kill, mourn, win, celebration). Reordering these calls
        // reorders any list built by walking the map.
        addLobbyFloor(t);
        addLobbyAura(t);
        addLobbyWings(t);
        addCompassRefresh(t);
        addCompassInHand(t);
        addCompassAnalysis(t);
        addCompassBadSignal(t);
        addFootstepsTrail(t);
        addHighlightsKill(t);
        addHighlightsFinalKill(t);
        addHighlightsMourn(t);
        addHighlightsWin(t);
        addHighlightsCelebration(t);
        // The returned map is mutable and fully populated, with thirteen sub-category maps spread
        // across four categories.
        return t;
    }

    /**
     * Adds sixteen lobby/floor entries. The id and the display name can differ, for example
     * yellow-dust shows as "Yellow Star" and soul-sand as "Soul Cage". Lookups use the id, so
     * changing the shown name leaves the key untouched.
     */
    private static void addLobbyFloor(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "lobby", "floor", "white-dust", "White Dust", "A clean disc of pale dust.");
        put(t, "lobby", "floor", "peach-dust", "Peach Dust", "Soft peach dust at your feet.");
        put(t, "lobby", "floor", "red-dust", "Red Dust", "A bold pool of red dust.");
        put(t, "lobby", "floor", "yellow-dust", "Yellow Star", "A bright five-pointed star.");
        put(t, "lobby", "floor", "blue-dust", "Blue Dust", "Cool blue dust.");
        put(t, "lobby", "floor", "lime-dust", "Lime Dust", "Zesty lime flecks scattered wide.");
        put(t, "lobby", "floor", "brown-dust", "Brown Dust", "An earthy brown patch.");
        put(t, "lobby", "floor", "purple-mist", "Purple Mist", "A violet checkerboard veil.");
        put(t, "lobby", "floor", "cyan-ring", "Cyan Ring", "A wide cyan ring.");
        put(t, "lobby", "floor", "rose-petals", "Rose Petals", "Pink petals drifting down.");
        put(t, "lobby", "floor", "ember-bed", "Ember Bed", "Glowing embers underfoot.");
        put(t, "lobby", "floor", "frost-floor", "Frost Floor", "A crisp snowflake underfoot.");
        put(t, "lobby", "floor", "honey-floor", "Honey Floor", "A golden honeycomb square.");
        // The key stays soul-sand even though the visible name is "Soul Cage".
        put(t, "lobby", "floor", "soul-sand", "Soul Cage", "Wailing souls rattle their cage.");
        put(t, "lobby", "floor", "ender-ripple", "Ender Ripple", "End energy rippling outward.");
        put(t, "lobby", "floor", "gilded-ring", "Gilded Star", "An ancient golden star.");
    }

    /**
     * Adds seventeen lobby/aura entries. The ids "spores" and "storm" also appear under other
     * sub-categories. They do not collide, because each leaf map is scoped to its own category and
     * sub pair.
     */
    private static void addLobbyAura(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "lobby", "aura", "drizzle", "Drizzle", "A light drizzle follows you.");
        put(t, "lobby", "aura", "autumn", "Autumn Leaves", "Pale leaves on the wind.");
        put(t, "lobby", "aura", "spores", "Spore Dance", "Glowing green spores.");
        put(t, "lobby", "aura", "bubbles", "Bubble Cluster", "A playful cluster of bubbles.");
        put(t, "lobby", "aura", "snowfall", "Snowfall", "Your own snowflake halo.");
        put(t, "lobby", "aura", "sakura", "Sakura Drift", "A drifting disc of pink blossom.");
        put(t, "lobby", "aura", "crimson-spores", "Crimson Spores", "Red nether spores in a cross.");
        put(t, "lobby", "aura", "warped-spores", "Warped Spores", "Teal nether spores in a frame.");
        put(t, "lobby", "aura", "embers", "Rising Embers", "A rising star of orange embers.");
        put(t, "lobby", "aura", "rain-cloud", "Rain Cloud", "Your personal rain cloud.");
        // "storm" also exists under lobby/wings, and the two are stored in separate leaf maps.
        put(t, "lobby", "aura", "storm", "Stormhead", "A spinning storm cell overhead.");
        put(t, "lobby", "aura", "music", "Music Notes", "Notes orbit you in rings.");
        put(t, "lobby", "aura", "stars", "Starfield", "A slowly turning star.");
        put(t, "lobby", "aura", "souls", "Lost Souls", "Lost souls ring your head.");
        put(t, "lobby", "aura", "void", "Void Pull", "A void cube turns and breathes.");
        put(t, "lobby", "aura", "totem", "Totem Shine", "Golden wings of totem light.");
        put(t, "lobby", "aura", "dragon-breath", "Dragon Breath", "The dragon's own wings.");
    }

    /**
     * Adds twelve lobby/wings entries. Each id must be unique only within wings.
     */
    private static void addLobbyWings(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "lobby", "wings", "bee", "Bee Wings", "Tiny buzzing wings.");
        put(t, "lobby", "wings", "moth", "Lunar Moth", "Dusty lunar wings.");
        put(t, "lobby", "wings", "butterfly", "Monarch Butterfly", "Monarch butterfly wings.");
        put(t, "lobby", "wings", "wisp", "Wisp Wings", "Cold blue wisp wings.");
        put(t, "lobby", "wings", "azure-butterfly", "Azure Butterfly", "Butterfly wings of sky blue.");
        put(t, "lobby", "wings", "ember-moth", "Ember Demon", "Burning demon wings.");
        // This "storm" lives in lobby/wings and is separate from the aura entry of the same id.
        put(t, "lobby", "wings", "storm", "Storm Wings", "Crackling storm wings.");
        put(t, "lobby", "wings", "fairy", "Fairy Wings", "Glimmering fairy wings.");
        put(t, "lobby", "wings", "angel", "Seraph Wings", "Soft seraph feathers.");
        put(t, "lobby", "wings", "demon", "Demon Wings", "Dark demon wings.");
        put(t, "lobby", "wings", "dragon", "Dragon Wings", "Massive dragon wings.");
        put(t, "lobby", "wings", "phoenix", "Phoenix Wings", "Reborn in flames.");
    }

    /**
     * Adds eight compass/refresh entries. The compass category map is created here, because this
     * is the first put call that uses "compass".
     */
    private static void addCompassRefresh(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "compass", "refresh", "red-needle", "Red Needle", "A plain red needle.");
        put(t, "compass", "refresh", "bubble-line", "Bubble Line", "A wobbly bubble line.");
        put(t, "compass", "refresh", "gold-needle", "Gold Needle", "A golden needle.");
        put(t, "compass", "refresh", "heart-line", "Heart Line", "A needle of beating hearts.");
        put(t, "compass", "refresh", "flame-line", "Flame Line", "A burning needle.");
        put(t, "compass", "refresh", "ender-line", "Ender Line", "A needle through the End.");
        put(t, "compass", "refresh", "note-line", "Note Line", "A singing needle.");
        put(t, "compass", "refresh", "dragon-line", "Dragon Line", "The dragon points the way.");
    }

    /**
     * Adds eight compass/in-hand entries to the compass map created in addCompassRefresh. The
     * sub-category key contains a hyphen, so lookups must use "in-hand" exactly.
     */
    private static void addCompassInHand(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "compass", "in-hand", "droplets", "Water Droplets", "Cool water rings your hand.");
        put(t, "compass", "in-hand", "hearts", "Warm Hearts", "Warm affectionate hearts.");
        // "spores" repeats an id from lobby/aura and footsteps/trail. It is a separate entry here.
        put(t, "compass", "in-hand", "spores", "Spore Puffs", "Puffs of green spores.");
        put(t, "compass", "in-hand", "flames", "Hand Flames", "A flickering star spins in hand.");
        put(t, "compass", "in-hand", "sparks", "Copper Sparks", "Copper sparks cross and dance.");
        put(t, "compass", "in-hand", "smoke", "Signal Smoke", "Cozy smoke curls in hand.");
        put(t, "compass", "in-hand", "souls", "Soul Wisps", "Wisps ring your hand.");
        put(t, "compass", "in-hand", "omen", "Ominous Omen", "Something watches you.");
    }

    /**
     * Adds seven compass/analysis entries. "hearts" and "totem" reuse ids found elsewhere, but
     * they stay distinct under this sub.
     */
    private static void addCompassAnalysis(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "compass", "analysis", "puff", "Soft Puff", "A soft confirming puff.");
        put(t, "compass", "analysis", "cloud", "Cloud Burst", "A burst of cloud.");
        put(t, "compass", "analysis", "hearts", "Heart Burst", "A burst of hearts.");
        put(t, "compass", "analysis", "totem", "Totem Burst", "A golden confirmation.");
        put(t, "compass", "analysis", "explosion", "Blast Mark", "A marked blast.");
        put(t, "compass", "analysis", "dragon-roar", "Dragon Roar", "The dragon answers.");
        put(t, "compass", "analysis", "warden", "Warden Call", "The deep dark listens.");
    }

    /**
     * Adds eight compass/bad-signal entries. Its ids (cat, wolf, dragon and others) overlap those
     * in highlights, but they sit in a different category map.
     */
    private static void addCompassBadSignal(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "compass", "bad-signal", "cat", "Cat's Lament", "A cat's final complaint.");
        put(t, "compass", "bad-signal", "wolf", "Wolf Whine", "A wolf's last whine.");
        put(t, "compass", "bad-signal", "skeleton", "Skeleton Rattle", "Bones clattering down.");
        put(t, "compass", "bad-signal", "zombie", "Zombie Moan", "A hollow moan.");
        put(t, "compass", "bad-signal", "spider", "Spider Hiss", "Eight legs fall silent.");
        put(t, "compass", "bad-signal", "enderman", "Enderman Wail", "A warped wail.");
        put(t, "compass", "bad-signal", "ghast", "Ghast Cry", "A distant ghast cry.");
        put(t, "compass", "bad-signal", "dragon", "Dragon Flap", "Wings beat in the dark.");
    }

    /**
     * Adds twelve footsteps/trail entries. This is the only sub-category under footsteps, so the
     * footsteps map ends with one key.
     */
    private static void addFootstepsTrail(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "footsteps", "trail", "dust", "Dust Trail", "Plain dust at your heels.");
        put(t, "footsteps", "trail", "campfire", "Campfire Trail", "Cozy campfire smoke.");
        put(t, "footsteps", "trail", "bubbles", "Bubble Trail", "Popping soap bubbles.");
        put(t, "footsteps", "trail", "leaves", "Leaf Trail", "Pink leaves trail you.");
        put(t, "footsteps", "trail", "spores", "Spore Trail", "A trail of green spores.");
        put(t, "footsteps", "trail", "flames", "Flame Trail", "The ground burns behind you.");
        put(t, "footsteps", "trail", "water", "Water Trail", "Splashing rings at your heels.");
        put(t, "footsteps", "trail", "honey", "Honey Trail", "Sweet golden squares.");
        put(t, "footsteps", "trail", "souls", "Soul Trail", "Souls cross your path.");
        put(t, "footsteps", "trail", "notes", "Note Trail", "Every step sings.");
        put(t, "footsteps", "trail", "ender", "Ender Trail", "Reality tears at your heels.");
        put(t, "footsteps", "trail", "warden", "Warden Trail", "The deep dark cages your steps.");
    }

    /**
     * Adds ten highlights/kill entries. The highlights category map is created on the first of
     * these calls.
     */
    private static void addHighlightsKill(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "highlights", "kill", "hiss", "Creeper Hiss", "The classic creeper warning.");
        put(t, "highlights", "kill", "cat", "Death Yowl", "A spiteful yowl.");
        put(t, "highlights", "kill", "blast", "Blood Blast", "A burst of dark blood.");
        put(t, "highlights", "kill", "skeleton", "Skeleton Guard", "A bony guard salutes.");
        put(t, "highlights", "kill", "wolf", "Wolf Howl", "The pack answers.");
        put(t, "highlights", "kill", "rising-head", "Rising Head", "Their head rises and spins.");
        put(t, "highlights", "kill", "chicks", "Chick Explosion", "A flurry of baby chicks.");
        put(t, "highlights", "kill", "fountain-ember", "Ember Fountain", "Embers erupt skyward.");
        put(t, "highlights", "kill", "bees", "Bee Swarm", "An angry bee swarm.");
        put(t, "highlights", "kill", "totem", "Totem Pop", "Cheat death loudly.");
    }

    /**
     * Adds eight highlights/final-kill entries. "warden" and "smoke" repeat ids used in other
     * sub-categories without conflict.
     */
    private static void addHighlightsFinalKill(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "highlights", "final-kill", "dragon-shout", "Ender Dragon Shout", "The dragon roars approval.");
        put(t, "highlights", "final-kill", "smoke", "Smoke Signal", "A pillar of dark smoke.");
        put(t, "highlights", "final-kill", "tnt", "Dud TNT", "A dud with a long fuse.");
        put(t, "highlights", "final-kill", "pandas", "Panda Parade", "Two pandas applaud.");
        put(t, "highlights", "final-kill", "inferno", "Inferno Fountain", "The floor is lava.");
        put(t, "highlights", "final-kill", "wither", "Wither Cry", "The wither falls silent.");
        put(t, "highlights", "final-kill", "lightning", "Judgment Bolt", "Judgment from the sky.");
        put(t, "highlights", "final-kill", "warden", "Warden Witness", "The warden witnessed it.");
    }

    /**
     * Adds eight highlights/mourn entries. "souls", "wolf" and "totem" repeat ids used elsewhere
     * and are stored separately here.
     */
    private static void addHighlightsMourn(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "highlights", "mourn", "heart", "Small Heart", "A small heart remains.");
        put(t, "highlights", "mourn", "ring", "Ashen Ring", "An ashen ring settles.");
        put(t, "highlights", "mourn", "rain", "Mourning Rain", "The sky cries a little.");
        put(t, "highlights", "mourn", "wolf", "Lone Wolf", "A friend mourns you.");
        put(t, "highlights", "mourn", "ghast", "Ghast Lament", "A ghast weeps far away.");
        put(t, "highlights", "mourn", "souls", "Soul Release", "Your soul drifts up.");
        put(t, "highlights", "mourn", "allay", "Freed Allay", "A freed allay dances.");
        put(t, "highlights", "mourn", "totem", "Last Totem", "One last golden flash.");
    }

    /**
     * Adds six highlights/win entries.
     */
    private static void addHighlightsWin(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "highlights", "win", "pigs", "Pig Parade", "A parade of happy pigs.");
        put(t, "highlights", "win", "cats", "Cat Shower", "Cats rain from nowhere.");
        put(t, "highlights", "win", "sheep", "Sheep Tumble", "A tumbling flock.");
        put(t, "highlights", "win", "zombies", "Zombie Horde", "The horde cheers you.");
        put(t, "highlights", "win", "anvils", "Anvil Rain", "Heavy applause.");
        put(t, "highlights", "win", "dragon", "Dragon Ride", "Ride the ender dragon.");
    }

    /**
     * Adds six highlights/celebration entries. This is the last sub-category inserted, so it comes
     * last when iterating highlights.
     */
    private static void addHighlightsCelebration(Map<String, Map<String, Map<String, CosmeticLocale>>> t) {
        put(t, "highlights", "celebration", "chickens", "Chicken Dance", "Chicks dance for the MVP.");
        put(t, "highlights", "celebration", "frogs", "Frog Chorus", "A croaking chorus.");
        put(t, "highlights", "celebration", "bees", "Bee Parade", "The hive celebrates.");
        put(t, "highlights", "celebration", "gold", "Gold Rain", "It rains gold.");
        put(t, "highlights", "celebration", "phantom", "Phantom Ride", "Soar on a phantom.");
        put(t, "highlights", "celebration", "dragon-king", "Dragon King", "The dragon king clears a path.");
    }

    /**
     * Puts one entry into the tree, creating missing levels along the way. For put(t, "lobby",
     * "floor", "white-dust", …) on an empty t, it creates the "lobby" map, then the "floor" map
     * inside it, then stores the locale under "white-dust". The next floor call reuses both maps.
     * A repeated id under the same category and sub replaces the earlier locale but keeps its
     * original position in iteration order.
     */
    private static void put(Map<String, Map<String, Map<String, CosmeticLocale>>> t,
                            String category, String sub, String id, String name, String desc) {
        // computeIfAbsent returns the existing inner map, or the one just created, so the chained
        // calls always end at the leaf map for this category and sub pair.
        t.computeIfAbsent(category, k -> new LinkedHashMap<>())
                .computeIfAbsent(sub, k -> new LinkedHashMap<>())
                .put(id, new CosmeticLocale(name, desc));
    }
}
