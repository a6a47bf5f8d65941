/*
 * Builds each side's readable win-condition list from the global settings, since every engine call
 * passes a null lobby id. Eliminating the other side comes first when that side can run out of
 * lives. Then come the item, End-exit, mob and advancement conditions the engine reports as on,
 * and then the side's survive-time edges, all joined with commas.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.DurationFormat;
import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.WinconMessages;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * The readable list of each side's win conditions (global settings), for the status report and the
 * start announcement: eliminating the other side when it can run out of lives, then every condition
 * the settings switch on.
 */
public final class WinConditionTextService {
    private final MessageService messages;
    private final WinconMessages wincon;
    private final PlayerSettings.Respawn respawn;
    private final WinConditionEngine engine;

    public WinConditionTextService(MessageService messages, WinconMessages wincon, PlayerSettings.Respawn respawn,
                                   WinConditionEngine engine) {
        this.messages = messages;
        this.wincon = wincon;
        this.respawn = respawn;
        this.engine = engine;
    }

    /** The speedrunners' win conditions. */
    public String speedrunnerWinConditions() {
        // Hunters can be eliminated unless respawn is on with unlimited lives; for example,
        // respawn on with lives equal to UNLIMITED_LIVES gives false, so the eliminate part is
        // left out.
        boolean huntersEliminable = !respawn.getHunter().isEnabled() || respawn.getHunter().getLives() != PlayerStateStore.UNLIMITED_LIVES;
        return conditions(Role.SPEEDRUNNER, huntersEliminable);
    }

    /** The hunters' win conditions. */
    public String hunterWinConditions() {
        boolean runnersEliminable = !respawn.getSpeedrunner().isEnabled()
                || respawn.getSpeedrunner().getLives() != PlayerStateStore.UNLIMITED_LIVES;
        return conditions(Role.HUNTER, runnersEliminable);
    }

    /**
     * The parts appear in the order of the checks below, so the eliminate text always leads when
     * present.
     */
    private String conditions(Role side, boolean opponentsEliminable) {
        List<String> parts = new ArrayList<>();
        if (opponentsEliminable) {
            parts.add(wincon.getEliminateAll().replace("{role}", messages.rolePlural(side.opposite())));
        }
        if (engine.enabled(null, side, WinConditionEngine.ACQUIRE_ITEM)) {
            parts.add(wincon.getAcquireItem().replace("{item}",
                    pretty(engine.target(null, side, WinConditionEngine.ACQUIRE_ITEM))));
        }
        if (engine.enabled(null, side, WinConditionEngine.EXIT_END)) {
            parts.add(wincon.getExitEnd());
        }
        if (engine.enabled(null, side, WinConditionEngine.KILL_MOB)) {
            parts.add(wincon.getKillMob().replace("{mob}",
                    pretty(engine.target(null, side, WinConditionEngine.KILL_MOB))));
        }
        if (engine.enabled(null, side, WinConditionEngine.REACH_ADVANCEMENT)) {
            // The advancement key goes into the text as configured, without the pretty() rewrite
            // the item and mob targets get.
            parts.add(wincon.getReachAdvancement().replace("{advancement}",
                    engine.target(null, side, WinConditionEngine.REACH_ADVANCEMENT)));
        }
        // The edges include the cancel edge, whose null winner never equals a side, so only this
        // side's own survive-time edge adds a part.
        for (WinConditionEngine.TimeEdge edge : engine.timeEdges(null)) {
            if (edge.winner() == side) {
                parts.add(wincon.getSurviveTime().replace("{time}", DurationFormat.format(edge.seconds())));
            }
        }
        // A side with no conditions at all shows the none text rather than an empty string.
        return parts.isEmpty() ? wincon.getNone() : String.join(", ", parts);
    }

    // DRAGON_EGG reads as "dragon egg".
    private static String pretty(String raw) {
        // A missing target leaves its placeholder blank instead of failing.
        if (raw == null) {
            return "";
        }
        // The prefix is stripped before lowercasing, so "minecraft:dragon_egg" becomes "dragon
        // egg".
        String plain = raw.startsWith("minecraft:") ? raw.substring("minecraft:".length()) : raw;
        return plain.replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
    }
}
