// Stand-in for the Paper API: a player swaps the items in their hands.
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Final here, unlike Paper, whose setMainHandItem and setOffHandItem let listeners change the
     * items each hand receives.
     */
    private final ItemStack mainHandItem;
    private final ItemStack offHandItem;

    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        super(player);
        this.mainHandItem = mainHandItem;
        this.offHandItem = offHandItem;
    }

    public ItemStack getMainHandItem() { return mainHandItem; }
    public ItemStack getOffHandItem() { return offHandItem; }

    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
