package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreLeaderConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Credits players who lay down a trail that teammates later follow, and at match end awards one
 * leader per team. Its state is kept per match id and is not synchronized.
 */
public final class LeaderTracker {

    /** Caps the per-match credit-dedup set; on overflow the oldest entries are evicted. */
    private static final int CREDITED_CAP = 50_000;

    /** Centre of a hub anchor; claims inside the hub radius around it are ignored. */
    public record LeaderAnchor(double x, double z) {}

    /** The match's hub-radius context for the leader tracker: an optional start point plus additional anchors. */
    public record LeaderContext(boolean hasStart, double startX, double startZ, List<LeaderAnchor> anchors) {}

    /**
     * A single claimed grid cell's bookkeeping: owner, claim time, heading, position and whether it was claimed across a portal.
     */
    private record Claim(UUID owner, long timeMs, double headingX, double headingZ, double x, double y, double z, boolean portal) {}

    /** Grid cell key; the team component prevents a hunter trail from crediting a runner follower. */
    private record CellKey(String team, String dim, long cx, long cy, long cz) {}

    /** Per-match dedup key: same follower can earn at most one credit per (owner, cell), so looping around a route can't farm an owner. */
    private record CreditKey(UUID follower, UUID owner, CellKey cell) {}

    /** A single ring-buffer sample; positions in metres for the {@link ScoreLeaderConfig#getProgressMeters} net-displacement check. */
    private record RingSample(long timeMs, double x, double y, double z) {}

    /** Per-match state: claimed cells, credit bookkeeping, position rings and idle streaks. */
    private static final class MatchTrails {

        /**
         * Insertion order makes the oldest claim the first one evicted when a team passes its cap.
         */
        final Map<CellKey, Claim> claims = new LinkedHashMap<>();
        final Map<String, Integer> claimCounts = new HashMap<>();
        /**
         * Insertion order lets evictCredits drop the oldest keys first. An evicted key can be
         * credited again.
         */
        final Set<CreditKey> credited = new LinkedHashSet<>();
        /**
         * Maps each owner to its followers and their accumulated metres.
         */
        final Map<UUID, Map<UUID, Double>> followed = new HashMap<>();
        /**
         * Records when an owner first reached the minimum lead. putIfAbsent keeps it as the
         * earliest time for the tie-break.
         */
        final Map<UUID, Long> thresholdAt = new HashMap<>();
        /** Per-player ring buffer of recent samples for the progress-meters check. Bounded by the progress window, so each buffer only ever holds a window's worth of history. */
        final Map<UUID, Deque<RingSample>> rings = new HashMap<>();
        /** Per-player consecutive-idle sample streak; {@code 0} for a moving sample. Reset to 0 on any non-idle sample. */
        final Map<UUID, Integer> idleStreaks = new HashMap<>();

    }

    /** Per-match trails keyed by match id. */
    private final Map<Long, MatchTrails> trails = new HashMap<>();

    /**
     * Folds a sampler tick's positions into the match's grid. Each player's segment length is capped at {@link ScoreLeaderConfig#getSegmentCapMeters}.
     */
    public void sample(long matchId, List<PositionSnapshot> batch, MatchScoreConfig config, LeaderContext ctx, long now) {
        MatchTrails trail = trails.computeIfAbsent(matchId, ignored -> new MatchTrails());
        ScoreLeaderConfig leader = config.getLeader();
        for (PositionSnapshot snapshot : batch) {
            if (!snapshot.role().isParticipant()) {
                continue;
            }
            // The ring is updated even without a previous position, so progress history starts
            // from a player's first sample.
            updateRing(trail, snapshot, leader, now);
            if (!snapshot.hasPrev()) {
                continue;
            }
            updateIdle(trail, snapshot);
            // Following runs before claiming, so a player is credited for cells claimed earlier
            // before possibly claiming their own cell.
            follow(trail, snapshot, leader, now);
            claim(trail, snapshot, leader, ctx, now);
        }
    }

    /**
     * Walks each team's eligible members, picks the one maximising lead-by-credit; tie-break by larger follower count, then by larger follow ratio, then by earliest threshold reach.
     */
    public Map<UUID, Integer> decide(long matchId, MatchScoreLedger ledger, MatchScoreConfig config, Role winner, long durationMs, Set<UUID> activeAtEnd) {
        Map<UUID, Integer> awards = new HashMap<>();
        MatchTrails trail = trails.get(matchId);
        if (trail == null) {
            return awards;
        }
        ScoreLeaderConfig leader = config.getLeader();
        for (Role team : List.of(Role.HUNTER, Role.SPEEDRUNNER)) {
            decideTeam(trail, ledger, leader, team, durationMs, activeAtEnd)
                    .ifPresent(best -> awards.put(best, team == winner ? leader.getWinPoints() : leader.getLossPoints()));
        }
        return awards;
    }

