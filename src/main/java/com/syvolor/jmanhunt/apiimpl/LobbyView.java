package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.ManhuntLobby;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Immutable {@link ManhuntLobby} snapshot. */
public record LobbyView(int id, Set<UUID> members, List<Long> runningMatchIds) implements ManhuntLobby {}
