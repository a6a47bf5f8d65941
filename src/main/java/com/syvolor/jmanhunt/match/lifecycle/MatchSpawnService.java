package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.SpectatorSpawnResolver;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.teleport.MatchTeleportService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Spawn/teleport placement helpers for the match lifecycle.
 *
 * Owns where players are placed into the world: the pre-start surround of
 * participants, scattering a joiner to the run center, the per-player spawn
 * resolution (cell spawn, teammate/enemy anchoring) and the respawn-location
 * checks. Package-private to the lifecycle.
 */
final class MatchSpawnService {

    /** Generic pre-start surround/scatter radius around the run center. */
    static final int SURROUND_RADIUS = 5;

    /** Half-width of the random area a fallback origin is picked from. */
    static final int SURROUND_FALLBACK_RADIUS = 5000;

    /** Ring radius around the nearest enemy used when no teammate can anchor a spawn. */
    static final int ENEMY_FALLBACK_RADIUS = 50;

    private final WorldEngineConfig engineSettings;
    private final PlayerStateStore playerStates;
    private final MatchStore store;
    private final WorldEngineService worldEngine;
    private final FakeSpectatorService fakes;
    /** Whether a join hold is still running for a player. */
    private final Predicate<UUID> joinHoldRunning;

    MatchSpawnService(final WorldEngineConfig engineSettings,
                      final PlayerStateStore playerStates,
                      final MatchStore store,
                      final WorldEngineService worldEngine,
                      final FakeSpectatorService fakes,
                      final Predicate<UUID> joinHoldRunning) {
        this.engineSettings = engineSettings;
        this.playerStates = playerStates;
        this.store = store;
        this.worldEngine = worldEngine;
        this.fakes = fakes;
        this.joinHoldRunning = joinHoldRunning;
    }

    /**
     * Teleports participants to spread spawn points around {@code center} (or a
     * random fallback origin when none is given) and returns the center used, or
     * null when no usable center exists.
     */
    Location surroundParticipants(final List<Player> participants, final Location center) {
        if (participants.isEmpty()) {
            return null;
        }
        // A supplied center is cloned, so the caller's Location is never aliased by the returned
        // origin. Without a center, a random point in the configured world is used instead.
        Location origin = (center != null) ? center.clone() : fallbackOrigin();
        if (origin == null || origin.getWorld() == null) {
            return null;
        }
        World world = origin.getWorld();
        int cx = origin.getBlockX();
        int cz = origin.getBlockZ();
        // The lifecycle config is converted to the world-side WorldEngineConfig on every call, so
        // edits to the settings object take effect on the next spawn.
        com.syvolor.jmanhunt.world.WorldEngineConfig cfg = com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(engineSettings);
        List<Location> spots =
                MatchTeleportService.spreadSpawnsForConfig(world, cx, cz, SURROUND_RADIUS, participants, cfg);
        // spots is indexed in step with participants, so this relies on spreadSpawnsForConfig
        // returning at least one location per participant, in input order.
        for (int i = 0; i < participants.size(); i++) {
            participants.get(i).teleport(spots.get(i));
        }
        return origin;
    }

    /**
     * Moves a joiner near the instance's start center: a participant to a spread
     * spawn around it, anyone else to a resolved spectator spawn (or the center
     * itself). The joiner's respawn is then pinned to the center. No-op when the
     * start center is unavailable.
     */
    void scatterJoinerToStartCenter(final GameInstance inst, final Player player) {
        Location center = inst.startCenter();
        if (center == null || center.getWorld() == null) {
            return;
        }
        if (playerStates.role(player).isParticipant()) {
            player.teleport(startCenterSpawn(center, player));
        } else {
            SpectatorSpawnResolver resolver = new SpectatorSpawnResolver(playerStates, fakes);
            // Spectators fall back to the bare center when the resolver finds no candidate, so a
            // joiner is always teleported once the center is valid.
            Location spot = SpectatorSpawnResolver.resolve(resolver.candidatesOf(inst), center)
                    .orElse(center);
            player.teleport(spot);
        }
        // The respawn pin is always the shared center, not the spot the joiner was teleported to,
        // so a death brings them back to the run center.
        playerStates.pinRespawn(player, center);
    }

    private Location startCenterSpawn(final Location center, final Player player) {
        com.syvolor.jmanhunt.world.WorldEngineConfig cfg = com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(engineSettings);
        return MatchTeleportService.spreadSpawnsForConfig(
                center.getWorld(), center.getBlockX(), center.getBlockZ(),
                SURROUND_RADIUS, List.of(player), cfg).get(0);
    }

