/*
 * Adapts the wand applier to WorldEdit's per-player session. Each unbind looks up the tool bound
 * to the held item's type and clears it only when it is the requested wand class, returning the
 * type's id. Each rebind resolves that id back to an item type and binds a new wand to it.
 * Selection and navigation share the same two helpers and differ only in the tool class or
 * instance passed in. Any exception from WorldEdit or the adapter is reported as Failed.
 */
package com.syvolor.jmanhunt.match;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.blocks.BaseItemStack;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.command.tool.NavigationWand;
import com.sk89q.worldedit.command.tool.SelectionWand;
import com.sk89q.worldedit.command.tool.Tool;
import com.sk89q.worldedit.world.item.ItemType;
import com.sk89q.worldedit.world.item.ItemTypes;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class WorldEditWandSessionApplier implements WorldEditWandApplier {

    @Override
    public String unbindSelectionWand(Player player, ItemStack held) throws Failed {
        return unbindTool(player, held, SelectionWand.class);
    }

    @Override
    public void rebindSelectionWand(Player player, String wandId) throws Failed {
        rebindTool(player, wandId, new SelectionWand());
    }

    @Override
    public String unbindNavigationWand(Player player, ItemStack held) throws Failed {
        return unbindTool(player, held, NavigationWand.class);
    }

    @Override
    public void rebindNavigationWand(Player player, String wandId) throws Failed {
        rebindTool(player, wandId, new NavigationWand());
    }

    /**
     * Unbind the tool bound to the held item's type when it is a {@code kind} tool, returning the
     * item type's id. Any other item, or one bound to a different tool, yields null without
     * touching the session.
     */
    private static String unbindTool(Player player, ItemStack held, Class<? extends Tool> kind) throws Failed {
        try {
            BaseItemStack adapted = BukkitAdapter.adapt(held);
            if (adapted == null) return null;
            ItemType type = adapted.getType();
            LocalSession session = session(player);
            Tool tool = session.getTool(type);
            // isInstance is false for null, so an item with no tool bound also returns null here.
            if (!kind.isInstance(tool)) return null;
            session.setTool(type, null);
            return type.id();
        } catch (Exception failed) {
            // String.valueOf turns a null exception message into the text "null", so Failed always
            // carries a message.
            throw new Failed(String.valueOf(failed.getMessage()), failed);
        }
    }

    /** Binds {@code fresh} to the item again unless that item already has a tool bound. */
    private static void rebindTool(Player player, String wandId, Tool fresh) throws Failed {
        try {
            ItemType type = ItemTypes.get(wandId);
            if (type == null) {
                throw new Failed("WorldEdit has no item for " + wandId);
            }
            LocalSession session = session(player);
            // Any tool already bound to this item, of any kind, is kept; the call returns quietly
            // instead of overwriting it.
            if (session.getTool(type) != null) return;
            session.setTool(type, fresh);
        } catch (Failed failed) {
            throw failed;
        } catch (Exception failed) {
            throw new Failed(String.valueOf(failed.getMessage()), failed);
        }
    }

    private static LocalSession session(Player player) {
        // The session is fetched again on each call rather than cached.
        return WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player));
    }
}
