package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.OptionsNode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Value checks across a behavior's {@code options}: an unknown scope type, an
 * unknown selection, an unknown pre-start-order, an interval that is not a
 * number or disables the behavior, a deviation nothing can realize, a chance
 * outside {@code 0.0..1.0}, a negative delay, a pick-random count below one.
 *
 * <p>A string holding a number is read as the number it is; anything else is
 * left unchecked here.
 */
public final class TriggerParams {

    /** The interval-settings default the deviation is clamped against. */
    private static final double DEFAULT_INTERVAL = 60.0;

    /**
     * Holds only static checks, so no instance is ever needed.
     */
    private TriggerParams() {
    }

    /** The value issues within one behavior, in field order. */
    public static List<Diagnostic> check(String modifierId, String blockId,
            OptionsNode options) {
        // A fresh list each call, so callers may add to it; a null options node yields it empty,
        // not null.
        List<Diagnostic> found = new ArrayList<>();
        if (options == null) {
            return found;
        }

        // The three scope checks come first, so their warnings lead the list in this order.
        checkScope(found, modifierId, blockId,
                "options.interval-settings",
                options.intervalBehavior());
        checkScope(found, modifierId, blockId,
                "options.success-chance",
                options.chanceBehavior());
        checkScope(found, modifierId, blockId,
                "options.execution.pick-random",
                options.pickBehavior());
        checkSelection(found, modifierId, blockId, options.selection());
        checkPreStartOrder(found, modifierId, blockId, options.preStartOrder());

        // Parsed once and shared, so checkInterval and checkDeviation judge the same value; null
        // means absent or not numeric.
        Double interval = asDouble(options.interval());
        checkInterval(found, modifierId, blockId, interval);
        // Runs after checkInterval, so an unusable interval is reported before the deviation that
        // depends on it.
        checkDeviation(found, modifierId, blockId, options, interval);
        checkChance(found, modifierId, blockId, options.chance());

        checkDelay(found, modifierId, blockId, options.delay());
        checkCount(found, modifierId, blockId, options.pickCount());
        return found;
    }

    /** A scope that is neither PER_INVOKE nor PER_EXECUTOR. */
    private static void checkScope(List<Diagnostic> found, String modifierId,
            String blockId, String keyPath, Object rawValue) {
        String value = asText(rawValue);
        // Null covers both absence and a map or list, which are skipped here rather than reported;
        // matching trims and ignores case, so " per_invoke " passes.
        if (value == null || isOneOf(value, "PER_INVOKE", "PER_EXECUTOR")) {
            return;
        }
        found.add(option(modifierId, blockId, keyPath,
                "Unknown behavior '" + value.trim() + "' in behavior '" + blockId + "' "
                        + keyPath + "; using PER_INVOKE."));
    }

    /** A selection that is neither IN_ORDER nor PICK_RANDOM. */
    private static void checkSelection(List<Diagnostic> found, String modifierId,
            String blockId, Object rawValue) {
        String value = asText(rawValue);
        if (value == null || isOneOf(value, "IN_ORDER", "PICK_RANDOM")) {
            return;
        }
        found.add(option(modifierId, blockId, "options.execution",
                "Unknown selection '" + value.trim() + "' in behavior '" + blockId
                        + "' options.execution; using IN_ORDER."));
    }

    /** A pre-start-order that is neither BEFORE nor AFTER. */
    private static void checkPreStartOrder(List<Diagnostic> found, String modifierId,
            String blockId, Object rawValue) {
        String value = asText(rawValue);
        if (value == null || isOneOf(value, "BEFORE", "AFTER")) {
            return;
        }
        found.add(option(modifierId, blockId, "on-start",
                "Unknown pre-start-order '" + value.trim() + "' in behavior '"
                        + blockId + "' on-start; running BEFORE."));
    }