    /**
     * Fresh origin spawn for {@code player} in instance {@code inst}, derived
     * from the instance's current run center (cell center or start center).
     * Empty when no run center exists.
     */
    public Optional<Location> freshOriginSpawn(final GameInstance inst, final Player player) {
        Optional<Location> center = runCenter(inst);
        if (center.isEmpty()) {
            return Optional.empty();
        }
        com.syvolor.jmanhunt.world.WorldEngineConfig cfg = com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(engineSettings);
        // With a cell the engine's own cell spawn is tried first, and the anchor search spreads by
        // the configured tpSpreadRadius rather than the fixed 5.
        if (inst.cellIndex().isPresent()) {
            Optional<Location> normal = worldEngine.cellSpawnFor(inst.cellIndex().getAsLong(), player);
            return robustSpawn(inst, player, center.get(), cfg.tpSpreadRadius(), cfg, normal);
        }
        // Off-engine: tight scatter around the shared start center.
        return robustSpawn(inst, player, center.get(), SURROUND_RADIUS, cfg,
                Optional.of(startCenterSpawn(center.get(), player)));
    }

    /**
     * The instance's current run center: the cell center when the instance has a
     * cell, else the shared start center. Empty when neither is available.
     */
    private Optional<Location> runCenter(final GameInstance inst) {
        if (inst.cellIndex().isPresent()) {
            Optional<Location> c = worldEngine.cellCenter(inst.cellIndex().getAsLong());
            // A cell center whose world is unloaded counts as no center, so callers never receive
            // a Location with a null world.
            return (c.isPresent() && c.get().getWorld() != null) ? c : Optional.empty();
        }
        Location c = inst.startCenter();
        return (c != null && c.getWorld() != null) ? Optional.of(c) : Optional.empty();
    }

    /**
     * Keeps {@code normal} when it is already safe; otherwise anchors on the
     * nearest teammate or, failing that, a ring point around the nearest enemy.
     * Outside the overworld the player is placed directly at that teammate or
     * enemy; in the overworld up to 20 spread points around the anchor are tried
     * before falling back to the anchoring player's position.
     */
    private Optional<Location> robustSpawn(final GameInstance inst, final Player player,
                                           final Location center, final int radius,
                                           final com.syvolor.jmanhunt.world.WorldEngineConfig cfg,
                                           final Optional<Location> normal) {
        World world = center.getWorld();
        // KEEP: the cell/start-center point is already a valid spawn.
        if (normal.isPresent() && MatchTeleportService.isSafeSpawn(normal.get())) {
            return normal;
        }
        // Side teammate is the preferred anchor; enemy is the last resort.
        Optional<Player> teammate = nearestSidePlayer(inst, player, center, true);
        // Outside the overworld no spread sampling is attempted; the player lands directly on a
        // teammate or enemy, or gets empty when neither exists.
        if (world.getEnvironment() != World.Environment.NORMAL) {
            if (teammate.isPresent()) {
                return Optional.of(withPlayerView(teammate.get().getLocation(), player));
            }
            return nearestSidePlayer(inst, player, center, false).map(e -> withPlayerView(e.getLocation(), player));
        }

        Location anchor;
        Player anchorEnemy = null;
        if (teammate.isPresent()) {
            anchor = teammate.get().getLocation();
        } else {
            Optional<Player> enemy = nearestSidePlayer(inst, player, center, false);
            if (enemy.isEmpty()) {
                // May still be empty, or an unsafe normal spawn, when the player has no teammate
                // and no enemy to anchor on.
                return normal; // no reusable anchor
            }
            anchorEnemy = enemy.get();
            anchor = ringPoint(anchorEnemy.getLocation(), player);
        }
        // The bound of 20 keeps the cost fixed. Each try resamples, so repeated calls can give
        // different points.
        for (int attempt = 0; attempt < 20; attempt++) {
            Location p = MatchTeleportService.spreadSpawnsForConfig(
                    world, anchor.getBlockX(), anchor.getBlockZ(), radius, List.of(player), cfg).get(0);
            if (MatchTeleportService.isSafeSpawn(p)) {
                return Optional.of(p);
            }
        }
        // Nothing sampled safe: place the player at the anchoring player.
        if (anchorEnemy != null) {
            return Optional.of(withPlayerView(anchorEnemy.getLocation(), player));
        }
        return Optional.of(withPlayerView(teammate.get().getLocation(), player));
    }

