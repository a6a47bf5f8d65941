package com.syvolor.jmanhunt.compass;

/**
 * Signal interference: the conditions that jam a hunter's compass.
 */
public final class SignalInterference {

    private SignalInterference() {}

    /**
     * Why a signal is jammed.
     *
     * @param id         the reason id shown in the actionbar and placeholders (for example
     *                   {@code "altitude"})
     * @param targetSide whether the target's side of the check failed rather than the holder's
     */
    public record Reason(String id, boolean targetSide) {
    }
}
