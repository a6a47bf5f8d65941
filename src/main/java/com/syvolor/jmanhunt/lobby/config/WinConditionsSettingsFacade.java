package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.player.Role;

/**
 * The win-condition settings ({@code settings.match.win-conditions}) as one lobby runs with them:
 * the lobby's override where it has one, else the live global section, through the edition's
 * gates. A null lobby reads the global values. Conditions are named by their keys
 * ({@code acquire-item}, {@code exit-end}, {@code kill-mob}, {@code reach-advancement},
 * {@code survive-time}); a side other than the hunters and speedrunners has none.
 */
public final class WinConditionsSettingsFacade {
    /**
     * Ends with a dot so that appending a side or section name forms a full settings path.
     */
    private static final String ROOT = "settings.match.win-conditions.";
    /**
     * Match cancellation is one setting for the whole match, not per side, so its path carries no
     * side segment.
     */
    private static final String CANCEL = ROOT + "cancel.survived-time";

    private final OverrideService overrides;
    private final MatchSettings.WinConditions winConditions;
    private final Edition edition;

    public WinConditionsSettingsFacade(OverrideService overrides, MatchSettings.WinConditions winConditions, Edition edition) {
        this.overrides = overrides;
        this.winConditions = winConditions;
        this.edition = edition;
    }

    /** Whether the side's condition is on. */
    public boolean conditionEnabled(Integer lobbyId, Role side, String condition) {
        MatchSettings.RoleWinConditions goals = goals(side);
        if (goals == null || condition == null) return false;
        // Boxed so that an unknown condition name yields null and reads as off, apart from a
        // condition that is configured as disabled.
        Boolean global = switch (condition) {
            case "acquire-item" -> goals.getAcquireItem().isEnabled();
            case "exit-end" -> goals.getExitEnd().isEnabled();
            case "kill-mob" -> goals.getKillMob().isEnabled();
            case "reach-advancement" -> goals.getReachAdvancement().isEnabled();
            case "survive-time" -> goals.getSurviveTime().isEnabled();
            default -> null;
        };
        if (global == null) return false;
        String path = path(side, condition) + ".enabled";
        // The lobby override, or the global value, goes through the edition gate first; asBoolean
        // then falls back to the global flag if the result is not a boolean.
        return OverrideService.asBoolean(overrides.gated(path, overrides.lobbySetting(lobbyId, path).orElse(global)), global);
    }

    /**
     * The side's condition target: the item, mob or advancement key; null for a condition
     * without one.
     */
    public String conditionTarget(Integer lobbyId, Role side, String condition) {
        MatchSettings.RoleWinConditions goals = goals(side);
        if (goals == null || condition == null) return null;
        String key;
        String global;
        // Only item, mob and advancement conditions have a target; exit-end and survive-time fall
        // to the default and return null before any path is built.
        switch (condition) {
            case "acquire-item" -> {
                key = "item";
                global = goals.getAcquireItem().getItem();
            }
            case "kill-mob" -> {
                key = "mob";
                global = goals.getKillMob().getMob();
            }
            case "reach-advancement" -> {
                key = "advancement";
                global = goals.getReachAdvancement().getAdvancement();
            }
            default -> {
                return null;
            }
        }
        String path = path(side, condition) + "." + key;
        Object value = overrides.gated(path, overrides.lobbySetting(lobbyId, path).orElse(global));
        // Converted with String.valueOf so that a non-text override still comes back as text,
        // while a null stays null rather than becoming "null".
        return value == null ? null : String.valueOf(value);
    }

    /** Seconds the side must survive to win. */
    public int surviveSeconds(Integer lobbyId, Role side) {
        MatchSettings.RoleWinConditions goals = goals(side);
        // A side without win conditions has nothing to survive, so it reads as 0 seconds.
        if (goals == null) return 0;
        int global = goals.getSurviveTime().getTime();
        String path = path(side, "survive-time") + ".time";
        // The time is not passed through the edition gate; only the lobby override replaces the
        // global value.
        return OverrideService.asInt(overrides.lobbySetting(lobbyId, path).orElse(global), global);
    }

    /** Whether the match cancels once it has run for {@link #cancelAfterSeconds}. */
    public boolean cancelAfterEnabled(Integer lobbyId) {
        boolean global = winConditions.getCancel().getSurvivedTime().isEnabled();
        String path = CANCEL + ".enabled";
        return OverrideService.asBoolean(overrides.gated(path, overrides.lobbySetting(lobbyId, path).orElse(global)), global);
    }

    /** Seconds after which the match cancels. */
    public int cancelAfterSeconds(Integer lobbyId) {
        int global = winConditions.getCancel().getSurvivedTime().getTime();
        return OverrideService.asInt(overrides.lobbySetting(lobbyId, CANCEL + ".time").orElse(global), global);
    }

    private MatchSettings.RoleWinConditions goals(Role side) {
        return switch (side) {
            case HUNTER -> winConditions.getHunter();
            case SPEEDRUNNER -> winConditions.getSpeedrunner();
            default -> null;
        };
    }

    private static String path(Role side, String condition) {
        // Every side other than HUNTER maps to speedrunner. Callers reach this only after
        // goals(side) was non-null, so the side is always one of the two.
        return ROOT + (side == Role.HUNTER ? "hunter" : "speedrunner") + "." + condition;
    }
}
