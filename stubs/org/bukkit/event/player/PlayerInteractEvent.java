// Stand-in for the Paper API: a player clicks with what they hold, once for each hand the click is
// offered to. Cancelling refuses both the block's use and the held item's use; the item's use can
// then be let go ahead on its own.
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Action action;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action) {
        this(player, action, EquipmentSlot.HAND);
    }

    public PlayerInteractEvent(Player player, Action action, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.hand = hand;
    }

    public Action getAction() { return action; }
    public EquipmentSlot getHand() { return hand; }

    private Event.Result useBlock = Event.Result.DEFAULT;
    private Event.Result useItem = Event.Result.DEFAULT;

    @Override public boolean isCancelled() { return useBlock == Event.Result.DENY; }
    /**
     * Uncancelling resets an ALLOW to DEFAULT here; Bukkit turns only DENY back to DEFAULT.
     */
    @Override public void setCancelled(boolean cancel) {
        useBlock = cancel ? Event.Result.DENY : Event.Result.DEFAULT;
        useItem = cancel ? Event.Result.DENY : Event.Result.DEFAULT;
    }

    public Event.Result useItemInHand() { return useItem; }
    public void setUseItemInHand(Event.Result result) { this.useItem = result; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
