/*
 * Declares one rarity tier's config fields for display and match drops. It has no validate step,
 * so every value, including the weight, is used as loaded.
 */
package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/** One rarity tier: its display name, color, and match-drop weight. */
@Getter
@Setter
public class RaritySection extends OkaeriConfig {

    @CustomKey("name")
    @Comment("Display name used in cosmetic item names.")
    private String name = "Common";

    @CustomKey("color")
    @Comment("MiniMessage color applied to cosmetic names of this rarity.")
    private String color = "<#d8d8d8>";

    /**
     * Zero or negative weights are not rejected here.
     */
    @CustomKey("weight")
    @Comment("Relative match-drop weight; higher means more common.")
    private int weight = 42;
}
