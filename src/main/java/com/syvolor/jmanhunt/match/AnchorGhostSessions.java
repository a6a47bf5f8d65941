package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.GhostSessions;
import com.syvolor.jmanhunt.command.TagLocations;

import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The ghost tags' sessions: a ghost is a player riding an invisible, weightless anchor under an id,
 * moved each tick by the movement its controls set (blocks per tick, eased by the smoothness) and
 * unharmed while it lasts. Leaving the ghost puts the player back where they entered it; a player
 * who teleports away stays there and the ghost ends.
 */
final class AnchorGhostSessions implements GhostSessions {

    /** One ghost: its player, anchor, where the player came from, and its controls. */
    private static final class Session {
        final long matchId;
        final String id;
        final UUID player;
        final ArmorStand anchor;
        final Location home;
        final YMode ymode;
        /**
         * Zero movement keeps a fresh ghost still until its controls are set.
         */
        double[] movement = {0, 0, 0};
        /**
         * Starts at 0, so velocity jumps straight to movement each tick until a smoothness is set.
         */
        double smoothness;
        double[] velocity = {0, 0, 0};

        Session(long matchId, String id, UUID player, ArmorStand anchor, Location home, YMode ymode) {
            this.matchId = matchId;
            this.id = id;
            this.player = player;
            this.anchor = anchor;
            this.home = home;
            this.ymode = ymode;
        }
    }

    private final BiFunction<String, Long, Optional<World>> worlds;
    private final List<Session> sessions = new ArrayList<>();

    /** @param worlds resolves a world reference in a match */
    AnchorGhostSessions(BiFunction<String, Long, Optional<World>> worlds) {
        this.worlds = worlds;
    }

    @Override
    public boolean hasActiveSessions() {
        return !sessions.isEmpty();
    }

    /**
     * Eases each ghost's velocity toward its movement ({@code velocity = velocity * smoothness +
     * movement * (1 - smoothness)}) and moves its anchor, rider and all, by it. {@code x} and
     * {@code z} are world axes; {@code y} is up in {@link YMode#WORLD} and along the rider's look in
     * {@link YMode#CAMERA}.
     */
    @Override
    public void tick() {
        // Iterates a copy because end() removes sessions from the list.
        for (Session session : List.copyOf(sessions)) {
            Player player = Bukkit.getPlayer(session.player);
            // An offline rider or a vanished anchor ends the ghost without sending anyone home.
            if (player == null || !session.anchor.isValid()) {
                end(session, false);
                continue;
            }
            double[] v = session.velocity;
            for (int axis = 0; axis < 3; axis++) {
                // With smoothness 0.5, movement 1 and velocity 0, velocity goes 0.5, 0.75, 0.875
                // over three ticks. Smoothness 0 follows movement at once, and 1 never changes.
                v[axis] = v[axis] * session.smoothness + session.movement[axis] * (1 - session.smoothness);
            }
            // In CAMERA mode the y movement is scaled along the rider's look vector, so it can
            // also shift x and z.
            Vector up = session.ymode == YMode.CAMERA ? player.getLocation().getDirection() : new Vector(0, 1, 0);
            Location at = session.anchor.getLocation();
            // RETAIN_PASSENGERS keeps the rider mounted while the anchor moves.
            session.anchor.teleport(new Location(at.getWorld(), at.getX() + v[0] + up.getX() * v[1],
                    at.getY() + up.getY() * v[1], at.getZ() + v[2] + up.getZ() * v[1], at.getYaw(), at.getPitch()),
                    TeleportFlag.EntityState.RETAIN_PASSENGERS);
        }
    }

    @Override
    public void enter(long matchId, String playerName, String id, TagLocations.TeleportRequest location,
                      Consumer<String> warn, String ownerLabel) {
        // Without a mode, the ghost moves in WORLD mode.
        enter(matchId, playerName, id, location, YMode.WORLD, warn, ownerLabel);
    }

