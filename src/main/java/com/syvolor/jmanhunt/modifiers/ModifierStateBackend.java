/*
 * Declares a store for global per-modifier enabled flags and per-setting values, each of which can
 * be read, written and cleared by modifier id and setting path.
 */
package com.syvolor.jmanhunt.modifiers;

import java.util.Optional;

public interface ModifierStateBackend {
    Optional<Boolean> globalModifier(String modifierId);

    void setGlobalModifier(String modifierId, boolean enabled);

    boolean clearGlobalModifier(String modifierId);

    Optional<Object> globalValue(String modifierId, String settingPath);

    void setGlobalValue(String modifierId, String settingPath, Object value);

    boolean clearGlobalValue(String modifierId, String settingPath);
}
