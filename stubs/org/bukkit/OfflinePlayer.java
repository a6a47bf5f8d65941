// Stand-in for the Paper API: a player known to the server, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    /** Whether the player joined this server before this session. */
    default boolean hasPlayedBefore() { return false; }
}
