package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.PaidArgGate;
import com.syvolor.jmanhunt.command.PlayerSinks;
import com.syvolor.jmanhunt.command.TagFill;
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
 * The parsed {@code format: jmh} block of an {@code <item>} tag: {@code name},
 * {@code lore} (a list, or a scalar as a single line), {@code glow},
 * {@code unbreakable}, {@code keep}, enchantments by id, {@code potion} doses,
 * and an optional retrieval {@code tag}.
 */
public record JmhItemData(
        Optional<String> name,
        List<String> loreRaw,
        Optional<Boolean> glow,
        List<EnchantEntry> enchants,
        Optional<String> tag,
        List<PlayerSinks.Effect> potions,
        Optional<Boolean> unbreakable,
        Optional<Boolean> keep) {

    /** An enchantment id with its level. */
    public record EnchantEntry(String id, int level) {}

    /** Build the parsed block; an invalid value is dropped with a warning rather
     * than crashing, and each paid-only refusal is reported once. */
    public static JmhItemData parse(List<ItemSpec.JmhItemEntry> entries, Consumer<String> warn,
            String op, String tag, PaidArgGate gate) {
        // Every field starts absent or empty, so a key never given leaves its default and a
        // dropped value does too.
        Optional<String> name = Optional.empty();
        List<String> loreRaw = List.of();
        Optional<Boolean> glow = Optional.empty();
        Optional<Boolean> unbreakable = Optional.empty();
        Optional<Boolean> keep = Optional.empty();
        List<EnchantEntry> enchants = List.of();
        Optional<String> parsedTag = Optional.empty();
        List<PlayerSinks.Effect> potions = List.of();
        Set<String> seen = new HashSet<>();
        for (ItemSpec.JmhItemEntry entry : entries) {
            // Keys are matched after trimming and lower-casing, so "Name" and " name " count as
            // the same key and as duplicates.
            String key = entry.key().strip().toLowerCase(Locale.ROOT);
            // A duplicate is only warned about. The switch below still runs and overwrites the
            // earlier value, so the last entry wins, including when it is malformed and parses to
            // empty.
            if (!seen.add(key)) {
                warn.accept("Tag <" + op + "> duplicate JMH item key '" + key
                        + "'; keeping the last: " + tag);
            }
            switch (key) {
                case "name" -> name = parseName(entry.rawValue(), warn, op, tag);
                case "lore" -> loreRaw = parseLore(entry.rawValue(), warn, op, tag);
                case "glow" -> glow = parseGlow(entry.rawValue(), warn, op, tag);
                case "unbreakable" -> unbreakable = parseUnbreakable(entry.rawValue(), warn, op, tag);
                case "keep" -> keep = parseKeep(entry.rawValue(), warn, op, tag);
                case "enchantments" -> enchants = parseEnchants(entry.rawValue(), warn, op, tag);
                case "tag" -> parsedTag = parseTag(entry.rawValue(), warn, op, tag);
                case "potion" -> potions = PotionDoses.parse(entry.rawValue(), "item", warn, op, tag);
                // The warning quotes the trimmed key in its original case, not the lower-cased
                // form used for matching.
                default -> warn.accept("Tag <" + op + "> skips unknown JMH item key '"
                        + entry.key().strip() + "': " + tag);
            }
        }
        // Gating runs once after the loop, on the final value only, so duplicate tag or keep
        // entries cannot produce repeat refusals.
        parsedTag = gateTag(parsedTag, gate, warn, op, tag);
        keep = gateKeep(keep, gate, warn, op, tag);
        return new JmhItemData(name, loreRaw, glow, enchants, parsedTag, potions, unbreakable, keep);
    }

    /** Gate the retrieval {@code tag}; an empty value is inert and not a blocker. */
    private static Optional<String> gateTag(Optional<String> parsedTag, PaidArgGate gate,
            Consumer<String> warn, String op, String tag) {
        // An absent tag needs no permission. Blank tags never get here because parseTag already
        // turns them into empty.
        if (parsedTag.isEmpty() || gate.allowsPaidArgs()) return parsedTag;
        // The "item:tag" key lets warnOnce report this refusal once, however many items repeat it.
        gate.warnOnce(warn, "item:tag", gate.upsell().refusalLog(
                gate.texts().getSubjectTagItemAttribute().replace("{tag}", op)
                        .replace("{attribute}", "tag"), gate.texts().getBlockerItemTags())
                + " " + gate.texts().getTrailingIgnoringAttribute());
        return Optional.empty();
    }

    /** Gate {@code keep}; only a true value is a blocker, and a refused one is
     * dropped entirely. */
    private static Optional<Boolean> gateKeep(Optional<Boolean> keep, PaidArgGate gate,
            Consumer<String> warn, String op, String tag) {
        // An absent or false keep needs no permission and passes through unchanged.
        if (!keep.orElse(false) || gate.allowsPaidArgs()) return keep;
        gate.warnOnce(warn, "item:keep", gate.upsell().refusalLog(
                gate.texts().getSubjectTagItemAttribute().replace("{tag}", op)
                        .replace("{attribute}", "keep"), gate.texts().getBlockerInventoryKeep())
                + " " + gate.texts().getTrailingIgnoringAttribute());
        // A refused keep becomes absent, not false, so it reads the same as a block that never set
        // keep.
        return Optional.empty();
    }

    /** A plain-text display name; quotes stripped, engine escapes restored. */
    private static Optional<String> parseName(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        // The list check comes before the blank check, so "[a]" warns while an empty name is
        // dropped silently.
        if (TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH item 'name' (want a scalar): " + tag);
            return Optional.empty();
        }
        // A blank name means no name, without a warning.
        if (value.isBlank()) return Optional.empty();
        return Optional.of(EngineEscapes.restore(value));
    }

    /** A lore list; each line plain-text with engine escapes restored. A bare scalar
     * is one line. A nested list element is dropped with a warning. */
    private static List<String> parseLore(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (!TagLists.isList(value)) {
            // A scalar becomes exactly one lore line, and a blank scalar gives no lore at all.
            return value.isBlank() ? List.of() : List.of(EngineEscapes.restore(value));
        }
        List<String> lines = new ArrayList<>();
        for (String element : splitList(value)) {
            if (TagLists.isList(element)) {
                warn.accept("Tag <" + op + "> skips malformed JMH item 'lore' line"
                        + " (want a scalar): " + tag);
                continue;
            }
            // A blank element is kept as an empty lore line, so "[a, , b]" gives three lines.
            lines.add(EngineEscapes.restore(ItemSpec.unquoted(element).strip()));
        }
        return lines;
    }

    /** A boolean flag; anything but true or false is dropped with a warning. */
    private static Optional<Boolean> parseGlow(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (value.equalsIgnoreCase("true")) return Optional.of(true);
        if (value.equalsIgnoreCase("false")) return Optional.of(false);
        warn.accept("Tag <" + op + "> skips malformed JMH item 'glow' (want true or false): " + tag);
        return Optional.empty();
    }

    /** A boolean flag; anything but true or false is dropped with a warning. */
    private static Optional<Boolean> parseUnbreakable(String raw, Consumer<String> warn,
            String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (value.equalsIgnoreCase("true")) return Optional.of(true);
        if (value.equalsIgnoreCase("false")) return Optional.of(false);
        warn.accept("Tag <" + op + "> skips malformed JMH item 'unbreakable'"
                + " (want true or false): " + tag);
        return Optional.empty();
    }

    /** The {@code keep} flag; anything but true or false is dropped with a warning. */
    private static Optional<Boolean> parseKeep(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (value.equalsIgnoreCase("true")) return Optional.of(true);
        if (value.equalsIgnoreCase("false")) return Optional.of(false);
        warn.accept("Tag <" + op + "> skips malformed JMH item 'keep' (want true or false): " + tag);
        return Optional.empty();
    }

    /** An enchantment list: one {@code [id, level]} or a list of them. An entry
     * with a non-whole / sub-1 level is dropped with a warning, not clamped. */
    private static List<EnchantEntry> parseEnchants(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (!TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH item 'enchantments'"
                    + " (want [id, level?]): " + tag);
            return List.of();
        }
        List<String> elements = splitList(value);
        // This tells a single pair from a list of pairs. "[sharpness, 5]" has no nested element
        // and is one entry, while "[[sharpness, 5], [unbreaking]]" is two.
        boolean anyNested = elements.stream().anyMatch(TagLists::isList);
        if (!anyNested) {
            // A single pair that fails parsing gives an empty list rather than an error.
            return parseEnchant(elements, warn, op, tag).map(List::of).orElse(List.of());
        }
        List<EnchantEntry> found = new ArrayList<>();
        for (String element : elements) {
            // In a mixed list such as "[[a, 2], b]", only the scalar element is warned about and
            // skipped; the nested pairs still count.
            if (!TagLists.isList(element)) {
                warn.accept("Tag <" + op + "> skips malformed JMH item 'enchantments'"
                        + " (want [id, level?]): " + tag);
                continue;
            }
            parseEnchant(splitList(element), warn, op, tag).ifPresent(found::add);
        }
        return found;
    }

    /** {@code [id]} or {@code [id, level]}; a blank id or a non-whole / sub-1 level
     * drops the entry with a warning. */
    private static Optional<EnchantEntry> parseEnchant(List<String> parts, Consumer<String> warn,
            String op, String tag) {
        // An empty list "[]" splits to zero parts and is rejected here, as is a triple like "[a,
        // 1, 2]".
        if (parts.size() < 1 || parts.size() > 2) {
            warn.accept("Tag <" + op + "> skips malformed JMH item 'enchantments'"
                    + " (want [id, level?]): " + tag);
            return Optional.empty();
        }
        String id = EngineEscapes.restore(ItemSpec.unquoted(parts.get(0)).strip());
        if (id.isBlank()) {
            warn.accept("Tag <" + op + "> skips malformed JMH item 'enchantments'"
                    + " (want [id, level?]): " + tag);
            return Optional.empty();
        }
        // A bare "[id]" means level 1.
        int level = 1;
        if (parts.size() == 2) {
            Optional<Integer> whole = TagFill.wholeInt(ItemSpec.unquoted(parts.get(1)));
            // Zero and negative levels are refused, not raised to 1, so "[sharpness, 0]" drops the
            // whole entry.
            if (whole.isEmpty() || whole.get() < 1) {
                warn.accept("Tag <" + op + "> skips malformed JMH item 'enchantments'"
                        + " (want a whole level of 1 or more): " + tag);
                return Optional.empty();
            }
            level = whole.get();
        }
        return Optional.of(new EnchantEntry(id, level));
    }

    /** A retrieval tag scalar; list-valued (or blank) drops with a warning. */
    private static Optional<String> parseTag(String raw, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        if (TagLists.isList(value) || value.isBlank()) {
            warn.accept("Tag <" + op + "> skips malformed JMH item 'tag' (want a scalar): " + tag);
            return Optional.empty();
        }
        return Optional.of(EngineEscapes.restore(value));
    }

    /** Split a bracket-wrapped list into raw elements (empty for a non-list). */
    private static List<String> splitList(String value) {
        // Callers only pass values already checked as lists; this guard keeps a scalar from being
        // split.
        if (!TagLists.isList(value)) return List.of();
        List<String> parts = new ArrayList<>();
        for (String part : TagLists.parse(value)) parts.add(part.strip());
        return parts;
    }
}
