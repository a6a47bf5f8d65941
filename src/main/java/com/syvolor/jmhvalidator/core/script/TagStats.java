/*
 * Answers membership questions about stat keys against three fixed tables: a player-stat list, a
 * global-stat list, and a map of Bukkit statistic names to the qualifier kind each takes. Callers
 * are expected to run a raw key through normalizeKey first, because every lookup here compares
 * exact lowercase strings. Bukkit lookups then strip at most one bukkit. or b. prefix before
 * consulting the map, so prefixed and bare names resolve alike. All tables are immutable and built
 * once at class load, so the class keeps no changing state.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Static registry for the stat keys: player stats, global stats, and Bukkit statistics addressed with a {@code bukkit.} or
 * {@code b.} prefix.
 */
public final class TagStats {

    /**
     * Only static members are offered, so the class is never instantiated.
     */
    private TagStats() {}

    /**
     * Entries are lowercase and hyphenated, matching what normalizeKey produces. The hyphen also
     * keeps damage-dealt here distinct from the Bukkit damage_dealt.
     */
    public static final List<String> PSTAT_KEYS = List.of("health", "hunger", "max-health",
            "mobs-killed", "achievements-gained", "exp-level", "damage-dealt", "crafts", "blocks-broken");
    /**
     * Like the player list, this is matched by exact string, so a key must already be normalized.
     */
    public static final List<String> GSTAT_KEYS = List.of("duration", "daytime");

    /**
     * The kind of qualifier a Bukkit statistic takes: none, an item, a block, or an entity type.
     */
    public enum BukkitStatType { UNTYPED, ITEM, BLOCK, ENTITY }

