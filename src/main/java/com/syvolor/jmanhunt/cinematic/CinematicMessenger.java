package com.syvolor.jmanhunt.cinematic;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * The narration port of the film: the lobby's narration lines and how one is shown to a viewer.
 */
public interface CinematicMessenger {

    /** The narration pool of the lobby, in order; empty when it has none. */
    List<String> forLobby(int lobbyId);

    /** Shows one narration template to a viewer, its slots filled. */
    void show(Player viewer, String template);
}
