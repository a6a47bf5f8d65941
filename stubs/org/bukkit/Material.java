// Stand-in for the Paper API: the materials the plugin and its default data name. Each knows
// whether it is a block (solid or not), an item, and how many stack.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.BlockType;

public enum Material {
    AIR(Kind.AIR, 0),
    WATER(Kind.FLUID, 0),
    LAVA(Kind.FLUID, 0),
    STONE(Kind.SOLID, 64),
    BARRIER(Kind.SOLID, 64),
    ANVIL(Kind.SOLID, 64),
    BOOKSHELF(Kind.SOLID, 64),
    CHEST(Kind.SOLID, 64),
    JUKEBOX(Kind.SOLID, 64),
    SCULK_SHRIEKER(Kind.SOLID, 64),
    TNT(Kind.SOLID, 64),
    OAK_FENCE(Kind.SOLID, 64),
    PLAYER_HEAD(Kind.SOLID, 64),
    DRAGON_EGG(Kind.SOLID, 64),
    LEVER(Kind.OPEN, 64),
    TORCH(Kind.OPEN, 64),
    GLASS(Kind.CLEAR, 64),
    GRAY_STAINED_GLASS_PANE(Kind.OPEN, 64),
    WHITE_CONCRETE(Kind.SOLID, 64),
    ORANGE_CONCRETE(Kind.SOLID, 64),
    MAGENTA_CONCRETE(Kind.SOLID, 64),
    LIGHT_BLUE_CONCRETE(Kind.SOLID, 64),
    YELLOW_CONCRETE(Kind.SOLID, 64),
    LIME_CONCRETE(Kind.SOLID, 64),
    PINK_CONCRETE(Kind.SOLID, 64),
    GRAY_CONCRETE(Kind.SOLID, 64),
    LIGHT_GRAY_CONCRETE(Kind.SOLID, 64),
    CYAN_CONCRETE(Kind.SOLID, 64),
    PURPLE_CONCRETE(Kind.SOLID, 64),
    BLUE_CONCRETE(Kind.SOLID, 64),
    RED_CONCRETE(Kind.SOLID, 64),
    PAPER(Kind.ITEM, 64),
    STICK(Kind.ITEM, 64),
    ARROW(Kind.ITEM, 64),
    BOOK(Kind.ITEM, 64),
    NAME_TAG(Kind.ITEM, 64),
    COMPASS(Kind.ITEM, 64),
    NETHER_STAR(Kind.ITEM, 64),
    BLAZE_POWDER(Kind.ITEM, 64),
    ENDER_EYE(Kind.ITEM, 64),
    FEATHER(Kind.ITEM, 64),
    ENDER_PEARL(Kind.ITEM, 16),
    GOLD_INGOT(Kind.ITEM, 64),
    MAP(Kind.ITEM, 64),
    BLAZE_ROD(Kind.ITEM, 64),
    BREEZE_ROD(Kind.ITEM, 64),
    TIPPED_ARROW(Kind.ITEM, 64),
    SNOWBALL(Kind.ITEM, 16),
    POTION(Kind.ITEM, 1),
    SPLASH_POTION(Kind.ITEM, 1),
    LINGERING_POTION(Kind.ITEM, 1),
    WOODEN_SWORD(Kind.ITEM, 1),
    STONE_SWORD(Kind.ITEM, 1),
    COPPER_SWORD(Kind.ITEM, 1),
    IRON_SWORD(Kind.ITEM, 1),
    GOLDEN_SWORD(Kind.ITEM, 1),
    DIAMOND_SWORD(Kind.ITEM, 1),
    GOLDEN_AXE(Kind.ITEM, 1),
    LEATHER_HELMET(Kind.ITEM, 1),
    LEATHER_CHESTPLATE(Kind.ITEM, 1),
    LEATHER_LEGGINGS(Kind.ITEM, 1),
    LEATHER_BOOTS(Kind.ITEM, 1),
    LEATHER_HORSE_ARMOR(Kind.ITEM, 1),
    WOLF_ARMOR(Kind.ITEM, 1);

    private enum Kind { AIR, FLUID, SOLID, CLEAR, OPEN, ITEM }

    private final Kind kind;
    private final int maxStack;

    Material(Kind kind, int maxStack) {
        this.kind = kind;
        this.maxStack = maxStack;
    }

    public boolean isAir() { return kind == Kind.AIR; }
    public boolean isBlock() { return kind != Kind.ITEM; }
    public boolean isItem() { return kind != Kind.AIR && kind != Kind.FLUID; }
    public boolean isSolid() { return kind == Kind.SOLID || kind == Kind.CLEAR; }
    /**
     * Every SOLID entry counts as occluding here, including chests, anvils, fences and heads,
     * which Bukkit reports as not occluding.
     */
    public boolean isOccluding() { return kind == Kind.SOLID; }
    public boolean isLegacy() { return false; }
    /** How long the block takes to break: the stand-in's solid blocks all take stone's 1.5. */
    public float getHardness() { return isSolid() ? 1.5f : 0.0f; }
    public int getMaxStackSize() { return maxStack; }
    public org.bukkit.block.data.BlockData createBlockData() { return new org.bukkit.block.data.BlockData(this); }
    public BlockType asBlockType() { return isBlock() ? new BlockType(this) : null; }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /** Case and a "minecraft:" prefix are ignored; spaces count as underscores. Null when unknown. */
    public static Material matchMaterial(String name) {
        // Each space becomes one underscore and other punctuation stays, so "oak  fence" gives
        // null here, while Bukkit collapses whitespace runs and drops non-word characters.
        String n = name.strip().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        try {
            return valueOf(n);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