    /** An interval that is not a number, or below zero. */
    private static void checkInterval(List<Diagnostic> found, String modifierId,
            String blockId, Double interval) {
        // A missing or non-numeric interval gives no warning here.
        if (interval == null) {
            return;
        }
        String keyPath = "options.interval-settings";
        // NaN must be tested first, since every comparison with NaN is false and "interval < 0.0"
        // would let it through; a "NaN" string parses to NaN and lands here.
        if (interval.isNaN()) {
            found.add(option(modifierId, blockId, keyPath,
                    "Interval in behavior '" + blockId + "' " + keyPath
                            + " is not a number; firing every tick."));
        } else if (interval < 0.0) {
            found.add(option(modifierId, blockId, keyPath,
                    "Negative interval " + interval + " in behavior '" + blockId + "' "
                            + keyPath + " disables the behavior."));
        }
    }

    /**
     * A deviation that cannot apply as written: not a number or below zero;
     * above the default interval with no interval set; above a positive
     * interval; or any positive deviation with an interval that is not a
     * number or not positive.
     */
    private static void checkDeviation(List<Diagnostic> found, String modifierId,
            String blockId, OptionsNode options, Double interval) {
        Double deviation = asDouble(options.deviation());
        if (deviation == null) {
            return;
        }
        String keyPath = "options.interval-settings";
        // Each branch returns, so one deviation gets at most one warning.
        if (deviation.isNaN()) {
            found.add(option(modifierId, blockId, keyPath,
                    "Deviation in behavior '" + blockId + "' " + keyPath
                            + " is not a number; using 0."));
            return;
        }
        if (deviation < 0.0) {
            found.add(option(modifierId, blockId, keyPath,
                    "Negative deviation " + deviation + " in behavior '" + blockId
                            + "' " + keyPath + "; using 0."));
            return;
        }
        // With no interval the default of 60.0 is the ceiling: a deviation of 75 is reported as
        // clamped to 60.0, while 60 exactly passes.
        if (interval == null) {
            if (deviation > DEFAULT_INTERVAL) {
                found.add(option(modifierId, blockId, keyPath,
                        "Deviation " + deviation + " in behavior '" + blockId + "' "
                                + keyPath + " is above the default interval "
                                + DEFAULT_INTERVAL + "; clamped to " + DEFAULT_INTERVAL
                                + "."));
            }
            return;
        }
        // Only a positive deviation is reported with a NaN, zero or negative interval; a deviation
        // of 0 has nothing to drop.
        if (interval.isNaN() || interval <= 0.0) {
            if (deviation > 0.0) {
                found.add(option(modifierId, blockId, keyPath,
                        "Deviation " + deviation + " in behavior '" + blockId + "' "
                                + keyPath + " has no effect with interval " + interval
                                + "; using 0."));
            }
            return;
        }
        // Equal values pass; interval 10 with deviation 12 reports a clamp to 10.0.
        if (deviation > interval) {
            found.add(option(modifierId, blockId, keyPath,
                    "Deviation " + deviation + " in behavior '" + blockId + "' "
                            + keyPath + " is above interval " + interval
                            + "; clamped to " + interval + "."));
        }
    }

    /** A chance that is not a number, or outside {@code 0.0..1.0}. */
    private static void checkChance(List<Diagnostic> found, String modifierId,
            String blockId, Object rawValue) {
        Double chance = asDouble(rawValue);
        if (chance == null) {
            return;
        }
        String keyPath = "options.success-chance";
        // Tested before the range check because NaN fails both comparisons and would otherwise go
        // unreported.
        if (chance.isNaN()) {
            found.add(option(modifierId, blockId, keyPath,
                    "Chance in behavior '" + blockId + "' " + keyPath
                            + " is not a number; using 1.0."));
        } else if (chance < 0.0 || chance > 1.0) {
            // Clamps into range for the message only: -0.5 reports 0.0 and 1.7 reports 1.0.
            double effective = Math.min(1.0, Math.max(0.0, chance));
            found.add(option(modifierId, blockId, keyPath,
                    "Chance " + chance + " in behavior '" + blockId + "' " + keyPath
                            + " is outside 0.0-1.0; clamped to " + effective + "."));
        }
    }

