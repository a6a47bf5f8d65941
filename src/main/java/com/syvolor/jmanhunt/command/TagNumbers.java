/*
 * Evaluates the math tags and returns their results as text, with the text "null" after a warning
 * whenever a tag cannot give a number. isMathTag tells a caller which names belong here, and
 * resolve runs them. It returns pi and e directly and sends distance to its own point reader.
 * Every other name has its arguments read as numbers by numbers, then goes to a one-number
 * function from unary or to the multi-argument switch, where arity checks the count first. No
 * state is kept between calls.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.DoubleUnaryOperator;

/**
 * The math tags. Every number argument is an expression ({@link TagConditions}), so
 * {@code <floor:<gf:score> / 2>} works; angles are in radians. The list forms ({@code sum},
 * {@code average}/{@code avg}, {@code median}, {@code min}, {@code max}) take the numbers as args or
 * as one {@code [a, b]} list. {@code <distance:a,b>} takes two {@code [x, y, z]} lists (a world
 * after them is ignored) or player names. Results are written as the validator's
 * {@link TagMath#formatNumber} writes them.
 */
public final class TagNumbers {

    private TagNumbers() {
    }

    /** True for a math tag name. */
    static boolean isMathTag(String name) {
        // The one-number names live only in unary, whose null for an unknown name lets this check
        // fall through to the switch.
        return unary(name) != null || switch (name) {
            case "round", "log", "atan2", "min", "max", "clamp", "root", "lerp", "smoothstep", "smootherstep",
                    "sum", "average", "avg", "median", "pi", "e", "distance" -> true;
            default -> false;
        };
    }

    /** The one-number functions. */
    private static DoubleUnaryOperator unary(String name) {
        // A null result is how resolve knows to use the multi-argument switch instead.
        return switch (name) {
            case "floor" -> Math::floor;
            case "ceil" -> Math::ceil;
            case "abs" -> Math::abs;
            case "sign" -> Math::signum;
            case "sqrt" -> Math::sqrt;
            case "cbrt" -> Math::cbrt;
            case "cos" -> Math::cos;
            case "sin" -> Math::sin;
            case "tan" -> Math::tan;
            case "arccos", "acos" -> Math::acos;
            case "arcsin", "asin" -> Math::asin;
            case "arctan" -> Math::atan;
            // The reciprocals can divide by zero: csc:0 gives 1/0.0 = Infinity, which resolve's
            // finiteness check turns into "null".
            case "sec" -> value -> 1 / Math.cos(value);
            case "csc" -> value -> 1 / Math.sin(value);
            case "cot" -> value -> 1 / Math.tan(value);
            // asec:0 gives acos(Infinity), which is NaN and so reads as "null".
            case "asec" -> value -> Math.acos(1 / value);
            case "acsc" -> value -> Math.asin(1 / value);
            case "acot" -> value -> Math.atan(1 / value);
            case "log10" -> Math::log10;
            case "ln" -> Math::log;
            case "radtodeg", "r2d" -> Math::toDegrees;
            case "degtorad", "d2r" -> Math::toRadians;
            // The easing input is clamped to 0..1 first, so easein:2 gives 1 and easein:-1 gives
            // 0.
            case "easein" -> value -> clamp01(value) * clamp01(value);
            case "easeout" -> value -> 1 - (1 - clamp01(value)) * (1 - clamp01(value));
            case "easeinout" -> value -> {
                double t = clamp01(value);
                // This is symmetric around 0.5: t = 0.25 gives 2 * 0.0625 = 0.125, and t = 0.75
                // gives 1 - 0.5² / 2 = 0.875.
                return t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
            };
            default -> null;
        };
    }

