package com.syvolor.jmanhunt.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The typed catalog of config.yml settings that carry value rules (bounds, options, lengths), and
 * the check a new value goes through before it is stored. The entries themselves are grouped by
 * concern in the *SettingEntries classes; paths the catalog does not hold are typed by their field
 * alone (see {@link ConfigService}).
 */
public final class SettingRegistry {

    /**
     * Built once when the class loads; the group order in catalog() sets the order that all()
     * returns.
     */
    private static final Map<String, SettingDescriptor> CATALOG = catalog();

    private SettingRegistry() {
    }

    /** Every catalogued setting, in catalog order. */
    public static List<SettingDescriptor> all() {
        // Returns a copy, so callers cannot change the catalog through it.
        return List.copyOf(CATALOG.values());
    }

    /** The descriptor of {@code path}, or empty when the catalog holds none. */
    public static Optional<SettingDescriptor> find(String path) {
        // A null path gives an empty result rather than a map lookup.
        return Optional.ofNullable(path == null ? null : CATALOG.get(path));
    }

    public static SettingDescriptor bool(String path, boolean def) {
        return new SettingDescriptor(path, SettingType.BOOL, String.valueOf(def), null, null,
                List.of(), Map.of(), false, SettingDescriptor.DynamicBound.NONE, false);
    }

    /** A whole number; a null bound leaves that side open. */
    public static SettingDescriptor intVal(String path, int def, Integer min, Integer max) {
        // Int bounds are widened to Double so that every type shares the same min and max
        // components.
        return new SettingDescriptor(path, SettingType.INT, String.valueOf(def), bound(min), bound(max),
                List.of(), Map.of(), false, SettingDescriptor.DynamicBound.NONE, false);
    }

    /** A whole number whose upper bound is read from another setting when a value is checked. */
    public static SettingDescriptor intDynamic(String path, int def, Integer min,
            SettingDescriptor.DynamicBound max) {
        // The static max stays null; the caller resolves the dynamic bound and passes it to
        // validate.
        return new SettingDescriptor(path, SettingType.INT, String.valueOf(def), bound(min), null,
                List.of(), Map.of(), false, max, false);
    }

    /** A decimal number; a null bound leaves that side open. */
    public static SettingDescriptor floatVal(String path, double def, Double min, Double max) {
        return new SettingDescriptor(path, SettingType.FLOAT, String.valueOf(def), min, max,
                List.of(), Map.of(), false, SettingDescriptor.DynamicBound.NONE, false);
    }

    /** One of {@code options}; {@code def} must be one of them. */
    public static SettingDescriptor option(String path, String def, String... options) {
        return new SettingDescriptor(path, SettingType.OPTION, def, null, null, List.of(options),
                Map.of(), false, SettingDescriptor.DynamicBound.NONE, false);
    }

    public static SettingDescriptor string(String path, String def) {
        return new SettingDescriptor(path, SettingType.STRING, def, null, null, List.of(), Map.of(),
                false, SettingDescriptor.DynamicBound.NONE, false);
    }

    /** Text of exactly {@code length} characters. */
    public static SettingDescriptor stringLength(String path, String def, int length) {
        // Min and max both hold the length, so only that exact length passes: with 2, "ab" passes
        // while "a" and "abc" fail.
        return new SettingDescriptor(path, SettingType.STRING, def, (double) length, (double) length,
                List.of(), Map.of(), false, SettingDescriptor.DynamicBound.NONE, true);
    }

    /** The same setting, marked as taking effect only after a restart. */
    public static SettingDescriptor restart(SettingDescriptor d) {
        // Copies every component and changes only restartRequired; a new record component must be
        // carried over here as well.
        return new SettingDescriptor(d.path(), d.type(), d.defaultValue(), d.min(), d.max(), d.options(),
                d.aliases(), true, d.dynamicMax(), d.lengthBound());
    }

    /**
     * Checks {@code raw} against the descriptor and converts it to the stored value (Boolean,
     * Integer, Double, String or a list of strings).
     *
     * @param dynamicMax the resolved {@link SettingDescriptor#dynamicMax()} bound, or null when the
     *                   descriptor has none
     */
    public static ValidationOutcome validate(SettingDescriptor descriptor, String raw, Double dynamicMax) {
        // A null raw value is treated as empty, so numeric and boolean checks fail rather than
        // throw.
        String trimmed = raw == null ? "" : raw.trim();
        // A resolved dynamic bound replaces the static max; min is always the static one.
        Double max = dynamicMax != null ? dynamicMax : descriptor.max();
        // The switch has no default, so a new SettingType constant will not compile until it has a
        // case here.
        return switch (descriptor.type()) {
            case BOOL -> validateBool(trimmed);
            case INT -> validateInt(trimmed, descriptor.min(), max);
            case FLOAT -> validateFloat(trimmed, descriptor.min(), max);
            // Strings keep their surrounding spaces, which count toward a length bound.
            case STRING -> validateString(descriptor, raw == null ? "" : raw);
            case OPTION -> validateOption(descriptor, trimmed);
            case MULTI -> SettingMulti.validateMulti(descriptor, trimmed);
            case MATERIAL -> SettingMaterials.validateMaterial(trimmed);
        };
    }

