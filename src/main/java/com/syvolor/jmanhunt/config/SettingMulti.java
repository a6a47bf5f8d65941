/*
 * Supports MULTI settings, which pick a subset of fixed choices. multi stores the default as one
 * comma-joined string and keeps the choices as options. validateMulti parses a comma list back
 * into canonical, de-duplicated choices ordered as the options are.
 */
package com.syvolor.jmanhunt.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SettingMulti {
    private SettingMulti() {}

    public static SettingDescriptor multi(String path, List<String> defaultEnabled, String... choices) {
        // A null default is treated as empty, so the stored default becomes "".
        List<String> enabled = defaultEnabled == null ? List.of() : defaultEnabled;
        return new SettingDescriptor(path, SettingType.MULTI,
                String.join(",", enabled), null, null, List.of(choices),
                Map.of(), false, SettingDescriptor.DynamicBound.NONE, false);
    }

    public static SettingRegistry.ValidationOutcome validateMulti(SettingDescriptor descriptor, String trimmed) {
        // Empty input is accepted as a selection with nothing enabled.
        if (trimmed.isEmpty()) return SettingRegistry.ValidationOutcome.ok(List.of());
        List<String> enabled = new ArrayList<>();
        // A limit of -1 keeps trailing empty pieces, which are then skipped, so "a,,b," yields a
        // and b.
        for (String piece : trimmed.split(",", -1)) {
            String choice = piece.trim();
            if (choice.isEmpty()) continue;
            String canonical = canonicalChoice(descriptor, choice);
            // One unknown entry rejects the whole input and lists the valid options.
            if (canonical == null) {
                return SettingRegistry.ValidationOutcome.fail("manhunt.setting-invalid-option",
                        Map.of("valid", String.join(", ", descriptor.options())));
            }
            if (!enabled.contains(canonical)) enabled.add(canonical);
        }
        // Worked example with options [fire, ice, wind]: the input "wind, FIRE, fire" gives fire
        // once and wind, sorted to [fire, wind].
        enabled.sort((left, right) -> Integer.compare(
                descriptor.options().indexOf(left), descriptor.options().indexOf(right)));
        return SettingRegistry.ValidationOutcome.ok(List.copyOf(enabled));
    }

    /**
     * An option matched ignoring case wins first. Otherwise the alias map is looked up by the
     * lower-cased choice, so alias keys must be lower case to match. Null means the choice is
     * unknown.
     */
    private static String canonicalChoice(SettingDescriptor descriptor, String choice) {
        for (String option : descriptor.options()) {
            if (option.equalsIgnoreCase(choice)) return option;
        }
        return descriptor.aliases().get(choice.toLowerCase(Locale.ROOT));
    }
}
