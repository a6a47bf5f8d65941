/*
 * Decides, for each damage event, whether a match player is shielded. An attacker held by a
 * headstart has the hit cancelled first, whatever the victim. After that only player victims in a
 * match count: a victim held by a headstart is always protected, and before the match begins every
 * hit is cancelled except a speedrunner, active in the victim's match, hitting a hunter.
 */
package com.syvolor.jmanhunt.match.listeners;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.KillAttributionService;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Shields match players before the game: until it begins nobody in the match takes damage, except
 * the speedrunner's hit on a hunter that starts a match waiting for it; players held by a
 * headstart neither take nor deal damage.
 */
public final class PrestartShieldListener implements Listener {
    private final MatchQuery queries;
    private final PlayerStateStore states;

    public PrestartShieldListener(MatchQuery queries, PlayerStateStore states) {
        this.queries = queries;
        this.states = states;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // KillAttributionService names the player behind a by-entity hit; damage with no entity
        // source, such as a fall, has no attacker.
        Player attacker = event instanceof EntityDamageByEntityEvent byEntity
                ? KillAttributionService.playerDamager(byEntity) : null;
        if (attacker != null && held(attacker)) {
            event.setCancelled(true);
            return;
        }
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        Optional<GameInstance> instance = queries.instanceOf(victim.getUniqueId());
        if (instance.isEmpty()) {
            return;
        }
        if (instance.get().isHeadstartHeld(victim.getUniqueId())) {
            event.setCancelled(true);
            return;
        }
        // Once the game has begun, a victim who is not held by a headstart takes damage normally.
        if (instance.get().begun()) {
            return;
        }
        // This is the one hit let through before the begin; the attacker's active status is
        // checked against the victim's match.
        boolean firstHit = attacker != null
                && states.role(attacker) == Role.SPEEDRUNNER && states.role(victim) == Role.HUNTER
                && instance.get().isActive(attacker.getUniqueId());
        if (!firstHit) {
            event.setCancelled(true);
        }
    }

    private boolean held(Player player) {
        // A player outside any match is never held.
        return queries.instanceOf(player.getUniqueId())
                .map(i -> i.isHeadstartHeld(player.getUniqueId())).orElse(false);
    }
}
