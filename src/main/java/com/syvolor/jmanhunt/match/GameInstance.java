package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.match.prestart.HeadstartState;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

/**
 * One running match: its id, the lobby it came from, its roster (every assigned player, and the
 * subset still active in it), its phase flags, its clock, the headstart holds per side, the
 * respawn anchors and the modifiers it has run.
 */
public final class GameInstance {
    /** A player who died in this match, with the time of the death. */
    public record DeadPlayer(UUID playerId, long diedAtMillis) {}

    private final long matchId;
    private final int originLobbyId;
    private final String lobbyTag;
    private final OptionalLong cellIndex;
    /**
     * Linked sets keep join order for assignedPlayerIds and activeIds. Active is always a subset
     * of assigned.
     */
    private final Set<UUID> assigned = new LinkedHashSet<>();
    private final Set<UUID> active = new LinkedHashSet<>();
    private final Set<UUID> startFired = new HashSet<>();
    private final Set<UUID> afterFired = new HashSet<>();
    private final List<DeadPlayer> dead = new ArrayList<>();
    /**
     * A linked set keeps first-enable order, and enabling a modifier again does not move or repeat
     * it.
     */
    private final Set<String> modifierHistory = new LinkedHashSet<>();
    private final Set<String> toggleRuns = new HashSet<>();
    private final Map<UUID, Location> respawnAnchors = new HashMap<>();
    private final Map<Role, HeadstartState> headstarts = new EnumMap<>(Role.class);
    private final long createdAtMillis;

    /**
     * A new instance counts as running until setActive(false).
     */
    private boolean live = true;
    private boolean begun;
    private boolean ending;
    private boolean preparing;
    private boolean postStartFired;
    private boolean endStatsShown;
    private long startedAtMillis;
    private Location startCenter;
    private Role winner;

    public GameInstance(long matchId, int originLobbyId, String lobbyTag, OptionalLong cellIndex,
                        long createdAtMillis) {
        this.matchId = matchId;
        this.originLobbyId = originLobbyId;
        this.lobbyTag = lobbyTag;
        // A null cell index is treated as off-engine.
        this.cellIndex = cellIndex == null ? OptionalLong.empty() : cellIndex;
        this.createdAtMillis = createdAtMillis;
        // Both sides are seeded here, so headstart() is non-null for HUNTER and SPEEDRUNNER and
        // null for any other role.
        headstarts.put(Role.HUNTER, new HeadstartState());
        headstarts.put(Role.SPEEDRUNNER, new HeadstartState());
    }

    public long matchId() {
        return matchId;
    }

    public int originLobbyId() {
        return originLobbyId;
    }

    /** The lobby's short tag shown in status lines. */
    public String lobbyTag() {
        return lobbyTag;
    }

    /** The world-engine cell the match plays in, empty when it runs off-engine. */
    public OptionalLong cellIndex() {
        return cellIndex;
    }

    /** When the instance was created; orders sibling matches of one lobby (older first). */
    public long createdAtMillis() {
        return createdAtMillis;
    }

    /** Whether the match is still registered as running (false once it was ended or cancelled). */
    public boolean active() {
        return live;
    }

    public void setActive(boolean live) {
        this.live = live;
    }

    /** Whether the countdown finished and the game itself began. */
    public boolean begun() {
        return begun;
    }

    /** Marks the game begun and starts the match clock. */
    public void begin(long nowMillis) {
        this.begun = true;
        this.startedAtMillis = nowMillis;
    }

    public boolean ending() {
        return ending;
    }

    public void setEnding(boolean ending) {
        this.ending = ending;
    }

