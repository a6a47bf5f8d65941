/*
 * Declares one rank's grants: a list of cosmetic ids plus an optional rarity threshold. Nothing in
 * this class checks either value.
 */
package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One {@code ranks:} entry: the cosmetics this rank owns outright.
 */
@Getter
@Setter
public class RankSection extends OkaeriConfig {

    @CustomKey("ids")
    @Comment("Cosmetic ids this rank owns outright.")
    private List<String> ids = new ArrayList<>();

    /**
     * No range check happens here, so a value outside -1 to 4 is kept as written.
     */
    @CustomKey("all-of-rarity")
    @Comment("Owns every cosmetic at or below this rarity index (0-4); -1 disables.")
    private int allOfRarity = -1;
}
