// Stand-in for the Paper API: an entity in a stand-in world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.entity.TeleportFlag;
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
    private boolean gravity = true;
    private boolean invulnerable;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    /** The snapshot the entity was made from, if any. */
    EntitySnapshot snapshot;

    public Entity(UUID id, EntityType type, Location location) {
        this.id = id;
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /** As on the server: a rider leaves its vehicle, and a vehicle with riders stays put. */
    public boolean teleport(Location to) {
        return teleport(to, new TeleportFlag[0]);
    }

    /** With {@code RETAIN_PASSENGERS} a vehicle takes its riders along, each keeping its look. */
    public boolean teleport(Location to, TeleportFlag... flags) {
        boolean retain = List.of(flags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS);
        if (!passengers.isEmpty() && !retain) return false;
        if (vehicle != null) vehicle.removePassenger(this);
        location = to.clone();
        for (Entity rider : passengers) {
            rider.location = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ(),
                    rider.location.getYaw(), rider.location.getPitch());
        }
        return true;
    }

    public boolean addPassenger(Entity passenger) {
        if (passenger.vehicle != null) passenger.vehicle.removePassenger(passenger);
        passengers.add(passenger);
        passenger.vehicle = this;
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.vehicle = null;
        return true;
    }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getVehicle() { return vehicle; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public Vector getVelocity() { return velocity.clone(); }
    /**
     * Non-finite components are kept here; Bukkit rejects them with an exception.
     */
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public Component customName() { return customName; }
    public void customName(Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public Set<String> getScoreboardTags() { return tags; }
    /**
     * No cap here; the server refuses tags past 1024 per entity, returning false.
     */
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public void remove() {
        removed = true;
        for (Entity rider : getPassengers()) removePassenger(rider);
        if (vehicle != null) vehicle.removePassenger(this);
    }
    public boolean isValid() { return !removed; }
    public EntitySnapshot createSnapshot() { return snapshot != null ? snapshot : new EntitySnapshot(type, "{id:\"minecraft:" + type.name().toLowerCase(java.util.Locale.ROOT) + "\"}"); }
}
