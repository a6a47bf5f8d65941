package com.syvolor.jmanhunt.lobby;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One lobby: its id and the players waiting in it. Membership is changed only by
 * {@link LobbyService}.
 */
public final class Lobby {

    private final int id;

    /**
     * A LinkedHashSet keeps join order and holds each id once; add returns false for a player who
     * is already a member.
     */
    private final Set<UUID> members = new LinkedHashSet<>();

    Lobby(int id) {
        this.id = id;
    }

    /** The lobby id. */
    public int id() {
        return id;
    }

    /** The members in join order, read-only. */
    public Set<UUID> memberIds() {
        return Collections.unmodifiableSet(members);
    }

    boolean add(UUID playerId) {
        return members.add(playerId);
    }

    boolean remove(UUID playerId) {
        return members.remove(playerId);
    }
}
