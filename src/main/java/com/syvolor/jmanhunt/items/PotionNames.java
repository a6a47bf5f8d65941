package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.message.ModifiersMessages;

import org.bukkit.Material;

/**
 * The plain potion-family item names (drinkable, splash, lingering and tipped arrow), read from
 * {@link ModifiersMessages}.
 */
public record PotionNames(String potion, String splash, String lingering, String arrow) {

    /** Reads the four family names from the {@code modifiers} messages. */
    public static PotionNames from(ModifiersMessages texts) {
        return new PotionNames(
                texts.getPotionNameFormat(),
                texts.getSplashPotionNameFormat(),
                texts.getLingeringPotionNameFormat(),
                texts.getTippedArrowNameFormat());
    }

    /** The plain family name for {@code material}: splash, lingering, tipped arrow, else a drinkable potion. */
    public String forMaterial(Material material) {
        // Any material not matched below, including a non-potion one, falls through to the
        // drinkable potion name.
        if (material == Material.SPLASH_POTION) {
            return splash;
        }
        if (material == Material.LINGERING_POTION) {
            return lingering;
        }
        if (material == Material.TIPPED_ARROW) {
            return arrow;
        }
        return potion;
    }
}
