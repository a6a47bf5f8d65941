package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Spectator texts: the spectator toolbar and the camera lock on a player.
 */
@Getter @Setter
public class SpectatorMessages extends OkaeriConfig {

    /* Toolbar item names. */
    @CustomKey("toolbar-matches") private String toolbarMatches = "<!italic><white>Matches</white> <gray>(click)";
    /**
     * <!italic> turns off the italic that custom item names get by default. Keep it on every
     * toolbar name.
     */
    @CustomKey("toolbar-players") private String toolbarPlayers = "<!italic><white>Players</white> <gray>(click)";
    /**
     * This item is thrown, not clicked, unlike the other three.
     */
    @CustomKey("toolbar-lock") private String toolbarLock = "<!italic><white>Lock on a player</white> <gray>(throw)";
    @CustomKey("toolbar-leave") private String toolbarLeave = "<!italic><red>Leave the match</red> <gray>(click)";

    /** {player} is the followed player, {seconds} how long the lock holds. */
    @CustomKey("lock-started") private String lockStarted = "{prefix}{plain-color}Following <white>{player}</white>{plain-color} for <white>{seconds}s</white>{plain-color}.";
    @CustomKey("lock-ended") private String lockEnded = "{prefix}{plain-color}You stopped following.";
}
