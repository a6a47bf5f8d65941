/*
 * Turns one progress event into points for a participant. Each reach milestone pays once. Dragon
 * hits and placed eyes pay on every event. Trades, mob kills and animal kills pay up to a cap.
 * Handoffs work in two steps: a drop is stored in the ledger under the item id, and a later pickup
 * by a different player of the dropper's role, within the window, pays the dropper. A pickup only
 * counts if the drop arrived first.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreProgressConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

final class ProgressScorer {
    private ProgressScorer() {
    }

    static void apply(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.ProgressFacts facts) {
        if (!facts.role().isParticipant()) {
            return;
        }
        ledger.noteIdentity(facts.playerId(), facts.playerName(), facts.role());
        PlayerScore score = ledger.scoreOf(facts.playerId(), facts.timestamp());
        ScoreProgressConfig progress = config.getProgress();
        switch (facts.kind()) {
            case NETHER, END, BASTION, FORTRESS -> applyReach(score, progress, facts);
            case DRAGON -> score.add(progress.getDragonFinalHit());
            case EYE -> score.add(progress.getEyePlaced());
            case TRADE, MOB, ANIMAL -> applyCapped(score, progress, facts);
            case HANDOFF_DROP -> {
                // A drop without an item id can never be matched, so it is not stored.
                if (facts.itemId() != null) {
                    ledger.pendingDrops().put(facts.itemId(), new MatchScoreLedger.DropRecord(facts.playerId(), facts.timestamp()));
                }
            }
            case HANDOFF_PICKUP -> applyHandoffPickup(ledger, config, facts);
            default -> {
            }
        }
    }

    /**
     * Only reached for the four reach kinds, so the default branch handles FORTRESS.
     */
    private static void applyReach(PlayerScore score, ScoreProgressConfig progress, ScoreFacts.ProgressFacts facts) {
        switch (facts.kind()) {
            case NETHER -> {
                if (!score.reachedNether) {
                    score.reachedNether = true;
                    score.add(progress.getReachNether());
                }
            }
            case END -> {
                if (!score.reachedEnd) {
                    score.reachedEnd = true;
                    score.add(progress.getReachEnd());
                }
            }
            case BASTION -> {
                if (!score.reachedBastion) {
                    score.reachedBastion = true;
                    score.add(progress.getReachBastion());
                }
            }
            default -> {
                if (!score.reachedFortress) {
                    score.reachedFortress = true;
                    score.add(progress.getReachFortress());
                }
            }
        }
    }

    /**
     * Only reached for TRADE, MOB and ANIMAL, so the default branch handles ANIMAL.
     */
    private static void applyCapped(PlayerScore score, ScoreProgressConfig progress, ScoreFacts.ProgressFacts facts) {
        switch (facts.kind()) {
            case TRADE -> {
                int grant = ScoreSteps.capped(score.tradePaid, progress.getTradeMax(), progress.getTradePoints());
                score.add(grant);
                score.tradePaid += grant;
            }
            case MOB -> {
                int grant = ScoreSteps.capped(score.mobPaid, progress.getMobKillMax(), progress.getMobKill());
                score.add(grant);
                score.mobPaid += grant;
            }
            default -> {
                int grant = ScoreSteps.capped(score.animalPaid, progress.getAnimalKillMax(), progress.getAnimalKill());
                score.add(grant);
                score.animalPaid += grant;
            }
        }
    }

    /**
     * Stale drops are pruned first. Then the item's record is removed even if the pickup does not
     * pay, so each drop can be consumed only once. A dropper with no score entry earns nothing,
     * because scores().get does not create one the way scoreOf does.
     */
    private static void applyHandoffPickup(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.ProgressFacts facts) {
        if (facts.itemId() == null) {
            return;
        }
        long windowMs = config.getProgress().getHandoffWindowSeconds() * 1000L;
        pruneDrops(ledger.pendingDrops(), facts.timestamp(), windowMs);
        MatchScoreLedger.DropRecord drop = ledger.pendingDrops().remove(facts.itemId());
        if (drop == null || drop.dropper().equals(facts.playerId())) {
            return;
        }
        // The picker's role comes from this event, while the dropper's role is the last one noted
        // in the ledger.
        if (ledger.roleOf(drop.dropper()) != facts.role()) {
            return;
        }
        PlayerScore dropper = ledger.scores().get(drop.dropper());
        if (dropper == null) {
            return;
        }
        int grant = ScoreSteps.capped(dropper.handoffPaid, config.getProgress().getHandoffMax(), config.getProgress().getHandoff());
        dropper.add(grant);
        dropper.handoffPaid += grant;
    }

    /**
     * Deletes through the iterator so that the map can be changed while walking it. The test is
     * strict: with a 30 s window, a drop at 1000 survives a pickup at 31000 but not one at 31001.
     */
    private static void pruneDrops(Map<UUID, MatchScoreLedger.DropRecord> pending, long now, long windowMs) {
        Iterator<Map.Entry<UUID, MatchScoreLedger.DropRecord>> drops = pending.entrySet().iterator();
        while (drops.hasNext()) {
            if (now - drops.next().getValue().timestamp() > windowMs) {
                drops.remove();
            }
        }
    }
}
