package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.SharedRandomRolls;
import com.syvolor.jmanhunt.config.ConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

// Stateless command-list helpers for a modifier behavior. resolve reads one list (console/player/
// hunter/speedrunner) and, under pick-random selection, draws the configured number of entries (at
// least one). shared resolves all four lists against one draw map so they see the same shared rolls.
public final class ModifierCommandLists {
    private ModifierCommandLists() {
    }

    static List<String> resolve(ConfigService config,
                                String modifier,
                                String behaviorId,
                                String which
    ) {
        List<String> commands = config.commandList(modifier, behaviorId, which);
        if (ModifierTriggers.parseSelection(config.selection(modifier, behaviorId))
                != ModifierTriggers.Selection.PICK_RANDOM) {
            return commands;
        }
        // A configured count of zero or less still picks one command.
        int count = Math.max(1, config.pickCount(modifier, behaviorId));
        // ThreadLocalRandom is used, so each resolve call draws independently; only shared() makes
        // the lists agree.
        return ModifierTriggers.pickCommands(commands, count, ThreadLocalRandom.current());
    }

    // One draw map shared across all four lists, so they agree on every shared random roll; the
    // result is empty when shared picks are off.
    static Map<String, List<String>> shared(ConfigService config,
                                            String modifier,
                                            String behaviorId,
                                            boolean hasRandom,
                                            java.util.function.Function<String, String> roll
    ) {
        // When hasRandom is false the map stays empty, and callers must then resolve each list
        // themselves.
        Map<String, List<String>> shared = new HashMap<>();
        if (hasRandom) {
            // One draws map is passed through all four lists in turn, so a shared roll drawn while
            // resolving "console" is reused for the later lists.
            Map<String, String> draws = new HashMap<>();
            for (String which : List.of("console", "player", "hunter", "speedrunner")) {
                shared.put(which, SharedRandomRolls.preresolveSharedRandoms(
                        resolve(config, modifier, behaviorId, which), draws, roll));
            }
        }
        return shared;
    }
}
