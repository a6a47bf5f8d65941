package com.syvolor.jmanhunt.gui.menus;

import java.util.Locale;

/** Text helpers of the setting buttons. */
public final class SettingButtons {

    private SettingButtons() {
    }

    /**
     * A dashed key as words, each capitalised: {@code max-players} gives "Max Players" and
     * {@code FIRE-RESISTANCE} gives "Fire Resistance". A {@code namespace:} prefix is dropped.
     */
    public static String prettify(String key) {
        if (key == null || key.isBlank()) {
            // Null and blank keys come back unchanged.
            return key;
        }
        // With no colon, indexOf gives -1 and the whole key is kept. Only the part up to the first
        // colon is dropped.
        String bare = key.substring(key.indexOf(':') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : bare.split("-")) {
            // Doubled or edge dashes give empty words, which are skipped: "--max--players-" gives
            // "Max Players".
            if (word.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                    .append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }
}
