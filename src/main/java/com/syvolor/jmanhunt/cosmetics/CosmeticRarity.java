package com.syvolor.jmanhunt.cosmetics;

import java.util.Locale;
import java.util.Optional;

/**
 * A cosmetic rarity by its configured name and index (0 common .. 4 mythic).
 */
public enum CosmeticRarity {

    /** Tier 0. */
    COMMON(0),
    /** Tier 1. */
    UNCOMMON(1),
    /** Tier 2. */
    RARE(2),
    /** Tier 3. */
    EPIC(3),
    /** Tier 4. */
    MYTHIC(4);

    private final int index;

    CosmeticRarity(final int index) {
        this.index = index;
    }

    /** @return the tier index, 0 common .. 4 mythic. */
    public int index() {
        return this.index;
    }

    /** @return the config key (lowercase name). */
    public String key() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Resolves a rarity by its name, case-tolerant.
     *
     * @param raw the rarity name as typed, e.g. "rare"
     * @return the rarity, or empty if no rarity matches
     */
    public static Optional<CosmeticRarity> parse(final String raw) {
        if (raw == null) return Optional.empty();
        try {
            // The enum constant names are the config keys uppercased, so this is the inverse of
            // key(): "Rare " resolves to RARE.
            return Optional.of(CosmeticRarity.valueOf(raw.strip().toUpperCase(Locale.ROOT)));
        } catch (final IllegalArgumentException unknown) {
            return Optional.empty();
        }
    }

    /**
     * Resolves a rarity by its tier index.
     *
     * @param index the tier index, 0 common .. 4 mythic
     * @return the rarity, or empty if no such index
     */
    public static Optional<CosmeticRarity> atIndex(final int index) {
        // This is a linear scan rather than values()[index], so a negative or out-of-range index
        // returns empty instead of throwing.
        for (final CosmeticRarity rarity : CosmeticRarity.values())
            if (rarity.index == index) return Optional.of(rarity);
        return Optional.empty();
    }
}
