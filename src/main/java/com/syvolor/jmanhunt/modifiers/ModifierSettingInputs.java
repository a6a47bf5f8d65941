/*
 * Turns typed setting text into the stored value for each ModifierSettingType, reporting bad input
 * as an EditError instead of throwing. parseInput trims the text once and dispatches to one parser
 * per type, and each parser returns a SettingParsed holding either a value or an error. Numbers
 * are clamped into the range read from allowed rather than rejected. Material-like inputs are
 * upper-cased and checked against ModifierStore and ModifierItemResolver. zero, clampDefault and
 * coerce map the type by name onto the core SettingType and hand the core a material snapshot that
 * liveMaterials rebuilds on every call.
 */
package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;
import com.syvolor.jmhvalidator.core.SettingType;
import com.syvolor.jmhvalidator.core.ports.KnownMaterials;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

/**
 * Parses typed setting input into the stored form of each {@link ModifierSettingType}.
 * Value coercion is delegated to {@link SettingCoerce}; failures are returned as
 * {@link EditError}s. Stateless.
 */
public final class ModifierSettingInputs {

    /**
     * Only static members, so the class cannot be instantiated.
     */
    private ModifierSettingInputs() {}

    /**
     * The running server's material names, split into all materials, blocks and solid blocks.
     */
    public static KnownMaterials liveMaterials() {
        Set<String> names = new HashSet<>();
        Set<String> blocks = new HashSet<>();
        Set<String> solid = new HashSet<>();
        // Scans every Material on each call, so every coerce or clampDefault call pays for a full
        // rescan and sees the running server's current set.
        for (Material m : Material.values()) {
            names.add(m.name());
            if (ModifierItemResolver.isBlockMaterial(m)) blocks.add(m.name());
            if (ModifierItemResolver.isSolidBlockMaterial(m)) solid.add(m.name());
        }
        return KnownMaterials.of(names, blocks, solid);
    }

    /**
     * A type's zero value ({@link SettingCoerce#zero}).
     */
    public static Object zero(ModifierSettingType type) {
        return SettingCoerce.zero(adapt(type));
    }

    /**
     * Clamps a definition default {@code def} into {@code allowed} ({@link SettingCoerce#clampDefault}).
     */
    public static Object clampDefault(ModifierSettingType type, Object def, Object allowed) {
        // Passing the live material sets lets the core check material, block and solid-block
        // defaults against this server.
        return SettingCoerce.clampDefault(adapt(type), def, allowed, liveMaterials());
    }

    /**
     * Coerces {@code value} into {@code allowed} ({@link SettingCoerce#coerce}).
     */
    public static Object coerce(ModifierSettingType type, Object value, Object allowed) {
        return SettingCoerce.coerce(adapt(type), value, allowed, liveMaterials());
    }

    /** Maps the modifier setting type onto the core's enum constant of the same name. */
    private static SettingType adapt(ModifierSettingType type) {
        // Enum valueOf throws IllegalArgumentException if the core has no constant spelled exactly
        // like this type's name.
        return SettingType.valueOf(type.name());
    }

    /** A parsed input: the coerced {@code value} on success, else a rejection {@code error}. */
    public record SettingParsed(Object value, EditError error) {
        /**
         * Success is decided only by error being null, not by value.
         */
        public boolean ok() {
            return error == null;
        }
    }

    /**
     * The args map fills named placeholders in the error, such as the offending input.
     */
    private static SettingParsed fail(String code, Map<String, String> args) {
        return new SettingParsed(null, EditError.of(code, args));
    }

    private static SettingParsed fail(String code) {
        return new SettingParsed(null, EditError.of(code));
    }

