// Stand-in for the Paper API: a mob a player can own.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Tameable {
    OfflinePlayer getOwner();
    void setOwner(OfflinePlayer owner);
}
