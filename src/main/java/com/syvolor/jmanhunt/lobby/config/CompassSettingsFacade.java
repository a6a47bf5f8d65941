package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.player.Role;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The compass settings ({@code settings.compass}) as one lobby runs with them: the lobby's override where it has one, else the live
 * global section, through the edition's gates.
 */
public final class CompassSettingsFacade {
    static final String ROOT = "settings.compass.";
    static final String INACCURACY = ROOT + "signal.inaccuracy";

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
        // Only hunters and speedrunners can be given the compass; every other role gets false.
        // This reads the global section only, with no lobby override.
        return role == Role.HUNTER ? givenTo.isHunters() : role == Role.SPEEDRUNNER && givenTo.isSpeedrunners();
    }

    /** The compass settings of one lobby; a null id reads the global ones. */
    public Reader in(Integer lobbyId) {
        return new Reader(lobbyId);
    }

    /** Reads the settings under {@code settings.compass} by their path below it, for one lobby. */
    public final class Reader {
        private final Integer lobbyId;

        private Reader(Integer lobbyId) {
            this.lobbyId = lobbyId;
        }

        public boolean flag(String path) {
            // An unset or unreadable value reads as false.
            return OverrideService.asBoolean(value(path), false);
        }

        public double number(String path) {
            // An unset or unreadable value reads as 0.0.
            return OverrideService.asDouble(value(path), 0.0);
        }

        public int whole(String path) {
            // An unset or unreadable value reads as 0. Text such as "2.5" is unreadable here and
            // gives 0.
            return OverrideService.asInt(value(path), 0);
        }

        /** A text or an option's name; empty when unset. */
        public String text(String path) {
            Object value = value(path);
            return value == null ? "" : String.valueOf(value).strip();
        }

        /** A list's entries, lower case. */
        public List<String> list(String path) {
            // A value that is not a collection, such as a single string, gives an empty list.
            return value(path) instanceof Collection<?> items
                    ? items.stream().map(i -> String.valueOf(i).strip().toLowerCase(Locale.ROOT)).toList() : List.of();
        }

        /** Whether signal inaccuracy runs: on, and not locked by the edition. */
        public boolean inaccuracyOn() {
            // The lock is checked first, so a locked edition reads as off whatever the stored flag
            // says.
            return !EditionGates.lockedPath(edition, INACCURACY) && flag("signal.inaccuracy.enabled");
        }

        private Object value(String path) {
            // Paths are relative to settings.compass. The value resolves as lobby override, then
            // global value, and then passes through the value gate.
            return overrides.effectiveSetting(lobbyId, ROOT + path).orElse(null);
        }
    }
}
