package com.syvolor.jmanhunt.raycast;

import com.syvolor.jmhvalidator.core.script.RayMask;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Backend-neutral ray tracer over a {@link WorldQuery}: blocks and liquids are sampled
 * along the ray at half-block steps, player bodies are intersected exactly, and the
 * nearest hit wins (blocks before liquids before players on equal distance).
 */
public final class RaycastCore {

    /** One trace result: whether it hit, the distance, the kind and the player name if any. */
    private record Detail(boolean hit, double t, RayMask kind, String playerName) {
        static Detail miss() {
            return new Detail(false, Double.POSITIVE_INFINITY, null, null);
        }
    }

    /** The ray is cast 1000m unless the supplied range is already smaller. */
    public static final double MAX_REACH = 1000.0;

    /** Tolerance when comparing the target distance against the allowed maximum. */
    private static final double REACH_SLACK = 1e-9;

    private RaycastCore() {}

    /** Cast along {@code dir} up to {@code reach} (capped at {@link #MAX_REACH}). */
    public static RayHit cast(double[] origin, double[] dir, double reach,
            RayMask mask, WorldQuery query, Set<UUID> ignored) {
        // A non-finite or non-positive reach, or an all-zero direction, misses before any world
        // read.
        if (!usableReach(reach) || zero(dir)) return RayHit.miss();
        double dist = Math.min(reach, MAX_REACH);
        // dir is used as given; if it is longer than unit length, the segment exceeds dist and
        // castDetail reports a miss.
        double[] end = {origin[0] + dir[0] * dist, origin[1] + dir[1] * dist, origin[2] + dir[2] * dist};
        return castPoints(origin, end, dist, mask, query, ignored);
    }

    /** Like {@link #cast}, but the result also carries the hit player's name. */
    public static RayHitEx castEx(double[] origin, double[] dir, double reach,
            RayMask mask, WorldQuery query, Set<UUID> ignored) {
        if (!usableReach(reach) || zero(dir)) return RayHitEx.miss();
        double dist = Math.min(reach, MAX_REACH);
        double[] end = {origin[0] + dir[0] * dist, origin[1] + dir[1] * dist, origin[2] + dir[2] * dist};
        return castPointsEx(origin, end, dist, mask, query, ignored);
    }

    /** Cast from {@code o} to {@code e}; misses when the segment is longer than {@code maxDist}. */
    public static RayHit castPoints(double[] o, double[] e, double maxDist,
            RayMask mask, WorldQuery query, Set<UUID> ignored) {
        return toHit(castDetail(o, e, maxDist, mask, query, ignored));
    }

    /** Exact parallel of {@link #castPoints}, preserving hit kind and player identity. */
    public static RayHitEx castPointsEx(double[] o, double[] e, double maxDist,
            RayMask mask, WorldQuery query, Set<UUID> ignored) {
        return toHitEx(castDetail(o, e, maxDist, mask, query, ignored));
    }

    /**
     * Like {@link #castEx}, but when the exact ray hits no player, falls back to the nearest
     * unignored player whose body centre lies within {@code spreadDeg} of the ray and has
     * unobstructed line of sight.
     */
    public static RayHitEx castExSpread(double[] origin, double[] dir, double reach,
            RayMask mask, WorldQuery query, Set<UUID> ignored, double spreadDeg) {
        RayHitEx exact = castEx(origin, dir, reach, mask, query, ignored);
        // Written as !(spreadDeg > 0) so a NaN spread also skips the cone fallback.
        if (!(spreadDeg > 0) || !mask.players() || !usableReach(reach) || zero(dir)) return exact;
        // An exact player hit always beats a cone candidate.
        if (exact.hit() && RayMask.PLAYER.equals(exact.kind())) return exact;
        double capped = Math.min(reach, MAX_REACH);
        Detail best = Detail.miss();
        for (PlayerVolume body : query.players()) {
            if (ignored.contains(body.id())) continue;
            Detail candidate = coneCandidate(origin, dir, capped, spreadDeg, body, query, ignored);
            // Strict less-than keeps the earlier listed body when two cone candidates tie.
            if (candidate.hit() && candidate.t() < best.t()) best = candidate;
        }
        return best.hit() ? toHitEx(best) : exact;
    }

