/*
 * Records a participant's death. It resets the streak and doom state and adds the base death
 * points. It adds extra points for dying soon after a respawn or without recent damage to an
 * enemy.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreDeathConfig;

final class DeathScorer {

    private DeathScorer() {
    }

    static void apply(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.DeathFacts facts) {
        if (!facts.victimRole().isParticipant()) {
            return;
        }
        ledger.noteIdentity(facts.victimId(), facts.victimName(), facts.victimRole());
        PlayerScore victim = ledger.scoreOf(facts.victimId(), facts.timestamp());

        victim.deaths++;
        victim.streak = 0;
        victim.streakBonusPaid = 0;

        victim.doomDoomer = null;
        victim.doomUntilMs = 0L;
        victim.escapeArmedMs = -1L;

        ScoreDeathConfig d = config.getDeath();
        victim.add(d.getDeath());

        // lastRespawnMs is set by FlowScorer on RESPAWN. With a 10-second window, a respawn at
        // 20000 and a death at 25000 are 5000 ms apart, so the early-death points apply.
        if (facts.timestamp() - victim.lastRespawnMs < d.getEarlyDeathWindowSeconds() * 1000L) {
            victim.add(d.getEarlyDeath());
        }

        // A negative lastDamageToEnemyMs counts the same as damage that is too old.
        if (victim.lastDamageToEnemyMs < 0
                || facts.timestamp() - victim.lastDamageToEnemyMs > d.getNoDamageWindowSeconds() * 1000L) {
            victim.add(d.getNoDamageBeforeDeath());
        }
    }
}
