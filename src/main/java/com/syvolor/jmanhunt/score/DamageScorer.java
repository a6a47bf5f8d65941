/*
 * Scores one damage event from both sides. The victim side records hit timing and the attacker,
 * pays taken and shield-block points in steps, and may set a doom window and a unique-hitter
 * bonus. The damager side pays dealt points, then either marks enemy damage or pays for friendly
 * fire. Each side runs only when its id and role are present and the role is a participant, so
 * damage with no damager scores only the victim.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreDamageConfig;

final class DamageScorer {

    private DamageScorer() {
    }

    static void apply(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.DamageFacts facts) {
        if (facts.halfHearts() <= 0.0) {
            return;
        }
        // The victim side runs first; for self-damage both sides update the same score entry.
        if (facts.victimId() != null && facts.victimRole() != null && facts.victimRole().isParticipant()) {
            applyVictim(ledger, config, facts);
        }
        if (facts.damagerId() != null && facts.damagerRole() != null && facts.damagerRole().isParticipant()) {
            applyDamager(ledger, config, facts);
        }
    }

    private static void applyVictim(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.DamageFacts facts) {
        ledger.noteIdentity(facts.victimId(), facts.victimName(), facts.victimRole());
        PlayerScore victim = ledger.scoreOf(facts.victimId(), facts.timestamp());
        victim.lastDamageTakenMs = facts.timestamp();
        // Only hits that carry a damager id mark player damage and record that attacker's hit time
        // in lastHitBy.
        if (facts.damagerId() != null) {
            victim.tookPlayerDamage = true;
            victim.lastDamagedByPlayerMs = facts.timestamp();
            victim.lastHitBy.put(facts.damagerId(), facts.timestamp());
        }
        ScoreDamageConfig d = config.getDamage();
        victim.takenRemainder += facts.halfHearts();
        {
            // Taken points have no cap, unlike the shield award below; subtracting the paid steps
            // carries the leftover half-hearts forward.
            int steps = ScoreSteps.steps(victim.takenRemainder, d.getTakenPerHalfHearts());
            victim.add(steps * d.getTakenPoints());
            victim.takenRemainder -= steps * d.getTakenPerHalfHearts();
        }

        if (facts.blockedHalfHearts() > 0.0) {
            victim.shieldRemainder += facts.blockedHalfHearts();
            int steps = ScoreSteps.steps(victim.shieldRemainder, d.getShieldPerHalfHearts());
            int gain = ScoreSteps.capped(victim.shieldPaid, d.getShieldMax(), steps * d.getShieldPoints());
            victim.add(gain);
            victim.shieldPaid += gain;
            victim.shieldRemainder -= steps * d.getShieldPerHalfHearts();
        }

        applyDoom(config, facts, victim);
        applyUniqueHitter(config, facts, victim);
    }

    private static void applyDoom(MatchScoreConfig config, ScoreFacts.DamageFacts facts, PlayerScore victim) {
        ScoreDamageConfig d = config.getDamage();
        // Doom applies only when health after the hit is below the threshold. A later qualifying
        // hit replaces the doomer and resets the window; for example, doomSeconds 5 at timestamp
        // 10000 gives doomUntilMs 15000.
        if (facts.victimHealthAfter() >= d.getDoomThresholdHealth()) {
            return;
        }
        if (facts.damagerId() == null || facts.damagerRole() == null || !facts.damagerRole().isParticipant()) {
            return;
        }
        victim.doomDoomer = facts.damagerId();
        victim.doomUntilMs = facts.timestamp() + d.getDoomSeconds() * 1000L;
    }

    private static void applyUniqueHitter(MatchScoreConfig config, ScoreFacts.DamageFacts facts, PlayerScore victim) {
        if (facts.damagerId() == null || facts.damagerRole() == null || !facts.damagerRole().isParticipant()) {
            return;
        }
        if (facts.damagerId().equals(facts.victimId())) {
            return;
        }
        // Only cross-team hits qualify, so same-role hits never earn this bonus.
        if (facts.victimRole().opposite() != facts.damagerRole()) {
            return;
        }

        victim.escapeArmedMs = facts.timestamp();
        // uniqueHitters stores an expiry time, not the hit time. With a 30-second expiry, a hit at
        // 1000 stores 31000, and the same attacker pays nothing again until a hit lands after
        // 31000.
        Long prior = victim.uniqueHitters.get(facts.damagerId());
        if (prior != null && facts.timestamp() <= prior) {
            return;
        }

        ScoreDamageConfig d = config.getDamage();
        // A hunter victim gets uniqueHunter; any other victim role gets uniqueRunner.
        victim.add(facts.victimRole() == Role.HUNTER ? d.getUniqueHunter() : d.getUniqueRunner());
        victim.uniqueHitters.put(facts.damagerId(), facts.timestamp() + d.getUniqueExpirySeconds() * 1000L);
    }

    private static void applyDamager(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.DamageFacts facts) {
        ledger.noteIdentity(facts.damagerId(), facts.damagerName(), facts.damagerRole());
        PlayerScore damager = ledger.scoreOf(facts.damagerId(), facts.timestamp());
        damager.lastDamageGivenMs = facts.timestamp();
        ScoreDamageConfig d = config.getDamage();

        damager.dealtRemainder += facts.halfHearts();
        {
            int steps = ScoreSteps.steps(damager.dealtRemainder, d.getDealtPerHalfHearts());
            damager.add(steps * d.getDealtPoints());
            damager.dealtRemainder -= steps * d.getDealtPerHalfHearts();
        }

        // Dealt points above are paid for any positive damage, including self-damage; the checks
        // below decide only the enemy flags or the friendly-fire charge.
        if (facts.victimId() == null || facts.victimRole() == null || !facts.victimRole().isParticipant()) {
            return;
        }
        if (facts.damagerId().equals(facts.victimId())) {
            return;
        }

        // Enemy hits pay nothing more here; the time and flag they set are read by DeathScorer and
        // EndScorer.
        if (facts.victimRole().opposite() == facts.damagerRole()) {
            damager.lastDamageToEnemyMs = facts.timestamp();
            damager.dealtEnemyDamage = true;
            return;
        }

        if (facts.victimRole() == facts.damagerRole()) {
            damager.friendlyRemainder += facts.halfHearts();
            int steps = ScoreSteps.steps(damager.friendlyRemainder, d.getFriendlyPerHalfHearts());
            damager.add(steps * d.getFriendlyPoints());
            damager.friendlyRemainder -= steps * d.getFriendlyPerHalfHearts();
        }
    }
}