    /**
     * Parse one typed input into the coerced stored form; a {@code null} input is rejected
     * as empty.
     */
    public static SettingParsed parseInput(ModifierSettingType type, String raw, Object allowed) {
        // Only null is rejected here; an empty or blank string reaches the type parser, so it
        // fails for BOOLEAN but yields "" for STRING.
        if (raw == null) return fail("input-empty");
        String in = raw.trim();
        // The switch expression has no default, so a new ModifierSettingType constant will not
        // compile until it gets a case here.
        return switch (type) {
            case BOOLEAN -> parseBoolean(in);
            case INTEGER -> parseInteger(in, allowed);
            case DOUBLE -> parseDoubleInput(in, allowed);
            case STRING -> parseString(in, allowed);
            case ENUM -> parseEnum(in, allowed);
            case MATERIAL -> parseMaterial(in);
            case BLOCK -> parseBlock(in);
            case SOLID_BLOCK -> parseSolidBlock(in);
            case COLOR -> parseColor(in);
            case LIST -> parseList(in, allowed);
            case EFFECTS -> parseTriples(in, 3, false, "input-effects");
            case ITEMS -> parseTriples(in, 3, true, "input-items");
            case WEIGHTED_ITEM -> parseWeighted(in);
            case MESSAGE -> parseMessage(in);
            case SOUND -> parseSound(in);
        };
    }

    // -- per-type parse: each returns the coerced stored value or an error --

    private static SettingParsed parseBoolean(String in) {
        // Only the words true and false in any letter case are accepted; "yes" or "1" fail with
        // input-bool.
        if (!(in.equalsIgnoreCase("true") || in.equalsIgnoreCase("false"))) {
            return fail("input-bool", Map.of("input", in));
        }
        return new SettingParsed(Boolean.parseBoolean(in.toLowerCase(Locale.ROOT)), null);
    }

    private static SettingParsed parseInteger(String in, Object allowed) {
        Long value;
        try {
            // Accepts an optional sign but no decimal point, so "3.5" fails with input-whole.
            value = Long.parseLong(in);
        } catch (NumberFormatException e) {
            return fail("input-whole", Map.of("input", in));
        }
        // The range comes back as doubles, with the minimum at index 0 and the maximum at index 1.
        double[] range = SettingCoerce.numberRange(allowed);
        if (value < range[0] || value > range[1]) {
            // An out-of-range value is clamped rather than rejected: with range [1, 10], input 25
            // is stored as 10.
            long clamped = (long) Math.min(Math.max(value, range[0]), range[1]);
            return new SettingParsed(clamped, null);
        }
        return new SettingParsed(value, null);
    }

    private static SettingParsed parseDoubleInput(String in, Object allowed) {
        double value;
        try {
            // parseDouble also accepts forms like "1e3", "NaN" and "Infinity", so the finite check
            // below is needed.
            value = Double.parseDouble(in);
        } catch (NumberFormatException e) {
            return fail("input-number", Map.of("input", in));
        }
        if (!Double.isFinite(value)) return fail("input-finite", Map.of("input", in));
        double[] range = SettingCoerce.numberRange(allowed);
        // The value is always clamped: with range [0, 1], input 1.5 becomes 1.0.
        return new SettingParsed(Math.min(Math.max(value, range[0]), range[1]), null);
    }

    private static SettingParsed parseString(String in, Object allowed) {
        // The global MAX_TEXT cap applies before any per-setting maxLength from allowed.
        if (in.length() > SettingCoerce.MAX_TEXT) {
            return fail("input-too-long", Map.of("max", String.valueOf(SettingCoerce.MAX_TEXT)));
        }
        if (allowed instanceof Map<?, ?> m) {
            Double maxLength = SettingCoerce.parseDouble(m.get("maxLength"));
            if (maxLength != null && in.length() > maxLength) {
                return fail("input-too-long", Map.of("max", String.valueOf(maxLength.intValue())));
            }
            Object pattern = m.get("pattern");
            // String.matches requires the whole input to match the pattern, not just a substring.
            if (pattern != null && !in.matches(String.valueOf(pattern))) {
                return fail("input-pattern", Map.of("pattern", String.valueOf(pattern)));
            }
        }
        return new SettingParsed(in, null);
    }

