package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.lobby.config.WinConditionsSettingsFacade;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Decides which side a match event wins for, under the lobby's win-condition settings: an item
 * acquired, the End exited, a mob slain or an advancement reached by a side whose condition is on,
 * and the timed edges (a side surviving its time, or the match cancelled after its time).
 */
public final class WinConditionEngine {
    /** Condition keys, as the settings name them under each side. */
    public static final String ACQUIRE_ITEM = "acquire-item";
    public static final String EXIT_END = "exit-end";
    public static final String KILL_MOB = "kill-mob";
    public static final String REACH_ADVANCEMENT = "reach-advancement";
    public static final String SURVIVE_TIME = "survive-time";

    /** A timed edge: at {@code seconds} of play the {@code winner} wins, or the match is cancelled (null). */
    public record TimeEdge(int seconds, Role winner) {}

    private final WinConditionsSettingsFacade settings;

    public WinConditionEngine(WinConditionsSettingsFacade settings) {
        this.settings = settings;
    }

    /** Whether the side's condition is on in the lobby (null lobby: the global settings). */
    public boolean enabled(Integer lobbyId, Role side, String condition) {
        // A side that is not a participant never has a condition on, whatever the settings say.
        return side.isParticipant() && settings.conditionEnabled(lobbyId, side, condition);
    }

    /** The condition's target (item, mob or advancement key). */
    public String target(Integer lobbyId, Role side, String condition) {
        return settings.conditionTarget(lobbyId, side, condition);
    }

    /** The side wins when a player of it acquires the configured item. */
    public Optional<Role> itemAcquired(Integer lobbyId, Role side, String material) {
        return matches(lobbyId, side, ACQUIRE_ITEM, material);
    }

    /** The side wins when a player of it leaves the End through the exit portal. */
    public Optional<Role> endExited(Integer lobbyId, Role side) {
        // Exiting the End has no target, so the switch alone decides.
        return enabled(lobbyId, side, EXIT_END) ? Optional.of(side) : Optional.empty();
    }

    /** The side wins when a player of it slays the configured mob. */
    public Optional<Role> mobSlain(Integer lobbyId, Role side, String entityType) {
        return matches(lobbyId, side, KILL_MOB, entityType);
    }

    /** The side wins when a player of it reaches the configured advancement. */
    public Optional<Role> advancementReached(Integer lobbyId, Role side, String advancementKey) {
        return matches(lobbyId, side, REACH_ADVANCEMENT, advancementKey);
    }

    private Optional<Role> matches(Integer lobbyId, Role side, String condition, String value) {
        // A null event value never matches, even when the condition is on.
        if (value == null || !enabled(lobbyId, side, condition)) {
            return Optional.empty();
        }
        String target = target(lobbyId, side, condition);
        // A condition switched on without a target never matches.
        return target != null && normalize(target).equals(normalize(value)) ? Optional.of(side) : Optional.empty();
    }

    // Case and the "minecraft:" namespace are ignored, so DRAGON_EGG, dragon_egg and
    // minecraft:dragon_egg are one target.
    private static String normalize(String raw) {
        String lower = raw.trim().toLowerCase(Locale.ROOT);
        // Only the "minecraft:" namespace is dropped. "other:dragon_egg" stays distinct from
        // "dragon_egg".
        return lower.startsWith("minecraft:") ? lower.substring("minecraft:".length()) : lower;
    }

    /** The lobby's timed edges, earliest first. */
    public List<TimeEdge> timeEdges(Integer lobbyId) {
        List<TimeEdge> edges = new ArrayList<>();
        // Speedrunners are added before hunters, and the cancel edge comes last.
        for (Role side : List.of(Role.SPEEDRUNNER, Role.HUNTER)) {
            if (enabled(lobbyId, side, SURVIVE_TIME)) {
                edges.add(new TimeEdge(settings.surviveSeconds(lobbyId, side), side));
            }
        }
        if (settings.cancelAfterEnabled(lobbyId)) {
            // A null winner marks the cancel edge.
            edges.add(new TimeEdge(settings.cancelAfterSeconds(lobbyId), null));
        }
        // List.sort is stable, so equal times keep insertion order. With runner 3600, hunter 3600
        // and cancel 1800, the order is cancel, runner, hunter.
        edges.sort((a, b) -> Integer.compare(a.seconds(), b.seconds()));
        return edges;
    }
}
