package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.core.BukkitPluginHandle;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Fake spectators watch a match from inside it without the vanilla spectator game mode: they
 * are put in adventure mode and made invisible, and {@link FakeSpectatorListener} keeps them
 * from touching the match. Players of the spectator role also fly, to keep up with the match;
 * players held at a headstart stay on the ground. Leaving the mode restores the game mode they had.
 * Mode changes are published to the mode listeners as {@code (player, enabled)}.
 */
public final class FakeSpectatorService {

    /** Each fake spectator's game mode from before the mode. */
    private final Map<UUID, GameMode> previousModes = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lets a listener be added while fire is iterating.
     */
    private final List<BiConsumer<Player, Boolean>> modeListeners = new CopyOnWriteArrayList<>();

    private final PlayerStateStore states;

    /** The plugin handle is taken for the wiring; the mode reads the roles. */
    public FakeSpectatorService(BukkitPluginHandle plugin, PlayerStateStore states) {
        this.states = states;
    }

    /** Whether the player is currently a fake spectator. */
    public boolean isFakeSpectator(Player player) {
        // Being in the mode means exactly having an entry in previousModes.
        return player != null && previousModes.containsKey(player.getUniqueId());
    }

    /** Puts the player in fake-spectator mode; a player already in it is left alone. */
    public void enable(Player player) {
        if (player == null || isFakeSpectator(player)) {
            return;
        }
        // The earlier game mode is stored before it is changed, so that disable can restore it.
        // The entry also marks the player as a fake spectator.
        previousModes.put(player.getUniqueId(), player.getGameMode());
        player.setGameMode(GameMode.ADVENTURE);
        // The effect has infinite duration and level 0, with no ambient flag, particles or icon,
        // so nothing shows on the player.
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, PotionEffect.INFINITE_DURATION, 0,
                false, false, false));
        // The role is read only now; a later role change does not add or remove flight.
        if (states.role(player) == Role.SPECTATOR) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }
        fire(player, true);
    }

    /** Takes the player out of fake-spectator mode, restoring their earlier game mode. */
    public void disable(Player player) {
        if (player == null) {
            return;
        }
        // Removing the entry first makes a second disable return here without touching the player.
        GameMode before = previousModes.remove(player.getUniqueId());
        if (before == null) {
            return;
        }
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        // Flight stays allowed only for game modes that fly on their own. Turning it off also ends
        // the flying set by enable.
        player.setAllowFlight(before == GameMode.CREATIVE || before == GameMode.SPECTATOR);
        player.setGameMode(before);
        fire(player, false);
    }

    /** Registers a listener told {@code (player, enabled)} on every mode change. */
    public void addModeListener(BiConsumer<Player, Boolean> listener) {
        modeListeners.add(listener);
    }

    /**
     * Listeners run on the caller's thread, in registration order.
     */
    private void fire(Player player, boolean enabled) {
        for (BiConsumer<Player, Boolean> listener : modeListeners) {
            listener.accept(player, enabled);
        }
    }
}
