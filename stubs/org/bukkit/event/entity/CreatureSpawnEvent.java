// Stand-in for the Paper API: a creature is about to spawn, and why.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CreatureSpawnEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final LivingEntity entity;
    private final SpawnReason reason;
    private boolean cancelled;

    public enum SpawnReason { NATURAL, SPAWNER, SPAWNER_EGG, COMMAND, CUSTOM, DEFAULT }

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public LivingEntity getEntity() { return entity; }
    public SpawnReason getSpawnReason() { return reason; }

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