    /** Runs one math tag; {@code null} with a warning when an argument is not a number. */
    static String resolve(String tag, String name, String args, TagContext context) {
        // pi and e are handled before any number reading because they take no arguments, and any
        // non-blank args are refused.
        if (name.equals("pi") || name.equals("e")) {
            if (args != null && !args.isBlank()) {
                context.scope().warn("Tag <" + name + "> takes no args: " + tag);
                return "null";
            }
            return TagMath.formatNumber(name.equals("pi") ? Math.PI : Math.E);
        }
        // distance is split off early because its arguments are points or player names, which
        // numbers would reject.
        if (name.equals("distance")) {
            return distance(tag, args, context);
        }
        Optional<double[]> numbers = numbers(tag, name, args, context);
        if (numbers.isEmpty()) {
            return "null";
        }
        double[] values = numbers.get();
        DoubleUnaryOperator single = unary(name);
        // The boxed Double lets null stand for a failed arity check, which has already warned.
        Double result = single != null
                ? (arity(tag, name, values, 1, 1, context) ? single.applyAsDouble(values[0]) : null)
                : switch (name) {
                    case "round" -> arity(tag, name, values, 1, 2, context) ? round(values) : null;
                    case "log" -> arity(tag, name, values, 1, 2, context)
                            ? Math.log(values[0]) / Math.log(values.length == 2 ? values[1] : 10) : null;
                    case "atan2" -> arity(tag, name, values, 2, 2, context) ? Math.atan2(values[0], values[1]) : null;
                    case "root" -> arity(tag, name, values, 2, 2, context) ? root(values[0], values[1]) : null;
                    // The order is value, low, high, and the low bound is applied last, so
                    // clamp:15,0,10 gives 10 and a reversed clamp:5,10,0 gives 10.
                    case "clamp" -> arity(tag, name, values, 3, 3, context)
                            ? Math.max(values[1], Math.min(values[2], values[0])) : null;
                    case "lerp" -> arity(tag, name, values, 3, 3, context)
                            ? values[0] + (values[1] - values[0]) * values[2] : null;
                    case "smoothstep", "smootherstep" -> arity(tag, name, values, 3, 3, context)
                            ? smooth(name, values) : null;
                    case "min" -> arity(tag, name, values, 1, Integer.MAX_VALUE, context)
                            ? Arrays.stream(values).min().getAsDouble() : null;
                    case "max" -> arity(tag, name, values, 1, Integer.MAX_VALUE, context)
                            ? Arrays.stream(values).max().getAsDouble() : null;
                    // sum alone skips the arity check, so sum with no arguments gives 0.
                    case "sum" -> Arrays.stream(values).sum();
                    case "average", "avg" -> arity(tag, name, values, 1, Integer.MAX_VALUE, context)
                            ? Arrays.stream(values).average().getAsDouble() : null;
                    // median is the only name isMathTag accepts that reaches this default.
                    default -> arity(tag, name, values, 1, Integer.MAX_VALUE, context) ? median(values) : null;
                };
        if (result == null) {
            return "null";
        }
        // NaN and infinities, such as sqrt:-1 or log:0, are reported instead of being written out.
        if (!Double.isFinite(result)) {
            context.scope().warn("Tag <" + name + "> has no finite result, using null: " + tag);
            return "null";
        }
        return TagMath.formatNumber(result);
    }

    /** The number arguments: the args, or the items of one list arg; each read as an expression. */
    private static Optional<double[]> numbers(String tag, String name, String args, TagContext context) {
        // Blank or null args give zero numbers, which the arity checks then refuse.
        List<String> parts = args == null || args.isBlank() ? List.of() : TagLists.splitTopLevel(args);
        // Exactly one list argument is expanded into its items, so sum:[1, 2, 3] reads the same as
        // sum:1,2,3.
        if (parts.size() == 1 && TagLists.isList(parts.get(0))) {
            parts = TagLists.parse(parts.get(0));
        }
        double[] values = new double[parts.size()];
        for (int index = 0; index < parts.size(); index++) {
            Optional<Double> value = number(parts.get(index));
            // The first part that is not a number stops the whole tag.
            if (value.isEmpty()) {
                context.scope().warn("Tag <" + name + "> needs a number, got '" + parts.get(index).strip() + "': "
                        + tag);
                return Optional.empty();
            }
            values[index] = value.get();
        }
        return Optional.of(values);
    }

    /** One number argument, optionally quoted, read as an expression. */
    static Optional<Double> number(String raw) {
        // When parsePickItem yields nothing, the raw text itself is read, and a null raw reads as
        // empty text.
        return TagConditions.number(CommandPlaceholders.parsePickItem(raw).orElse(raw == null ? "" : raw));
    }

