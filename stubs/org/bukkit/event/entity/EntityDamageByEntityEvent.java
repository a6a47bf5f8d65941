// Stand-in for the Paper API: an entity is hurt by another; shares its parent's handlers.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, DamageCause cause, DamageSource source,
                                     double damage) {
        super(entity, cause, source, damage);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }
}
