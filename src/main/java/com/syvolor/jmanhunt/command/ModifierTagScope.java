package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.function.Consumer;

/**
 * Who a modifier's tags run for: the executing player (none for the console), the match
 * participants the selectors and random draws pick from, and where warnings go.
 */
public final class ModifierTagScope {

    /** One match participant: a player name and the team it plays on. */
    public record Participant(String name, String team) {
    }

    private final String executorName;
    private final List<Participant> participants;
    private final Consumer<String> warn;

    /**
     * @param executorName the executing player's name, or {@code null} for the console
     * @param participants the match participants
     * @param warn         receives each warning
     */
    public ModifierTagScope(String executorName, List<Participant> participants, Consumer<String> warn) {
        // May be null. A null name marks the console, which has no player for executor-relative
        // tags.
        this.executorName = executorName;
        // A snapshot, so later changes to the caller's list don't show here. List.copyOf throws on
        // a null list or a null participant.
        this.participants = List.copyOf(participants);
        this.warn = warn;
    }

    /** The executing player's name, or {@code null} for the console. */
    public String executorName() {
        return executorName;
    }

    /** The match participants, in roster order. */
    public List<Participant> participants() {
        return participants;
    }

    /** Report a problem with a tag; the line keeps running. */
    public void warn(String message) {
        // Passed on straight away with no deduplication, so the same problem reported twice
        // reaches the sink twice.
        warn.accept(message);
    }
}
