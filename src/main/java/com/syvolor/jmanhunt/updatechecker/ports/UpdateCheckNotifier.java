package com.syvolor.jmanhunt.updatechecker.ports;

import com.syvolor.jmanhunt.updatechecker.UpdateCheckService;

import org.bukkit.entity.Player;

/** Tells a player of a newer release. */
public interface UpdateCheckNotifier {

    /**
     * Called once per player to tell; the release carries the severity, version and page link that
     * are shown.
     */
    void tell(Player player, UpdateCheckService.Found release);
}
