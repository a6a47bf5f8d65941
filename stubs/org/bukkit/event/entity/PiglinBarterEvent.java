// Stand-in for the Paper API: a piglin finishes bartering; the outcome list can be changed.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PiglinBarterEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final LivingEntity piglin;
    private final ItemStack input;
    private final List<ItemStack> outcome;
    private boolean cancelled;

    public PiglinBarterEvent(LivingEntity piglin, ItemStack input, List<ItemStack> outcome) {
        this.piglin = piglin;
        this.input = input;
        this.outcome = outcome;
    }

    public LivingEntity getEntity() { return piglin; }
    public ItemStack getInput() { return input.clone(); }
    public List<ItemStack> getOutcome() { return outcome; }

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
