// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public record BukkitPlayer(Player getPlayer) {
    public UUID getUniqueId() {
        return getPlayer.getUniqueId();
    }
}
