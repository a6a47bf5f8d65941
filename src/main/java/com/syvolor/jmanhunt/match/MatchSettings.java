/*
 * Reads a setting by path as an untyped Object, or sets one from raw text.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;

public interface MatchSettings {
    Object getSettingValue(String path);

    ConfigService.SetOutcome setSetting(String path, String rawValue);
}
