// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.command.tool.Tool;
import com.sk89q.worldedit.world.item.ItemType;

public class LocalSession {
    private final Map<ItemType, Tool> tools = new HashMap<>();

    public Tool getTool(ItemType item) {
        return tools.get(item);
    }

    /**
     * Binds any item; WorldEdit refuses blocks and the wand.
     */
    public void setTool(ItemType item, Tool tool) {
        if (tool == null) tools.remove(item);
        else tools.put(item, tool);
    }
}
