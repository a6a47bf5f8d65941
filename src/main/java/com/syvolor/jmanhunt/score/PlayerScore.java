/*
 * Holds the mutable tally of one player in one match, written field by field by the scorers. total
 * is the score, raised or lowered through add. The *Remainder and *Ms fields carry partial
 * progress between whole-step payouts. The *Paid fields record how much has been granted against a
 * per-category cap. Timestamps start at -1, and checks such as lastDamageTakenMs >= 0 read that as
 * never happened.
 */
package com.syvolor.jmanhunt.score;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayerScore {
    public int total;
    public int enemyKills;
    public int eliminations;
    public int assists;
    public int deaths;
    public int selfKills;
    public int friendlyKills;

    /**
     * Fractional amounts carried until they make up a whole scoring step.
     */
    public double dealtRemainder;
    public double takenRemainder;
    public double friendlyRemainder;
    public double shieldRemainder;
    public double hardnessRemainder;
    public int placedRemainder;
    /**
     * Points already granted per capped category, passed to ScoreSteps.capped to limit further
     * grants.
     */
    public int hardnessPaid;
    public int placedPaid;
    public int shieldPaid;
    public int tradePaid;
    public int stayPaid;
    public int mobPaid;
    public int animalPaid;
    public int combatPaid;
    public int chatPaid;
    public int handoffPaid;

    public final Deque<Long> killTimes = new ArrayDeque<>();
    public int streak;

    public int streakBonusPaid;

    public long lastDamageToEnemyMs = -1L;

    public long lastDamagedByPlayerMs = -1L;
    public long lastDamageTakenMs = -1L;

    public long lastDamageGivenMs = -1L;
    public boolean dealtEnemyDamage;
    public boolean tookPlayerDamage;

    public final Map<UUID, Long> lastHitBy = new HashMap<>();
    public UUID lastKiller;
    public int lastKillerDeaths;
    public UUID doomDoomer;
    public long doomUntilMs;

    public final Map<UUID, Long> uniqueHitters = new HashMap<>();
    public boolean joinedLate;
    /**
     * Starts true for every new score.
     */
    public boolean wholeMatch = true;
    public boolean quitOnce;

    public boolean rageApplied;
    public boolean spawnCampApplied;
    public boolean spawnCampTargetApplied;
    public boolean endApplied;
    public boolean mvp;
    public int leaderPoints;
    public long lastRespawnMs;
    public long matchJoinMs;

    public boolean reachedNether;
    public boolean reachedEnd;
    public boolean reachedBastion;
    public boolean reachedFortress;
    public KillFlags lastDeathFlags;

    public double lastX;
    public double lastY;
    public double lastZ;
    /**
     * Stays empty until the first poll records a position.
     */
    public String lastDim = "";
    public boolean hasLastPos;

    /**
     * travelledM only grows. distanceRemainderM holds the metres not yet turned into distance
     * points.
     */
    public double travelledM;
    public double distanceRemainderM;

    /**
     * Poll time accrued toward the next payout; payTime cuts it back to the leftover after each
     * grant.
     */
    public long nearMs;
    public long mediumMs;
    public long idleMs;
    /**
     * Counts consecutive idle polls and goes back to zero on any poll that is not idle.
     */
    public int idleSamples;

    public long survivalMs;
    public long stayMs;
    public long loneMs;
    /**
     * lonePaid counts the lone-wolf steps paid so far. Once loneInverted is set, no more lone-wolf
     * points are paid.
     */
    public int lonePaid;
    public boolean loneInverted;
    public long combatMs;
    public long aliveMs;

    public long escapeArmedMs = -1L;
    /**
     * The escape bonus is paid at most once for each distinct escapeArmedMs value, tracked through
     * escapePaidForMs.
     */
    public long escapePaidForMs = -1L;

    /**
     * Sets of ids already rewarded, so each biome or structure pays only once per player.
     */
    public final Set<String> biomes = new HashSet<>();
    public final Set<String> structures = new HashSet<>();
    public String lastChunkKey = "";

    /**
     * The heading defaults to the unit vector (1, 0) until real movement sets it.
     */
    public double headingX = 1.0d;
    public double headingZ;
    public boolean headingKnown;

    public void add(int points) {
        this.total += points;
    }
}
