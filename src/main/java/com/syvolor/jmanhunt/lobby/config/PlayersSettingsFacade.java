package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

/**
 * The player settings ({@code settings.players}) as one lobby runs with them: the lobby's override where it has one, else the live
 * global section, through the edition's gates.
 */
public final class PlayersSettingsFacade {
    /**
     * Lobby overrides for lives are read through this service by path; the identity, spectator and
     * toolbar accessors read only the global section.
     */
    private final OverrideService overrides;
    private final PlayerSettings players;
    private final Edition edition;

    public PlayersSettingsFacade(OverrideService overrides, PlayerSettings players, Edition edition) {
        this.overrides = overrides;
        this.players = players;
        this.edition = edition;
    }

    /** The lobby toolbar's settings ({@code settings.players.lounge.toolbar}), as set globally. */
    public PlayerSettings.LoungeToolbar loungeToolbar() {
        return players.getLounge().getToolbar();
    }

    /** The role identity settings ({@code settings.players.identity}), as set globally. */
    public PlayerSettings.Identity identity() {
        return players.getIdentity();
    }

    /** The spectator settings ({@code settings.players.spectator}), as set globally. */
    public PlayerSettings.Spectator spectator() {
        return players.getSpectator();
    }

    /**
     * The lives a player of {@code role} starts a match with in the lobby; -1 is unlimited. Only
     * hunters and speedrunners have a lives setting; every other role reads as unlimited.
     */
    public int lives(int lobbyId, Role role) {
        PlayerSettings.RoleRespawn respawn = switch (role) {
            case HUNTER -> players.getRespawn().getHunter();
            case SPEEDRUNNER -> players.getRespawn().getSpeedrunner();
            default -> null;
        };
        // Roles without a respawn section return unlimited before any path is built, so the path
        // below only ever names hunter or speedrunner.
        if (respawn == null) return PlayerStateStore.UNLIMITED_LIVES;
        String path = "settings.players.respawn." + (role == Role.HUNTER ? "hunter" : "speedrunner") + ".lives";
        // The global lives value is both the default when the lobby has no override and the
        // fallback asInt returns for an override it cannot read as a number.
        return OverrideService.asInt(overrides.lobbySetting(lobbyId, path).orElse(respawn.getLives()), respawn.getLives());
    }
}
