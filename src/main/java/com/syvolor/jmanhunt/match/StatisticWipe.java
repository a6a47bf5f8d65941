package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.player.Role;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Resets a player's vanilla statistics — untyped, block, item, and entity
 * families — to zero when they switch into participation. The wipe is
 * best-effort: a write the server rejects is skipped, never the whole call.
 */
public final class StatisticWipe {

    private StatisticWipe() {}

    /**
     * Wipes {@code player}'s statistics when the role switched from a
     * non-participant to a participant.
     */
    public static void wipeOnRoleSwitch(Role source, Role target, Player player) {
        // Switches between two participant roles, or into a non-participant role, keep the
        // statistics.
        if (!source.isParticipant() && target.isParticipant()) {
            wipe(player);
        }
    }

    /** Zeroes every vanilla statistic of {@code player}; a {@code null} player is ignored. */
    public static void wipe(Player player) {
        if (player == null) {
            return;
        }
        for (Statistic stat : Statistic.values()) {
            switch (stat.getType()) {
                case UNTYPED -> wipeUntyped(player, stat);
                // Block and item statistics are tried against every material; most pairs are
                // rejected, so each pair gets its own try.
                case BLOCK, ITEM -> wipeMaterials(player, stat);
                case ENTITY -> wipeEntities(player, stat);
                // Other statistic types are left unchanged.
                default -> {
                }
            }
        }
    }

    /** Zeroes an untyped statistic, skipping it if the server rejects the write. */
    private static void wipeUntyped(Player player, Statistic stat) {
        try {
            // The catch is per statistic, so one rejected write does not stop the remaining ones.
            player.setStatistic(stat, 0);
        } catch (RuntimeException inapplicable) {
            // Rejected by the server; nothing to wipe.
        }
    }

    /** Zeroes a per-material statistic for every material, skipping rejected pairs. */
    private static void wipeMaterials(Player player, Statistic stat) {
        for (Material material : Material.values()) {
            try {
                player.setStatistic(stat, material, 0);
            } catch (RuntimeException unsupported) {
                // A material this statistic cannot carry.
            }
        }
    }

    /** Zeroes a per-entity-type statistic for every type, skipping rejected pairs. */
    private static void wipeEntities(Player player, Statistic stat) {
        for (EntityType type : EntityType.values()) {
            try {
                player.setStatistic(stat, type, 0);
            } catch (RuntimeException unsupported) {
                // A type this statistic cannot carry.
            }
        }
    }
}
