package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Numbers and vectors in tag arguments: finite scalars, {@code [x, y, z]} and {@code [x, z]}.
 */
public final class TagVectors {

    private TagVectors() {
    }

    /** A vector as a list literal, {@code [x, y, z]}. */
    public static String formatVec(double[] vector) {
        List<String> items = new ArrayList<>(vector.length);
        for (double value : vector) {
            items.add(TagMath.formatNumber(value));
        }
        return TagLists.format(items);
    }

    /** One finite number, optionally quoted; warns and yields empty otherwise. */
    public static Optional<Double> scalar(String tag, String op, String raw, TagContext context) {
        Optional<Double> value = parse(raw);
        if (value.isEmpty()) {
            context.scope().warn("Tag <" + op + "> needs a number, got '" + (raw == null ? "" : raw.strip())
                    + "': " + tag);
        }
        return value;
    }

    /** Three finite numbers, {@code x, y, z}; warns and yields empty otherwise. */
    public static Optional<double[]> numbers(String tag, String op, List<String> items, TagContext context) {
        return vector(tag, op, items, 3, "[x, y, z]", context);
    }

    /** Two finite numbers, {@code x, z}; warns and yields empty otherwise. */
    public static Optional<double[]> numbers2d(String tag, String op, List<String> items, TagContext context) {
        return vector(tag, op, items, 2, "[x, z]", context);
    }

    /**
     * The count is checked first, so a wrong-sized list gets the shape warning. Parsing stops at
     * the first bad item and names it, so a partly filled array is never returned.
     */
    private static Optional<double[]> vector(String tag, String op, List<String> items, int size, String shape,
            TagContext context) {
        if (items.size() != size) {
            context.scope().warn("Tag <" + op + "> needs numbers like " + shape + ": " + tag);
            return Optional.empty();
        }
        double[] values = new double[size];
        for (int index = 0; index < size; index++) {
            Optional<Double> value = parse(items.get(index));
            if (value.isEmpty()) {
                context.scope().warn("Tag <" + op + "> needs numbers like " + shape + ", got '"
                        + items.get(index).strip() + "': " + tag);
                return Optional.empty();
            }
            values[index] = value.get();
        }
        return Optional.of(values);
    }

    /** One finite number from a list item, empty when the item is not one. */
    static Optional<Double> parse(String raw) {
        // The item goes through parsePickItem first; when that yields nothing, the item is not a
        // number.
        Optional<String> item = CommandPlaceholders.parsePickItem(raw);
        if (item.isEmpty()) {
            return Optional.empty();
        }
        try {
            // Double.parseDouble accepts "NaN", "Infinity" and overflows such as "1e999" (which
            // parse to infinity). The finite check turns all of these into empty.
            double value = Double.parseDouble(item.get().strip());
            return Double.isFinite(value) ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException unparsable) {
            return Optional.empty();
        }
    }
}
