package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.match.MatchQuery;

import java.util.function.Supplier;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Protects the lobby world for players outside a match: only those in creative mode (building
 * the lobby) may break or place blocks there, and none takes damage there.
 */
public final class LobbyProtectionService implements Listener {

    private final Supplier<String> lobbyWorldName;

    private final MatchQuery queries;

    /** The lobby config is taken for the wiring; the protection rules need none of it. */
    public LobbyProtectionService(LobbyConfig config, Supplier<String> lobbyWorldName, MatchQuery queries) {
        this.lobbyWorldName = lobbyWorldName;
        this.queries = queries;
    }

    /**
     * HIGH runs after LOW and NORMAL listeners, so this cancel stands over their decisions; only
     * HIGHEST and MONITOR listeners see the event after it.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBreak(BlockBreakEvent event) {
        if (guarded(event.getPlayer(), event.getBlock().getWorld())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent event) {
        if (guarded(event.getPlayer(), event.getBlockPlaced().getWorld())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDamage(EntityDamageEvent event) {
        // Any damage to a player in the lobby world who is outside a match is cancelled, whatever
        // its cause, and in creative mode too.
        if (event.getEntity() instanceof Player player && isLobby(player.getWorld())
                && queries.instanceOf(player.getUniqueId()).isEmpty()) {
            event.setCancelled(true);
        }
    }

    private boolean guarded(Player player, World world) {
        // Players in a match keep normal building, even in the lobby world. Creative mode exempts
        // only players outside a match.
        return isLobby(world) && player.getGameMode() != GameMode.CREATIVE
                && queries.instanceOf(player.getUniqueId()).isEmpty();
    }

    private boolean isLobby(World world) {
        // The name is read from the supplier on every call, so a changed lobby world name applies
        // at once. The comparison is case-sensitive.
        return world != null && world.getName().equals(lobbyWorldName.get());
    }
}
