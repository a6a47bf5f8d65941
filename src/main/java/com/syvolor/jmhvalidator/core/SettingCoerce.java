/*
 * Turns loosely typed setting values (strings, numbers, booleans, nested lists) into canonical
 * values for a SettingType, so a caller can compare the result with the input through sameRaw to
 * see whether the input was already valid. coerce dispatches on the type to a parser or clamp
 * helper and returns null on failure, while clampDefault falls back to zero so a default always
 * yields a usable value. Numeric ranges come from an allowed map with min and max keys, and enum
 * and list choices come from an allowed list. Material-like types consult the optional
 * KnownMaterials and accept any name when it is null.
 */
package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.ports.KnownMaterials;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Coerces raw setting values and defaults to a {@link SettingType} under the
 * caps of list &le; 64 entries and text &le; 256 characters.
 *
 * <p>Returns the coerced value or {@code null} when the value cannot be
 * represented by the type.
 */
public final class SettingCoerce {

    /** Maximum entries coerced from a list-shaped value. */
    public static final int MAX_LIST = 64;
    /** Maximum length of any coerced string-shaped value. */
    public static final int MAX_TEXT = 256;

    private SettingCoerce() {}

    /** Returns the zero value for {@code type}. */
    public static Object zero(SettingType type) {
        return switch (type) {
            case BOOLEAN -> Boolean.FALSE;
            case INTEGER -> 0L;
            case DOUBLE -> 0.0d;
            case STRING, ENUM, MATERIAL, BLOCK, SOLID_BLOCK, COLOR -> "";
            case LIST, EFFECTS, ITEMS, WEIGHTED_ITEM -> new ArrayList<Object>();
            case MESSAGE -> List.of(false, "");
            case SOUND -> List.of(false, "", 1.0d, 1.0d);
        };
    }

    /** Coerces a default value, or returns the type-zero default when {@code null}. */
    public static Object clampDefault(SettingType type, Object def, Object allowed, KnownMaterials known) {
        if (def == null) return zero(type);
        // A default that fails coercion also collapses to zero; for example, an INTEGER default
        // "abc" parses to null and comes back as 0L.
        Object out = coerce(type, def, allowed, known);
        return out != null ? out : zero(type);
    }

    /** Coerces {@code value} per {@code type}; returns {@code null} when coercion fails. */
    public static Object coerce(SettingType type, Object value, Object allowed, KnownMaterials known) {
        // A missing value stays null here, unlike in clampDefault.
        if (value == null) return null;
        return switch (type) {
            case BOOLEAN -> coerceBoolean(value);
            case INTEGER -> clampLong(parseLong(value), allowed);
            case DOUBLE -> clampDouble(parseDouble(value), allowed);
            case STRING -> coerceString(value, allowed);
            case ENUM -> coerceEnum(value, allowed);
            case MATERIAL -> coerceMaterial(value, known);
            case BLOCK -> coerceBlock(value, known);
            case SOLID_BLOCK -> coerceSolidBlock(value, known);
            case COLOR -> coerceColor(value);
            case LIST -> coerceList(value, allowed);
            // EFFECTS and ITEMS share the triple shape; only ITEMS checks the first element
            // against known materials.
            case EFFECTS -> coerceTriples(value, 3, false, known);
            case ITEMS -> coerceTriples(value, 3, true, known);
            case WEIGHTED_ITEM -> coerceWeighted(value);
            case MESSAGE -> coerceMessage(value);
            case SOUND -> coerceSound(value);
        };
    }

    private static Boolean coerceBoolean(Object value) {
        if (value instanceof Boolean b) return b;
        // Only the words true and false are accepted, ignoring case and surrounding space; "yes"
        // or "1" yields null.
        String s = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
        return s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null;
    }

