package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The shared menu metadata of one cosmetic: its icon and rarity.
 */
@Getter
@Setter
public class CosmeticMeta extends OkaeriConfig {

    /** The menu icon material, optionally with icon data; an empty string means no icon is set. */
    @CustomKey("icon")
    @Comment("Menu icon material, with optional JMH Icon Data.")
    private String icon = "";

    /** The entry's rarity by name, one of common, uncommon, rare, epic, or mythic. */
    @CustomKey("rarity")
    @Comment("Rarity name: common, uncommon, rare, epic, or mythic.")
    private String rarity = "common";
}
