package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Static validation for the explicit-range random draws: {@code random-sound:<pitch>,<volume>},
 * {@code random-effect:<amp>,<secs>}, {@code random-enchant:<level>}, and {@code random-biome:<world>}, plus the no-arg
 * {@code random-hunter}/{@code random-runner}. Each bound is a {@code [min, max]} list of one or two items (or a bare single
 * value); literal ranges that fall entirely outside the accepted span are reported statically.
 *
 * <p>Arguments containing {@code ?} return no error and are left to the runtime.
 */
public final class TagRandomDraws {

    private TagRandomDraws() {}

    /**
     * Checks a named random-draw tag's inner content, returning a human-readable syntax error or empty. Dispatches by name to
     * the per-draw rule; names outside this set return empty.
     */
    public static Optional<String> randomDrawError(String name, String args) {
        return switch (name) {
            case "random-sound" -> soundError(args);
            case "random-effect" -> effectError(args);
            case "random-enchant" -> enchantError(args);
            case "random-biome" -> biomeError(args);
            case "random-hunter", "random-runner" -> TagSyntaxErrors.noArgsError(name, args);
            default -> Optional.empty();
        };
    }

    /** {@code random-sound:<pitch-range>,<volume-range>} — at most two args. */
    private static Optional<String> soundError(String args) {
        // Parts are trimmed and blank ones dropped, so "[0.8,1.2],,[1.0]" counts as two args and
        // the volume check sees "[1.0]".
        List<String> parts = topArgs(args);
        // A third arg is rejected before any range is parsed, so only the arity error is reported
        // for it.
        if (parts.size() > 2) {
            return Optional.of("Tag <random-sound> takes at most two args like <random-sound:[0.8,1.2],[1.0]>.");
        }
        if (parts.size() > 0) {
            // The shape check runs first so that clampNote only sees a well-formed range; a
            // malformed pitch reports its parse error and no clamp note.
            Optional<String> pitch = doubleRangeError(parts.get(0), "pitch");
            if (pitch.isPresent()) {
                return pitch.map(note -> "Tag <random-sound> " + note);
            }
            // A pitch of [3,4] lies wholly above 2 and yields "pitch clamps to 0..2."; [1,3]
            // overlaps the span and yields nothing.
            Optional<String> clamped = clampNote(parts.get(0), 0d, 2d, "pitch clamps to 0..2");
            if (clamped.isPresent()) {
                return clamped.map(note -> "Tag <random-sound> " + note);
            }
        }
        if (parts.size() > 1) {
            Optional<String> volume = doubleRangeError(parts.get(1), "volume");
            if (volume.isPresent()) {
                return volume.map(note -> "Tag <random-sound> " + note);
            }
            // Volume has only a floor: [-2,-1] is reported, while any value above 0, however
            // large, is accepted.
            Optional<String> floored = floorNote(parts.get(1), 0d, "volume bottoms at 0");
            if (floored.isPresent()) {
                return floored.map(note -> "Tag <random-sound> " + note);
            }
        }
        return Optional.empty();
    }

    /** {@code random-effect:<amplifier-range>,<seconds-range>} — at most two args; seconds bottom at {@code -1}. */
    private static Optional<String> effectError(String args) {
        List<String> parts = topArgs(args);
        if (parts.size() > 2) {
            return Optional.of("Tag <random-effect> takes at most two args like <random-effect:[0,2],[30]>.");
        }
        if (parts.size() > 0) {
            // Amplifier bounds must parse as int; "1.5" fails here even though clampNote would
            // accept it as a double.
            Optional<String> amp = intRangeError(parts.get(0), "amplifier");
            if (amp.isPresent()) {
                return amp.map(note -> "Tag <random-effect> " + note);
            }
            Optional<String> clamped = clampNote(parts.get(0), 0d, 255d, "amplifier clamps to 0..255");
            if (clamped.isPresent()) {
                return clamped.map(note -> "Tag <random-effect> " + note);
            }
        }
        if (parts.size() > 1) {
            Optional<String> secs = intRangeError(parts.get(1), "seconds");
            if (secs.isPresent()) {
                return secs.map(note -> "Tag <random-effect> " + note);
            }
            // The floor is -1 rather than 0, so [-1] passes and only ranges wholly below -1, such
            // as [-5,-2], are noted.
            Optional<String> floored = floorNote(parts.get(1), -1d, "seconds bottom at -1");
            if (floored.isPresent()) {
                return floored.map(note -> "Tag <random-effect> " + note);
            }
        }
        return Optional.empty();
    }

