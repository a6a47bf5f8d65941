// Stand-in for the Paper API: an entity in a stand-in world.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Set<String> tags = new HashSet<>();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Component customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean persistent = true;
    private boolean removed;

    public Entity(UUID id, EntityType type, Location location) {
        this.id = id;
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public Component customName() { return customName; }
    public void customName(Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public void remove() { removed = true; }
    public boolean isValid() { return !removed; }
}
