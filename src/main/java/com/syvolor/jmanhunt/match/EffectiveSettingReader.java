package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;

import java.util.Optional;
import java.util.function.BiFunction;

/// Reads settings for one match: a lobby's explicit override wins, and the effective value otherwise falls
/// through to the config default.
final class EffectiveSettingReader {
    private EffectiveSettingReader() {
    }

    static BiFunction<String, String, String> forMatch(long matchId, MatchQuery queries, OverrideService overrides,
                                                       ConfigService config) {
        // The lobby is looked up once when the reader is built, not on every read.
        Integer lobby = queries.lobbyOf(matchId);
        return (mod, path) -> {
            // An override present for the lobby wins even when its value differs from the config
            // default; only an absent override falls through.
            Optional<Object> value = overrides.effectiveValue(lobby, mod, path);
            if (value.isPresent()) return ModifierSettings.renderRaw(value.get());
            return config.modifiers().settings().settingValue(mod, path);
        };
    }
}
