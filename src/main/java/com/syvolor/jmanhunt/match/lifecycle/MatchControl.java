package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.Role;

/**
 * The match mutations the lifecycle exposes: starting a lobby's match, beginning the game after the
 * countdown, and ending a running match with or without a verdict.
 */
public interface MatchControl {
    /** Starts a match for the lobby; true when the start was accepted. */
    boolean start(int lobbyId);

    /** Begins the game of a started (counted-down) match: the headstart and the match clock. */
    void beginGame(GameInstance instance);

    /** Cancels the match without a winner, sending its players back to spawn. */
    void cancel(GameInstance instance);

    /**
     * Ends the match with the verdict; overrideWinner, when given, replaces the winner text derived
     * from the verdict.
     */
    void finish(GameInstance instance, Role verdict, boolean announce, String overrideWinner);
}
