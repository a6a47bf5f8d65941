package com.syvolor.jmanhunt.playlists;

/** Whether ranked is enabled, and the current season. */
public record RankedStatus(boolean enabled, int season) {}