    public boolean preparing() {
        return preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public boolean postStartFired() {
        return postStartFired;
    }

    public void setPostStartFired(boolean fired) {
        this.postStartFired = fired;
    }

    public boolean endStatsShown() {
        return endStatsShown;
    }

    public void setEndStatsShown(boolean shown) {
        this.endStatsShown = shown;
    }

    /** When the game began, 0 before it did. */
    public long startedAtMillis() {
        return startedAtMillis;
    }

    /** Milliseconds played since the game began; 0 before it did. */
    public long elapsedMillis(long nowMillis) {
        // A start time of 0 or less counts as not begun. A clock earlier than the start gives 0,
        // never a negative value.
        return startedAtMillis <= 0 ? 0L : Math.max(0L, nowMillis - startedAtMillis);
    }

    public long elapsedSeconds(long nowMillis) {
        // Whole seconds, floored. Started at 10000 with now at 12500, this gives 2500 ms and 2 s.
        return elapsedMillis(nowMillis) / 1000L;
    }

    /** The shared center players were placed around at the start, null until known. */
    public Location startCenter() {
        return startCenter;
    }

    public void setStartCenter(Location center) {
        // Cloned so that later changes to the caller's Location do not move the stored center.
        this.startCenter = center == null ? null : center.clone();
    }

    /** The winning side once decided, null while undecided or when cancelled. */
    public Role getWinner() {
        return winner;
    }

    public void setWinner(Role winner) {
        this.winner = winner;
    }

    /** Assigns the player to the match and makes them active in it. */
    public void assign(UUID playerId) {
        assigned.add(playerId);
        // Assigning also activates, so a deactivated player who is assigned again takes part
        // again.
        active.add(playerId);
    }

    /** Removes the player from the roster entirely. */
    public void unassign(UUID playerId) {
        assigned.remove(playerId);
        active.remove(playerId);
    }

    /** Makes the player active (and assigned) in this match. */
    public void activate(UUID playerId) {
        assign(playerId);
    }

    /** The player stays assigned (history, scores) but no longer takes part. */
    public void deactivate(UUID playerId) {
        // Assigned is kept so the player still appears in history and scores.
        active.remove(playerId);
    }

    public boolean isActive(UUID playerId) {
        return active.contains(playerId);
    }

    public boolean isAssigned(UUID playerId) {
        return assigned.contains(playerId);
    }

    /** Every player ever assigned to this match, in join order. */
    public Set<UUID> assignedPlayerIds() {
        return Collections.unmodifiableSet(assigned);
    }

    /** The players currently taking part, in join order. */
    public Set<UUID> activeIds() {
        return Collections.unmodifiableSet(active);
    }

    /** Records a death of the player. */
    public void noteDeath(UUID playerId) {
        // Uses the wall clock rather than a caller-supplied time. Every death is recorded,
        // including repeats by the same player.
        dead.add(new DeadPlayer(playerId, System.currentTimeMillis()));
    }

    public List<DeadPlayer> deadPlayers() {
        return Collections.unmodifiableList(dead);
    }

    /** Marks the player's start commands as fired; true only the first time. */
    public boolean markStartFired(UUID playerId) {
        return startFired.add(playerId);
    }

    /** Marks a mid-match toggle of the modifier as run; true only the first time. */
    public boolean markToggleRun(String name) {
        return toggleRuns.add(name);
    }

    /** Marks the player's after-prestart behaviours as fired; true only the first time. */
    public boolean markAfterFired(UUID playerId) {
        return afterFired.add(playerId);
    }

    /** The modifiers this match has run, in the order they were enabled. */
    public Set<String> modifierHistory() {
        return Collections.unmodifiableSet(modifierHistory);
    }

    public void noteModifierEnabled(String name) {
        modifierHistory.add(name);
    }

    /** Replaces the history with the given names. */
    public void snapshotModifierHistory(List<String> names) {
        modifierHistory.clear();
        // Duplicate names collapse, keeping each name's first position.
        modifierHistory.addAll(names);
    }

    /** The per-player points a respawning player is held around. */
    public Map<UUID, Location> respawnAnchors() {
        // This is the live map, not a view, and callers change the anchors through it.
        return respawnAnchors;
    }

    /** The headstart hold of the given side (hunter or speedrunner). */
    public HeadstartState headstart(Role side) {
        return headstarts.get(side);
    }

    /** Whether the player is held by the armed headstart of either side. */
    public boolean isHeadstartHeld(UUID playerId) {
        for (HeadstartState state : headstarts.values()) {
            // Only an armed hold counts. A disarmed side's return points are ignored.
            if (state.armed() && state.returnPoints().containsKey(playerId)) {
                return true;
            }
        }
        return false;
    }
}