    /**
     * Both bounds are inclusive, and Integer.MAX_VALUE stands for no upper bound.
     */
    private static boolean arity(String tag, String name, double[] values, int least, int most, TagContext context) {
        if (values.length >= least && values.length <= most) {
            return true;
        }
        // The count reads "3" for 3..3, "1 or more" for 1..MAX_VALUE, and "1 or 2" for 1..2.
        String count = least == most ? Integer.toString(least)
                : most == Integer.MAX_VALUE ? least + " or more" : least + " or " + most;
        context.scope().warn("Tag <" + name + "> needs " + count + " numbers: " + tag);
        return false;
    }

    private static double clamp01(double value) {
        return Math.max(0, Math.min(1, value));
    }

    /** {@code round:x} to a whole number, {@code round:x,digits} to that many decimals. */
    private static double round(double[] values) {
        if (values.length == 1) {
            // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
            return Math.round(values[0]);
        }
        // The digits are rounded to a whole number first. round:3.14159,2 scales by 100 to 314 and
        // gives 3.14, while round:1234,-2 scales by 0.01 and gives 1200.
        double scale = Math.pow(10, Math.round(values[1]));
        return Math.round(values[0] * scale) / scale;
    }

    /** The n-th root; an odd root of a negative number stays negative. */
    private static double root(double value, double degree) {
        // Math.pow of a negative number to 1/3 is NaN, so root:-8,3 is taken as -(8^(1/3)) = -2.
        // An even root of a negative number stays NaN and ends as "null".
        if (value < 0 && degree == Math.rint(degree) && ((long) degree) % 2 != 0) {
            return -Math.pow(-value, 1 / degree);
        }
        return Math.pow(value, 1 / degree);
    }

    /** {@code smoothstep:edge0,edge1,x} and its smoother form, 0 below edge0 and 1 above edge1. */
    private static double smooth(String name, double[] values) {
        // smoothstep:0,10,5 gives t = 0.5 and a result of 0.5. Equal edges divide by zero, and the
        // NaN that can follow ends as "null".
        double t = clamp01((values[2] - values[0]) / (values[1] - values[0]));
        return name.equals("smoothstep") ? t * t * (3 - 2 * t) : t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double median(double[] values) {
        // The array is cloned so the caller's values keep their order.
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        int middle = sorted.length / 2;
        // [3, 1, 2] gives 2. [4, 1, 3, 2] sorts to 1, 2, 3, 4 and gives (2 + 3) / 2 = 2.5.
        return sorted.length % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
    }

    /** {@code <distance:a,b>}: each end a {@code [x, y, z]} list (a world after it is ignored) or a player. */
    private static String distance(String tag, String args, TagContext context) {
        // Only a null args becomes an empty list here, and any part count other than two is
        // refused.
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        if (parts.size() != 2) {
            context.scope().warn("Tag <distance> needs two points like <distance:[0, 64, 0],Steve>: " + tag);
            return "null";
        }
        List<double[]> points = new ArrayList<>();
        for (String part : parts) {
            Optional<double[]> point = point(tag, part, context);
            if (point.isEmpty()) {
                return "null";
            }
            points.add(point.get());
        }
        // Only coordinates are compared, never worlds, so [0, 0, 0] and [3, 4, 0] give 5.
        double dx = points.get(0)[0] - points.get(1)[0];
        double dy = points.get(0)[1] - points.get(1)[1];
        double dz = points.get(0)[2] - points.get(1)[2];
        return TagMath.formatNumber(Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    private static Optional<double[]> point(String tag, String raw, TagContext context) {
        if (TagLists.isList(raw)) {
            List<String> items = TagLists.parse(raw);
            // Items after the third, such as a world, yaw and pitch, are dropped before the
            // numbers are read.
            return TagVectors.numbers(tag, "distance", items.size() > 3 ? items.subList(0, 3) : items, context);
        }
        // Anything that is not a list is taken as a player name. Without a roster, no location can
        // be found and the warning follows.
        String player = CommandPlaceholders.parsePickItem(raw).orElse("").strip();
        Optional<TagLocations.TeleportRequest> at = player.isEmpty() || context.roster() == null
                ? Optional.empty() : context.roster().locationOf(player);
        if (at.isEmpty()) {
            context.scope().warn("Tag <distance> found no online player or [x, y, z] point '" + raw.strip() + "': "
                    + tag);
            return Optional.empty();
        }
        // Only the player's coordinates are kept for the distance.
        return Optional.of(new double[] {at.get().x(), at.get().y(), at.get().z()});
    }
}