    private static Long parseLong(Object value) {
        // longValue truncates numbers, so 3.9 becomes 3, while the string "3.9" fails
        // Long.parseLong and yields null.
        if (value instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public static Double parseDouble(Object value) {
        if (value instanceof Number n) {
            double d = n.doubleValue();
            // NaN and infinities are rejected for numbers and for strings such as "Infinity", so
            // every non-null result is finite.
            return Double.isFinite(d) ? d : null;
        }
        try {
            double d = Double.parseDouble(String.valueOf(value).trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static Long clampLong(Long value, Object allowed) {
        if (value == null) return null;
        double[] r = numberRange(allowed);
        // Clamping runs on doubles before the cast back; with min 0 and max 10, a value of 42
        // becomes 10.0 and then 10L.
        double v = Math.min(Math.max(value, r[0]), r[1]);
        return (long) v;
    }

    private static Double clampDouble(Double value, Object allowed) {
        if (value == null) return null;
        double[] r = numberRange(allowed);
        return Math.min(Math.max(value, r[0]), r[1]);
    }

    public static double[] numberRange(Object allowed) {
        // Bounds start open, so a non-map allowed, or a missing or unparseable min or max, leaves
        // that side unbounded; a null entry becomes the text "null" and fails to parse.
        double lo = Double.NEGATIVE_INFINITY;
        double hi = Double.POSITIVE_INFINITY;
        if (allowed instanceof Map<?, ?> m) {
            Double min = parseDouble(m.get("min"));
            Double max = parseDouble(m.get("max"));
            if (min != null) lo = min;
            if (max != null) hi = max;
        }
        return new double[] {lo, hi};
    }

    // a non-map allowed leaves a string uncapped (beyond MAX_TEXT)
    public static String coerceString(Object value, Object allowed) {
        String s = String.valueOf(value);
        // The global cap applies first, then any maxLength; a fractional cap truncates, so
        // maxLength 3.7 cuts "abcdef" to "abc", and a negative cap yields the empty string.
        if (s.length() > MAX_TEXT) s = s.substring(0, MAX_TEXT);
        if (allowed instanceof Map<?, ?> m) {
            Double cap = parseDouble(m.get("maxLength"));
            if (cap != null && s.length() > cap) s = s.substring(0, Math.max(0, cap.intValue()));
        }
        return s;
    }

    private static String coerceEnum(Object value, Object allowed) {
        List<String> choices = stringChoices(allowed);
        String s = String.valueOf(value).trim();
        // With no choices, the trimmed input passes through unchanged.
        if (choices.isEmpty()) return s;
        // A match returns the choice's own spelling, so choices [Low, High] turn "high" into
        // "High"; a value that matches no choice falls back to the first choice instead of
        // failing.
        for (String c : choices) if (c.equalsIgnoreCase(s)) return c;
        return choices.get(0);
    }

    private static String coerceMaterial(Object value, KnownMaterials known) {
        // The upper-cased text is returned, while the lookup uses its KnownMaterials.normalize
        // form.
        String s = String.valueOf(value).trim().toUpperCase(Locale.ROOT);
        if (known == null) return s;
        return known.isKnown(KnownMaterials.normalize(s)) ? s : null;
    }

    private static String coerceBlock(Object value, KnownMaterials known) {
        String s = String.valueOf(value).trim().toUpperCase(Locale.ROOT);
        // When the known set has no block list, any known material is accepted instead, and with
        // no known set every name passes.
        if (known == null || known.blocks().isEmpty()) {
            return known == null || known.isKnown(KnownMaterials.normalize(s)) ? s : null;
        }
        return known.isBlock(KnownMaterials.normalize(s)) ? s : null;
    }

    private static String coerceSolidBlock(Object value, KnownMaterials known) {
        String s = String.valueOf(value).trim().toUpperCase(Locale.ROOT);
        if (known == null || known.solidBlocks().isEmpty()) {
            return known == null || known.isKnown(KnownMaterials.normalize(s)) ? s : null;
        }
        return known.isSolidBlock(KnownMaterials.normalize(s)) ? s : null;
    }

    private static String coerceColor(Object value) {
        // An empty result from HexColors.normalize becomes null, which coerce reports as failure.
        return HexColors.normalize(String.valueOf(value).trim()).orElse(null);
    }

    public static List<String> stringChoices(Object allowed) {
        List<String> out = new ArrayList<>();
        // Only a list-shaped allowed supplies choices; each entry is stringified and at most
        // MAX_LIST are kept.
        if (!(allowed instanceof List<?> l)) return out;
        for (Object o : l) {
            if (out.size() >= MAX_LIST) break;
            out.add(String.valueOf(o));
        }
        return out;
    }

    private static List<Object> coerceList(Object value, Object allowed) {
        List<String> choices = stringChoices(allowed);
        List<Object> out = new ArrayList<>();
        for (Object o : asList(value)) {
            if (out.size() >= MAX_LIST) break;
            // Nested lists are kept as they are only when there are no choices; with choices they
            // are stringified like any other entry.
            if (o instanceof List<?> nested && choices.isEmpty()) {
                out.add(nested);
                continue;
            }
            String s = String.valueOf(o);
            // Entries outside the choices are dropped silently, and kept entries retain their
            // input spelling rather than the choice's.
            if (choices.isEmpty() || choices.stream().anyMatch(c -> c.equalsIgnoreCase(s))) {
                out.add(s);
            }
        }
        return out;
    }

    public static List<Object> coerceTriples(Object value, int expected, boolean material, KnownMaterials known) {
        List<Object> out = new ArrayList<>();
        for (Object o : asList(value)) {
            if (out.size() >= MAX_LIST) break;
            // A scalar entry wraps to a one-element list, fails the size check and is skipped, so
            // a malformed entry drops alone without failing the whole list.
            List<?> l = asList(o);
            if (l.size() != expected) continue;
            List<Object> triple = coerceTriple(l, material, known);
            if (triple != null) out.add(triple);
        }
        return out;
    }

    public static List<Object> coerceTriple(List<?> l, boolean material, KnownMaterials known) {
        String id = String.valueOf(l.get(0)).trim();
        if (id.isEmpty()) return null;
        // The material check upper-cases and normalizes the id, but the stored id keeps its
        // trimmed original case.
        if (material && known != null && !known.isKnown(KnownMaterials.normalize(id.toUpperCase(Locale.ROOT)))) return null;
        Long a = parseLong(l.get(1));
        Long b = parseLong(l.get(2));
        if (a == null || b == null) return null;
        return List.of(id, a, b);
    }

    public static List<Object> coerceWeighted(Object value) {
        List<Object> out = new ArrayList<>();
        for (Object o : asList(value)) {
            if (out.size() >= MAX_LIST) break;
            List<?> l = asList(o);
            if (l.size() != 2) continue;
            List<Object> pair = coerceWeightedPair(l);
            if (pair != null) out.add(pair);
        }
        return out;
    }

    public static List<Object> coerceWeightedPair(List<?> l) {
        // Each pair is [weight, item]; the weight must be a finite number and the item must not be
        // blank.
        Double weight = parseDouble(l.get(0));
        String item = String.valueOf(l.get(1)).trim();
        if (weight == null || item.isEmpty()) return null;
        return List.of(weight, item);
    }

    private static List<Object> coerceMessage(Object value) {
        List<?> l = asList(value);
        if (l.size() != 2) return null;
        Boolean enabled = coerceBoolean(l.get(0));
        // Passing null as allowed applies only the MAX_TEXT cap to the message text.
        String text = coerceString(l.get(1), null);
        if (enabled == null) return null;
        return List.of(enabled, text);
    }

    private static List<Object> coerceSound(Object value) {
        List<?> l = asList(value);
        // The expected order is [enabled, sound, number, number], and elements 2 and 3 must both
        // parse as finite doubles.
        if (l.size() != 4) return null;
        Boolean enabled = coerceBoolean(l.get(0));
        Double pitch = parseDouble(l.get(2));
        Double volume = parseDouble(l.get(3));
        if (enabled == null || pitch == null || volume == null) return null;
        String sound = String.valueOf(l.get(1)).trim();
        if (sound.isEmpty()) return null;
        return List.of(enabled, sound, pitch, volume);
    }

    public static List<?> asList(Object o) {
        // Wraps a non-list value in a one-element list so the list-shaped coercers also accept a
        // single scalar.
        return o instanceof List<?> l ? l : List.of(o);
    }

    /**
     * Structural equality for coerced values: numbers compare as
     * {@code double} so {@code -1L == -1.0}; nested lists compare element-wise.
     */
    public static boolean sameRaw(Object a, Object b) {
        if (a == null) return b == null;
        // Mixed boxed types compare by value, so [1, "a"] equals [1.0, "a"]; the string "5"
        // against 5L falls through to equals and differs.
        if (a instanceof Number na && b instanceof Number nb) {
            return na.doubleValue() == nb.doubleValue();
        }
        if (a instanceof List<?> la && b instanceof List<?> lb) {
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!sameRaw(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        return a.equals(b);
    }
}