    /**
     * Keys are the bare lowercase names, with no prefix, because lookups strip the prefix first.
     * Map.ofEntries rejects a duplicate key with an IllegalArgumentException at class
     * initialization, so a name added twice breaks loading of the whole class.
     */
    private static final Map<String, BukkitStatType> BUKKIT_STAT_TYPES = Map.ofEntries(
            Map.entry("break_item", BukkitStatType.ITEM),
            Map.entry("craft_item", BukkitStatType.ITEM),
            Map.entry("drop", BukkitStatType.ITEM),
            Map.entry("pickup", BukkitStatType.ITEM),
            Map.entry("use_item", BukkitStatType.ITEM),
            Map.entry("mine_block", BukkitStatType.BLOCK),
            Map.entry("entity_killed_by", BukkitStatType.ENTITY),
            Map.entry("kill_entity", BukkitStatType.ENTITY),
            Map.entry("animals_bred", BukkitStatType.UNTYPED),
            Map.entry("armor_cleaned", BukkitStatType.UNTYPED),
            Map.entry("aviate_one_cm", BukkitStatType.UNTYPED),
            Map.entry("banner_cleaned", BukkitStatType.UNTYPED),
            Map.entry("beacon_interaction", BukkitStatType.UNTYPED),
            Map.entry("bell_ring", BukkitStatType.UNTYPED),
            Map.entry("boat_one_cm", BukkitStatType.UNTYPED),
            Map.entry("brewingstand_interaction", BukkitStatType.UNTYPED),
            Map.entry("cake_slices_eaten", BukkitStatType.UNTYPED),
            Map.entry("cauldron_filled", BukkitStatType.UNTYPED),
            Map.entry("cauldron_used", BukkitStatType.UNTYPED),
            Map.entry("chest_opened", BukkitStatType.UNTYPED),
            Map.entry("clean_shulker_box", BukkitStatType.UNTYPED),
            Map.entry("climb_one_cm", BukkitStatType.UNTYPED),
            Map.entry("crafting_table_interaction", BukkitStatType.UNTYPED),
            Map.entry("crouch_one_cm", BukkitStatType.UNTYPED),
            Map.entry("damage_absorbed", BukkitStatType.UNTYPED),
            Map.entry("damage_blocked_by_shield", BukkitStatType.UNTYPED),
            Map.entry("damage_dealt", BukkitStatType.UNTYPED),
            Map.entry("damage_dealt_absorbed", BukkitStatType.UNTYPED),
            Map.entry("damage_dealt_resisted", BukkitStatType.UNTYPED),
            Map.entry("damage_resisted", BukkitStatType.UNTYPED),
            Map.entry("damage_taken", BukkitStatType.UNTYPED),
            Map.entry("deaths", BukkitStatType.UNTYPED),
            Map.entry("dispenser_inspected", BukkitStatType.UNTYPED),
            Map.entry("drop_count", BukkitStatType.UNTYPED),
            Map.entry("dropper_inspected", BukkitStatType.UNTYPED),
            Map.entry("enderchest_opened", BukkitStatType.UNTYPED),
            Map.entry("fall_one_cm", BukkitStatType.UNTYPED),
            Map.entry("fish_caught", BukkitStatType.UNTYPED),
            Map.entry("flower_potted", BukkitStatType.UNTYPED),
            Map.entry("fly_one_cm", BukkitStatType.UNTYPED),
            Map.entry("furnace_interaction", BukkitStatType.UNTYPED),
            Map.entry("happy_ghast_one_cm", BukkitStatType.UNTYPED),
            Map.entry("hopper_inspected", BukkitStatType.UNTYPED),
            Map.entry("horse_one_cm", BukkitStatType.UNTYPED),
            Map.entry("interact_with_anvil", BukkitStatType.UNTYPED),
            Map.entry("interact_with_blast_furnace", BukkitStatType.UNTYPED),
            Map.entry("interact_with_campfire", BukkitStatType.UNTYPED),
            Map.entry("interact_with_cartography_table", BukkitStatType.UNTYPED),
            Map.entry("interact_with_grindstone", BukkitStatType.UNTYPED),
            Map.entry("interact_with_lectern", BukkitStatType.UNTYPED),
            Map.entry("interact_with_loom", BukkitStatType.UNTYPED),
            Map.entry("interact_with_smithing_table", BukkitStatType.UNTYPED),
            Map.entry("interact_with_smoker", BukkitStatType.UNTYPED),
            Map.entry("interact_with_stonecutter", BukkitStatType.UNTYPED),
            Map.entry("item_enchanted", BukkitStatType.UNTYPED),
            Map.entry("jump", BukkitStatType.UNTYPED),
            Map.entry("leave_game", BukkitStatType.UNTYPED),
            Map.entry("minecart_one_cm", BukkitStatType.UNTYPED),
            Map.entry("mob_kills", BukkitStatType.UNTYPED),
            Map.entry("nautilus_one_cm", BukkitStatType.UNTYPED),
            Map.entry("noteblock_played", BukkitStatType.UNTYPED),
            Map.entry("noteblock_tuned", BukkitStatType.UNTYPED),
            Map.entry("open_barrel", BukkitStatType.UNTYPED),
            Map.entry("pig_one_cm", BukkitStatType.UNTYPED),
            Map.entry("play_one_minute", BukkitStatType.UNTYPED),
            Map.entry("player_kills", BukkitStatType.UNTYPED),
            Map.entry("raid_trigger", BukkitStatType.UNTYPED),
            Map.entry("raid_win", BukkitStatType.UNTYPED),
            Map.entry("record_played", BukkitStatType.UNTYPED),
            Map.entry("shulker_box_opened", BukkitStatType.UNTYPED),
            Map.entry("sleep_in_bed", BukkitStatType.UNTYPED),
            Map.entry("sneak_time", BukkitStatType.UNTYPED),
            Map.entry("sprint_one_cm", BukkitStatType.UNTYPED),
            Map.entry("strider_one_cm", BukkitStatType.UNTYPED),
            Map.entry("swim_one_cm", BukkitStatType.UNTYPED),
            Map.entry("talked_to_villager", BukkitStatType.UNTYPED),
            Map.entry("target_hit", BukkitStatType.UNTYPED),
            Map.entry("time_since_death", BukkitStatType.UNTYPED),
            Map.entry("time_since_rest", BukkitStatType.UNTYPED),
            Map.entry("total_world_time", BukkitStatType.UNTYPED),
            Map.entry("traded_with_villager", BukkitStatType.UNTYPED),
            Map.entry("trapped_chest_triggered", BukkitStatType.UNTYPED),
            Map.entry("walk_on_water_one_cm", BukkitStatType.UNTYPED),
            Map.entry("walk_one_cm", BukkitStatType.UNTYPED),
            Map.entry("walk_under_water_one_cm", BukkitStatType.UNTYPED));

