package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.command.FlagStore;
import com.syvolor.jmanhunt.command.StatValues;
import com.syvolor.jmanhunt.match.EffectLedgerService;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.MaxHealthService;

import java.util.function.LongFunction;

/**
 * The game services the compass works with, bundled into one value.
 */
public record CompassGame(MatchQuery queries, MatchAdmin admin, LongFunction<StatValues> matchStats, FlagStore flags,
        MaxHealthService health, EffectLedgerService effects) {
}