    /**
     * Nearest online active instance player on the same side as {@code player}
     * (teammates) or on the opposing side, by squared horizontal distance to
     * {@code center}. Skips {@code player} itself, players in other worlds and
     * players whose join hold is still running. Empty for non-participants.
     */
    private Optional<Player> nearestSidePlayer(final GameInstance inst, final Player player,
                                               final Location center, final boolean sameSide) {
        Role self = playerStates.role(player);
        if (!self.isParticipant()) {
            return Optional.empty(); // non-participants have no side
        }
        // Opposite side comes from Role.opposite(); equality with wanted filters both teammates
        // and enemies.
        Role wanted = sameSide ? self : self.opposite();
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player other : store.onlineActivePlayers(inst)) {
            if (other.getUniqueId().equals(player.getUniqueId()) || playerStates.role(other) != wanted) {
                continue;
            }
            Location l = other.getLocation();
            // Players in another world are skipped so distances are never compared across worlds
            // and anchors stay in the center's world.
            if (l == null || l.getWorld() == null || !l.getWorld().equals(center.getWorld())) {
                continue;
            }
            // Players still in a join hold are not used as anchors, since they may not be placed
            // yet.
            if (joinHoldRunning.test(other.getUniqueId())) {
                continue;
            }
            // Distance is measured to the run center, not to the respawning player. Squared XZ
            // avoids a square root; for example, 3 and 4 apart gives 25.
            double d = xzDistanceSq(l, center);
            if (d < best) {
                best = d;
                nearest = other;
            }
        }
        return Optional.ofNullable(nearest);
    }

    /** Horizontal squared distance between two locations. */
    static double xzDistanceSq(final Location a, final Location b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * A random point on a fixed-radius ring around {@code foe}, standing on the
     * highest motion-blocking block there, with {@code player}'s view. Not
     * validated; callers spread around it.
     */
    private static Location ringPoint(final Location foe, final Player player) {
        double theta = ThreadLocalRandom.current().nextDouble(0, 2 * Math.PI);
        // Worked example: with theta = 0 and the foe at x 100, x becomes 150 and z is unchanged.
        // Rounding keeps the point on whole blocks.
        int x = foe.getBlockX() + (int) Math.round(ENEMY_FALLBACK_RADIUS * Math.cos(theta));
        int z = foe.getBlockZ() + (int) Math.round(ENEMY_FALLBACK_RADIUS * Math.sin(theta));
        World w = foe.getWorld();
        // The +1 puts the feet on top of the highest motion-blocking block; +0.5 on x and z
        // centres the player in the block.
        int y = w.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING) + 1;
        return new Location(w, x + 0.5, y, z + 0.5, player.getLocation().getYaw(), player.getLocation().getPitch());
    }

    /** A clone of {@code point} with {@code player}'s current yaw/pitch. */
    private static Location withPlayerView(final Location point, final Player player) {
        // The anchor's Location is cloned, so the anchoring player's own position is never
        // mutated.
        Location p = point.clone();
        p.setYaw(player.getLocation().getYaw());
        p.setPitch(player.getLocation().getPitch());
        return p;
    }

    /**
     * Checks a death respawn inside a match. Non-participants get a fresh
     * spectator spawn at the run center. For participants a safe bed/anchor
     * spawn, or a safe spawn matching their pinned respawn location, is kept;
     * anything else is replaced with a fresh origin spawn.
     */
    public void ensureValidRespawn(final GameInstance inst, final Player player,
                                   final PlayerRespawnEvent event) {
        // Only death respawns are corrected; other respawn reasons pass through unchanged.
        if (event.getRespawnReason() != PlayerRespawnEvent.RespawnReason.DEATH) {
            return;
        }
        if (!playerStates.role(player).isParticipant()) {
            // Spectators are always re-placed, and both the event and the persistent pin are
            // updated so later deaths agree.
            runCenter(inst).flatMap(c -> freshSpectatorSpawn(inst, c)).ifPresent(fresh -> {
                event.setRespawnLocation(fresh);
                playerStates.pinRespawn(player, fresh);
            });
            return;
        }
        Location current = event.getRespawnLocation();
        if (event.isBedSpawn() || event.isAnchorSpawn()) {
            if (MatchTeleportService.isSafeSpawn(current)) {
                return;
            }
        } else if (sameSpot(current, player.getRespawnLocation())
                && MatchTeleportService.isSafeSpawn(current)) {
            return;
        }
        freshOriginSpawn(inst, player).ifPresent(fresh -> {
            event.setRespawnLocation(fresh);
            playerStates.pinRespawn(player, fresh);
        });
    }

    /**
     * Checks a death respawn outside any match. A safe bed/anchor spawn, or a
     * safe spawn matching the player's pinned respawn location, is kept;
     * anything else is replaced with a post-match fallback spawn.
     */
    public void ensureValidRespawnWithoutMatch(final Player player,
                                               final PlayerRespawnEvent event) {
        if (event.getRespawnReason() != PlayerRespawnEvent.RespawnReason.DEATH) {
            return;
        }
        Location current = event.getRespawnLocation();
        if (event.isBedSpawn() || event.isAnchorSpawn()) {
            if (MatchTeleportService.isSafeSpawn(current)) {
                return;
            }
        } else if (sameSpot(current, player.getRespawnLocation())
                && MatchTeleportService.isSafeSpawn(current)) {
            return;
        }
        // Outside a match only the event location changes; the player's pin is left as is.
        freshPostMatchSpawn(player, current).ifPresent(event::setRespawnLocation);
    }

    /**
     * The player's last death location when safe, else their safe last-seen
     * location, else the spawn of the respawn's (or the player's) world.
     */
    private Optional<Location> freshPostMatchSpawn(final Player player, final Location current) {
        Location death = player.getLastDeathLocation();
        if (MatchTeleportService.isSafeSpawn(death)) {
            return Optional.of(death);
        }
        Optional<Location> seen = playerStates.lastSeen(player.getUniqueId())
                .filter(MatchTeleportService::isSafeSpawn);
        if (seen.isPresent()) {
            return seen;
        }
        // The respawn's world is preferred over the player's world; empty only when both are null.
        World world = current != null ? current.getWorld() : null;
        if (world == null) {
            world = player.getWorld();
        }
        return Optional.ofNullable(world == null ? null : world.getSpawnLocation());
    }

    /**
     * Re-pins {@code player}'s respawn location unless it is already a safe spot
     * in the run center's world: participants get a fresh origin spawn, everyone
     * else a fresh spectator spawn.
     */
    public void refreshRespawnPin(final GameInstance inst, final Player player) {
        Optional<Location> center = runCenter(inst);
        if (center.isEmpty()) {
            return; // run center not known yet
        }
        Location pinned = player.getRespawnLocation();
        // A pin is left as it is only when it is both in the run center's world and safe; a pin
        // left in another world is always replaced.
        if (pinned != null && pinned.getWorld() != null
                && pinned.getWorld().equals(center.get().getWorld())
                && MatchTeleportService.isSafeSpawn(pinned)) {
            return; // already fresh and safe
        }
        boolean participant = playerStates.role(player).isParticipant();
        Optional<Location> fresh = participant
                ? freshOriginSpawn(inst, player) : freshSpectatorSpawn(inst, center.get());
        fresh.ifPresent(loc -> playerStates.pinRespawn(player, loc));
    }

    /** A fresh spectator spawn around {@code center}, or empty when none resolves. */
    private Optional<Location> freshSpectatorSpawn(final GameInstance inst, final Location center) {
        SpectatorSpawnResolver resolver = new SpectatorSpawnResolver(playerStates, fakes);
        return SpectatorSpawnResolver.resolve(resolver.candidatesOf(inst), center);
    }

    /**
     * Whether {@code current} and {@code pinned} are the same block in the same
     * world. Null-safe.
     */
    static boolean sameSpot(final Location current, final Location pinned) {
        if (current == null || pinned == null
                || current.getWorld() == null || pinned.getWorld() == null) {
            return false;
        }
        // Worlds are compared by reference, and coordinates by block, so differing yaw or
        // fractional positions still match.
        return current.getWorld() == pinned.getWorld()
                && current.getBlockX() == pinned.getBlockX()
                && current.getBlockY() == pinned.getBlockY()
                && current.getBlockZ() == pinned.getBlockZ();
    }

    /**
     * A random origin in the configured world, or null when that world is not
     * loaded.
     */
    private Location fallbackOrigin() {
        World fallback = Bukkit.getWorld(engineSettings.getGeneral().getWorldName());
        if (fallback == null) {
            return null;
        }
        // nextInt's upper bound is exclusive, so the range is -SURROUND_FALLBACK_RADIUS to
        // SURROUND_FALLBACK_RADIUS inclusive. Y is fixed at 64; surroundParticipants resolves the
        // actual heights.
        int fx = ThreadLocalRandom.current().nextInt(-SURROUND_FALLBACK_RADIUS, SURROUND_FALLBACK_RADIUS + 1);
        int fz = ThreadLocalRandom.current().nextInt(-SURROUND_FALLBACK_RADIUS, SURROUND_FALLBACK_RADIUS + 1);
        return new Location(fallback, fx + 0.5, 64, fz + 0.5);
    }
}
