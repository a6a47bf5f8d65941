// Stand-in for the Paper API: a thrown or shot entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;

    public Projectile(UUID id, EntityType type, Location location) {
        super(id, type, location);
    }

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
}