    private static SettingParsed parseEnum(String in, Object allowed) {
        List<String> choices = SettingCoerce.stringChoices(allowed);
        // With no choices configured, any text is accepted as is.
        if (choices.isEmpty()) return new SettingParsed(in, null);
        for (String choice : choices) {
            // Matching ignores case but stores the choice's own spelling: with choices [Easy,
            // Hard], "hard" is stored as "Hard". The first match wins.
            if (choice.equalsIgnoreCase(in)) return new SettingParsed(choice, null);
        }
        // Lists the allowed choices in the error so the user can retry.
        return fail("input-enum", Map.of("choices", String.valueOf(choices), "input", in));
    }

    private static SettingParsed parseMaterial(String in) {
        // The stored name is upper-cased, so "stone" is saved as "STONE", while the error echoes
        // the text as typed.
        String upper = in.toUpperCase(Locale.ROOT);
        if (ModifierStore.parseMaterial(upper) == null) {
            return fail("unknown-item", Map.of("input", in));
        }
        return new SettingParsed(upper, null);
    }

    private static SettingParsed parseBlock(String in) {
        String upper = in.toUpperCase(Locale.ROOT);
        Material m = ModifierStore.parseMaterial(upper);
        // The name must resolve to a material that is also a block, so an item-only material fails
        // with unknown-block.
        if (m == null || !ModifierItemResolver.isBlockMaterial(m)) {
            return fail("unknown-block", Map.of("input", in));
        }
        return new SettingParsed(upper, null);
    }

    private static SettingParsed parseSolidBlock(String in) {
        String upper = in.toUpperCase(Locale.ROOT);
        Material m = ModifierStore.parseMaterial(upper);
        if (m == null || !ModifierItemResolver.isSolidBlockMaterial(m)) {
            return fail("unknown-solid-block", Map.of("input", in));
        }
        return new SettingParsed(upper, null);
    }

    private static SettingParsed parseColor(String in) {
        // On success the stored color is HexColors' normalized form, not the raw text.
        return HexColors.normalize(in).map(c -> new SettingParsed(c, null))
                .orElseGet(() -> fail("input-hex", Map.of("input", in)));
    }

    private static SettingParsed parseList(String in, Object allowed) {
        List<String> choices = SettingCoerce.stringChoices(allowed);
        List<Object> values = new ArrayList<>();
        // Commas inside [...] belong to a compound entry, not the list's separators.
        for (String raw : splitListCells(in)) {
            String item = raw.trim();
            // Empty cells and entries past the first 64 are skipped.
            if (item.isEmpty() || values.size() >= SettingCoerce.MAX_LIST) continue;
            Object entry = parseListEntry(item);
            // With choices set, only a plain string matching one of them is accepted.
            if (!choices.isEmpty() && !(entry instanceof String s && choices.stream().anyMatch(c -> c.equalsIgnoreCase(s)))) {
                return fail("input-list-item", Map.of("choices", String.valueOf(choices), "input", item));
            }
            values.add(entry);
        }
        return new SettingParsed(values, null);
    }

