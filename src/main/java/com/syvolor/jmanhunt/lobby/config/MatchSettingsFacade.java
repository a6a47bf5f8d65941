package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.player.Role;

/**
 * The match settings ({@code settings.match}) as one lobby runs with them: the lobby's override
 * where it has one, else the live global section, through the edition's gates.
 */
public final class MatchSettingsFacade {
    static final String AUTOSTART = "settings.match.start.autostart";
    static final String AUTOSTART_ENABLED = AUTOSTART + ".enabled";
    static final String ON_DAMAGE_ENABLED = "settings.match.start.start-on-speedrunner-damage.enabled";
    static final String ON_DAMAGE_ADVENTURE =
            "settings.match.start.start-on-speedrunner-damage.start-in-adventure-mode";
    static final String LEAVING = "settings.match.leaving";
    static final String ELIMINATED_REJOIN = "settings.match.leaving.eliminated-rejoin";
    static final String END_DELAY = "advanced.advanced-match-controls.finish.end-delay";
    /** The shipped end delay, for a config that cannot answer the path. */
    static final int END_DELAY_DEFAULT = 10;

    private final OverrideService overrides;
    private final MatchSettings match;
    private final Edition edition;

    public MatchSettingsFacade(OverrideService overrides, MatchSettings match, Edition edition) {
        this.overrides = overrides;
        this.match = match;
        this.edition = edition;
    }

    /** Whether the lobby starts matches by itself; always off while autostart is locked. */
    public boolean autostartEnabled(int lobbyId) {
        // The lock is checked before any override, so a stored true cannot turn autostart on.
        if (EditionGates.lockedPath(edition, AUTOSTART_ENABLED)) {
            return false;
        }
        return flag(lobbyId, AUTOSTART_ENABLED, match.getStart().getAutostart().isEnabled());
    }

    /** Seconds of the lobby's autostart countdown; 0 starts at once. */
    public int autostartCountdownSeconds(int lobbyId) {
        int global = match.getStart().getAutostart().getTiming().getCountdownSeconds();
        // Counts are not passed through the value gate, unlike flags.
        return number(lobbyId, AUTOSTART + ".timing.countdown-seconds", global);
    }

    /** Whether the lobby's autostart countdown announces the sides (VERSUS) rather than the seconds alone (SIMPLE). */
    public boolean autostartVersus(int lobbyId) {
        // The style is read without the value gate. Anything other than VERSUS, ignoring case and
        // spaces, including null, counts as SIMPLE.
        Object value = overrides.lobbySetting(lobbyId, AUTOSTART + ".timing.countdown-style")
                .orElse(match.getStart().getAutostart().getTiming().getCountdownStyle());
        return "VERSUS".equalsIgnoreCase(String.valueOf(value).trim());
    }

    /** Whether waiting players of the lobby are told how many more of each side autostart needs. */
    public boolean autostartBroadcastRequirements(int lobbyId) {
        return flag(lobbyId, AUTOSTART + ".broadcast-requirements.enabled",
                match.getStart().getAutostart().getBroadcastRequirements().isEnabled());
    }

    /** Seconds between the lobby's autostart shortfall broadcasts. */
    public int autostartBroadcastInterval(int lobbyId) {
        int global = match.getStart().getAutostart().getBroadcastRequirements().getIntervalSeconds();
        return number(lobbyId, AUTOSTART + ".broadcast-requirements.interval-seconds", global);
    }

    /** Players of {@code side} the lobby needs before autostart fires; 0 for a non-playing role. */
    public int autostartMinimum(int lobbyId, Role side) {
        return count(lobbyId, "minimums", match.getStart().getAutostart().getMinimums(), side, 0);
    }

    /** Players of {@code side} the lobby allows for autostart; -1 is unlimited, as for a non-playing role. */
    public int autostartMaximum(int lobbyId, Role side) {
        return count(lobbyId, "maximums", match.getStart().getAutostart().getMaximums(), side, -1);
    }

