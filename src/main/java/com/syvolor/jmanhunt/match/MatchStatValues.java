/*
 * Answers stat-tag lookups for one fixed match, reading live server state on every call rather
 * than caching anything. Match-wide keys resolve through the match's instance in the store, so
 * they come back empty once the store no longer has it. Player keys need the named player to be
 * online. Unknown keys fall through to Bukkit's statistics when prefixed. Every miss is an empty
 * Optional, never an exception.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.StatValues;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * The live stat values of one match for the stat tags: the match's duration and daytime, and a
 * player's health, hunger, max health, level, match damage and kills, or a Bukkit statistic
 * ({@code bukkit.}/{@code b.} keys).
 */
final class MatchStatValues implements StatValues {
    private final StatsManager stats;
    private final MatchStore store;
    private final long matchId;
    /**
     * May return null for a player; the max-health case maps that to an empty result.
     */
    private final Function<Player, AttributeInstance> maxHealth;
    private final Function<Player, Role> roles;

    MatchStatValues(StatsManager stats, MatchStore store, long matchId,
                    Function<Player, AttributeInstance> maxHealth, Function<Player, Role> roles) {
        this.stats = stats;
        this.store = store;
        this.matchId = matchId;
        this.maxHealth = maxHealth;
        this.roles = roles;
    }

    @Override
    public Optional<String> global(String key) {
        Optional<GameInstance> instance = store.instance(matchId);
        if (instance.isEmpty()) {
            return Optional.empty();
        }
        return switch (key) {
            case "duration" -> Optional.of(String.valueOf(
                    instance.get().elapsedSeconds(System.currentTimeMillis())));
            case "daytime" -> {
                // Daytime is the time of the world holding the match's start center. It is empty
                // when that center or its world is missing.
                Location center = instance.get().startCenter();
                yield center == null || center.getWorld() == null
                        ? Optional.empty()
                        : Optional.of(String.valueOf(center.getWorld().getTime()));
            }
            default -> Optional.empty();
        };
    }

    @Override
    public Optional<String> player(String name, String key) {
        Player player = name == null ? null : Bukkit.getPlayerExact(name);
        if (player == null) {
            return Optional.empty();
        }
        return switch (key) {
            case "health" -> Optional.of(number(player.getHealth()));
            case "hunger" -> Optional.of(String.valueOf(player.getFoodLevel()));
            case "max-health" -> Optional.ofNullable(maxHealth.apply(player)).map(a -> number(a.getValue()));
            case "exp-level" -> Optional.of(String.valueOf(player.getLevel()));
            // Only a participant has match damage; a spectator's or idle player's reads as none.
            case "damage-dealt" -> roles.apply(player).isParticipant()
                    ? stats.matchStats(matchId, player.getUniqueId()).map(s -> number(s.damage))
                    : Optional.empty();
            case "mobs-killed" -> bukkit(player, "mob_kills");
            // Any other key is tried as a Bukkit statistic. For example, "bukkit.jump" and
            // "b.jump" both reach Statistic.JUMP, while an unprefixed unknown key stays empty.
            default -> bukkitKey(key).flatMap(stat -> bukkit(player, stat));
        };
    }

    private static Optional<String> bukkitKey(String key) {
        if (key.startsWith("bukkit.")) {
            return Optional.of(key.substring("bukkit.".length()));
        }
        // Two characters is the length of the "b." prefix.
        return key.startsWith("b.") ? Optional.of(key.substring(2)) : Optional.empty();
    }

    // Only statistics without a qualifier have a single value to read.
    private static Optional<String> bukkit(Player player, String name) {
        try {
            // Upper-casing lets lower-case keys match enum names; an unknown name makes valueOf
            // throw, which is caught below as empty.
            Statistic statistic = Statistic.valueOf(name.toUpperCase(Locale.ROOT));
            // Block, item and entity statistics need a qualifier that a tag key cannot give, so
            // they read as empty.
            if (statistic.getType() != Statistic.Type.UNTYPED) {
                return Optional.empty();
            }
            return Optional.of(String.valueOf(player.getStatistic(statistic)));
        } catch (IllegalArgumentException unknown) {
            return Optional.empty();
        }
    }

    // Whole numbers print without a fraction; others keep two decimals.
    private static String number(double value) {
        // For example, 20.0 prints as "20" and 7.5 prints as "7.50".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