    /** A negative whole-number delay, which behaves like zero. */
    private static void checkDelay(List<Diagnostic> found, String modifierId,
            String blockId, Object rawValue) {
        Long delay = asLong(rawValue);
        // Only whole numbers are checked; a fractional or non-numeric delay gives null and no
        // warning.
        if (delay == null || delay >= 0) {
            return;
        }
        found.add(option(modifierId, blockId, "options",
                "Negative delay " + delay + " in behavior '" + blockId + "' "
                        + "options behaves like 0."));
    }

    /** A pick-random count within int range that is below one; counts outside int range are skipped. */
    private static void checkCount(List<Diagnostic> found, String modifierId,
            String blockId, Object rawValue) {
        Long count = asLong(rawValue);
        // Out-of-int-range counts return before the count < 1 test, so such a count is never
        // reported, even if very negative.
        if (count == null || count < Integer.MIN_VALUE || count > Integer.MAX_VALUE) {
            return;
        }
        String keyPath = "options.execution.pick-random";
        if (count < 1) {
            found.add(option(modifierId, blockId, keyPath,
                    "Count " + count + " in behavior '" + blockId + "' " + keyPath
                            + " behaves like 1."));
        }
    }

    private static Diagnostic option(String modifierId, String blockId,
            String keyPath, String message) {
        return new Diagnostic(new Provenance(modifierId, blockId, keyPath, -1), -1,
                Severity.WARNING, DiagnosticCode.W_OPTION_VALUE, message);
    }

    private static boolean isOneOf(String value, String first, String second) {
        // Both sides are trimmed and case is ignored, so "before" and " AFTER " both match.
        return value.trim().equalsIgnoreCase(first) || value.trim().equalsIgnoreCase(second);
    }

    /**
     * The scalar's text form for an enum check, or null when there is none. A
     * map or list has no text form.
     */
    private static String asText(Object rawValue) {
        // String.valueOf turns any other scalar, such as a number or boolean, into text, so 5 is
        // checked as "5".
        return rawValue == null || rawValue instanceof Map
                || rawValue instanceof List ? null : String.valueOf(rawValue);
    }

    /**
     * The raw value read as a number, or null when there is none. A
     * {@link Number} is taken as is; a string is read as the number it holds,
     * and one holding no number gives null.
     */
    public static Double asDouble(Object rawValue) {
        // Any Number subtype converts directly, including ones that may lose precision as a
        // double.
        if (rawValue instanceof Number number) {
            return number.doubleValue();
        }
        if (rawValue instanceof String text) {
            try {
                // Double.parseDouble trims leading and trailing whitespace and accepts "NaN" and
                // "Infinity", so those reach the NaN and range checks.
                return Double.parseDouble(text);
            } catch (NumberFormatException unparseable) {
                return null;
            }
        }
        return null;
    }

    /**
     * The raw value read as a whole number, or null when there is none. The
     * whole-number counterpart of {@link #asDouble}: an integral number is
     * taken as is, another number only when it is finite, whole and within
     * long range, and a string is read as the whole number it holds.
     */
    public static Long asLong(Object rawValue) {
        // Integral boxes convert exactly, with no range or fraction check.
        if (rawValue instanceof Integer || rawValue instanceof Long
                || rawValue instanceof Short || rawValue instanceof Byte) {
            return ((Number) rawValue).longValue();
        }
        if (rawValue instanceof Number number) {
            double value = number.doubleValue();
            // Whole and finite, within about ±9.22e18: 3.0 gives 3, 3.5 and infinities give null.
            if (!Double.isNaN(value) && !Double.isInfinite(value) && value == Math.floor(value)
                    && value >= -9.223372036854776E18 && value <= 9.223372036854776E18) {
                return (long) value;
            }
            return null;
        }
        if (rawValue instanceof String text) {
            try {
                // Long.parseLong accepts no whitespace or decimal point, so "3.0" and " 3" give
                // null.
                return Long.parseLong(text);
            } catch (NumberFormatException unparseable) {
                return null;
            }
        }
        return null;
    }
}
