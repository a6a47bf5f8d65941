// Stand-in for the Paper API: a projectile hits an entity (or a block, then the hit entity is null).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Projectile entity;
    private final Entity hitEntity;
    private boolean cancelled;

    public ProjectileHitEvent(Projectile entity, Entity hitEntity) {
        this.entity = entity;
        this.hitEntity = hitEntity;
    }

    public Projectile getEntity() { return entity; }
    /**
     * Paper also reports a block hit through getHitBlock and getHitBlockFace, which this stub
     * lacks.
     */
    public Entity getHitEntity() { return hitEntity; }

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
