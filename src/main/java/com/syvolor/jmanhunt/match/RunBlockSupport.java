package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Execution-layer helpers for modifiers' {@code <runblock>} tag: target
 * resolution against the online players and once-per-match warnings.
 */
public final class RunBlockSupport {

    private RunBlockSupport() {}

    /**
     * The players a {@code <runblock>} targets: the online player whose name
     * matches the caller's executor (case-insensitive), or nobody when there
     * is no executor or no such player is online.
     */
    public static List<Player> targets(TagContext caller, Collection<Player> online) {
        String executor = caller.scope().executorName();
        if (executor == null) {
            return List.of();
        }
        // The first case-insensitive match wins; if names differing only in case were online, only
        // one would be targeted.
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(executor)) {
                return List.of(player);
            }
        }
        return List.of();
    }

    /**
     * Warns about {@code problem} in modifier {@code name} once per match:
     * the first occurrence is recorded and sent, repeats stay quiet.
     */
    public static void warnOnce(
            Map<Long, Set<String>> warned,
            Consumer<String> warn,
            long matchId,
            String name,
            String problem) {
        // The key combines modifier name and problem, so the same problem in two modifiers warns
        // twice, but a repeat in the same match does not.
        String key = name + ":" + problem;
        // Set.add returns false for a key already recorded, which is what keeps repeats quiet.
        // Entries are per match and grow until the caller clears the map.
        if (warned.computeIfAbsent(matchId, ignored -> new HashSet<>()).add(key)) {
            warn.accept("Tag <runblock> in modifier '" + name + "' hit " + problem + "; skipping.");
        }
    }
}
