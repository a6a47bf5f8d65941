package com.syvolor.jmhvalidator.core.share;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Hex colors as modifiers and presets store them: six hex digits, lower case, no {@code #}.
 */
public final class HexColors {

    /** The theme color used where a modifier or preset has none of its own. */
    public static final String BRAND = "ebca28";

    /**
     * Exactly six digits are required, so a three-digit short form like "f0a" or an alpha pair in
     * eight digits is rejected.
     */
    private static final Pattern HEX = Pattern.compile("[0-9a-f]{6}");

    private HexColors() {}

    /** {@code ff00aa}, {@code #FF00AA} and {@code  #ff00aa } all normalize to {@code ff00aa}; anything else is empty. */
    public static Optional<String> normalize(String raw) {
        if (raw == null) return Optional.empty();
        // Lower-casing first lets the pattern list only a-f. Locale.ROOT keeps the mapping
        // independent of the default locale.
        String s = raw.strip().toLowerCase(Locale.ROOT);
        // Only one '#' is removed, so "##ff00aa" is empty.
        if (s.startsWith("#")) s = s.substring(1);
        return HEX.matcher(s).matches() ? Optional.of(s) : Optional.empty();
    }

    /** The normalized color, or the brand color when it is missing or not a hex color. */
    public static String orBrand(String raw) {
        return normalize(raw).orElse(BRAND);
    }
}
