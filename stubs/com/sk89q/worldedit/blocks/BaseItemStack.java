// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.blocks;

import com.sk89q.worldedit.world.item.ItemType;

public record BaseItemStack(ItemType getType, int getAmount) {
}
