// Stand-in for the Paper API: an entity that only shows something in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Display extends Entity {
    public Display(UUID id, EntityType type, Location location) {
        super(id, type, location);
    }
}
