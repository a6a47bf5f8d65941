package com.syvolor.jmanhunt.command;

/**
 * The seam for overlay text: receives the resolved overlay string to show and the request
 * to clear it.
 */
public interface ActionBarSink {

    /**
     * Show {@code text} on the overlay.
     *
     * <p>{@code xFraction} and {@code yFraction} place the text as fractions of the screen.
     */
    void show(String text, double xFraction, double yFraction);

    /** Blank the overlay. */
    void clear();
}
