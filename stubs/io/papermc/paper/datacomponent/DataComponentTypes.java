// Stand-in for the Paper API: the item data components the plugin names.
package io.papermc.paper.datacomponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.datacomponent.item.ResolvableProfile;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import org.bukkit.NamespacedKey;

public final class DataComponentTypes {
    private static final Map<NamespacedKey, DataComponentType.Valued<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final DataComponentType.Valued<Boolean> ENCHANTMENT_GLINT_OVERRIDE = byKey("enchantment_glint_override");
    public static final DataComponentType.Valued<TooltipDisplay> TOOLTIP_DISPLAY = byKey("tooltip_display");
    public static final DataComponentType.Valued<ResolvableProfile> PROFILE = byKey("profile");
    /**
     * Typed without a value here, unlike Paper, where this field carries the item's enchantments
     * as its value.
     */
    public static final DataComponentType ENCHANTMENTS = byKey("enchantments");
    public static final DataComponentType ATTRIBUTE_MODIFIERS = byKey("attribute_modifiers");
    public static final DataComponentType UNBREAKABLE = byKey("unbreakable");
    public static final DataComponentType CAN_BREAK = byKey("can_break");
    public static final DataComponentType CAN_PLACE_ON = byKey("can_place_on");
    public static final DataComponentType DYE = byKey("dye");
    public static final DataComponentType DYED_COLOR = byKey("dyed_color");
    public static final DataComponentType TRIM = byKey("trim");
    public static final DataComponentType STORED_ENCHANTMENTS = byKey("stored_enchantments");
    public static final DataComponentType POTION_CONTENTS = byKey("potion_contents");
    public static final DataComponentType WRITTEN_BOOK_CONTENT = byKey("written_book_content");
    public static final DataComponentType WRITABLE_BOOK_CONTENT = byKey("writable_book_content");
    public static final DataComponentType MAP_ID = byKey("map_id");
    public static final DataComponentType MAP_DECORATIONS = byKey("map_decorations");
    public static final DataComponentType CONTAINER = byKey("container");
    public static final DataComponentType BUNDLE_CONTENTS = byKey("bundle_contents");
    public static final DataComponentType CHARGED_PROJECTILES = byKey("charged_projectiles");
    public static final DataComponentType FIREWORKS = byKey("fireworks");
    public static final DataComponentType FIREWORK_EXPLOSION = byKey("firework_explosion");
    public static final DataComponentType INSTRUMENT = byKey("instrument");
    public static final DataComponentType JUKEBOX_PLAYABLE = byKey("jukebox_playable");
    public static final DataComponentType OMINOUS_BOTTLE_AMPLIFIER = byKey("ominous_bottle_amplifier");
    public static final DataComponentType BANNER_PATTERNS = byKey("banner_patterns");
    public static final DataComponentType BASE_COLOR = byKey("base_color");
    public static final DataComponentType POT_DECORATIONS = byKey("pot_decorations");
    public static final DataComponentType SUSPICIOUS_STEW_EFFECTS = byKey("suspicious_stew_effects");
    public static final DataComponentType RECIPES = byKey("recipes");

    private DataComponentTypes() {
    }

    /** The component with this minecraft key; the stand-in's unsafe parser sets components by name. */
    @SuppressWarnings("unchecked")
    public static <T> DataComponentType.Valued<T> byKey(String key) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        // Any key gets a component, made on first use and then shared, even one the game lacks;
        // Paper instead takes each type from its data component registry.
        return (DataComponentType.Valued<T>) BY_KEY.computeIfAbsent(k, x -> () -> x);
    }
}
