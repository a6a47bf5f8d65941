// Stand-in for the Paper API: a player is about to be granted an advancement criterion.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Unlike Paper's event, this stub carries only the player and criterion, not the advancement or
 * its progress.
 */
public class PlayerAdvancementCriterionGrantEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final String criterion;
    private boolean cancelled;

    public PlayerAdvancementCriterionGrantEvent(Player player, String criterion) {
        super(player);
        this.criterion = criterion;
    }

    public String getCriterion() { return criterion; }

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
