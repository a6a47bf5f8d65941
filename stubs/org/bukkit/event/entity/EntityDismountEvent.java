// Stand-in for the Paper API: an entity is about to leave the vehicle it rides; cancellable.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityDismountEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    private final Entity dismounted;
    private boolean cancelled;

    public EntityDismountEvent(Entity entity, Entity dismounted) {
        this.entity = entity;
        this.dismounted = dismounted;
    }

    public Entity getEntity() { return entity; }
    public Entity getDismounted() { return dismounted; }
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
