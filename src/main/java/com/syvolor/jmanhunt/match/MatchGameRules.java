package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.MatchConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;

/**
 * The game-state actions around matches ({@code advanced.advanced-match-controls.game-rules}): as a
 * match starts, every world gets the managed gamerules, their former values kept, and its daytime
 * reset, on a parallel start only with {@code reset-daytime-on-parallel-start}; once no other match
 * runs, the end of a match gives the rules their former values back. Like the vanilla commands and
 * the clock tags, they act on every world.
 */
final class MatchGameRules {
    static final String PATH = "advanced.advanced-match-controls.game-rules";

    private final ConfigService config;
    private final MatchQuery queries;
    private final MatchLiveness liveness;
    private final JManhuntLogger log;
    /** The values the managed rules had before a match set them, by world name. */
    private final Map<String, Map<GameRule<Object>, Object>> former = new HashMap<>();

    MatchGameRules(ConfigService config, MatchQuery queries, MatchLiveness liveness, JManhuntLogger log) {
        this.config = config;
        this.queries = queries;
        this.liveness = liveness;
        this.log = log;
    }

    void matchStarted(long matchId) {
        // A missing, differently typed or disabled game-rules section leaves every world
        // untouched, daytime included.
        if (!(config.getValue(PATH) instanceof MatchConfig.GameRules settings) || !settings.isEnabled()) {
            return;
        }
        // Daytime is reset for the first running match, and on parallel starts only when the
        // option is set.
        if (settings.isResetDaytimeOnParallelStart() || !liveness.otherMatchesRunning(matchId)) {
            Bukkit.getWorlds().forEach(world -> world.setTime(0L));
        }
        settings.getRules().forEach(this::apply);
    }

    /**
     * Any other live, non-ending match keeps the rules in place; only the last one out restores
     * them.
     */
    void matchEnded(long matchId) {
        // Matches that are ending themselves no longer hold the rules.
        if (queries.liveInstances().stream().anyMatch(i -> i.matchId() != matchId && !i.ending())) {
            return;
        }
        former.forEach((name, rules) -> {
            World world = Bukkit.getWorld(name);
            if (world != null) {
                rules.forEach(world::setGameRule);
            }
        });
        // Clearing lets the next first match capture fresh former values.
        former.clear();
    }

    @SuppressWarnings("unchecked")
    private void apply(String name, String raw) {
        NamespacedKey key = NamespacedKey.fromString(name.trim());
        // An unparsable key or a rule unknown to the registry yields no value and is warned about
        // below.
        GameRule<Object> rule = key == null ? null : (GameRule<Object>) Registry.GAME_RULE.get(key);
        // A null value is read as empty text, which fails parsing and is skipped with a warning.
        Object value = rule == null ? null : parse(rule.getType(), raw == null ? "" : raw.trim());
        if (value == null) {
            log.warning("Skipping the managed gamerule '" + name + ": " + raw + "' (" + PATH + ").");
            return;
        }
        for (World world : Bukkit.getWorlds()) {
            former.computeIfAbsent(world.getName(), w -> new HashMap<>())
                    .putIfAbsent(rule, world.getGameRuleValue(rule));
            world.setGameRule(rule, value);
        }
    }

    /**
     * Only boolean and integer rules are handled; any other rule type parses to null and is
     * skipped. Booleans must read true or false in any case.
     */
    private static Object parse(Class<?> type, String raw) {
        if (type == Boolean.class) {
            return raw.equalsIgnoreCase("true") || raw.equalsIgnoreCase("false") ? Boolean.valueOf(raw) : null;
        }
        try {
            return type == Integer.class ? Integer.valueOf(raw) : null;
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }
}