    static ValidationOutcome validateBool(String trimmed) {
        if (trimmed.equalsIgnoreCase("true")) return ValidationOutcome.ok(Boolean.TRUE);
        if (trimmed.equalsIgnoreCase("false")) return ValidationOutcome.ok(Boolean.FALSE);
        return ValidationOutcome.fail("manhunt.setting-invalid-boolean", Map.of());
    }

    static ValidationOutcome validateInt(String trimmed, Double min, Double max) {
        int value;
        try {
            // Exact: 1.5 is no whole number, while 10.0 is 10.
            value = new BigDecimal(trimmed).intValueExact();
        } catch (NumberFormatException | ArithmeticException notWhole) {
            return ValidationOutcome.fail("manhunt.setting-invalid-number", Map.of());
        }
        // Bounds are inclusive; a null side is open.
        if ((min != null && value < min) || (max != null && value > max)) return outOfRange(min, max);
        return ValidationOutcome.ok(value);
    }

    static ValidationOutcome validateFloat(String trimmed, Double min, Double max) {
        double value;
        try {
            // parseDouble also accepts NaN and Infinity, which the next check refuses.
            value = Double.parseDouble(trimmed);
        } catch (NumberFormatException notNumber) {
            return ValidationOutcome.fail("manhunt.setting-invalid-number", Map.of());
        }
        if (!Double.isFinite(value)) return ValidationOutcome.fail("manhunt.setting-invalid-number", Map.of());
        if ((min != null && value < min) || (max != null && value > max)) return outOfRange(min, max);
        return ValidationOutcome.ok(value);
    }

    private static ValidationOutcome validateString(SettingDescriptor descriptor, String raw) {
        if (descriptor.lengthBound()) {
            // Length counts UTF-16 chars.
            int length = raw.length();
            if ((descriptor.min() != null && length < descriptor.min())
                    || (descriptor.max() != null && length > descriptor.max())) {
                // An open side shows as "none" in the message.
                return ValidationOutcome.fail("manhunt.setting-invalid-length",
                        Map.of("min", number(descriptor.min()), "max", number(descriptor.max())));
            }
        }
        return ValidationOutcome.ok(raw);
    }

    private static ValidationOutcome validateOption(SettingDescriptor descriptor, String trimmed) {
        for (String option : descriptor.options()) {
            // Stored in the option's declared spelling, whatever case was typed.
            if (option.equalsIgnoreCase(trimmed)) return ValidationOutcome.ok(option);
        }
        return ValidationOutcome.fail("manhunt.setting-invalid-option",
                Map.of("valid", String.join(", ", descriptor.options())));
    }

    private static ValidationOutcome outOfRange(Double min, Double max) {
        return ValidationOutcome.fail("manhunt.setting-out-of-range",
                Map.of("min", number(min), "max", number(max)));
    }

    /** A bound as text: whole numbers without a decimal part, an open side as "none". */
    private static String number(Double bound) {
        if (bound == null) return "none";
        // Example: 5.0 shows as "5" and 0.25 as "0.25".
        return bound == Math.rint(bound) ? String.valueOf(bound.longValue()) : String.valueOf(bound);
    }

    private static Double bound(Integer value) {
        return value == null ? null : value.doubleValue();
    }

    private static Map<String, SettingDescriptor> catalog() {
        List<SettingDescriptor> entries = new ArrayList<>();
        WorldEngineSettingEntries.addAll(entries);
        CinematicSettingEntries.addAll(entries);
        LoungeSettingEntries.addAll(entries);
        ParticleSettingEntries.addAll(entries);
        // The killer roles the spawn-camp guard watches: only the two sides of a match can kill.
        entries.add(SettingMulti.multi("settings.server.anti-spawn-camp.monitored-roles", List.of("HUNTER"),
                "HUNTER", "SPEEDRUNNER"));
        Map<String, SettingDescriptor> byPath = new LinkedHashMap<>();
        // A repeated path replaces the earlier descriptor but keeps the first one's position in
        // the order.
        for (SettingDescriptor entry : entries) byPath.put(entry.path(), entry);
        return Collections.unmodifiableMap(byPath);
    }

    /**
     * The result of a value check: the converted value, or the message key and placeholders that
     * say why the value was refused.
     */
    public record ValidationOutcome(boolean ok, Object value, String messageKey, Map<String, String> placeholders) {

        /**
         * Check ok() first: a successful outcome has a null message key, and a failed one has a
         * null value.
         */
        public static ValidationOutcome ok(Object value) {
            return new ValidationOutcome(true, value, null, Map.of());
        }

        public static ValidationOutcome fail(String messageKey, Map<String, String> placeholders) {
            return new ValidationOutcome(false, null, messageKey, placeholders);
        }
    }
}