    private static Detail castDetail(double[] o, double[] e, double maxDist,
            RayMask mask, WorldQuery query, Set<UUID> ignored) {
        double dx = e[0] - o[0], dy = e[1] - o[1], dz = e[2] - o[2];
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The slack absorbs rounding from recomputing the length, so a segment built to exactly
        // maxDist is not rejected.
        if (!Double.isFinite(dist) || dist - maxDist > REACH_SLACK) return Detail.miss();
        if (dist == 0) return castPoint(o, mask, query, ignored);
        double[] dir = {dx / dist, dy / dist, dz / dist};
        // The stepped walk finds the first block or liquid; players are swept separately.
        Detail tile = dist > 0 && (mask.blocks() || mask.liquids())
                ? stepBlocks(o, dx, dy, dz, dist, mask, query) : Detail.miss();
        // stepBlocks reports a single tile hit, split here by kind so first can apply the tie
        // order.
        Detail block = tile.hit() && RayMask.BLOCK.equals(tile.kind()) ? tile : Detail.miss();
        Detail liquid = tile.hit() && !RayMask.BLOCK.equals(tile.kind()) ? tile : Detail.miss();
        Detail player = mask.players() ? sweepPlayers(o, dir, dist, query.players(), ignored) : Detail.miss();
        return first(block, liquid, player);
    }

    private static RayHit toHit(Detail d) {
        return d.hit() ? RayHit.hit(d.t(), d.kind()) : RayHit.miss();
    }

    private static RayHitEx toHitEx(Detail d) {
        return d.hit() ? RayHitEx.hit(d.t(), d.kind(), d.playerName()) : RayHitEx.miss();
    }

    /** Zero-length queries have no direction; only the origin's cell or a body containing the
     *  origin can be hit. */
    private static Detail castPoint(double[] o, RayMask mask, WorldQuery query, Set<UUID> ignored) {
        if (mask.blocks() || mask.liquids()) {
            int cx = (int) Math.floor(o[0]);
            int cy = (int) Math.floor(o[1]);
            int cz = (int) Math.floor(o[2]);
            if (mask.blocks() && query.occluding(cx, cy, cz))
                return new Detail(true, 0.0, RayMask.BLOCK, null);
            if (mask.liquids() && query.liquid(cx, cy, cz))
                return new Detail(true, 0.0, RayMask.LIQUID, null);
        }
        if (mask.players()) {
            for (PlayerVolume body : query.players())
                if (!ignored.contains(body.id()) && contains(body, o))
                    return new Detail(true, 0.0, RayMask.PLAYER, body.name());
        }
        return Detail.miss();
    }

