package com.syvolor.jmanhunt.stats;

/**
 * One player's lifetime statistics, as stored in {@code jmanhunt_player_stats}. Times are in
 * milliseconds and damage in hearts; {@code wins} is derived from the two role wins and is not
 * stored.
 */
public final class CareerStats {
    /** Last known name; empty until a row or a match supplies one. */
    public String player = "";
    /**
     * Each field maps to a column of jmanhunt_player_stats, except wins.
     * StatisticsRepository.addCareer never writes wins, so any value set here is not saved.
     */
    public long timeSpeedrunner;
    public long timeHunter;
    public int kills;
    public int hunterKills;
    public int speedrunnerKills;
    public int finalKills;
    public double damage;
    public int hunterWins;
    public int speedrunnerWins;
    public int wins;
    public int sessions;
    public int speedrunnerSessions;
    public int hunterSessions;
    public int deaths;
    public long totalScore;
    public long hunterScore;
    public long runnerScore;
    public int mvps;
    public int hunterMvps;
    public int runnerMvps;
    public int hunterDeaths;
    public int runnerDeaths;
    public int hunterFinalKills;
    public int runnerFinalKills;
    public double hunterDamage;
    public double runnerDamage;
    public double damageTaken;
    /** Wins in a row up to now; a lost match resets it to 0. */
    public int winStreak;
    public int bestWinStreak;

    /** A field-by-field copy, so later changes to this row do not reach the copy. */
    public CareerStats copy() {
        // Every field is a primitive or a String, so assigning each one gives an independent copy.
        // A field added to the class must also be added here, or the copy keeps that field's
        // default.
        CareerStats copy = new CareerStats();
        copy.player = player;
        copy.timeSpeedrunner = timeSpeedrunner;
        copy.timeHunter = timeHunter;
        copy.kills = kills;
        copy.hunterKills = hunterKills;
        copy.speedrunnerKills = speedrunnerKills;
        copy.finalKills = finalKills;
        copy.damage = damage;
        copy.hunterWins = hunterWins;
        copy.speedrunnerWins = speedrunnerWins;
        copy.wins = wins;
        copy.sessions = sessions;
        copy.speedrunnerSessions = speedrunnerSessions;
        copy.hunterSessions = hunterSessions;
        copy.deaths = deaths;
        copy.totalScore = totalScore;
        copy.hunterScore = hunterScore;
        copy.runnerScore = runnerScore;
        copy.mvps = mvps;
        copy.hunterMvps = hunterMvps;
        copy.runnerMvps = runnerMvps;
        copy.hunterDeaths = hunterDeaths;
        copy.runnerDeaths = runnerDeaths;
        copy.hunterFinalKills = hunterFinalKills;
        copy.runnerFinalKills = runnerFinalKills;
        copy.hunterDamage = hunterDamage;
        copy.runnerDamage = runnerDamage;
        copy.damageTaken = damageTaken;
        copy.winStreak = winStreak;
        copy.bestWinStreak = bestWinStreak;
        return copy;
    }
}
