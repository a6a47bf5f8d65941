/*
 * Scores one kill against the match ledger and returns the flags that describe which awards it
 * earned. apply drops kills involving a non-participant, records both identities, then sends the
 * kill down one of three paths: self-kill, friendly kill (same role) or enemy kill. The enemy path
 * updates the killer's counters and multi-kill window, pays first blood, the base kill points, the
 * streak bonus, trait bonuses, revenge, save and assists in that order. It finishes by stamping
 * the victim's last-killer fields that later revenge checks read. First blood lives on the ledger
 * and is shared across all players.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;
import com.syvolor.jmanhunt.score.config.ScoreDeathConfig;
import com.syvolor.jmanhunt.score.config.ScoreKillConfig;

import java.util.Map;
import java.util.UUID;

final class KillScorer {

    private KillScorer() {}

    /**
     * Returns KillFlags.none without touching the ledger when either side is not a participant, so
     * spectators never get score entries from kills.
     */
    static KillFlags apply(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.KillFacts facts) {
        Role killerRole = facts.killerRole();
        Role victimRole = facts.victimRole();
        if (!killerRole.isParticipant() || !victimRole.isParticipant()) {
            return KillFlags.none(facts.killerId(), facts.victimId());
        }
        ledger.noteIdentity(facts.killerId(), facts.killerName(), killerRole);
        ledger.noteIdentity(facts.victimId(), facts.victimName(), victimRole);
        PlayerScore killer = ledger.scoreOf(facts.killerId(), facts.timestamp());
        PlayerScore victim = ledger.scoreOf(facts.victimId(), facts.timestamp());

        // The same-id test must come before the role comparison, because a self-kill also has
        // equal roles and would otherwise be scored as a friendly kill.
        if (facts.killerId().equals(facts.victimId())) {
            return applySelfKill(config, facts, killer);
        }
        if (killerRole == victimRole) {
            return applyFriendlyKill(config, facts, killer, victim);
        }
        return applyEnemyKill(ledger, config, facts, killer, victim);
    }

    private static KillFlags applySelfKill(MatchScoreConfig config, ScoreFacts.KillFacts facts, PlayerScore killer) {
        killer.selfKills++;
        ScoreDeathConfig deathCfg = config.getDeath();
        killer.add(facts.eliminated() ? deathCfg.getSelfElim() : deathCfg.getSelfKill());
        return new KillFlags(facts.killerId(), facts.victimId(),
                false, false, false, false, false, false, false, false, false, false, 0,
                facts.eliminated(), false, true);
    }

    private static KillFlags applyFriendlyKill(MatchScoreConfig config, ScoreFacts.KillFacts facts,
                                               PlayerScore killer, PlayerScore victim) {
        killer.friendlyKills++;
        ScoreKillConfig kc = config.getKill();
        killer.add(facts.eliminated() ? kc.getFriendlyElim() : kc.getFriendlyKill());
        // Stores the killer's death count at this moment. isRevenge later matches it against that
        // player's death count, so revenge only counts while the killer has not died again since.
        victim.lastKiller = facts.killerId();
        victim.lastKillerDeaths = killer.deaths;
        return new KillFlags(facts.killerId(), facts.victimId(),
                false, false, false, false, false, false, false, false, false, false, 0,
                facts.eliminated(), true, false);
    }

    private static KillFlags applyEnemyKill(MatchScoreLedger ledger, MatchScoreConfig config,
                                            ScoreFacts.KillFacts facts, PlayerScore killer, PlayerScore victim) {
        ScoreKillConfig kc = config.getKill();
        killer.enemyKills++;
        killer.streak++;
        killer.lastDamageToEnemyMs = facts.timestamp();
        killer.dealtEnemyDamage = true;

        // The window is in whole seconds from config, widened to long before the multiply so large
        // values cannot overflow int.
        long windowMs = kc.getMultiKillWindowSeconds() * 1000L;
        killer.killTimes.addLast(facts.timestamp());
        // Drops kill times older than the window relative to this kill. With a 5 s window and a
        // kill at 10000, a time of 4000 is dropped because 6000 > 5000, while 6000 stays. The
        // deque therefore holds only this kill and recent ones.
        while (!killer.killTimes.isEmpty() && facts.timestamp() - killer.killTimes.peekFirst() > windowMs) {
            killer.killTimes.pollFirst();
        }

        // Only the first enemy kill of the whole match earns first blood; self and friendly kills
        // never set the ledger flag.
        boolean firstBlood = !ledger.firstBloodDone();
        if (firstBlood) {
            ledger.setFirstBloodDone(true);
            killer.add(kc.getFirstBlood());
        }

        killer.add(facts.eliminated() ? kc.getElimination() : kc.getNonFinalKill());
        if (facts.eliminated()) {
            killer.eliminations++;
        }
        if (facts.killerRole() == Role.SPEEDRUNNER && facts.victimRole() == Role.HUNTER) {
            killer.add(kc.getRunnerKillsHunter());
        }

        // Runs after streak was incremented, so the bonus starts on the second kill of a streak.
        applyStreak(kc, killer);

        // Any second kill inside the window counts. One flat getMultiKillPerExtra is added per
        // qualifying kill, not one per extra kill in the window.
        boolean multiKill = killer.killTimes.size() >= 2;
        if (multiKill) {
            killer.add(kc.getMultiKillPerExtra());
        }

        Traits traits = applyTraits(config, facts, killer);

        boolean revengeSelf = isRevenge(killer, facts.victimId(), victim.deaths);
        if (revengeSelf) {
            killer.add(config.getDamage().getRevengeSelf());
        }
        // Pays at most once: the first same-role teammate, in ledger iteration order, whose
        // recorded killer is this victim.
        boolean revengeTeammate = applyTeammateRevenge(ledger, config, facts, victim);
        boolean save = applySave(ledger, config, facts);
        applyAssists(ledger, config, facts, victim);

        victim.lastKiller = facts.killerId();
        victim.lastKillerDeaths = killer.deaths;

        return new KillFlags(facts.killerId(), facts.victimId(),
                firstBlood, traits.clutch(), traits.outnumbered(), traits.longRange(), traits.flawless(),
                traits.cherryPicked(), revengeSelf, revengeTeammate, save, multiKill, killer.streak,
                facts.eliminated(), false, false);
    }

    /** Per-trait award flags carried into the enemy-kill result. */
    private record Traits(boolean clutch, boolean outnumbered, boolean longRange,
                          boolean flawless, boolean cherryPicked) {
    }

    private static Traits applyTraits(MatchScoreConfig config, ScoreFacts.KillFacts facts, PlayerScore killer) {
        ScoreKillConfig kc = config.getKill();
        boolean clutch = facts.killerHealth() <= kc.getClutchMaxHealth();
        if (clutch) {
            killer.add(kc.getClutch());
        }
        boolean outnumbered = facts.enemiesNearKiller() >= kc.getOutnumberedEnemies();
        if (outnumbered) {
            killer.add(kc.getOutnumbered());
        }
        boolean longRange = facts.killerToVictimMeters() >= kc.getLongRangeMeters();
        if (longRange) {
            killer.add(kc.getLongRange());
        }
        // Looks up the killer's record of when this victim last hit them; -1 means never. With a 5
        // s window, a hit at 1000 and a kill at 7000 gives 6000 > 5000, which is flawless.
        long lastTaken = killer.lastHitBy.getOrDefault(facts.victimId(), -1L);
        boolean flawless = lastTaken < 0L || facts.timestamp() - lastTaken > kc.getFlawlessWindowSeconds() * 1000L;
        if (flawless) {
            killer.add(kc.getFlawless());
        }
        // The flag comes straight from the facts; a kill where the victim had no teammate nearby
        // earns the cherry-pick points.
        boolean cherryPicked = !facts.victimHadTeammateNear();
        if (cherryPicked) {
            killer.add(kc.getCherryPick());
        }
        return new Traits(clutch, outnumbered, longRange, flawless, cherryPicked);
    }

    private static void applyStreak(ScoreKillConfig kc, PlayerScore killer) {
        if (killer.streak < 2) {
            return;
        }
        // Pays the smaller of the per-kill amount and what is left under the cap. With 10 per
        // kill, a cap of 25 and 20 already paid, this gives min(10, 5) = 5. After that every
        // payment is 0, and max(0, ...) keeps a negative remainder from subtracting points.
        int payAmount = Math.min(kc.getStreakPerKill(), Math.max(0, kc.getStreakBonusCap() - killer.streakBonusPaid));
        if (payAmount > 0) {
            killer.add(payAmount);
            killer.streakBonusPaid += payAmount;
        }
    }

    private static boolean isRevenge(PlayerScore holder, UUID victimId, int victimDeaths) {
        return holder.lastKiller != null
                && holder.lastKiller.equals(victimId)
                && holder.lastKillerDeaths == victimDeaths;
    }

    private static boolean applyTeammateRevenge(MatchScoreLedger ledger, MatchScoreConfig config,
                                                ScoreFacts.KillFacts facts, PlayerScore victim) {
        // Teammates are other players whose ledger role equals the killer's role; the killer and
        // victim themselves are skipped.
        for (Map.Entry<UUID, PlayerScore> entry : ledger.scores().entrySet()) {
            UUID mate = entry.getKey();
            if (mate.equals(facts.killerId()) || mate.equals(facts.victimId())) {
                continue;
            }
            if (ledger.roleOf(mate) != facts.killerRole()) {
                continue;
            }
            if (isRevenge(entry.getValue(), facts.victimId(), victim.deaths)) {
                ledger.scores().get(facts.killerId()).add(config.getDamage().getRevengeTeammate());
                return true;
            }
        }
        return false;
    }

    private static boolean applySave(MatchScoreLedger ledger, MatchScoreConfig config, ScoreFacts.KillFacts facts) {
        for (Map.Entry<UUID, PlayerScore> entry : ledger.scores().entrySet()) {
            UUID mate = entry.getKey();
            if (mate.equals(facts.killerId()) || mate.equals(facts.victimId())) {
                continue;
            }
            if (ledger.roleOf(mate) != facts.killerRole()) {
                continue;
            }
            PlayerScore mateScore = entry.getValue();
            // The kill counts as a save when this victim is recorded as a teammate's doomDoomer
            // and the kill lands before that teammate's doomUntilMs. Only the first match pays.
            if (facts.victimId().equals(mateScore.doomDoomer)
                    && facts.timestamp() < mateScore.doomUntilMs) {
                ledger.scores().get(facts.killerId()).add(config.getDamage().getSave());
                return true;
            }
        }
        return false;
    }

    private static void applyAssists(MatchScoreLedger ledger, MatchScoreConfig config,
                                     ScoreFacts.KillFacts facts, PlayerScore victim) {
        long windowMs = config.getKill().getAssistWindowSeconds() * 1000L;
        // Every same-role player who hit the victim within the assist window earns an assist.
        // There can be any number of them, and the killer is excluded even if it also appears
        // here.
        for (Map.Entry<UUID, Long> entry : victim.lastHitBy.entrySet()) {
            UUID helper = entry.getKey();
            if (helper.equals(facts.killerId()) || helper.equals(facts.victimId())) {
                continue;
            }
            if (ledger.roleOf(helper) != facts.killerRole()) {
                continue;
            }
            if (facts.timestamp() - entry.getValue() <= windowMs) {
                PlayerScore helperScore = ledger.scores().get(helper);
                // A hitter with no ledger score entry is skipped rather than created, so no assist
                // is credited to them.
                if (helperScore != null) {
                    helperScore.assists++;
                    helperScore.add(config.getKill().getAssist());
                }
            }
        }
    }
}
