package com.syvolor.jmanhunt.party.paid;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A read-only snapshot of a party: its members in join order, the leader first when present.
 * The queue takes one of these when a player joins, so later roster changes do not reach a queued
 * group.
 *
 * @param members every member, leader included
 * @param leader  the leader's id
 */
public record Party(Set<UUID> members, UUID leader) {

    /**
     * Adding the leader to a fresh set before the members puts the leader first and drops a
     * duplicate leader entry. The copy keeps later changes to the caller's set out of the
     * snapshot.
     */
    public Party {
        Set<UUID> ordered = new LinkedHashSet<>();
        ordered.add(leader);
        ordered.addAll(members);
        members = Collections.unmodifiableSet(ordered);
    }

    /** A party of the player alone. */
    public static Party solo(UUID player) {
        // The compact constructor copies this into an ordered, unmodifiable set.
        return new Party(Set.of(player), player);
    }

    /** A party of {@code members} led by {@code leader}; the leader is always counted as a member. */
    public static Party of(Collection<UUID> members, UUID leader) {
        // Members keep the collection's iteration order after the leader.
        return new Party(new LinkedHashSet<>(members), leader);
    }

    /** Members counted with the leader. */
    public int size() {
        return members.size();
    }
}
