package com.syvolor.jmanhunt.playlists;

import java.util.List;
import java.util.UUID;

/**
 * Render-ready view of one tournament: its settings, standings, bracket rounds and
 * round-robin table.
 */
public record TournamentHistoryView(
    int id,
    String name,
    String state,
    String playlistId,
    boolean ranked,
    int bestOf,
    boolean brackets,
    boolean roundRobin,
    boolean live,
    int maxScore,
    String champions,
    List<StandingRow> standings,
    List<BracketRound> rounds,
    List<RrEntry> rrTable,
    int unplayedFixtures) {

    /**
     * pooled, loss and net are boxed, so they can be null and readers must check before unboxing.
     */
    public record StandingRow(
        UUID playerId, String name, int placement, int won, int lost,
        int byes, int seriesWon, int seriesLost, int score,
        Integer pooled, Integer loss, Integer net,
        boolean leftEarly, boolean champion, boolean ended) {}

    /**
     * round numbers the bracket round and slots lists its slots.
     */
    public record BracketRound(int round, List<SlotView> slots) {}

    /** One bracket slot with its sides, winner and series score. */
    public record SlotView(String sideA, String sideB, String winner, boolean bye, int seriesA, int seriesB) {}

    /**
     * One round-robin table row; place, points, wins and played belong to the entry numbered
     * entry.
     */
    public record RrEntry(int entry, String members, int place, int points, int wins, int played) {}
}
