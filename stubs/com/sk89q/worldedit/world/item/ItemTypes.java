// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.world.item;

import org.bukkit.Material;

public final class ItemTypes {
    private ItemTypes() {
    }

    /** The item with this id, or null when there is none. */
    public static ItemType get(String id) {
        Material m = Material.matchMaterial(id);
        return m == null || !m.isItem() ? null : new ItemType(m);
    }
}
