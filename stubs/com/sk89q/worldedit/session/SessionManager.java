// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.session;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.bukkit.BukkitPlayer;

public class SessionManager {
    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    public synchronized LocalSession get(BukkitPlayer owner) {
        return sessions.computeIfAbsent(owner.getUniqueId(), id -> new LocalSession());
    }
}