    /**
     * Split a list prompt on top-level commas — a comma inside [...] is part of a compound
     * entry, not a separator.
     */
    private static List<String> splitListCells(String text) {
        List<String> cells = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Bracket depth separates top-level commas from commas inside a compound entry.
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[') depth++;
            else if (c == ']' && depth > 0) depth--;
            if (c == ',' && depth == 0) {
                cells.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        // The last cell is always added, so "a,[b,c],d" gives "a", "[b,c]" and "d", and empty
        // input gives one empty cell that callers skip.
        cells.add(cur.toString());
        return cells;
    }

    /**
     * One list entry: a plain string, or a bracketed {@code [a, b, ...]} entry split into
     * its non-empty trimmed cells (at most 64).
     */
    private static Object parseListEntry(String item) {
        // The length check keeps a lone "[" as a plain string.
        if (item.length() >= 2 && item.startsWith("[") && item.endsWith("]")) {
            List<String> cells = new ArrayList<>();
            // Only one level is split: "[x,[y,z]]" gives the cells "x" and "[y,z]", with the inner
            // part left as a string.
            for (String raw : splitListCells(item.substring(1, item.length() - 1))) {
                String cell = raw.trim();
                if (!cell.isEmpty() && cells.size() < SettingCoerce.MAX_LIST) cells.add(cell);
            }
            return cells;
        }
        return item;
    }

    /**
     * Parse the compact {@code a,b,c;d,e,f} grammar into {@code arity}-element entries,
     * each coerced by {@link SettingCoerce#coerceTriple}; more than 64 entries is rejected.
     */
    private static SettingParsed parseTriples(String in, int arity, boolean materialHead, String errorKey) {
        List<Object> out = new ArrayList<>();
        // Blank segments between semicolons are skipped, so empty input yields an empty list and
        // succeeds.
        for (String part : in.split(";")) {
            String cell = part.trim();
            if (cell.isEmpty()) continue;
            // The -1 limit keeps trailing empty fields, so "a,b," counts as three arguments and
            // reaches the core rather than failing arity.
            var args = List.of(cell.split(",", -1));
            if (args.size() != arity) return fail(errorKey);
            List<Object> tuple = SettingCoerce.coerceTriple(args, materialHead, liveMaterials());
            if (tuple == null) return fail(errorKey);
            // The size cap is checked after coercion, so one valid entry past MAX_LIST fails the
            // whole input instead of being dropped as in parseList.
            if (out.size() >= SettingCoerce.MAX_LIST) return fail(errorKey);
            out.add(tuple);
        }
        return new SettingParsed(out, null);
    }

    private static SettingParsed parseWeighted(String in) {
        List<Object> out = new ArrayList<>();
        for (String part : in.split(";")) {
            String cell = part.trim();
            if (cell.isEmpty()) continue;
            var args = List.of(cell.split(",", -1));
            // Each weighted entry must have exactly two comma-separated fields; empty fields count
            // because of the -1 limit.
            if (args.size() != 2) return fail("input-weighted");
            List<Object> pair = SettingCoerce.coerceWeightedPair(args);
            if (pair == null || out.size() >= SettingCoerce.MAX_LIST) return fail("input-weighted");
            out.add(pair);
        }
        return new SettingParsed(out, null);
    }

    /**
     * {@code <enabled>,<text>} — a boolean toggle followed by the message text.
     */
    private static SettingParsed parseMessage(String in) {
        // Only the first comma separates the flag, so the text may contain commas: "true,Hello,
        // world" gives true and "Hello, world".
        int split = in.indexOf(',');
        if (split < 0) return fail("input-message");
        SettingParsed enabled = parseBoolean(in.substring(0, split).trim());
        // A bad toggle returns the boolean parser's own input-bool error, not input-message.
        if (!enabled.ok()) return enabled;
        String text = SettingCoerce.coerceString(in.substring(split + 1).trim(), null);
        return new SettingParsed(List.of(enabled.value(), text), null);
    }

    /**
     * {@code <enabled>,<sound>,<number>,<number>} — a boolean toggle, a non-empty sound
     * name and two numbers.
     */
    private static SettingParsed parseSound(String in) {
        // Exactly four fields are required, so the sound name cannot contain a comma and a
        // trailing comma makes five fields.
        String[] parts = in.split(",", -1);
        if (parts.length != 4) return fail("input-sound");
        SettingParsed enabled = parseBoolean(parts[0].trim());
        if (!enabled.ok()) return enabled;
        Double pitch = SettingCoerce.parseDouble(parts[2].trim());
        Double volume = SettingCoerce.parseDouble(parts[3].trim());
        // The name is checked only for being non-empty after trimming and is stored without
        // checking that the sound exists.
        if (parts[1].trim().isEmpty() || pitch == null || volume == null) return fail("input-sound");
        return new SettingParsed(List.of(enabled.value(), parts[1].trim(), pitch, volume), null);
    }

}
