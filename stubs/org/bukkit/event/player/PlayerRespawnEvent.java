// Stand-in for the Paper API: a player respawns, where to.
package org.bukkit.event.player;

import org.bukkit.Location;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerRespawnEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    public enum RespawnReason { DEATH, END_PORTAL, PLUGIN }

    private final RespawnReason reason;
    private final boolean bedSpawn;
    private final boolean anchorSpawn;
    private Location respawnLocation;

    public PlayerRespawnEvent(Player player, Location respawnLocation, boolean bedSpawn, boolean anchorSpawn,
                              RespawnReason reason) {
        super(player);
        this.respawnLocation = respawnLocation;
        this.bedSpawn = bedSpawn;
        this.anchorSpawn = anchorSpawn;
        this.reason = reason;
    }

    public Location getRespawnLocation() { return respawnLocation; }
    /**
     * Takes any location, null included, unlike Paper, which rejects null and a location without a
     * world.
     */
    public void setRespawnLocation(Location location) { this.respawnLocation = location; }
    public boolean isBedSpawn() { return bedSpawn; }
    public boolean isAnchorSpawn() { return anchorSpawn; }
    public RespawnReason getRespawnReason() { return reason; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
