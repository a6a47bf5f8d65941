// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.blocks.BaseItemStack;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.item.ItemType;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world);
    }

    public static BukkitPlayer adapt(Player player) {
        return new BukkitPlayer(player);
    }

    public static BaseItemStack adapt(ItemStack stack) {
        return new BaseItemStack(new ItemType(stack.getType()), stack.getAmount());
    }

    /** Null for a material that is not a block. */
    public static BlockType asBlockType(Material material) {
        return material.isBlock() ? new BlockType(material) : null;
    }
}
