package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Material;

/**
 * Item resolution shared by the editable toolbar HUDs: a saved item id that does not name
 * an item uses the slot's default instead, with one warning per distinct id.
 */
public final class ToolbarMaterials {
    private ToolbarMaterials() {
    }

    /**
     * The item for {@code raw}, or {@code fallback} when the saved id is empty or does not
     * name an item. Results, fallbacks included, are cached under the trimmed upper-case id;
     * the warning fires once per distinct unknown id.
     */
    public static Material resolve(String raw, Material fallback, Map<String, Material> cache,
                                   Set<String> warned, Consumer<String> warn, String what) {
        // Example: " stone " and "STONE" share the key "STONE"; a null id shares the empty key.
        String key = raw == null ? "" : raw.strip().toUpperCase(Locale.ROOT);
        Material cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        // Parsing uses the untrimmed id while the cache key is trimmed, so the first raw form seen
        // decides the cached result for the key.
        Material parsed = key.isEmpty() ? null : ModifierStore.parseIconMaterial(raw);
        Material resolved;
        // Ids that name a non-item material, such as a block with no item form, fall back like
        // unknown ids.
        if (parsed == null || !parsed.isItem()) {
            if (warned.add(key)) {
                warn.accept("Unknown toolbar item '" + raw + "' for " + what
                        + "; using " + fallback.name() + ".");
            }
            resolved = fallback;
        } else {
            resolved = parsed;
        }
        // Fallbacks are cached too, so a bad id is parsed once; the cache ignores which fallback
        // was passed, so a later call with another default gets the first one.
        cache.put(key, resolved);
        return resolved;
    }
}
