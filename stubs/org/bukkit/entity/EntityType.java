// Stand-in for the Paper API: the entity kinds the plugin and the stand-in use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true, false), ITEM(false, true), TNT(false, true), CREEPER(true, true), ENDER_DRAGON(true, true),
    SPLASH_POTION(false, true), SNOWBALL(false, true), PIGLIN(true, true), PIGLIN_BRUTE(true, true),
    ARMOR_STAND(true, true), ITEM_DISPLAY(false, true), BLOCK_DISPLAY(false, true),
    CAT(true, true), WOLF(true, true), SKELETON(true, true), ZOMBIE(true, true), SPIDER(true, true),
    ENDERMAN(true, true), GHAST(true, true), PIG(true, true), SHEEP(true, true);

    private final boolean alive;
    private final boolean spawnable;

    EntityType(boolean alive, boolean spawnable) {
        this.alive = alive;
        this.spawnable = spawnable;
    }

    /** Whether the kind is a living entity. */
    public boolean isAlive() { return alive; }

    /** Whether the kind can be spawned by plugins (players cannot). */
    public boolean isSpawnable() { return spawnable; }
}
