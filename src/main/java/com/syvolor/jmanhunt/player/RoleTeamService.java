package com.syvolor.jmanhunt.player;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The player-list identity layer: colours each online player's list name by role and orders the
 * list by role, while {@code settings.players.identity.name-colors} is enabled. A role change
 * re-syncs that player straight away.
 */
public final class RoleTeamService {

    private final PlayerStateStore states;

    private final BooleanSupplier enabled;

    private final BiConsumer<Player, Integer> listOrder;

    /**
     * @param states    the role store, whose changes are followed
     * @param enabled   whether name colours are on, read at each sync
     * @param listOrder sets a player's tab-list order (lower sorts first)
     */
    public RoleTeamService(PlayerStateStore states, BooleanSupplier enabled, BiConsumer<Player, Integer> listOrder) {
        this.states = states;
        this.enabled = enabled;
        this.listOrder = listOrder;
        // Offline players have no list entry to update, so a role change for one of them is
        // skipped here.
        states.addRoleListener((playerId, from, to) -> {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                sync(player);
            }
        });
    }

    /** The player's current role, as the colours show it. */
    public Role roleOf(UUID playerId) {
        return states.role(playerId);
    }

    /** The name colour of a role. */
    public static NamedTextColor colorFor(Role role) {
        // A null role gets the same white as NONE.
        if (role == null) {
            return NamedTextColor.WHITE;
        }
        return switch (role) {
            case HUNTER -> NamedTextColor.RED;
            case SPEEDRUNNER -> NamedTextColor.GREEN;
            case SPECTATOR -> NamedTextColor.GRAY;
            case AFK -> NamedTextColor.YELLOW;
            case NONE -> NamedTextColor.WHITE;
        };
    }

    /**
     * Applies the player's list name and order for their current role; with colours off the
     * plain name and the neutral order are restored.
     */
    public void sync(Player player) {
        if (player == null) {
            return;
        }
        if (!enabled.getAsBoolean()) {
            // Passing null resets the list name to the player's plain name.
            player.playerListName(null);
            // 0 lies outside the role ranks 1 to 5, so every player gets the same value and no
            // role order remains.
            listOrder.accept(player, 0);
            return;
        }
        Role role = states.role(player);
        player.playerListName(Component.text(player.getName(), colorFor(role)));
        listOrder.accept(player, listRank(role));
    }

    /** Re-syncs every online player, after the colour setting changed. */
    public void applyColors() {
        // Each sync reads the setting again, so this both applies and removes the colours.
        for (Player player : Bukkit.getOnlinePlayers()) {
            sync(player);
        }
    }

    /** Tab-list order: speedrunners, hunters, spectators, AFK, then players without a role. */
    private static int listRank(Role role) {
        // The role must not be null here: colorFor accepts null, but a switch on null throws
        // NullPointerException.
        return switch (role) {
            case SPEEDRUNNER -> 5;
            case HUNTER -> 4;
            case SPECTATOR -> 3;
            case AFK -> 2;
            case NONE -> 1;
        };
    }
}
