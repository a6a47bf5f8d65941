/*
 * Reads per-match scores from the core ScoreService's ledger view and joins in kill counts from
 * StatsManager. The live MVP is picked only from players assigned to the match in MatchQuery.
 * adjustScore writes into the same ledger, but only while it is not finalized and only for
 * assigned players, so changes after a match closes are refused.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.MatchScore;
import com.syvolor.jmanhunt.api.model.MvpInfo;
import com.syvolor.jmanhunt.api.service.ScoreService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.score.MatchScoreLedger;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/** {@link ScoreService} over the live score ledger, match stats, and the live MVP pick. */
public final class ApiScoreService implements ScoreService {
  private final MatchQuery game;
  private final com.syvolor.jmanhunt.score.ScoreService scores;
  private final StatsManager stats;

  public ApiScoreService(MatchQuery game, com.syvolor.jmanhunt.score.ScoreService scores,
      StatsManager stats) {
    this.game = game;
    this.scores = scores;
    this.stats = stats;
  }

  @Override public OptionalInt scoreOf(long matchId, UUID playerId) {
    if (playerId == null) return OptionalInt.empty();
    Optional<MatchScoreLedger> ledger = scores.ledgerView(matchId);
    // Returns empty when there is no ledger or the player has no entry in it. A player whose entry
    // totals 0 still yields 0, not empty.
    return ledger.isEmpty() || !ledger.get().scores().containsKey(playerId)
        ? OptionalInt.empty() : OptionalInt.of(ledger.get().scores().get(playerId).total);
  }

  @Override public List<MatchScore> scores(long matchId) {
    Optional<MatchScoreLedger> ledger = scores.ledgerView(matchId);
    if (ledger.isEmpty()) return List.of();
    // Produces one MatchScore per ledger entry, in the map's iteration order. Kills default to 0
    // when no match stats exist for that player.
    return ledger.get().scores().entrySet().stream()
        .map(e -> new MatchScore(e.getKey(), e.getValue().total, kills(matchId, e.getKey())))
        .toList();
  }

  @Override public Optional<MvpInfo> liveMvp(long matchId) {
    Optional<GameInstance> g = game.instance(matchId);
    if (g.isEmpty()) return Optional.empty();
    // An unknown match returns empty before the score service is asked. Otherwise the predicate
    // limits MVP candidates to players assigned to this match.
    return scores.liveMvp(matchId, id -> g.get().assignedPlayerIds().contains(id))
        .map(pick -> {
          OfflinePlayer off = Bukkit.getOfflinePlayer(pick.playerId());
          String name = off == null ? null : off.getName();
          // A player whose name cannot be read is reported as "unknown".
          return new MvpInfo(pick.playerId(), name == null ? "unknown" : name, pick.score());
        });
  }

  @Override public boolean adjustScore(long matchId, UUID playerId, int delta) {
    // A null player or a zero delta is refused with false, so a true result always means a real
    // change was requested.
    if (playerId == null || delta == 0) return false;
    Optional<MatchScoreLedger> ledger = scores.ledgerView(matchId);
    if (ledger.isEmpty() || ledger.get().finalized()) return false;
    Optional<GameInstance> g = game.instance(matchId);
    if (g.isEmpty() || !g.get().assignedPlayerIds().contains(playerId)) return false;
    // The player's ledger entry is fetched with the current wall-clock time, and the delta is
    // added to its score.
    ledger.get().scoreOf(playerId, System.currentTimeMillis()).add(delta);
    return true;
  }

  private int kills(long matchId, UUID playerId) {
    return stats.matchStats(matchId, playerId).map(m -> m.kills).orElse(0);
  }
}
