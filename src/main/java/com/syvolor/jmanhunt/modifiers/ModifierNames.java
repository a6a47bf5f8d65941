package com.syvolor.jmanhunt.modifiers;

import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Display-name and file-id helpers for modifiers and presets.
 */
public final class ModifierNames {

    private ModifierNames() {
    }

    /** A display name and the file id derived from it. */
    public record UniqueId(String name, String slug) {
    }

    /**
     * The kebab-case id of a display name: lower case, each run of characters other than letters and
     * digits becomes one dash, and no dash leads or trails. "My Cool Preset!" gives "my-cool-preset".
     */
    public static String kebab(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        boolean dash = false;
        // Locale.ROOT keeps the lowering the same whatever the server's default locale is.
        for (char letter : name.toLowerCase(Locale.ROOT).toCharArray()) {
            // This also accepts letters and digits outside ASCII, so they are kept in the slug.
            if (Character.isLetterOrDigit(letter)) {
                // A pending dash is written only between two kept characters.
                if (dash && out.length() > 0) {
                    out.append('-');
                }
                out.append(letter);
                dash = false;
            } else {
                // A run before the first kept character, or after the last, sets the flag but
                // never writes a dash.
                dash = true;
            }
        }
        return out.toString();
    }

    /**
     * A name free in {@code takenNames} whose slug {@code slugTaken} does not reject: {@code base}
     * itself when both are free, else {@code base 2}, {@code base 3} and so on. A slug that comes out
     * empty uses {@code fallbackSlug} with the same number.
     */
    public static UniqueId uniqueId(String base, Set<String> takenNames, Predicate<String> slugTaken,
            String fallbackSlug) {
        // There is no upper bound. The loop ends at the first number where both the name and the
        // slug are free; the first retry is number 2.
        for (int number = 1; ; number++) {
            String name = number == 1 ? base : base + " " + number;
            String slug = kebab(name);
            if (slug.isEmpty()) {
                // With fallback "modifier", a base with no letter or digit first tries the slug
                // "modifier".
                slug = number == 1 ? fallbackSlug : fallbackSlug + "-" + number;
            }
            // Both must be free, so "My Mod" and "my mod" cannot both be given the id "my-mod".
            if (!takenNames.contains(name) && !slugTaken.test(slug)) {
                return new UniqueId(name, slug);
            }
        }
    }
}
