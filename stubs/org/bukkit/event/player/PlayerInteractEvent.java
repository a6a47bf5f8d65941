// Stand-in for the Paper API: a player clicks with what they hold.
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Action action;

    public PlayerInteractEvent(Player player, Action action) {
        super(player);
        this.action = action;
    }

    public Action getAction() { return action; }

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
