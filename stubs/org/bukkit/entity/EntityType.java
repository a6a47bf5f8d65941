// Stand-in for the Paper API: the entity kinds the plugin and the stand-in use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, TNT, CREEPER, ENDER_DRAGON, SPLASH_POTION, SNOWBALL, PIGLIN, PIGLIN_BRUTE
}
