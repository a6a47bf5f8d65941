/*
 * Scores one periodic batch of player positions and treats each batch as TICK_MILLIS of elapsed
 * time. For each participant it notes identity, adds alive time and checks exploration. When a
 * previous position exists, it also applies movement, distance to enemies, teammate and lone-wolf
 * time, and combat time, then records the position. Rewards based on time build up in PlayerScore
 * millisecond fields and are paid in whole steps, with the leftover carried to the next poll. The
 * shared structure budget makes exploration depend on the player's place in the batch.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScorePollConfig;

import java.util.List;
import java.util.Objects;

final class PollScorer {
    /**
     * Each poll adds this fixed amount to every time accumulator, whatever the real gap between
     * polls.
     */
    static final long TICK_MILLIS = 5000L;

    private PollScorer() {
    }

    static void apply(
            MatchScoreLedger ledger,
            MatchScoreConfig config,
            List<PositionSnapshot> batch,
            StructureLookup structures,
            long combatWindowMs,
            long now
    ) {
        // Structure lookups are limited per poll across the whole batch
        int[] structureBudget = {config.getPoll().getStructurePollCap()};
        // structureBudget is a one-element array so that applyExplore can decrement one counter
        // shared by every snapshot in this batch.
        for (PositionSnapshot snapshot : batch) {
            if (!snapshot.role().isParticipant()) {
                continue;
            }
            ledger.noteIdentity(snapshot.playerId(), snapshot.playerName(), snapshot.role());
            PlayerScore score = ledger.scoreOf(snapshot.playerId(), now);
            score.aliveMs += TICK_MILLIS;
            applyExplore(config, snapshot, score, structures, structureBudget);
            // A first sighting has no segment, heading or band to measure, so the player's
            // position is only recorded.
            if (!snapshot.hasPrev()) {
                seedLastPos(snapshot, score);
                continue;
            }
            applyMovement(config, snapshot, score);
            applyBands(config, snapshot, score, batch);
            applySocial(config, snapshot, score, batch);
            applyTime(config, snapshot, score, combatWindowMs, now);
            // Runs last, after the band and social checks above have used this poll's snapshots.
            seedLastPos(snapshot, score);
        }
    }

    /**
     * A new non-empty biome pays once. Structures are looked up only when the chunk key changes
     * and budget remains. The chunk is recorded before the budget check, so a chunk missed because
     * the budget ran out is not looked up again while the player stays in it.
     */
    private static void applyExplore(MatchScoreConfig config, PositionSnapshot snapshot, PlayerScore score, StructureLookup structures, int[] budget) {
        ScorePollConfig poll = config.getPoll();
        if (!snapshot.biome().isEmpty() && score.biomes.add(snapshot.biome())) {
            score.add(poll.getBiomePoints());
        }
        if (snapshot.chunkKey().equals(score.lastChunkKey)) {
            return;
        }
        score.lastChunkKey = snapshot.chunkKey();
        if (budget[0] <= 0) {
            return;
        }
        budget[0]--;
        for (String id : structures.structuresAt(snapshot)) {
            if (score.structures.add(id)) {
                score.add(poll.getStructurePoints());
            }
        }
    }

    /**
     * Adds the segment to the unpaid distance, pays the whole steps ScoreSteps reports, and keeps
     * the rest for the next poll.
     */
    private static void applyMovement(MatchScoreConfig config, PositionSnapshot snapshot, PlayerScore score) {
        ScorePollConfig poll = config.getPoll();
        double segment = snapshot.segmentLength();
        score.travelledM += segment;
        score.distanceRemainderM += segment;
        int distanceSteps = ScoreSteps.steps(score.distanceRemainderM, poll.getDistancePerMeters());
        score.add(distanceSteps * poll.getDistancePoints());
        score.distanceRemainderM -= distanceSteps * poll.getDistancePerMeters();

        if (snapshot.idle()) {
            score.idleMs += TICK_MILLIS;
            score.idleSamples++;
            // Idle points follow the same rule as other timed pay. idleMs keeps building across
            // idle polls and is not cleared when the player moves.
            score.idleMs = payTime(score, poll.getIdlePoints(), poll.getIdlePerSeconds(), score.idleMs);
        } else {
            score.idleSamples = 0;
        }

        if (snapshot.role() == Role.SPEEDRUNNER) {
            score.survivalMs += TICK_MILLIS;
            score.survivalMs = payTime(score, poll.getSurvivalRunnerPoints(), poll.getSurvivalRunnerPerSeconds(), score.survivalMs);
        }
    }

    /**
     * Finds the nearest participant of the opposite role in the same dimension. If there is none,
     * both distances stay at MAX_VALUE and no band pays. The near band uses 3D distance and takes
     * priority. The medium band uses horizontal distance, inclusive at both ends. Leaving a band
     * does not clear its accumulator.
     */
    private static void applyBands(MatchScoreConfig config, PositionSnapshot snapshot, PlayerScore score, List<PositionSnapshot> batch) {
        double nearest3d = Double.MAX_VALUE;
        double nearest2d = Double.MAX_VALUE;
        for (PositionSnapshot other : batch) {
            if (other.playerId().equals(snapshot.playerId()) || !other.role().isParticipant() || other.role() != snapshot.role().opposite()
                    || !Objects.equals(other.dim(), snapshot.dim())) {
                continue;
            }
            nearest3d = Math.min(nearest3d, distance3d(snapshot, other));
            nearest2d = Math.min(nearest2d, distance2d(snapshot, other));
        }
        ScorePollConfig poll = config.getPoll();
        if (nearest3d < poll.getBraveryNearMeters()) {
            score.nearMs += TICK_MILLIS;
            score.nearMs = payTime(score, poll.getBraveryNearPoints(), poll.getBraveryNearPerSeconds(), score.nearMs);
        } else if (nearest2d >= poll.getBraveryMediumMinMeters() && nearest2d <= poll.getBraveryMediumMaxMeters()) {
            score.mediumMs += TICK_MILLIS;
            score.mediumMs = payTime(score, poll.getBraveryMediumPoints(), poll.getBraveryMediumPerSeconds(), score.mediumMs);
        }
    }

    /**
     * A teammate is a same-role participant within stayMeters in 3D. Company is any other
     * participant, of either role, within loneWolfMeters horizontally. A player can have teammate
     * time and still have company, and the lone-wolf check runs only with no one near.
     */
    private static void applySocial(MatchScoreConfig config, PositionSnapshot snapshot, PlayerScore score, List<PositionSnapshot> batch) {
        ScorePollConfig poll = config.getPoll();
        boolean teammateNear = false;
        boolean companyNear = false;
        for (PositionSnapshot other : batch) {
            if (other.playerId().equals(snapshot.playerId()) || !other.role().isParticipant() || !Objects.equals(other.dim(), snapshot.dim())) {
                continue;
            }
            if (other.role() == snapshot.role() && distance3d(snapshot, other) <= poll.getStayMeters()) {
                teammateNear = true;
            }
            if (distance2d(snapshot, other) <= poll.getLoneWolfMeters()) {
                companyNear = true;
            }
        }
        if (teammateNear) {
            score.stayMs += TICK_MILLIS;
            // With staySeconds of 10, two polls give 10000 ms, which is one window. The full
            // window's time is removed even when the cap cuts the grant.
            long windows = score.stayMs / (poll.getStaySeconds() * 1000L);
            if (windows > 0L) {
                int grant = ScoreSteps.capped(score.stayPaid, poll.getStayMax(), (int) Math.min(windows, Integer.MAX_VALUE) * poll.getStayPoints());
                score.add(grant);
                score.stayPaid += grant;
                score.stayMs -= windows * poll.getStaySeconds() * 1000L;
            }
        } else {
            // Time with a teammate must be continuous; one poll apart starts the count again.
            score.stayMs = 0L;
        }
        if (!companyNear) {
            applyLoneWolf(config, score);
        }
    }

    /**
     * For example, with 2 points per step and invertAt 10, five steps pay +10. The fifth step then
     * takes back 10 and subtracts 10 more, a net -10, and loneInverted stops any further pay.
     * loneMs still drains by whole steps after that.
     */
    private static void applyLoneWolf(MatchScoreConfig config, PlayerScore score) {
        ScorePollConfig poll = config.getPoll();
        score.loneMs += TICK_MILLIS;
        long loneSteps = score.loneMs / (poll.getLoneWolfPerSeconds() * 1000L);
        score.loneMs -= loneSteps * poll.getLoneWolfPerSeconds() * 1000L;
        // Once the paid total reaches the threshold, it is taken back plus a penalty of the threshold itself
        for (long step = 0L; step < loneSteps && !score.loneInverted; step++) {
            score.lonePaid++;
            score.add(poll.getLoneWolfPoints());
            long paid = (long) score.lonePaid * poll.getLoneWolfPoints();
            if (paid >= poll.getLoneWolfInvertAt()) {
                score.add((int) -paid);
                score.add(-poll.getLoneWolfInvertAt());
                score.loneInverted = true;
            }
        }
    }

    /**
     * The escape bonus needs an armed time not yet paid for, some damage taken, and escapeSeconds
     * without new damage. Combat time accrues while the later of the last damage given or taken is
     * within combatWindowMs, and is paid in capped steps.
     */
    private static void applyTime(MatchScoreConfig config, PositionSnapshot snapshot, PlayerScore score, long combatWindowMs, long now) {
        ScorePollConfig poll = config.getPoll();
        if (score.escapeArmedMs >= 0L && score.escapePaidForMs != score.escapeArmedMs
                && score.lastDamageTakenMs >= 0L && now - score.lastDamageTakenMs >= poll.getEscapeSeconds() * 1000L) {
            score.add(poll.getEscapePoints());
            score.escapePaidForMs = score.escapeArmedMs;
        }
        long lastCombat = Math.max(score.lastDamageGivenMs, score.lastDamageTakenMs);
        if (lastCombat >= 0L && now - lastCombat < combatWindowMs) {
            score.combatMs += TICK_MILLIS;
            long combatSteps = score.combatMs / (poll.getCombatPerSeconds() * 1000L);
            score.combatMs -= combatSteps * poll.getCombatPerSeconds() * 1000L;
            if (combatSteps > 0L) {
                int grant = ScoreSteps.capped(score.combatPaid, poll.getCombatMax(), (int) Math.min(combatSteps, Integer.MAX_VALUE) * poll.getCombatPoints());
                score.add(grant);
                score.combatPaid += grant;
            }
        }
    }

    /**
     * Pays whole periods and returns the leftover, which callers store back in the field. With 1
     * point, 10 seconds and 25000 ms accrued, it adds 2 points and returns 5000.
     */
    private static long payTime(PlayerScore score, int points, long perSeconds, long accrued) {
        long steps = accrued / (perSeconds * 1000L);
        if (steps <= 0L) {
            return accrued;
        }
        score.add((int) Math.min(steps, Integer.MAX_VALUE) * points);
        return accrued - steps * perSeconds * 1000L;
    }

    /**
     * The heading comes from the snapshot's own previous position and changes only when horizontal
     * movement exceeds 0.5. It is stored as a unit vector: a move of (3, 4) gives (0.6, 0.8).
     */
    private static void seedLastPos(PositionSnapshot snapshot, PlayerScore score) {
        double dx = snapshot.x() - snapshot.prevX();
        double dz = snapshot.z() - snapshot.prevZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (snapshot.hasPrev() && length > 0.5d) {
            score.headingX = dx / length;
            score.headingZ = dz / length;
            score.headingKnown = true;
        }
        score.lastX = snapshot.x();
        score.lastY = snapshot.y();
        score.lastZ = snapshot.z();
        score.lastDim = snapshot.dim();
        score.hasLastPos = true;
    }

    private static double distance3d(PositionSnapshot first, PositionSnapshot second) {
        double dx = first.x() - second.x();
        double dy = first.y() - second.y();
        double dz = first.z() - second.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Ignores height, so players on different levels can still be in range.
     */
    private static double distance2d(PositionSnapshot first, PositionSnapshot second) {
        double dx = first.x() - second.x();
        double dz = first.z() - second.z();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
