package com.syvolor.jmanhunt.match.listeners;

import com.syvolor.jmanhunt.config.MiscConfig;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.WorldEditWandGuard;
import com.syvolor.jmanhunt.player.PlayerStateStore;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps WorldEdit's wands out of matches: before WorldEdit sees a match participant's click, the
 * selection wand (when blocked in matches) and the navigation wand (when disabled, it is the
 * compass by default) bound to the held item are unbound; they are bound again once the player is
 * out of the match or leaves.
 */
public final class WorldEditWandListener implements Listener {
    private final MiscConfig.Interop interop;
    private final MatchQuery queries;
    private final PlayerStateStore states;
    private final WorldEditWandGuard guard;

    public WorldEditWandListener(MiscConfig.Interop interop, MatchQuery queries, PlayerStateStore states,
                                 WorldEditWandGuard guard) {
        this.interop = interop;
        this.queries = queries;
        this.states = states;
        this.guard = guard;
    }

    /**
     * LOWEST so the wands are unbound before later listeners see the click; cancelled clicks are
     * handled too.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        // Both a participant role and an active match that is not ending are required; a spectator
        // or an ending match counts as out of the match.
        boolean inMatch = states.role(player).isParticipant()
                && queries.instanceOf(id).filter(i -> i.active() && !i.ending()).isPresent();
        if (!inMatch) {
            // Any click outside a match binds suppressed wands again.
            if (guard.isSuppressed(id)) {
                guard.restore(id, player);
            }
            return;
        }
        // Only the main-hand item is checked against the wands.
        ItemStack held = player.getInventory().getItemInMainHand();
        if (interop.isBlockWorldeditWandInMatch()) {
            guard.suppress(id, player, held);
        }
        if (interop.isDisableWorldeditNavwand()) {
            guard.suppressNav(id, player, held);
        }
    }

    /**
     * MONITOR runs last, so the wands are bound again after other quit handling.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (guard.isSuppressed(player.getUniqueId())) {
            guard.restore(player.getUniqueId(), player);
        }
    }
}
