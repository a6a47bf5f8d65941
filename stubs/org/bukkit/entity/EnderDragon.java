// Stand-in for the Paper API: the ender dragon.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class EnderDragon extends LivingEntity {
    public EnderDragon(UUID id, Location location) {
        super(id, EntityType.ENDER_DRAGON, location);
    }
}
