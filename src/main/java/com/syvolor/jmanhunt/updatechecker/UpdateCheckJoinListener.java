/*
 * Tells each joining player who holds the notify permission about the release the last update
 * check kept; a join starts no check of its own.
 */
package com.syvolor.jmanhunt.updatechecker;

import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckNotifier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Tells an operator who joins of the newer release the last update check found, if any. */
public final class UpdateCheckJoinListener implements Listener {

    private final UpdateCheckService updates;
    private final UpdateCheckNotifier notifier;

    public UpdateCheckJoinListener(UpdateCheckService updates, UpdateCheckNotifier notifier) {
        this.updates = updates;
        this.notifier = notifier;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission(UpdateCheckService.NOTIFY_PERMISSION)) {
            return;
        }
        // Empty before any check has run or when the last check found nothing newer to report; a
        // failed fetch leaves the earlier result here.
        updates.latest().ifPresent(release -> notifier.tell(player, release));
    }
}
