/*
 * Turns the key and value entries of a summon's jmh: block into one immutable record of optional
 * settings. parse walks the entries once, lowercases each key and hands the raw value to a per-key
 * helper. Each helper strips quotes, checks the value's shape and reports problems through the
 * warn callback before returning empty, so a malformed value never aborts the rest. A repeated key
 * is warned about and then overwrites the earlier result. Potion doses come from PotionDoses and
 * are passed through the paid-argument gate only after the loop, so the gate sees the final dose
 * list.
 */
package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.PaidArgGate;
import com.syvolor.jmanhunt.command.PlayerSinks;
import com.syvolor.jmanhunt.command.TagLists;
import com.syvolor.jmhvalidator.core.script.EngineEscapes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The parsed {@code jmh:} block of a summon: the entity's name (with visibility), glow, persistence, position,
 * motion, rotation, owner, explosion power, TNT fuse, status effects and tag. Every field is optional. Parsing
 * warns and skips per key, so one malformed key never loses the rest.
 *
 * <p>The {@code potion:} doses are dropped with a one-time warning when the gate does not allow paid arguments.
 */
public record JmhSummonData(Optional<NameEntry> name, Optional<Boolean> glow, Optional<Boolean> persistence,
        Optional<double[]> pos, Optional<double[]> motion, Optional<double[]> rotation, Optional<String> owner,
        Optional<Double> explosionPower, Optional<Integer> tntFuse, List<PlayerSinks.Effect> potions, Optional<String> tag) {

    /** The override name and whether it shows above the mob. */
    public record NameEntry(String text, boolean visible) {}

    /** One {@code key: value} entry of the {@code jmh:} block, with its value still raw. */
    public record Entry(String key, String rawValue) {}

    /** The keys JMH understands; any other key is skipped with a warning. */
    public static final Set<String> KEYS = Set.of("name", "glow", "persistence", "pos", "motion",
            "rotation", "owner", "explosion_power", "tnt_fuse", "potion", "tag");

    /** Parses the {@code jmh:} entries, warning about and skipping anything malformed. */
    public static JmhSummonData parse(List<Entry> entries, Consumer<String> warn, String op, String tag,
            PaidArgGate gate) {
        // Every field starts empty. potions starts as an empty list rather than an Optional, so
        // the built record always carries a list, empty when no dose survives.
        Optional<NameEntry> name = Optional.empty();
        Optional<Boolean> glow = Optional.empty();
        Optional<Boolean> persistence = Optional.empty();
        Optional<double[]> pos = Optional.empty();
        Optional<double[]> motion = Optional.empty();
        Optional<double[]> rotation = Optional.empty();
        Optional<String> owner = Optional.empty();
        Optional<Double> explosionPower = Optional.empty();
        Optional<Integer> tntFuse = Optional.empty();
        List<PlayerSinks.Effect> potions = List.of();
        Optional<String> parsedTag = Optional.empty();
        // Holds keys after strip and lowercase, so "Name" and " name " count as the same key.
        Set<String> seen = new HashSet<>();
        for (Entry entry : entries) {
            String key = entry.key().strip().toLowerCase(Locale.ROOT);
            // The duplicate is still parsed below, and its result replaces the earlier one even
            // when it is malformed: glow: true followed by glow: maybe leaves glow empty.
            if (!seen.add(key)) {
                warn.accept("Tag <" + op + "> duplicate JMH summon key '" + key + "'; keeping the last: " + tag);
            }
            switch (key) {
                case "name" -> name = parseName(entry.rawValue(), warn, op, tag);
                case "glow" -> glow = parseBool(entry.rawValue(), "glow", warn, op, tag);
                case "persistence" -> persistence = parseBool(entry.rawValue(), "persistence", warn, op, tag);
                case "pos" -> pos = parseTriple(entry.rawValue(), "pos", warn, op, tag);
                case "motion" -> motion = parseTriple(entry.rawValue(), "motion", warn, op, tag);
                case "rotation" -> rotation = parsePair(entry.rawValue(), warn, op, tag);
                case "owner" -> owner = parseOwner(entry.rawValue(), warn, op, tag);
                case "explosion_power" -> explosionPower = parseNumber(entry.rawValue(), warn, op, tag);
                case "tnt_fuse" -> tntFuse = parseFuse(entry.rawValue(), warn, op, tag);
                case "potion" -> potions = PotionDoses.parse(entry.rawValue(), "summon", warn, op, tag);
                case "tag" -> parsedTag = parseTag(entry.rawValue(), warn, op, tag);
                // Unknown keys are still added to seen first, so an unknown key given twice draws
                // both the duplicate and the unknown warning. The key is echoed in its original
                // case.
                default -> warn.accept("Tag <" + op + "> skips unknown JMH summon key '" + entry.key().strip() + "': " + tag);
            }
        }
        // Gating once after the loop means at most one refusal per parse, however many potion
        // entries appeared.
        potions = gatePotions(potions, gate, warn, op, tag);
        return new JmhSummonData(name, glow, persistence, pos, motion, rotation, owner, explosionPower, tntFuse, potions, parsedTag);
    }

    /**
     * Keeps every parsed dose when the gate allows paid arguments; otherwise warns once under
     * {@code summon:potion} and drops them all.
     */
    private static List<PlayerSinks.Effect> gatePotions(List<PlayerSinks.Effect> potions, PaidArgGate gate,
            Consumer<String> warn, String op, String tag) {
        // An empty dose list returns before the gate is consulted, so no refusal is logged when no
        // dose was parsed.
        if (potions.isEmpty() || gate.allowsPaidArgs()) {
            return potions;
        }
        // warnOnce is keyed by "summon:potion". The subject text gets {tag} replaced by op and
        // {key} by "potion", and the trailing ignoring text is appended.
        gate.warnOnce(warn, "summon:potion", gate.upsell().refusalLog(
                gate.texts().getSubjectTagKey().replace("{tag}", op).replace("{key}", "potion"),
                gate.texts().getBlockerSummonPotions()) + " " + gate.texts().getTrailingIgnoringAttribute());
        return List.of();
    }

    private static Optional<String> parseTag(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        // A list value or a value that is blank after unquoting and stripping is rejected.
        if (TagLists.isList(value) || value.isBlank()) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'tag' (want a scalar): " + tag);
            return Optional.empty();
        }
        // Escapes are restored only after the checks, so the list and blank tests run on the
        // escaped text.
        return Optional.of(EngineEscapes.restore(value));
    }

    private static Optional<NameEntry> parseName(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (!TagLists.isList(value)) {
            // A plain scalar name is always visible. A blank scalar returns empty without any
            // warning, unlike the list form.
            return value.isBlank() ? Optional.empty() : Optional.of(new NameEntry(EngineEscapes.restore(value), true));
        }
        // For [Boss, false] the parts are "Boss" and "false", giving NameEntry("Boss", false). Any
        // element count other than two is rejected.
        List<String> parts = splitList(value);
        if (parts.size() != 2) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'name' (want a scalar or [name, visible]): " + tag);
            return Optional.empty();
        }
        // The text is restored before the blank check, and both parts are unquoted, so "true" in
        // quotes is still accepted as the flag.
        String text = EngineEscapes.restore(ItemSpec.unquoted(parts.get(0)).strip());
        String flag = ItemSpec.unquoted(parts.get(1)).strip();
        if (text.isBlank()) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'name' (want a scalar or [name, visible]): " + tag);
            return Optional.empty();
        }
        // The flag is compared case-insensitively; anything other than true or false, such as yes
        // or 1, drops the whole name.
        if (flag.equalsIgnoreCase("true")) {
            return Optional.of(new NameEntry(text, true));
        }
        if (flag.equalsIgnoreCase("false")) {
            return Optional.of(new NameEntry(text, false));
        }
        warn.accept("Tag <" + op + "> skips malformed JMH summon 'name' (visible wants true or false): " + tag);
        return Optional.empty();
    }

    private static Optional<Boolean> parseBool(String raw, String key, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        // Only true or false in any case is accepted, so 1, yes or on warn and leave the field
        // empty.
        if (value.equalsIgnoreCase("true")) {
            return Optional.of(true);
        }
        if (value.equalsIgnoreCase("false")) {
            return Optional.of(false);
        }
        warn.accept("Tag <" + op + "> skips malformed JMH summon '" + key + "' (want true or false): " + tag);
        return Optional.empty();
    }

    private static Optional<double[]> parseTriple(String raw, String key, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        // A scalar is rejected before splitting, so "1 2 3" without brackets warns instead of
        // being split.
        if (!TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon '" + key + "' (want [x, y, z]): " + tag);
            return Optional.empty();
        }
        List<String> parts = splitList(value);
        if (parts.size() != 3) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon '" + key + "' (want [x, y, z]): " + tag);
            return Optional.empty();
        }
        // For [1, 64.5, -3] this fills {1.0, 64.5, -3.0}. One bad element rejects the whole
        // triple, so a partly filled array is never returned.
        double[] found = new double[3];
        for (int index = 0; index < 3; index++) {
            Optional<Double> number = finiteDouble(ItemSpec.unquoted(parts.get(index)));
            if (number.isEmpty()) {
                warn.accept("Tag <" + op + "> skips malformed JMH summon '" + key + "' (want [x, y, z]): " + tag);
                return Optional.empty();
            }
            found[index] = number.get();
        }
        return Optional.of(found);
    }

    /**
     * Same shape check as parseTriple but with two elements, read as yaw then pitch. Neither value
     * is range-checked.
     */
    private static Optional<double[]> parsePair(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (!TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'rotation' (want [yaw, pitch]): " + tag);
            return Optional.empty();
        }
        List<String> parts = splitList(value);
        if (parts.size() != 2) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'rotation' (want [yaw, pitch]): " + tag);
            return Optional.empty();
        }
        double[] found = new double[2];
        for (int index = 0; index < 2; index++) {
            Optional<Double> number = finiteDouble(ItemSpec.unquoted(parts.get(index)));
            if (number.isEmpty()) {
                warn.accept("Tag <" + op + "> skips malformed JMH summon 'rotation' (want [yaw, pitch]): " + tag);
                return Optional.empty();
            }
            found[index] = number.get();
        }
        return Optional.of(found);
    }

    /**
     * Owner follows the same scalar rules as tag: lists and blanks are rejected and escapes are
     * restored last.
     */
    private static Optional<String> parseOwner(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (TagLists.isList(value) || value.isBlank()) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'owner' (want a scalar): " + tag);
            return Optional.empty();
        }
        return Optional.of(EngineEscapes.restore(value));
    }

    private static Optional<Double> parseNumber(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        // Only shape and finiteness are checked, so zero or negative powers pass through.
        if (TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'explosion_power' (want a number): " + tag);
            return Optional.empty();
        }
        // The warning is logged but the empty result is still returned, so the field stays unset.
        Optional<Double> number = finiteDouble(value);
        if (number.isEmpty()) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'explosion_power' (want a number): " + tag);
        }
        return number;
    }

    private static Optional<Integer> parseFuse(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'tnt_fuse' (want an integer): " + tag);
            return Optional.empty();
        }
        try {
            // parseInt rejects decimals such as 80.0 and values outside the int range. Negative
            // fuses are not rejected here.
            return Optional.of(Integer.parseInt(value));
        } catch (NumberFormatException unparsable) {
            warn.accept("Tag <" + op + "> skips malformed JMH summon 'tnt_fuse' (want an integer): " + tag);
            return Optional.empty();
        }
    }

    /**
     * parseDouble accepts NaN, Infinity and overflowing text such as 1e400, which becomes
     * infinite. The finiteness check turns all of these into empty, the same as unparsable text.
     */
    private static Optional<Double> finiteDouble(String raw) {
        try {
            double value = Double.parseDouble(raw.strip());
            return Double.isFinite(value) ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException unparsable) {
            return Optional.empty();
        }
    }

    /** Splits an inline {@code [a, b, c]} list into its elements, or empty when it is not a list. */
    private static List<String> splitList(String value) {
        // A non-list returns an empty list, which every caller's element-count check then rejects.
        if (!TagLists.isList(value)) {
            return List.of();
        }
        List<String> parts = new ArrayList<>();
        // Each element is stripped so that padded entries like " 2 " still parse as numbers or
        // flags.
        for (String part : TagLists.parse(value)) {
            parts.add(part.strip());
        }
        return parts;
    }
}
