package com.syvolor.jmanhunt.cosmetics;

import java.util.Set;

/** Read-only view of a rank's grants. */
public record RankView(String name, String node, Set<String> ids, int allOfRarity, int cosmeticCount) {
}
