// Stand-in for the Paper API: a player is teleported, with why.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final TeleportCause cause;

    public enum TeleportCause { PLUGIN, COMMAND, ENDER_PEARL, NETHER_PORTAL, END_PORTAL, END_GATEWAY, UNKNOWN }

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }

    public TeleportCause getCause() { return cause; }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
