package com.syvolor.jmanhunt.match;

/**
 * Sends the ranked-start chat message for a match.
 */
@FunctionalInterface
public interface RankedStartChat {

    /**
     * Sends the ranked-start chat message.
     *
     * @param matchId the ranked match
     */
    void sendStartChat(long matchId);
}