    private static Optional<UUID> decideTeam(MatchTrails trail, MatchScoreLedger ledger, ScoreLeaderConfig leader,
                                             Role team, long durationMs, Set<UUID> activeAtEnd) {
        int peak = team == Role.HUNTER ? ledger.peakHunters() : ledger.peakRunners();
        // A team whose peak size is one or fewer cannot have followers, so no leader is awarded.
        if (peak <= 1) {
            return Optional.empty();
        }
        UUID best = null;
        double bestScore = 0;
        int bestFollowers = 0;
        double bestRatio = 0;
        long bestReached = Long.MAX_VALUE;
        for (Map.Entry<UUID, PlayerScore> entry : ledger.scores().entrySet()) {
            UUID player = entry.getKey();
            if (ledger.roleOf(player) != team) {
                continue;
            }
            PlayerScore score = entry.getValue();
            if (!score.wholeMatch) {
                continue;
            }
            // To be eligible, a player must be active at the end or alive for at least 90% of the
            // match. For example, 540000 ms alive out of 600000 ms qualifies.
            boolean eligible = activeAtEnd.contains(player) || (durationMs > 0 && score.aliveMs >= 0.9 * durationMs);
            if (!eligible) {
                continue;
            }
            double lead = leadScore(trail, player, leader);
            if (lead < leader.getMinimumMeters()) {
                continue;
            }
            int followers = distinctFollowers(trail, player);
            int need = peak >= leader.getLargeTeamSize() ? leader.getMinFollowersLargeTeam() : leader.getMinFollowers();
            if (followers < need) {
                continue;
            }
            double ratio = followRatio(trail, player, score, leader);
            long reached = trail.thresholdAt.getOrDefault(player, Long.MAX_VALUE);
            // A strictly higher lead always wins. An equal lead goes to the tie-break.
            if (best == null || lead > bestScore || winsTieBreak(lead, bestScore, followers, bestFollowers, ratio, bestRatio, reached, bestReached)) {
                best = player;
                bestScore = lead;
                bestFollowers = followers;
                bestRatio = ratio;
                bestReached = reached;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Tie-break for an equal lead score: more followers, then higher follow ratio, then earlier threshold reach. */
    private static boolean winsTieBreak(double lead, double bestScore, int followers, int bestFollowers, double ratio,
                                        double bestRatio, long reached, long bestReached) {
        if (lead != bestScore) {
            return false;
        }
        if (followers != bestFollowers) {
            return followers > bestFollowers;
        }
        if (ratio != bestRatio) {
            return ratio > bestRatio;
        }
        return reached < bestReached;
    }

    /** Drops the match's trail. */
    public void clearMatch(long matchId) {
        trails.remove(matchId);
    }

    private static double leadScore(MatchTrails trail, UUID owner, ScoreLeaderConfig leader) {
        double total = 0;
        Map<UUID, Double> followers = trail.followed.get(owner);
        if (followers == null) {
            return 0;
        }
        for (double meters : followers.values()) {
            // Each follower's contribution is capped, so one follower cannot make up the whole
            // lead.
            total += Math.min(meters, leader.getPerFollowerCapMeters());
        }
        return total;
    }

    private static int distinctFollowers(MatchTrails trail, UUID owner) {
        Map<UUID, Double> followers = trail.followed.get(owner);
        // An owner with no credited follower is simply not in the followed map, so its follower count is just its map size (or zero when absent).
        return followers == null ? 0 : followers.size();
    }

    private static double followRatio(MatchTrails trail, UUID owner, PlayerScore score, ScoreLeaderConfig leader) {
        if (score.travelledM <= 0) {
            return 0;
        }
        double followed = 0;
        Map<UUID, Double> followers = trail.followed.get(owner);
        if (followers != null) {
            for (double meters : followers.values()) {
                followed += meters;
            }
        }
        // A ratio above 1 is possible, because follower metres are summed without a per-follower
        // cap.
        return followed / score.travelledM;
    }

    private static void updateRing(MatchTrails trail, PositionSnapshot snapshot, ScoreLeaderConfig leader, long now) {
        Deque<RingSample> ring = trail.rings.computeIfAbsent(snapshot.playerId(), ignored -> new ArrayDeque<>());
        ring.addLast(new RingSample(now, snapshot.x(), snapshot.y(), snapshot.z()));
        long windowMs = leader.getProgressWindowSeconds() * 1000L;
        // Evict everything older than the progress window, always keeping at least one sample.
        while (ring.size() > 1 && now - ring.peekFirst().timeMs() > windowMs) {
            ring.pollFirst();
        }
    }

    private static void updateIdle(MatchTrails trail, PositionSnapshot snapshot) {
        if (snapshot.idle()) {
            trail.idleStreaks.merge(snapshot.playerId(), 1, Integer::sum);
        } else {
            // Any non-idle sample breaks the streak.
            trail.idleStreaks.put(snapshot.playerId(), 0);
        }
    }

    private static void follow(MatchTrails trail, PositionSnapshot snapshot, ScoreLeaderConfig leader, long now) {
        // A segment is capped before it is credited, so teleport-sized jumps earn at most the cap.
        double segment = Math.min(snapshot.segmentLength(), leader.getSegmentCapMeters());
        if (segment <= 0) {
            return;
        }
        // Heading comes from the current horizontal segment; near-stationary segments earn no credit.
        double dx = snapshot.x() - snapshot.prevX();
        double dz = snapshot.z() - snapshot.prevZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length <= 0.5) {
            return;
        }
        double headingX = dx / length;
        double headingZ = dz / length;
        String team = snapshot.role().name();
        long cx = cellOf(snapshot.x(), leader.getCellMeters());
        long cy = cellOf(snapshot.y(), leader.getCellMeters());
        long cz = cellOf(snapshot.z(), leader.getCellMeters());
        // Checks the 27 cells around the player, so a follower slightly off the claimed cell still
        // matches.
        // Each owner is credited at most once for this segment, however many of their cells match.
        Set<UUID> segmentOwners = new HashSet<>();
        for (long ox = -1; ox <= 1; ox++) {
            for (long oy = -1; oy <= 1; oy++) {
                for (long oz = -1; oz <= 1; oz++) {
                    followCell(trail, segmentOwners, snapshot, leader, now, team, segment, headingX, headingZ, cx + ox, cy + oy, cz + oz);
                }
            }
        }
    }

    private static void followCell(MatchTrails trail, Set<UUID> segmentOwners, PositionSnapshot snapshot, ScoreLeaderConfig leader, long now, String team, double segment, double headingX, double headingZ, long cx, long cy, long cz) {
        CellKey key = new CellKey(team, snapshot.dim(), cx, cy, cz);
        Claim claim = trail.claims.get(key);
        // Only cells of the follower's own team are looked up, and a player never follows their
        // own claim.
        if (claim == null || claim.owner().equals(snapshot.playerId())) {
            return;
        }
        long lag = now - claim.timeMs();
        // Too short a lag means walking alongside the owner, and too long a lag means the trail is
        // stale. Either way nothing is credited.
        if (lag < leader.getMinLagSeconds() * 1000L || lag > leader.getMaxLagSeconds() * 1000L) {
            return;
        }
        double dot = headingX * claim.headingX() + headingZ * claim.headingZ();
        if (dot < leader.getMinHeadingDot()) {
            return;
        }
        double dx = snapshot.x() - claim.x();
        double dy = snapshot.y() - claim.y();
        double dz = snapshot.z() - claim.z();
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > leader.getNeighborMeters()) {
            return;
        }
        if (segmentOwners.contains(claim.owner())) {
            return;
        }
        CreditKey creditKey = new CreditKey(snapshot.playerId(), claim.owner(), key);
        // A failed add means this follower, owner and cell were already credited, so the award is
        // skipped.
        if (!trail.credited.add(creditKey)) {
            return;
        }
        evictCredits(trail);
        segmentOwners.add(claim.owner());
        double multiplier = claim.portal() || snapshot.dimChanged() ? leader.getPortalMultiplier() : 1.0;
        double award = segment * decay(lag, leader) * multiplier;
        trail.followed.computeIfAbsent(claim.owner(), ignored -> new HashMap<>()).merge(snapshot.playerId(), award, Double::sum);
        if (leadScore(trail, claim.owner(), leader) >= leader.getMinimumMeters()) {
            trail.thresholdAt.putIfAbsent(claim.owner(), now);
        }
    }

    private static double decay(long lagMs, ScoreLeaderConfig leader) {
        long fullMs = leader.getFullCreditSeconds() * 1000L;
        if (lagMs <= fullMs) {
            return 1.0;
        }
        long maxMs = leader.getMaxLagSeconds() * 1000L;
        // When the max lag does not exceed the full-credit lag, this returns 0 and so avoids
        // dividing by zero or a negative span.
        if (maxMs <= fullMs) {
            return 0.0;
        }
        // Credit falls off linearly from 1 at full-credit lag to 0 at max lag. For example, with
        // full 10 s, max 30 s and a lag of 20000 ms, the factor is 0.5.
        return Math.max(0.0, 1.0 - (double) (lagMs - fullMs) / (maxMs - fullMs));
    }

    private static void claim(MatchTrails trail, PositionSnapshot snapshot, ScoreLeaderConfig leader, LeaderContext ctx, long now) {
        String team = snapshot.role().name();
        CellKey key = new CellKey(team, snapshot.dim(), cellOf(snapshot.x(), leader.getCellMeters()), cellOf(snapshot.y(), leader.getCellMeters()), cellOf(snapshot.z(), leader.getCellMeters()));
        // The first claim on a cell is kept, so later passes never overwrite the owner or the
        // time.
        if (trail.claims.containsKey(key)) {
            return;
        }
        // A long idle streak blocks claims, so a stationary player cannot seed cells.
        boolean idle = trail.idleStreaks.getOrDefault(snapshot.playerId(), 0) >= leader.getHubIdleSamples();
        if (idle) {
            return;
        }
        if (nearHub(snapshot, ctx, leader)) {
            return;
        }
        // A dimension change always counts as progress; otherwise the player's recent ring-buffer span must clear the progress-meters gate.
        boolean portal = snapshot.dimChanged();
        if (!portal && !progressing(trail, snapshot, leader)) {
            return;
        }
        // Heading from the current segment when it is long enough, else the snapshot's heading, else a default along +X.
        double dx = snapshot.x() - snapshot.prevX();
        double dz = snapshot.z() - snapshot.prevZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        double headingX = snapshot.headingX();
        double headingZ = snapshot.headingZ();
        if (length > 0.5) {
            headingX = dx / length;
            headingZ = dz / length;
        } else if (!snapshot.headingKnown()) {
            headingX = 1;
            headingZ = 0;
        }
        trail.claims.put(key, new Claim(snapshot.playerId(), now, headingX, headingZ, snapshot.x(), snapshot.y(), snapshot.z(), portal));
        trail.claimCounts.merge(team, 1, Integer::sum);
        evictClaims(trail, team, leader);
    }

    private static boolean nearHub(PositionSnapshot snapshot, LeaderContext ctx, ScoreLeaderConfig leader) {
        double radius = leader.getHubRadiusMeters();
        if (ctx.hasStart()) {
            double dx = snapshot.x() - ctx.startX();
            double dz = snapshot.z() - ctx.startZ();
            if (Math.sqrt(dx * dx + dz * dz) <= radius) {
                return true;
            }
        }
        for (LeaderAnchor anchor : ctx.anchors()) {
            double dx = snapshot.x() - anchor.x();
            double dz = snapshot.z() - anchor.z();
            if (Math.sqrt(dx * dx + dz * dz) <= radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} once the player's ring-buffer net displacement clears {@link ScoreLeaderConfig#getProgressMeters}
     * between the oldest and newest samples; fewer than two samples never count as progress.
     */
    private static boolean progressing(MatchTrails trail, PositionSnapshot snapshot, ScoreLeaderConfig leader) {
        Deque<RingSample> ring = trail.rings.get(snapshot.playerId());
        if (ring == null || ring.size() < 2) {
            return false;
        }
        RingSample first = ring.peekFirst();
        RingSample last = ring.peekLast();
        double dx = last.x() - first.x();
        double dy = last.y() - first.y();
        double dz = last.z() - first.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz) >= leader.getProgressMeters();
    }

    private static void evictCredits(MatchTrails trail) {
        while (trail.credited.size() > CREDITED_CAP) {
            Iterator<CreditKey> oldest = trail.credited.iterator();
            oldest.next();
            oldest.remove();
        }
    }

    private static void evictClaims(MatchTrails trail, String team, ScoreLeaderConfig leader) {
        // The loop removes the team's oldest claim until its count is within the cap. It stops if
        // no claim of that team is left to remove.
        while (trail.claimCounts.getOrDefault(team, 0) > leader.getClaimsCapPerTeam()) {
            Iterator<Map.Entry<CellKey, Claim>> it = trail.claims.entrySet().iterator();
            boolean removed = false;
            while (it.hasNext()) {
                if (it.next().getKey().team().equals(team)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                return;
            }
            trail.claimCounts.merge(team, -1, Integer::sum);
        }
    }

    private static long cellOf(double metres, double cellMeters) {
        // Floor rather than a cast, so negative coordinates fall in the right cell. For example,
        // -0.5 with 4 m cells gives cell -1, not 0.
        return (long) Math.floor(metres / cellMeters);
    }

}
