/*
 * Applies end-of-match points to a ledger. It records the winner and reason, then for each
 * participant adds win and team-strength points, penalties for no enemy damage, no player damage
 * or no kills, a rage-quit charge for a quitter missing at the end, and any leader award. The
 * ledger's finalized flag and each player's endApplied flag stop repeat calls from paying twice.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreFlowConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class EndScorer {

    private EndScorer() {
    }

    static void apply(
            MatchScoreLedger ledger,
            MatchScoreConfig config,
            Role winner,
            String endReason,
            Set<UUID> activeAtEnd,
            Map<UUID, Integer> leaderAwards
    ) {
        if (ledger.finalized()) {
            return;
        }
        ledger.setWinner(winner);
        ledger.setEndReason(endReason == null ? "" : endReason);

        ScoreFlowConfig flow = config.getFlow();

        for (Map.Entry<UUID, PlayerScore> e : ledger.scores().entrySet()) {
            UUID id = e.getKey();
            PlayerScore ps = e.getValue();
            if (ps.endApplied) {
                continue;
            }
            // endApplied is set before the participant check, so non-participants are marked done
            // as well.
            ps.endApplied = true;
            Role role = ledger.roleOf(id);
            if (!role.isParticipant()) {
                continue;
            }

            if (role == winner) {
                ps.add(flow.getRoleWon());
                applyStrength(ledger, config, role, ps);
            }

            if (!ps.dealtEnemyDamage) {
                ps.add(flow.getNoEnemyDamage());
            }
            if (!ps.tookPlayerDamage) {
                ps.add(flow.getNoPlayerDamage());
            }
            if (ps.enemyKills == 0) {
                ps.add(ps.assists > 0 ? flow.getNoKillsAssisted() : flow.getNoKills());
            }

            // rageApplied is shared with the LEAVE handling in FlowScorer, so a player already
            // charged there is not charged again.
            if (ps.quitOnce && !ps.rageApplied && !activeAtEnd.contains(id)) {
                ps.rageApplied = true;
                ps.add(flow.getRageQuit());
            }

            int leaderAward = leaderAwards.getOrDefault(id, 0);
            if (leaderAward != 0) {
                ps.add(leaderAward);
                ps.leaderPoints = leaderAward;
            }
        }
        ledger.setFinalized(true);
    }

    private static void applyStrength(MatchScoreLedger ledger, MatchScoreConfig config, Role role, PlayerScore ps) {
        // Take peaks of 3 hunters and 1 runner with opFactor 2. Winning hunters have a ratio of
        // 3.0, which is at least 2, so they get opPenalty. Winning runners would have 0.333, which
        // is at most 0.5, so they would get underdogBonus. The 1e-9 lets exact boundary ratios
        // match.
        int mine = role == Role.HUNTER ? ledger.peakHunters() : ledger.peakRunners();
        int theirs = role == Role.HUNTER ? ledger.peakRunners() : ledger.peakHunters();
        if (theirs <= 0) {
            return;
        }
        ScoreFlowConfig flow = config.getFlow();
        double ratio = (double) mine / (double) theirs;
        if (ratio + 1e-9 >= flow.getOpFactor()) {
            ps.add(flow.getOpPenalty());
        } else if (ratio <= 1.0 / flow.getOpFactor() + 1e-9) {
            ps.add(flow.getUnderdogBonus());
        }
    }
}
