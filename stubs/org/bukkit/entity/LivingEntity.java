// Stand-in for the Paper API: an entity with health and potion effects.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private boolean collidable = true;
    private boolean invisible;
    private boolean ai = true;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private Player killer;
    private EntityDamageEvent lastDamageCause;

    public LivingEntity(UUID id, EntityType type, Location location) {
        super(id, type, location);
        // Only maximum health is registered, so getAttribute gives null for any other attribute,
        // such as armour or movement speed, which the server gives every living entity.
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(Attribute.MAX_HEALTH, 20));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max);
        this.health = health;
    }

    /** A plugin's blow: a CUSTOM damage event, then the health drops unless it is cancelled. */
    public void damage(double amount) {
        hurt(amount, null);
    }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public boolean isCollidable() { return collidable; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
    public boolean isDead() { return health <= 0 || !isValid(); }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    public void setLastDamageCause(EntityDamageEvent event) { this.lastDamageCause = event; }

    /** As on the server: the damage event fires, and unless it is cancelled the health drops. */
    public void damage(double amount, Entity source) {
        hurt(amount, source);
    }

    // ---- driving the stand-in ----

    /** Fires the damage event (by {@code source} when given), applies it unless cancelled, returns it. */
    public EntityDamageEvent hurt(double amount, Entity source) {
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, new DamageSource(null, null), amount)
                : new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                        new DamageSource(source, source), amount);
        org.bukkit.Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) setHealth(Math.max(0.0, health - amount));
        return event;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    /** One tick of every timed effect; spent ones end. */
    public void tickEffects() {
        effects.replaceAll((type, e) -> e.isInfinite() ? e : e.withDuration(e.getDuration() - 1));
        effects.values().removeIf(e -> !e.isInfinite() && e.getDuration() <= 0);
    }
}