    /** {@code random-enchant:<level-range>} — at most one arg. */
    private static Optional<String> enchantError(String args) {
        List<String> parts = topArgs(args);
        if (parts.size() > 1) {
            return Optional.of("Tag <random-enchant> takes at most one arg like <random-enchant:[1,3]>.");
        }
        if (parts.size() > 0) {
            Optional<String> level = intRangeError(parts.get(0), "level");
            if (level.isPresent()) {
                return level.map(note -> "Tag <random-enchant> " + note);
            }
            // Level shares the amplifier span: [300,400] is noted, [200,300] overlaps 0..255 and
            // passes.
            Optional<String> clamped = clampNote(parts.get(0), 0d, 255d, "level clamps to 0..255");
            if (clamped.isPresent()) {
                return clamped.map(note -> "Tag <random-enchant> " + note);
            }
        }
        return Optional.empty();
    }

    /** {@code random-biome:<world>} — at most one (optional world) arg. */
    private static Optional<String> biomeError(String args) {
        // Only the count is checked; the world name is not validated.
        List<String> parts = topArgs(args);
        if (parts.size() > 1) {
            return Optional.of("Tag <random-biome> takes at most one world like <random-biome:world>.");
        }
        return Optional.empty();
    }

    /** Splits a top-level-comma argument list, trimming each part and dropping empties. */
    private static List<String> topArgs(String args) {
        // Null or blank args give an empty list, so every draw tag accepts no args at all.
        if (args == null || args.isBlank()) {
            return List.of();
        }
        return TagLists.splitTopLevel(args).stream()
                .map(String::trim)
                .filter(part -> !part.isEmpty())
                .toList();
    }

    /**
     * Validates one integer-range argument — a bare whole number or a {@code [min, max]} pair of whole numbers. Inputs
     * containing {@code ?} return empty and are left to the runtime.
     */
    private static Optional<String> intRangeError(String raw, String what) {
        // A "?" anywhere in the arg skips all checks, including the bracket shape.
        if (raw.contains("?")) {
            return Optional.empty();
        }
        // A null result means the brackets or commas are malformed, which is reported apart from a
        // bound that fails to parse.
        List<String> bounds = rangeBounds(raw);
        if (bounds == null) {
            return Optional.of(what + " \"" + raw.trim() + "\" is not a whole number or [min, max] pair.");
        }
        for (String bound : bounds) {
            try {
                // An empty bound such as the one in "[1,]" fails to parse and is reported as
                // needing whole numbers.
                Integer.parseInt(bound.strip());
            } catch (NumberFormatException unmatched) {
                return Optional.of(what + " \"" + raw.trim() + "\" needs whole numbers.");
            }
        }
        return Optional.empty();
    }

