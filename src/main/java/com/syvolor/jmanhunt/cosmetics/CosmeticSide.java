package com.syvolor.jmanhunt.cosmetics;

/**
 * The world a cosmetic belongs to.
 */
public enum CosmeticSide {

    /** Equipped in the lobby world. */
    LOBBY,
    /** Equipped in a match world. */
    MATCH
}
