package com.syvolor.jmanhunt.match;

/**
 * Asks whether a match counts as ranked.
 */
@FunctionalInterface
public interface RankedMatchCheck {

    /**
     * @return whether {@code matchId} is a ranked match
     */
    boolean isRankedMatch(long matchId);
}
