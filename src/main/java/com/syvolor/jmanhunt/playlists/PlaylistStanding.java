package com.syvolor.jmanhunt.playlists;

/** A ranked player's current-season standing. */
public record PlaylistStanding(String season, int elo, String rank, boolean placed) {}
