package com.syvolor.jmanhunt.cinematic;

import com.syvolor.jmanhunt.player.DoubleShiftDetector;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * The viewers' side of the film: a double-shift casts a skip vote, and a viewer who quits
 * leaves the film.
 */
public final class CinematicListener implements Listener {

    private final CinematicHooks hooks;
    private final DoubleShiftDetector shifts;

    public CinematicListener(CinematicHooks hooks, DoubleShiftDetector shifts) {
        this.hooks = hooks;
        this.shifts = shifts;
    }

    /** Counts shift presses of viewers; only the press, not the release, is a tap. */
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        // Only presses count, because releasing shift fires this event too. Players outside the
        // film never cast skip votes, so ordinary sneaking is never counted.
        if (!event.isSneaking() || !hooks.cameraActive(event.getPlayer())) {
            return;
        }
        if (shifts.tap(event.getPlayer().getUniqueId(), System.currentTimeMillis())) {
            hooks.voteSkip(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The tap history is cleared before the viewer leaves, so a rejoining player starts with
        // no half-counted double-shift.
        shifts.reset(event.getPlayer().getUniqueId());
        hooks.leave(event.getPlayer());
    }
}
