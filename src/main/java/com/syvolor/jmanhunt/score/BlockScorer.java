/*
 * Turns one block event into points for a participant. Placed blocks and the hardness of broken
 * blocks each build up in a per-player remainder that pays out in configured steps, limited
 * through ScoreSteps.capped, with the amount paid recorded. Ore flags add flat points.
 * Non-participants are dropped before any identity or score entry is created.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreBlockConfig;

final class BlockScorer {

    private BlockScorer() {
    }

    static void apply(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.BlockFacts facts) {
        if (!facts.role().isParticipant()) {
            return;
        }
        ledger.noteIdentity(facts.playerId(), facts.playerName(), facts.role());
        PlayerScore ps = ledger.scoreOf(facts.playerId(), facts.timestamp());
        ScoreBlockConfig b = config.getBlock();

        // A placement returns early, so the hardness and ore awards below apply only to broken
        // blocks.
        if (facts.placed()) {
            ps.placedRemainder++;
            int steps = ScoreSteps.steps(ps.placedRemainder, b.getPlacedPer());
            int gain = ScoreSteps.capped(ps.placedPaid, b.getPlacedMax(), steps * b.getPlacedPoints());
            ps.add(gain);
            ps.placedPaid += gain;
            // Only the steps that were paid are subtracted, so any leftover count carries over to
            // the next placement.
            ps.placedRemainder -= steps * b.getPlacedPer();
            return;
        }

        if (facts.hardness() > 0.0) {
            ps.hardnessRemainder += facts.hardness();
            int steps = ScoreSteps.steps(ps.hardnessRemainder, b.getHardnessPer());
            int gain = ScoreSteps.capped(ps.hardnessPaid, b.getHardnessMax(), steps * b.getHardnessPoints());
            ps.add(gain);
            ps.hardnessPaid += gain;
            ps.hardnessRemainder -= steps * b.getHardnessPer();
        }

        if (facts.diamondOre()) {
            ps.add(b.getDiamondOre());
        }
        if (facts.ironOre()) {
            ps.add(b.getIronOre());
        }
        if (facts.ancientDebris()) {
            ps.add(b.getAncientDebris());
        }
    }
}
