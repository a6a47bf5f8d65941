package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.match.MatchQuery;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps fake spectators out of the match they watch: they take no damage, deal none, cannot
 * interact or drop items, and leave the mode when they quit.
 */
public final class FakeSpectatorListener implements Listener {

    private final FakeSpectatorService fakes;

    public FakeSpectatorListener(FakeSpectatorService fakes, PlayerStateStore states, MatchQuery queries) {
        this.fakes = fakes;
    }

    /** A fake spectator takes no damage of any kind. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player victim && fakes.isFakeSpectator(victim)) {
            event.setCancelled(true);
        }
    }

    /** A fake spectator cannot hurt anyone. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAttack(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player attacker && fakes.isFakeSpectator(attacker)) {
            event.setCancelled(true);
        }
    }

    /** A fake spectator cannot use blocks or items. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        if (fakes.isFakeSpectator(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /** A fake spectator cannot drop items into the match. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDrop(PlayerDropItemEvent event) {
        if (fakes.isFakeSpectator(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /** Quitting ends the mode, so the player rejoins with their own game mode. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Players not in the mode are left untouched, since disable ignores them.
        fakes.disable(event.getPlayer());
    }
}
