/*
 * Works out where to move a player so they stay inside a sphere of a given radius around an
 * anchor, and picks that anchor for a match. clampTarget first tests the feet position and then a
 * point PLAYER_HEADROOM above it. When either lies outside, it projects that point onto the sphere
 * surface. An empty result means the player needs no correction. restrictionAnchor looks for the
 * player in the hunter headstart, then the speedrunner headstart, and only after those falls back
 * to a pending respawn anchor.
 */
package com.syvolor.jmanhunt.match.prestart;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.Role;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Location;

/**
 * Keeps players inside a restriction sphere around their headstart or respawn anchor by
 * projecting positions outside the sphere back onto its surface.
 */
public final class HeadstartSphereService {
    /** Height above the feet that is checked as the player's head position. */
    static final double PLAYER_HEADROOM = 1.8;

    private HeadstartSphereService() {}

    public static Optional<Location> clampTarget(
            final Location anchor, final Location current, final double radius) {
        // The negated comparison also rejects a NaN radius, so a missing or unusable input means
        // no correction rather than a teleport.
        if (anchor == null || current == null || !(radius > 0)) return Optional.empty();
        // In a different world, projection is meaningless, so the target is the anchor centre
        // itself with the player's current yaw and pitch.
        if (!sameWorld(anchor, current)) return Optional.of(withLook(anchor, current));

        final Optional<Location> feetClamp = projectOutside(anchor, current, radius);
        if (feetClamp.isPresent()) return feetClamp;

        // The head is only checked when the feet are inside. With the anchor at y=0 and radius 5,
        // feet at (0,4,0) pass, but the head at y=5.8 projects to y=5, and subtracting the
        // headroom gives a feet target at y=3.2.
        final Location head = current.clone();
        head.setY(head.getY() + PLAYER_HEADROOM);
        return projectOutside(anchor, head, radius)
                .map(location -> {
                    location.setY(location.getY() - PLAYER_HEADROOM);
                    location.setYaw(current.getYaw());
                    location.setPitch(current.getPitch());
                    return location;
                });
    }

    private static Optional<Location> projectOutside(
            final Location anchor, final Location point, final double radius) {
        final double dx = point.getX() - anchor.getX();
        final double dy = point.getY() - anchor.getY();
        final double dz = point.getZ() - anchor.getZ();
        // The distance is plain Euclidean in three dimensions. A point exactly on the surface, or
        // a NaN distance, fails the check and yields empty.
        final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (!(distance > radius)) return Optional.empty();

        // The offset is scaled down to the radius: radius 5 at distance 10 gives scale 0.5, so
        // offset (6,8,0) becomes (3,4,0).
        final double scale = radius / distance;
        return Optional.of(new Location(
                anchor.getWorld(),
                anchor.getX() + dx * scale,
                anchor.getY() + dy * scale,
                anchor.getZ() + dz * scale,
                point.getYaw(),
                point.getPitch()));
    }

    public static Location restrictionAnchor(
            final GameInstance instance,
            final UUID playerId,
            final Predicate<UUID> respawnPending) {
        // The hunter headstart is consulted first, so a player listed in both headstarts takes the
        // hunter anchor.
        Location headstartAnchor = sharedOrPersonal(instance.headstart(Role.HUNTER), playerId);
        if (headstartAnchor == null) {
            headstartAnchor = sharedOrPersonal(instance.headstart(Role.SPEEDRUNNER), playerId);
        }
        if (headstartAnchor != null) return headstartAnchor;

        // The respawn anchor applies only while the predicate reports a pending respawn, and it
        // can still be null if the map has no entry for the player.
        if (respawnPending != null && respawnPending.test(playerId)) {
            return instance.respawnAnchors().get(playerId);
        }
        return null;
    }

    private static Location sharedOrPersonal(final HeadstartState state, final UUID playerId) {
        // Being listed in returnPoints is what places a player under this headstart. A shared
        // anchor then overrides the personal return point.
        if (!state.returnPoints().containsKey(playerId)) return null;
        return state.sharedAnchor() != null
                ? state.sharedAnchor()
                : state.returnPoints().get(playerId);
    }

    private static Location withLook(final Location anchor, final Location current) {
        return new Location(
                anchor.getWorld(),
                anchor.getX(),
                anchor.getY(),
                anchor.getZ(),
                current.getYaw(),
                current.getPitch());
    }

    private static boolean sameWorld(final Location left, final Location right) {
        // Worlds are compared by UID, and a null world on either side counts as different.
        return left.getWorld() != null
                && right.getWorld() != null
                && left.getWorld().getUID().equals(right.getWorld().getUID());
    }
}
