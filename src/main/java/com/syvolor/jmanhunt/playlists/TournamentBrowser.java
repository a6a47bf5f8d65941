package com.syvolor.jmanhunt.playlists;

import java.util.List;

/** Value objects for the tournament browser GUI. */
public final class TournamentBrowser {
  /**
   * Holder for records only; never instantiated.
   */
  private TournamentBrowser() {}

  /** One row of the browser list. */
  public record BrowserRow(
      int id,
      String name,
      int bestOf,
      boolean brackets,
      boolean roundRobin,
      boolean ranked,
      int runners,
      int hunters,
      String leaderName,
      int leaderScore,
      int liveCount,
      int doneCount) {}

  /** One match card on the panel. */
  public record PanelMatch(
      long matchId,
      boolean live,
      int round,
      boolean fixture,
      String sideA,
      String sideB,
      int seriesA,
      int seriesB,
      String winner) {}

  /** One tournament's matches on the panel. */
  public record PanelList(int tournamentId, List<PanelMatch> matches) {}

  /** The viewer's score in a tournament. */
  public record ViewerScore(
      int tournamentId, String state, int score, int maxScore, int queueUnit) {}

}