    /**
     * Validates one decimal-range argument — a bare number or a {@code [min, max]} pair of finite numbers. Inputs containing
     * {@code ?} return empty and are left to the runtime.
     */
    private static Optional<String> doubleRangeError(String raw, String what) {
        if (raw.contains("?")) {
            return Optional.empty();
        }
        List<String> bounds = rangeBounds(raw);
        if (bounds == null) {
            return Optional.of(what + " \"" + raw.trim() + "\" is not a number or [min, max] pair.");
        }
        for (String bound : bounds) {
            try {
                // Double.parseDouble accepts "NaN" and "Infinity", so finiteness is tested
                // separately after parsing.
                double value = Double.parseDouble(bound.strip());
                if (!Double.isFinite(value)) {
                    return Optional.of(what + " \"" + raw.trim() + "\" must be finite.");
                }
            } catch (NumberFormatException unmatched) {
                return Optional.of(what + " \"" + raw.trim() + "\" is not a number or [min, max] pair.");
            }
        }
        return Optional.empty();
    }

    /**
     * Surfaces a static note when an entirely-out-of-range literal range will clamp: the bound values lie wholly below
     * {@code lower} or wholly above {@code upper}. Only fully-literal ranges are checked.
     */
    private static Optional<String> clampNote(String raw, double lower, double upper, String note) {
        // A "?" bound fails to parse, so literalDoubles returns null and the note is skipped for
        // runtime placeholders.
        List<Double> literals = literalDoubles(raw);
        if (literals == null || literals.isEmpty()) {
            return Optional.empty();
        }
        // The first and last bounds are ordered here, so a reversed pair like [4,3] is handled the
        // same as [3,4]; for a single value both indexes are 0.
        double low = Math.min(literals.get(0), literals.get(literals.size() - 1));
        double high = Math.max(literals.get(0), literals.get(literals.size() - 1));
        // The whole range sits below the floor or above the ceiling, so it always clamps to one endpoint.
        if (high < lower || low > upper) {
            return Optional.of(note + ".");
        }
        return Optional.empty();
    }

    /**
     * Surfaces a note when a fully-literal range sits entirely below {@code floor}, so it always clamps to that floor.
     */
    private static Optional<String> floorNote(String raw, double floor, String note) {
        List<Double> literals = literalDoubles(raw);
        if (literals == null || literals.isEmpty()) {
            return Optional.empty();
        }
        double high = Math.max(literals.get(0), literals.get(literals.size() - 1));
        // Strict comparison: a range whose top equals the floor, such as [-1] for seconds, is not
        // noted.
        if (high < floor) {
            return Optional.of(note + ".");
        }
        return Optional.empty();
    }

    /**
     * Splits a bound argument into its component strings: a bare single value yields one element, a {@code [min, max]} pair
     * yields its comma-separated parts. Returns {@code null} for a structurally malformed input (stray brackets or commas, or
     * a list that is not 1–2 items).
     */
    private static List<String> rangeBounds(String raw) {
        String text = raw.trim();
        // The length test guarantees substring(1, length - 1) is valid; a lone "[" also matches
        // both start and end, so it is needed.
        if (text.startsWith("[") && text.endsWith("]") && text.length() >= 2) {
            // The limit -1 keeps trailing empty strings, so "[1,]" gives two parts, "[]" gives one
            // empty part, and "[1,2,3]" gives three and is rejected.
            List<String> parts = List.of(text.substring(1, text.length() - 1)
                    .split(",", -1))
                    .stream().map(String::trim).toList();
            if (parts.size() < 1 || parts.size() > 2) {
                return null;
            }
            return parts;
        }
        // Brackets or commas outside a full bracket pair, such as "1,2" or "[1", are structurally
        // malformed.
        if (text.contains("[") || text.contains("]") || text.contains(",")) {
            return null;
        }
        return List.of(text);
    }

    /** Parses a fully-literal numeric range into its bound values, or {@code null} when any bound is non-numeric. */
    private static List<Double> literalDoubles(String raw) {
        List<String> bounds = rangeBounds(raw);
        if (bounds == null) {
            return null;
        }
        try {
            // Any unparseable bound makes the whole range non-literal rather than partly checked.
            return bounds.stream().map(bound -> Double.parseDouble(bound.strip())).toList();
        } catch (NumberFormatException unmatched) {
            return null;
        }
    }
}