    /** Lowercases and strips a stat key used as a map lookup. */
    public static String normalizeKey(String key) {
        // Locale.ROOT keeps lowercasing independent of the default locale, so a key such as
        // "DEATHS" maps to "deaths" on every system. A null key throws NullPointerException here.
        return key.strip().toLowerCase(Locale.ROOT);
    }

    /** Whether a normalized key is a player stat. */
    public static boolean isPlayerKey(String normalized) {
        // The match is case-sensitive, so "Health" is false unless normalized first.
        return PSTAT_KEYS.contains(normalized);
    }

    /** Whether a normalized key is a global stat. */
    public static boolean isGlobalKey(String normalized) {
        // For example, "daytime" is true, while " Daytime" is true only after normalizeKey turns
        // it into "daytime".
        return GSTAT_KEYS.contains(normalized);
    }

    /**
     * The trailing dot is part of the constant, so stripping by its length also removes the
     * separator.
     */
    public static final String BUKKIT_PREFIX = "bukkit.";
    /**
     * The alias cannot match a key starting with "bukkit.", since the second characters differ
     * ('.' versus 'u').
     */
    public static final String BUKKIT_ALIAS = "b.";

    /** Strips the {@code bukkit.}/{@code b.} prefix; non-prefixed keys pass through unchanged. */
    public static String stripBukkitPrefix(String normalized) {
        // Only one prefix is removed: "b.bukkit.jump" becomes "bukkit.jump", which is not a map
        // key.
        if (normalized.startsWith(BUKKIT_PREFIX)) {
            // For example, "bukkit.deaths" yields "deaths".
            return normalized.substring(BUKKIT_PREFIX.length());
        }
        // This check runs only when the long prefix did not match; for example, "b.jump" yields
        // "jump".
        if (normalized.startsWith(BUKKIT_ALIAS)) {
            return normalized.substring(BUKKIT_ALIAS.length());
        }
        // Unprefixed input is returned as is, so a bare name such as "jump" is looked up directly.
        return normalized;
    }

    /** Whether a normalized key names a known Bukkit statistic. */
    public static boolean isBukkitKey(String normalized) {
        // Because the prefix is optional, "jump", "b.jump" and "bukkit.jump" are all true. "JUMP"
        // is false unless normalized first.
        return BUKKIT_STAT_TYPES.containsKey(stripBukkitPrefix(normalized));
    }

    /** The qualifier type for a Bukkit statistic key (prefix-stripped), or empty for an unknown name. */
    public static Optional<BukkitStatType> bukkitType(String normalized) {
        // Map.ofEntries forbids null values, so the result is empty only when the name is absent.
        // For example, "b.mine_block" gives BLOCK.
        return Optional.ofNullable(BUKKIT_STAT_TYPES.get(stripBukkitPrefix(normalized)));
    }

    /** Every known Bukkit statistic name. */
    public static Set<String> bukkitStatNames() {
        // This is the key set of an unmodifiable map, so callers cannot modify it, and its
        // iteration order is unspecified.
        return BUKKIT_STAT_TYPES.keySet();
    }
}
