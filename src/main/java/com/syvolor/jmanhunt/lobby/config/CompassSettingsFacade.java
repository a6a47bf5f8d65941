package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.player.Role;

/**
 * The compass settings ({@code settings.compass}) as one lobby runs with them: the lobby's override where it has one, else the live
 * global section, through the edition's gates.
 */
public final class CompassSettingsFacade {
    private final OverrideService overrides;
    private final JManhuntConfig.Compass compass;
    private final Edition edition;

    public CompassSettingsFacade(OverrideService overrides, JManhuntConfig.Compass compass, Edition edition) {
        this.overrides = overrides;
        this.compass = compass;
        this.edition = edition;
    }

    /** Whether players of this role are handed a tracking compass ({@code obtaining.given-to}). */
    public boolean givenTo(Role role) {
        JManhuntConfig.GivenTo givenTo = compass.getObtaining().getGivenTo();
        return role == Role.HUNTER ? givenTo.isHunters() : role == Role.SPEEDRUNNER && givenTo.isSpeedrunners();
    }
}
