package com.syvolor.jmanhunt.match;

import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Puts a player's max health back to the game's default once they are out of a match, since
 * modifier commands may have changed it during the match.
 */
public final class MaxHealthService {
    private final MatchQuery queries;
    private final Consumer<String> warn;
    private final Function<Player, AttributeInstance> attribute;

    /**
     * @param queries   the match lookups (a player still in a match keeps their max health)
     * @param admin     the match administration (not needed for the reset itself)
     * @param warn      the warning sink
     * @param attribute the max-health attribute of a player
     */
    public MaxHealthService(MatchQuery queries, MatchAdmin admin, Consumer<String> warn,
                            Function<Player, AttributeInstance> attribute) {
        this.queries = queries;
        this.warn = warn;
        this.attribute = attribute;
    }

    /**
     * Restores the default max health of a player who is in no running match (a changed base is
     * reset, and health above the restored maximum is lowered to it).
     */
    public void reset(Player player) {
        // A player whose only match is ending counts as out of it and is reset.
        if (queries.instanceOf(player.getUniqueId()).filter(i -> !i.ending()).isPresent()) {
            return;
        }
        AttributeInstance max = attribute.apply(player);
        if (max == null) {
            warn.accept("Player " + player.getName() + " has no max-health attribute; leaving it.");
            return;
        }
        // Only the base is reset; attribute modifiers stay and still count in getValue.
        if (max.getBaseValue() != max.getDefaultValue()) {
            max.setBaseValue(max.getDefaultValue());
        }
        // Health is lowered after the reset. For example, max 40 back to 20 with 35 health leaves
        // 20.
        if (player.getHealth() > max.getValue()) {
            player.setHealth(max.getValue());
        }
    }
}
