/*
 * Handles join, exit, respawn, spawn-camp and chat events for a participant after noting identity
 * and creating the score entry. A join after the match has begun marks the player late and grants
 * a share of teammates' average total. Leaves and quits each charge a one-time penalty. Spawn-camp
 * kinds pay once each, and chat pays up to the communicator cap.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreFlowConfig;

import java.util.Map;
import java.util.UUID;

final class FlowScorer {

    private FlowScorer() {
    }

    static void apply(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.FlowFacts facts) {
        if (!facts.role().isParticipant()) {
            return;
        }
        ledger.noteIdentity(facts.playerId(), facts.playerName(), facts.role());
        PlayerScore ps = ledger.scoreOf(facts.playerId(), facts.timestamp());
        ScoreFlowConfig f = config.getFlow();

        switch (facts.kind()) {
            case JOIN -> applyJoin(ledger, config, facts, ps);
            case LEAVE, QUIT -> applyExit(config, facts, ps);
            // This only stores the time that DeathScorer compares against for early deaths.
            case RESPAWN -> ps.lastRespawnMs = facts.timestamp();
            case SPAWN_CAMP -> {
                if (!ps.spawnCampApplied) {
                    ps.spawnCampApplied = true;
                    ps.add(f.getSpawnCamp());
                }
            }
            case SPAWN_CAMP_TARGET -> {
                if (!ps.spawnCampTargetApplied) {
                    ps.spawnCampTargetApplied = true;
                    ps.add(f.getSpawnCampTarget());
                }
            }
            case CHAT -> {
                int gain = ScoreSteps.capped(ps.chatPaid, f.getCommunicatorMax(), f.getCommunicatorPoints());
                ps.add(gain);
                ps.chatPaid += gain;
            }
            // Other kinds add no points, but the identity and score entry above are still created.
            default -> {
            }
        }
    }

    private static void applyJoin(MatchScoreLedger ledger, MatchScoreConfig config,
                                  ScoreFacts.FlowFacts facts, PlayerScore ps) {
        // Joins before the match has begun leave lateness, wholeMatch and points unchanged.
        if (!ledger.begun()) {
            return;
        }
        ps.joinedLate = true;
        ps.wholeMatch = false;
        ps.add(lateJoinGrant(ledger, config, facts));
    }

    private static void applyExit(MatchScoreConfig config, ScoreFacts.FlowFacts facts, PlayerScore ps) {
        ScoreFlowConfig f = config.getFlow();

        // LEAVE clears wholeMatch and charges rage quit once. QUIT charges disconnectedOnce once
        // and sets quitOnce, which EndScorer later combines with absence at the end to charge rage
        // quit.
        if (facts.kind() == ScoreFacts.FlowKind.LEAVE) {
            ps.wholeMatch = false;
            if (!ps.rageApplied) {
                ps.rageApplied = true;
                ps.add(f.getRageQuit());
            }
        } else {
            if (!ps.quitOnce) {
                ps.quitOnce = true;
                ps.add(f.getDisconnectedOnce());
            }
        }
    }

    private static int lateJoinGrant(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.FlowFacts facts) {
        long sum = 0;
        int count = 0;
        // Averages the totals of other players holding the joiner's role. Teammates at 100 and 50
        // with lateJoinPercent 20 give an average of 75 and a grant of 15. With no teammates the
        // grant is 0, and negative results are raised to 0.
        for (Map.Entry<UUID, PlayerScore> e : ledger.scores().entrySet()) {
            if (e.getKey().equals(facts.playerId())) {
                continue;
            }
            if (ledger.roleOf(e.getKey()) != facts.role()) {
                continue;
            }
            sum += e.getValue().total;
            count++;
        }
        if (count == 0) {
            return 0;
        }
        double avg = sum / (double) count;
        double pct = config.getFlow().getLateJoinPercent();
        return Math.max(0, (int) Math.round(avg * pct / 100.0));
    }
}
