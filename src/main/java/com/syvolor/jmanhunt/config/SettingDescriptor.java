package com.syvolor.jmanhunt.config;

import java.util.List;
import java.util.Map;

/**
 * One setting of config.yml as the catalog describes it: its dotted path, type and default, and
 * the rules a new value must meet.
 *
 * @param path            dotted config path, such as {@code world-engine.general.cell-size}
 * @param type            value type
 * @param defaultValue    default, as text
 * @param min             lower bound (for a {@code lengthBound} string, its length); null when open
 * @param max             upper bound (for a {@code lengthBound} string, its length); null when open
 * @param options         allowed values of an OPTION or MULTI setting, in display order
 * @param aliases         lower-case alias to option, for MULTI input
 * @param restartRequired whether a change takes effect only after a restart
 * @param dynamicMax      an upper bound read from another setting at check time
 * @param lengthBound     whether min and max bound a STRING setting's length
 */
public record SettingDescriptor(
        String path,
        SettingType type,
        String defaultValue,
        Double min,
        Double max,
        List<String> options,
        Map<String, String> aliases,
        boolean restartRequired,
        DynamicBound dynamicMax,
        boolean lengthBound) {

    /** An upper bound that depends on another setting's current value. */
    public enum DynamicBound {
        /**
         * No dynamic bound: validation uses the descriptor's own max.
         */
        NONE,
        /** Half the world engine's cell size ({@code world-engine.general.cell-size}). */
        CELL_HALF
    }
}
