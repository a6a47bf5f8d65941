package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.SpectatorMessages;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * The spectators' lock snowball: a fake spectator whose snowball hits a player follows that
 * player for {@link #LOCK_SECONDS} seconds (a spectate lock of the {@link SpectatorToolbarService});
 * the hit itself does nothing to the player. A thrown snowball recharges after the snowball
 * cooldown ({@code settings.players.spectator.toolbar.snowball.cooldown-seconds}).
 */
public final class SpectatorSnowballService {

    /** How long a snowball lock lasts. */
    public static final int LOCK_SECONDS = 15;

    private final BukkitPluginHandle plugin;

    private final SpectatorToolbarService toolbar;

    public SpectatorSnowballService(BukkitPluginHandle plugin, SpectatorToolbarService toolbar, MessageService messages,
            SpectatorMessages texts, SoundService sounds) {
        this.plugin = plugin;
        this.toolbar = toolbar;
    }

    /**
     * A snowball thrown by {@code thrower} hit {@code hit}.
     *
     * @return whether it locked the thrower to a player
     */
    public boolean onSnowballHit(Player thrower, Entity hit) {
        // A block hit has no hit entity, and mobs are not players, so neither one locks.
        return hit instanceof Player target && toolbar.lock(thrower, target, LOCK_SECONDS);
    }

    /**
     * A player uses what they hold: a fake spectator's toolbar snowball may be thrown, and comes back
     * after the cooldown.
     *
     * @return whether it is a toolbar snowball being thrown
     */
    public boolean onThrow(Player thrower) {
        // Only a fake spectator holding the lock button in the main hand qualifies. Any other item
        // or player falls through to the normal rules.
        if (!toolbar.fakes().isFakeSpectator(thrower) || !toolbar.toolbarButton(
                thrower.getInventory().getItemInMainHand()).filter(SpectatorToolbarService.LOCK_BUTTON::equals)
                .isPresent()) {
            return false;
        }
        // Seconds become ticks at 20 per second; for example, 5 s is 100 ticks. A cooldown of 0
        // still waits 1 tick. The recharge only refills empty slots, so an unthrown snowball is
        // not duplicated.
        plugin.runLater(() -> toolbar.rechargeSnowball(thrower), Math.max(1L, toolbar.snowballCooldownSeconds() * 20L));
        return true;
    }
}
