package com.syvolor.jmanhunt.world.teleport;

import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * Routes portals of match players while the world engine is on, so they stay in their match's
 * worlds: nether portals link the match world and its nether at the usual 8:1 scale, an end
 * portal leads to the match's own End, and leaving the End returns to the match world at the
 * player's respawn point.
 */
public final class PortalRouter implements Listener {

    /** Where the vanilla End platform is. */
    private static final double END_X = 100.5;
    private static final double END_Y = 49;
    private static final double END_Z = 0.5;

    /**
     * One nether block spans eight overworld blocks on X and Z, so overworld (800, 70, -16) maps
     * to nether (100, 70, -2).
     */
    private static final int NETHER_SCALE = 8;

    private final JManhuntLogger log;

    private final MatchQuery queries;

    private final WorldEngineService worldEngine;

    private final WorldEngineConfig settings;

    public PortalRouter(JManhuntLogger log, MatchQuery queries, WorldEngineService worldEngine,
            WorldEngineConfig settings) {
        this.log = log;
        this.queries = queries;
        this.worldEngine = worldEngine;
        this.settings = settings;
    }

    /**
     * HIGH runs after LOWEST, LOW and NORMAL handlers, so the target set here replaces any they
     * chose; HIGHEST and MONITOR handlers still run later.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPortal(PlayerPortalEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        // Only nether and end portal causes in a match world are routed; anything else keeps the
        // vanilla target.
        if (!settings.isEnabled() || from.getWorld() == null || !worldEngine.isMatchWorld(from.getWorld())
                || (event.getCause() != TeleportCause.NETHER_PORTAL && event.getCause() != TeleportCause.END_PORTAL)) {
            return;
        }
        // Players who are in no match keep vanilla routing, even inside a match world.
        Optional<GameInstance> match = queries.instanceOf(player.getUniqueId());
        if (match.isEmpty()) {
            return;
        }
        Location to = route(player, from, event.getCause(), match.get());
        // The portal is cancelled rather than left to vanilla, so a missing match world never
        // sends the player out of the match's worlds.
        if (to == null) {
            log.warning("No portal route for " + player.getName() + " from " + from.getWorld().getName() + ".");
            event.setCancelled(true);
            return;
        }
        event.setTo(to);
    }

    /** The routed target, or null when the match world it leads to is not loaded. */
    private Location route(Player player, Location from, TeleportCause cause, GameInstance match) {
        World world = from.getWorld();
        // The End is checked before the cause, so the End exit portal returns to the match world
        // instead of leading to another End.
        if (world.getEnvironment() == World.Environment.THE_END) {
            Location respawn = player.getRespawnLocation();
            // A respawn point counts only in a match overworld; a nether respawn point or a world
            // outside the match falls back to the match world spawn.
            if (respawn != null && worldEngine.isMatchWorld(respawn.getWorld())
                    && respawn.getWorld().getEnvironment() == World.Environment.NORMAL) {
                return respawn;
            }
            return worldEngine.matchWorld().map(World::getSpawnLocation).orElse(null);
        }
        if (cause == TeleportCause.END_PORTAL) {
            return new Location(worldEngine.matchEndWorld(match.matchId()), END_X, END_Y, END_Z);
        }
        if (world.getEnvironment() == World.Environment.NETHER) {
            // Y, yaw and pitch are kept; nether (100, 64, -20) becomes overworld (800, 64, -160).
            return worldEngine.matchWorld().map(overworld -> new Location(overworld,
                    from.getX() * NETHER_SCALE, from.getY(), from.getZ() * NETHER_SCALE,
                    from.getYaw(), from.getPitch())).orElse(null);
        }
        return new Location(worldEngine.netherWorld(), from.getX() / NETHER_SCALE, from.getY(),
                from.getZ() / NETHER_SCALE, from.getYaw(), from.getPitch());
    }
}
