/*
 * Keeps the running state of one match: a score per player, the last known name and role of each
 * player, item drops waiting to be picked up, the highest roster sizes seen, and flags for start,
 * first blood and result. Scorers call noteIdentity and then scoreOf for each event or poll, and
 * write points straight into the returned PlayerScore. The map getters return the live internal
 * maps, so callers such as ProgressScorer add and remove pending drops directly. setStartMs and
 * setBegun should be set before players are first scored, because scoreOf seeds each new player's
 * respawn time from them.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MatchScoreLedger {
    /**
     * Who dropped an item and when. Stored in pendingDrops under the item's id and dropped once
     * older than the handoff window.
     */
    public record DropRecord(UUID dropper, long timestamp) {
    }

    private final long matchId;
    private long startMs;
    private boolean begun;
    private boolean firstBloodDone;
    private Role winner;
    private String endReason = "";
    private boolean finalized;
    private int peakHunters;
    private int peakRunners;
    private int peakSpectators;
    private final Map<UUID, PlayerScore> scores = new HashMap<>();
    private final Map<UUID, Role> roles = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<UUID, DropRecord> pendingDrops = new HashMap<>();

    public MatchScoreLedger(long matchId) {
        this.matchId = matchId;
    }

    public long matchId() {
        return this.matchId;
    }

    public long startMs() {
        return this.startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public boolean begun() {
        return this.begun;
    }

    public void setBegun(boolean begun) {
        this.begun = begun;
    }

    public boolean firstBloodDone() {
        return this.firstBloodDone;
    }

    public void setFirstBloodDone(boolean firstBloodDone) {
        this.firstBloodDone = firstBloodDone;
    }

    public Role winner() {
        return this.winner;
    }

    public void setWinner(Role winner) {
        this.winner = winner;
    }

    public String endReason() {
        return this.endReason;
    }

    public void setEndReason(String endReason) {
        this.endReason = endReason;
    }

    public boolean finalized() {
        return this.finalized;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }

    public int peakHunters() {
        return this.peakHunters;
    }

    public int peakRunners() {
        return this.peakRunners;
    }

    public int peakSpectators() {
        return this.peakSpectators;
    }

    /**
     * Each count only ever goes up. Calls with (2, 1, 0) and then (1, 3, 0) leave the peaks at 2,
     * 3 and 0.
     */
    public void noteRoster(int hunters, int runners, int spectators) {
        this.peakHunters = Math.max(this.peakHunters, hunters);
        this.peakRunners = Math.max(this.peakRunners, runners);
        this.peakSpectators = Math.max(this.peakSpectators, spectators);
    }

    /**
     * Creates the score the first time a player is seen. On later calls the existing score is
     * returned and now is ignored.
     */
    public PlayerScore scoreOf(UUID playerId, long now) {
        PlayerScore score = this.scores.get(playerId);
        if (score == null) {
            score = new PlayerScore();
            score.matchJoinMs = now;
            // Before the match has begun, a player's respawn clock counts from the match start
            // rather than from when the player joined.
            score.lastRespawnMs = this.begun ? now : this.startMs;
            this.scores.put(playerId, score);
        }
        return score;
    }

    /**
     * The live map, including entries for players who are no longer participants; MvpService
     * filters these by role.
     */
    public Map<UUID, PlayerScore> scores() {
        return this.scores;
    }

    /**
     * A blank name or a null role leaves the earlier value in place, so the last valid value wins.
     */
    public void noteIdentity(UUID playerId, String name, Role role) {
        if (name != null && !name.isBlank()) {
            this.names.put(playerId, name);
        }
        if (role != null) {
            this.roles.put(playerId, role);
        }
    }

    public Role roleOf(UUID playerId) {
        // Players never given a role read as Role.NONE.
        return this.roles.getOrDefault(playerId, Role.NONE);
    }

    public String nameOf(UUID playerId) {
        // Falls back to the UUID text when no usable name was ever noted.
        return this.names.getOrDefault(playerId, playerId.toString());
    }

    public Map<UUID, DropRecord> pendingDrops() {
        return this.pendingDrops;
    }
}
