// Stand-in for the Paper API: an armor stand.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(UUID id, Location location) {
        super(id, EntityType.ARMOR_STAND, location);
    }
}
