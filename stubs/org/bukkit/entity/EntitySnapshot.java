// Stand-in for the Paper API: an entity's kind and data text; the entities it creates keep the text.
package org.bukkit.entity;

import org.bukkit.Location;

public class EntitySnapshot {
    private final EntityType type;
    private final String data;

    EntitySnapshot(EntityType type, String data) {
        this.type = type;
        this.data = data;
    }

    public EntityType getEntityType() { return type; }
    public String getAsString() { return data; }

    /** Spawns an entity of the snapshot's kind at the location, made from the snapshot's data. */
    public Entity createEntity(Location to) {
        // Only the kind is used; nothing else in the data text is applied.
        Entity entity = to.getWorld().spawnEntity(to, type);
        entity.snapshot = this;
        return entity;
    }
}
