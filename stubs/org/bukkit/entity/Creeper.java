// Stand-in for the Paper API: a creeper.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Creeper extends LivingEntity {
    private int explosionRadius = 3;
    private int fuseTicks;
    private int maxFuseTicks = 30;

    public Creeper(UUID id, Location location) {
        super(id, EntityType.CREEPER, location);
    }

    public int getExplosionRadius() { return explosionRadius; }
    /**
     * These setters keep negative values here; Bukkit rejects them with an exception.
     */
    public void setExplosionRadius(int radius) { this.explosionRadius = radius; }
    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { this.fuseTicks = ticks; }
    public int getMaxFuseTicks() { return maxFuseTicks; }
    public void setMaxFuseTicks(int ticks) { this.maxFuseTicks = ticks; }
}
