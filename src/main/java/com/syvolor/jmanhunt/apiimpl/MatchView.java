package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.MatchPhase;
import com.syvolor.jmanhunt.api.Role;
import com.syvolor.jmanhunt.api.model.ManhuntMatch;
import com.syvolor.jmanhunt.api.model.ManhuntPlayer;

import java.util.List;
import java.util.Optional;

/** {@link ManhuntMatch} snapshot derived from a live {@link com.syvolor.jmanhunt.match.GameInstance} at call time. */
public record MatchView(long matchId, int lobbyId, MatchPhase phase, boolean begun, boolean ending,
    long startedAtMillis, long elapsedMillis, List<ManhuntPlayer> players,
    List<ManhuntPlayer> hunters, List<ManhuntPlayer> runners,
    List<ManhuntPlayer> spectators, Optional<Role> winner) implements ManhuntMatch {}