    /** A player already a ghost, or an id already in use in the match, ends that ghost first. */
    @Override
    public void enter(long matchId, String playerName, String id, TagLocations.TeleportRequest loc, YMode ymode,
                      Consumer<String> warn, String caster) {
        Player player = Bukkit.getPlayerExact(playerName);
        if (player == null) {
            warn.accept("Tag <pghost.enter> in " + caster + ": player '" + playerName + "' is offline.");
            return;
        }
        Optional<World> world = worlds.apply(loc.worldRef(), matchId);
        if (world.isEmpty()) {
            warn.accept("Tag <pghost.enter> in " + caster + " found no world '" + loc.worldRef() + "'.");
            return;
        }
        // Old ghosts end with home=true before home is read below. A player re-entering is first
        // sent back, so their home stays the spot they entered from originally.
        for (Session old : List.copyOf(sessions)) {
            if (old.player.equals(player.getUniqueId()) || (old.matchId == matchId && old.id.equals(id))) {
                end(old, true);
            }
        }
        Location at = EntityDisplaySessions.spot(world.get(), loc);
        // Read before the teleport so home is where the player came from.
        Location home = player.getLocation();
        ArmorStand anchor = world.get().spawn(at, ArmorStand.class);
        anchor.setInvisible(true);
        anchor.setGravity(false);
        // The player is moved before the session is registered, so onTeleport finds no ghost to
        // end. The player is placed at the spot before mounting.
        player.teleport(at);
        anchor.addPassenger(player);
        sessions.add(new Session(matchId, id, player.getUniqueId(), anchor, home, ymode));
    }

    @Override
    public void exitById(long matchId, String id, Consumer<String> warn, String ownerLabel) {
        Optional<Session> session = find(matchId, id);
        if (session.isEmpty()) {
            warn.accept("Tag <pghost.exit> in " + ownerLabel + " found no ghost '" + id + "'.");
            return;
        }
        end(session.get(), true);
    }

    @Override
    public Optional<Boolean> ghostState(long matchId, String playerName) {
        for (Session session : sessions) {
            Player player = Bukkit.getPlayer(session.player);
            // Names match case-insensitively and only within the given match. The answer is true
            // or empty, never false.
            if (session.matchId == matchId && player != null && player.getName().equalsIgnoreCase(playerName)) {
                return Optional.of(true);
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean isAnchorRide(Player player, Entity vehicle) {
        return of(player).filter(session -> session.anchor.equals(vehicle)).isPresent();
    }

    /** The controls of the ghost {@code playerName} names by its id, or by its player's name. */
    @Override
    public void setControl(long matchId, String playerName, double[] movement, double smoothness, Consumer<String> warn,
                           String caster) {
        Optional<Session> session = find(matchId, playerName);
        if (session.isEmpty()) {
            warn.accept("Tag <pghost.control> in " + caster + " found no ghost '" + playerName + "'.");
            return;
        }
        // Copied so that later changes to the caller's array do not reach the ghost.
        session.get().movement = movement.clone();
        session.get().smoothness = smoothness;
    }

    /** A ghost and its anchor take no damage. */
    @Override
    public boolean onEntityDamage(Entity target, double damage, DamageSource source) {
        // True for both the anchor and its rider.
        return sessions.stream().anyMatch(session -> session.anchor.equals(target)
                || session.player.equals(target.getUniqueId()));
    }

    @Override
    public void onTeleport(Player player, Location from, Location to, String cause) {
        // A teleport away ends the ghost with no trip home, so the player stays where they went.
        of(player).ifPresent(session -> end(session, false));
    }

    @Override
    public void onQuit(Player player) {
        of(player).ifPresent(session -> end(session, true));
    }

    @Override
    public void onLeave(Player player) {
        of(player).ifPresent(session -> end(session, true));
    }

    @Override
    public void clearMatch(long matchId) {
        for (Session session : List.copyOf(sessions)) {
            if (session.matchId == matchId) {
                end(session, true);
            }
        }
    }

    private Optional<Session> of(Player player) {
        return sessions.stream().filter(session -> session.player.equals(player.getUniqueId())).findFirst();
    }

    private Optional<Session> find(long matchId, String ref) {
        // An id wins over a player name when both could match.
        Optional<Session> byId = sessions.stream()
                .filter(session -> session.matchId == matchId && session.id.equals(ref)).findFirst();
        if (byId.isPresent()) {
            return byId;
        }
        Player player = Bukkit.getPlayerExact(ref);
        return player == null ? Optional.empty() : of(player).filter(session -> session.matchId == matchId);
    }

    /** Ends a ghost: the anchor goes, and the player goes home when {@code home} says so. */
    private void end(Session session, boolean home) {
        // Removed before teleporting home, so the teleport event finds no session and does not end
        // it again.
        sessions.remove(session);
        session.anchor.remove();
        Player player = Bukkit.getPlayer(session.player);
        if (home && player != null) {
            player.teleport(session.home);
        }
    }
}