    /** Block/liquid march at roughly half-block steps; the first occluding or liquid cell wins. */
    private static Detail stepBlocks(double[] o, double dx, double dy, double dz, double dist,
            RayMask mask, WorldQuery query) {
        // For dist 3.2 this gives ceil(6.4) = 7 steps of about 0.457; sampling starts at i = 1, so
        // the origin cell is never tested.
        int steps = Math.max(1, (int) Math.ceil(dist / RaycastCore.STEP));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            int cx = (int) Math.floor(o[0] + dx * t);
            int cy = (int) Math.floor(o[1] + dy * t);
            int cz = (int) Math.floor(o[2] + dz * t);
            if (mask.blocks() && query.occluding(cx, cy, cz))
                return new Detail(true, t * dist, RayMask.BLOCK, null);
            if (mask.liquids() && query.liquid(cx, cy, cz))
                return new Detail(true, t * dist, RayMask.LIQUID, null);
        }
        return Detail.miss();
    }

    public static final double STEP = 0.5;

    /** A cone hit on {@code body}: its centre must be within {@code spreadDeg} of the ray,
     *  within reach ahead, and not hidden behind blocks; the hit distance is the projection
     *  on the ray. */
    private static Detail coneCandidate(double[] o, double[] dir, double maxDist, double spreadDeg,
            PlayerVolume body, WorldQuery query, Set<UUID> ignored) {
        double cx = (body.minX() + body.maxX()) / 2;
        double cy = (body.minY() + body.maxY()) / 2;
        double cz = (body.minZ() + body.maxZ()) / 2;
        double vx = cx - o[0], vy = cy - o[1], vz = cz - o[2];
        double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (len == 0 || !Double.isFinite(len)) return Detail.miss();
        double along = vx * dir[0] + vy * dir[1] + vz * dir[2];
        if (along < 0 || along > maxDist) return Detail.miss();
        // Clamping keeps rounding from pushing the ratio past 1, where acos would return NaN.
        double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, along / len))));
        if (angle > spreadDeg) return Detail.miss();
        double[] center = {cx, cy, cz};
        // Line of sight tests blocks only, so liquids never hide a cone target.
        Detail blocked = castDetail(o, center, len, RayMask.BLOCK, query, ignored);
        if (blocked.hit()) return Detail.miss();
        return new Detail(true, along, RayMask.PLAYER, body.name());
    }

    /** The nearest unignored body the ray enters within {@code maxDist}. */
    private static Detail sweepPlayers(double[] o, double[] dir, double maxDist,
            List<PlayerVolume> players, Set<UUID> ignored) {
        Detail best = Detail.miss();
        for (PlayerVolume body : players) {
            if (ignored.contains(body.id())) continue;
            double hit = rayBox(o, dir, body);
            // best starts at infinity, so the first body within reach wins, and later bodies must
            // be strictly nearer.
            if (hit >= 0 && hit <= maxDist && hit < best.t())
                best = new Detail(true, hit, RayMask.PLAYER, body.name());
        }
        return best;
    }

    /** Slab entry distance along a unit ray, or -1 on miss; 0 when the origin starts
     *  inside the box. */
    private static double rayBox(double[] o, double[] d, PlayerVolume v) {
        double tNear = 0, tFar = Double.POSITIVE_INFINITY;
        double[] lo = {v.minX(), v.minY(), v.minZ()};
        double[] hi = {v.maxX(), v.maxY(), v.maxZ()};
        for (int axis = 0; axis < 3; axis++) {
            if (d[axis] == 0) {
                // Parallel to this slab: a ray starting outside it can never enter.
                if (o[axis] < lo[axis] || o[axis] > hi[axis]) return -1;
                continue;
            }
            double t1 = (lo[axis] - o[axis]) / d[axis];
            double t2 = (hi[axis] - o[axis]) / d[axis];
            tNear = Math.max(tNear, Math.min(t1, t2));
            tFar = Math.min(tFar, Math.max(t1, t2));
            // tNear starts at 0, so a box wholly behind the origin misses, and an origin inside
            // the box yields 0.
            if (tNear > tFar) return -1;
        }
        return tNear;
    }

    private static boolean contains(PlayerVolume v, double[] p) {
        return p[0] >= v.minX() && p[0] <= v.maxX()
            && p[1] >= v.minY() && p[1] <= v.maxY()
            && p[2] >= v.minZ() && p[2] <= v.maxZ();
    }

    /** Nearest wins: a block wins ties against anything, a liquid wins ties against a player. */
    private static Detail first(Detail block, Detail liquid, Detail player) {
        Detail hit = player;
        // A liquid replaces the player when it is nearer, or at equal distance.
        if (liquid.hit() && (!hit.hit() || liquid.t() < hit.t()
                || (liquid.t() == hit.t() && hit.kind() == RayMask.PLAYER))) hit = liquid;
        // The <= lets a block win ties against both a liquid and a player.
        if (block.hit() && (!hit.hit() || block.t() <= hit.t())) hit = block;
        return hit;
    }

    private static boolean usableReach(double reach) {
        return Double.isFinite(reach) && reach > 0;
    }

    private static boolean zero(double[] dir) {
        return dir[0] == 0 && dir[1] == 0 && dir[2] == 0;
    }
}
