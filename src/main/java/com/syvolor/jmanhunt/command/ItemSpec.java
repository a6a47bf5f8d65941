package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.items.JmhItemData;
import com.syvolor.jmhvalidator.core.script.EngineEscapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * A parsed item payload: material, quantity, an optional native data string and optional JMH item entries.
 *
 * @param material the authored material token, quotes stripped, escapes restored
 * @param qty      the item count, at least 1
 * @param nativeData optional native item data string, taken from the first non-list extra arg
 * @param jmh      JMH item entries (key, raw value text), empty when none
 * @param jmhData  the {@link JmhItemData} view of {@link #jmh}
 */
public final class ItemSpec {

    /**
     * Keys are compared after lowercasing with Locale.ROOT, so entries in this set must stay
     * lowercase.
     */
    private static final Set<String> JMH_KEYS =
        Set.of("name", "lore", "glow", "enchantments", "tag", "potion", "unbreakable");
    static final int MAX_TAG_CHARS = 100;
    private final String material;
    private final int qty;
    private final Optional<String> nativeData;
    private final List<JmhItemEntry> jmh;
    private final JmhItemData jmhData;

    /** One {@code [key, value]} entry of the JMH item data block. */
    public record JmhItemEntry(String key, String rawValue) { }

    private ItemSpec(String material, int qty, Optional<String> nativeData, List<JmhItemEntry> jmh,
                     JmhItemData jmhData) {
        this.material = material;
        this.qty = qty;
        this.nativeData = nativeData;
        // The copy fixes the entry list, so the caller's ArrayList can change afterwards without
        // affecting this spec.
        this.jmh = List.copyOf(jmh);
        this.jmhData = jmhData;
    }

    public String material() {
        return material;
    }

    public int qty() {
        return qty;
    }

    public Optional<String> nativeData() {
        return nativeData;
    }

    public List<JmhItemEntry> jmh() {
        return jmh;
    }

    /** The parsed JMH item data view. */
    public JmhItemData jmhData() {
        return jmhData;
    }

    /**
     * Parse either one item {@code [material, qty, ...]} or a list of such items. In a list, malformed
     * nested items are skipped with a warning.
     */
    public static List<ItemSpec> parsePayload(String tag, String op, String payload,
                                              ModifierTagScope scope, PaidArgGate gate) {
        // The outer quotes come off first, so a quoted payload such as "[dirt, 1]" still reads as
        // a list.
        String stripped = unwrap(payload);
        if (!TagLists.isList(stripped)) {
            scope.warn("Tag <" + op + "> needs an item like [dirt, 1]: " + tag);
            return List.of();
        }
        List<String> loose = splitItems(stripped);
        if (loose.isEmpty()) {
            scope.warn("Tag <" + op + "> needs an item like [dirt, 1]: " + tag);
            return List.of();
        }
        // The first element decides the shape: a bare first token means a single item, so "[dirt,
        // 1]" is one item rather than a list of items.
        if (!TagLists.isList(loose.get(0))) {
            // The full stripped payload is passed, not the split parts, because parse splits it
            // again itself.
            return parse(tag, op, stripped, scope, gate).map(List::of).orElse(List.of());
        }
        List<ItemSpec> specs = new ArrayList<>();
        for (String item : loose) {
            if (!TagLists.isList(item)) {
                scope.warn("Tag <" + op + "> skips a malformed nested item: " + tag);
                continue;
            }
            // An item that fails parse has already warned inside parse, so only the non-list
            // elements get the skip warning here.
            parse(tag, op, item, scope, gate).ifPresent(specs::add);
        }
        return specs;
    }

    /**
     * Parse {@code [material, qty, extras...]}, with or without surrounding quotes. Extras that are lists are
     * JMH {@code [key, value]} entries; other extras give the native data string.
     * Returns empty with one warning line when the payload isn't a list, the qty is missing or isn't a whole
     * positive number, or the material is blank.
     */
    public static Optional<ItemSpec> parse(String tag, String op, String payload,
                                           ModifierTagScope scope, PaidArgGate gate) {
        String stripped = unwrap(payload);
        if (!TagLists.isList(stripped)) {
            scope.warn("Tag <" + op + "> needs an item like [dirt, 1]: " + tag);
            return Optional.empty();
        }
        List<String> parts = splitItems(stripped);
        if (parts.size() < 2) {
            scope.warn("Tag <" + op + "> needs an item like [dirt, 1]: " + tag);
            return Optional.empty();
        }
        // Quotes are removed before escapes are restored, so an escaped quote inside the material
        // survives as a literal character.
        String material = EngineEscapes.restore(unquoted(parts.get(0)));
        if (material.isBlank()) {
            scope.warn("Tag <" + op + "> needs a material like [dirt, 1]: " + tag);
            return Optional.empty();
        }
        Optional<Integer> qty = TagFill.wholeInt(unquoted(parts.get(1)));
        // Zero and negative quantities fail here, as does a missing or non-whole value.
        if (qty.isEmpty() || qty.get() <= 0) {
            scope.warn("Tag <" + op + "> needs a whole positive qty like [dirt, 1]: " + tag);
            return Optional.empty();
        }
        Optional<String> nativeData = Optional.empty();
        List<JmhItemEntry> jmh = new ArrayList<>();
        // Extras are handled in order, so the first non-blank bare extra becomes the native data
        // and later ones only warn.
        for (int i = 2; i < parts.size(); i++) {
            String part = parts.get(i);
            if (!TagLists.isList(part)) {
                nativeData = nativeArg(tag, op, part, nativeData, scope);
            } else {
                jmhEntry(tag, op, part, scope).ifPresent(jmh::add);
            }
        }
        // JmhItemData gets only the entries that passed validation, with this op and tag for
        // its warnings and the gate for paid arguments.
        JmhItemData jmhData = JmhItemData.parse(jmh, scope::warn, op, tag, gate);
        return Optional.of(new ItemSpec(material, qty.get(), nativeData, jmh, jmhData));
    }

    /**
     * Capture the first non-blank extra arg as raw item data, with a warning for any further one.
     */
    private static Optional<String> nativeArg(String tag, String op, String part,
                                              Optional<String> current,
                                              ModifierTagScope scope) {
        // Blank extras are skipped without a warning, so they neither claim the native slot nor
        // count as a duplicate.
        String data = EngineEscapes.restore(unquoted(part));
        if (data.isBlank()) {
            return current;
        }
        if (current.isPresent()) {
            scope.warn("Tag <" + op + "> takes one native data string; extras skip: " + tag);
            return current;
        }
        return Optional.of(data);
    }

    /**
     * Validate one JMH item element: a 2-list whose quote-stripped key is in {@link #JMH_KEYS}, with a
     * {@code tag} value of at most {@link #MAX_TAG_CHARS} chars. An invalid element is skipped with a
     * warning; the item itself is kept.
     */
    private static Optional<JmhItemEntry> jmhEntry(String tag, String op, String raw,
                                                   ModifierTagScope scope) {
        List<String> kv = splitItems(unwrap(raw));
        if (kv.size() != 2) {
            scope.warn("Tag <" + op + "> skips a malformed JMH item entry (want [key, value]): " + tag);
            return Optional.empty();
        }
        String key = unquoted(kv.get(0));
        // The key matches case-insensitively but is stored as written, quotes stripped, so later
        // consumers may see mixed case.
        if (!JMH_KEYS.contains(key.toLowerCase(Locale.ROOT))) {
            scope.warn("Tag <" + op + "> skips unknown JMH item key '" + key.strip() + "': " + tag);
            return Optional.empty();
        }
        String value = kv.get(1);
        // The length is checked on the unquoted value, so surrounding quotes do not count toward
        // the 100 characters.
        if ("tag".equalsIgnoreCase(key.strip()) && unquoted(value).length() > MAX_TAG_CHARS) {
            scope.warn("Tag <" + op + "> tag value allows 100 chars at most: " + tag);
            return Optional.empty();
        }
        // The raw value keeps its quotes and escapes, leaving interpretation to JmhItemData.
        return Optional.of(new JmhItemEntry(key, value));
    }

    /** Split a bracketed list into stripped top-level elements, or an empty list when the value isn't a list. */
    static List<String> splitItems(String payload) {
        if (!TagLists.isList(payload)) {
            return List.of();
        }
        String inner = payload.strip();
        // This assumes isList guarantees bracket characters at both ends of the stripped text,
        // which is what makes the substring safe.
        inner = inner.substring(1, inner.length() - 1);
        if (inner.isBlank()) {
            return List.of();
        }
        List<String> parts = new ArrayList<>();
        // splitTopLevel splits only at top level, so a nested [key, value] stays one element.
        for (String part : TagLists.splitTopLevel(inner)) {
            parts.add(part.strip());
        }
        return parts;
    }

    // Strips one surrounding pair of straight quotes; null reads as empty.
    private static String unwrap(String payload) {
        if (payload == null) {
            return "";
        }
        String trimmed = payload.strip();
        // Both ends must carry the same kind of quote; a mismatched pair such as "x' is left as it
        // is.
        if (trimmed.length() >= 2
            && (trimmed.startsWith("\"") && trimmed.endsWith("\"")
            || (trimmed.startsWith("'") && trimmed.endsWith("'")))) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }

    /** Drop one surrounding pair of straight quotes, else leave the token bare. */
    public static String unquoted(String text) {
        // Unlike unwrap, this does not accept null.
        String trimmed = text.strip();
        if (trimmed.length() >= 2
            && (trimmed.startsWith("\"") && trimmed.endsWith("\"")
            || (trimmed.startsWith("'") && trimmed.endsWith("'")))) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }
}
