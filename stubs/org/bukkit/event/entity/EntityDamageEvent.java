// Stand-in for the Paper API: an entity takes damage; cancellable.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends Event implements Cancellable {
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, FIRE, LAVA, DROWNING, VOID, SUICIDE, CUSTOM }

    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    private final DamageCause cause;
    private final DamageSource source;
    private final double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity entity, DamageCause cause, DamageSource source, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.source = source;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public DamageSource getDamageSource() { return source; }
    /**
     * Returns the constructor's damage as is; unlike Paper, this stub has no setDamage or damage
     * modifiers for listeners to change.
     */
    public double getFinalDamage() { return damage; }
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