    /** Whether the lobby's match starts on the first hit on a speedrunner. */
    public boolean startOnDamageEnabled(int lobbyId) {
        return flag(lobbyId, ON_DAMAGE_ENABLED, match.getStart().getStartOnSpeedrunnerDamage().isEnabled());
    }

    /** Whether players wait in adventure mode for the first hit on a speedrunner. */
    public boolean startInAdventureMode(int lobbyId) {
        return flag(lobbyId, ON_DAMAGE_ADVENTURE,
                match.getStart().getStartOnSpeedrunnerDamage().isStartInAdventureMode());
    }

    /** The raw eliminated-rejoin policy of the lobby; a null lobby reads the global value. */
    public String eliminatedRejoin(Integer lobbyId) {
        Object value = overrides.lobbySetting(lobbyId, ELIMINATED_REJOIN)
                .orElse(match.getLeaving().getEliminatedRejoin());
        // The result is null only when there is no override and the global value is null.
        // Otherwise the gated value is turned into text.
        return value == null ? null : String.valueOf(overrides.gated(ELIMINATED_REJOIN, value));
    }

    /** Whether the lobby's leavers go back to the lobby (LOBBY) rather than watch their match (SPECTATOR). */
    public boolean leaversGoToLobby(int lobbyId) {
        Object value = overrides.lobbySetting(lobbyId, LEAVING + ".destination")
                .orElse(match.getLeaving().getDestination());
        // Any value other than LOBBY, including null, means the players spectate.
        return "LOBBY".equalsIgnoreCase(String.valueOf(value).trim());
    }

    /** Seconds between the lobby's broadcasts while several players wait in limbo; 0 or less is none. */
    public int limboBroadcastInterval(int lobbyId) {
        return number(lobbyId, LEAVING + ".limbo-broadcast-interval", match.getLeaving().getLimboBroadcastInterval());
    }

    /** The final seconds of a limbo wait shown as titles; 0 when the lobby shows none. */
    public int limboTitledSeconds(int lobbyId) {
        // With the countdown off, the titled seconds are not read at all.
        if (!flag(lobbyId, LEAVING + ".limbo-countdown-enabled", match.getLeaving().isLimboCountdownEnabled())) {
            return 0;
        }
        return number(lobbyId, LEAVING + ".limbo-countdown-titled-seconds",
                match.getLeaving().getLimboCountdownTitledSeconds());
    }

    /** Seconds between the lobby's match result and the return to the lobby. */
    public int endDelaySeconds(int lobbyId) {
        // This goes through effectiveSetting and reads the advanced section, not the match
        // settings. It falls back to 10 when neither layer holds a number.
        return overrides.getInt(lobbyId, END_DELAY, END_DELAY_DEFAULT);
    }

    private int count(int lobbyId, String bound, MatchSettings.RoleCounts counts, Role side, int other) {
        return switch (side) {
            case HUNTER -> number(lobbyId, AUTOSTART + "." + bound + ".hunter", counts.getHunter());
            case SPEEDRUNNER -> number(lobbyId, AUTOSTART + "." + bound + ".speedrunner", counts.getSpeedrunner());
            // Other roles get the caller's fallback without any config read.
            default -> other;
        };
    }

    private int number(Integer lobbyId, String path, int global) {
        // An override that is not a number falls back to the global value, so "abc" gives the
        // global count.
        return OverrideService.asInt(overrides.lobbySetting(lobbyId, path).orElse(global), global);
    }

    private boolean flag(Integer lobbyId, String path, boolean global) {
        Object value = overrides.lobbySetting(lobbyId, path).orElse(global);
        // The gate may swap in its fallback text, which asBoolean then parses. Text that is not
        // true or false falls back to the global flag.
        return OverrideService.asBoolean(overrides.gated(path, value), global);
    }
}
