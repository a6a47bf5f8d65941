package com.syvolor.jmhvalidator.core.script;

import java.math.BigDecimal;

/**
 * Numbers as scripts read them.
 */
public final class TagMath {

    private TagMath() {
    }

    /**
     * A whole number without a fraction ("3", not "3.0"), anything else in plain decimal form
     * without an exponent ("1.5", "0.00001"). NaN and the infinities keep Java's names.
     */
    public static String formatNumber(double value) {
        // NaN and the infinities would fail both the long cast and BigDecimal.valueOf, so they are
        // returned before either runs.
        if (!Double.isFinite(value)) {
            return Double.toString(value);
        }
        // The long range bound keeps huge whole values from being clipped by the cast.
        if (value == Math.rint(value) && Math.abs(value) < 0x1p63) {
            return Long.toString((long) value);
        }
        // BigDecimal.valueOf starts from the shortest double text, so 0.1 prints as "0.1" and 1e-5
        // as "0.00001", not as a binary expansion or "1.0E-5".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
