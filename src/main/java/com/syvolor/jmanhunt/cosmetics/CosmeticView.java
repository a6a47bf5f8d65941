package com.syvolor.jmanhunt.cosmetics;

/**
 * A menu view of a cosmetic.
 *
 * @param id the dotted category.sub.name id
 * @param name the name
 * @param description the description
 * @param rarityKey the rarity name
 * @param slot the equip slot the cosmetic occupies
 * @param kindKey the kind name
 * @param displayName the display name
 */
public record CosmeticView(
        String id,
        String name,
        String description,
        String rarityKey,
        CosmeticSlot slot,
        String kindKey,
        String displayName) {
}
