package com.syvolor.jmhvalidator.core.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Validates the item-family tags: argument counts, mixed quotes and over-long tag values in item payloads.
 *
 * <p>Returns the error text when invalid.</p>
 */
public final class TagItemOps {

    /** The longest allowed tag value in an item payload. */
    static final int MAX_TAG_CHARS = 100;

    private TagItemOps() {
    }

    /**
     * Validates one of the item-family tags; empty when {@code name} isn't one of them.
     *
     * @param name the item-family tag's name
     * @param args the tag's arguments
     * @return the argument-shape error or empty
     */
    public static Optional<String> opError(String name, String args) {
        return switch (name) {
            // Role and player forms take a target plus an item or slot, which makes 2 args; the
            // g-prefixed forms drop the target and take 1.
            case "give", "itemtag", "itemkeep", "rgive", "ritemtag", "ritemkeep" -> fixedArity(name, args, 2);
            case "ggive", "gitemtag", "gitemkeep" -> fixedArity(name, args, 1);
            case "dropitem" -> dropitemError(args);
            case "intercept" -> TagIntercept.opError(name, args);
            default -> Optional.empty();
        };
    }

    /**
     * Validates a fixed/exact-arity item tag, rejecting mixed quotes outside the payload argument.
     *
     * @param name the tag name, used in messages and payload-position checks
     * @param args the tag's arguments
     * @param arity the exact expected argument count
     * @return the argument-shape error or empty
     */
    private static Optional<String> fixedArity(String name, String args, int arity) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + name + "> needs " + arity + " args like " + example(name) + ".");
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != arity) {
            return Optional.of("Tag <" + name + "> needs " + arity + " args like " + example(name) + ".");
        }
        for (int i = 0; i < parts.size(); i++) {
            // The payload argument can hold nested item data with its own quotes, so it is exempt
            // from the mixed-quote check.
            if (isPayload(name, i)) {
                continue;
            }
            if (TagHeads.parsePickItem(parts.get(i)).isEmpty() && !parts.get(i).isBlank()) {
                return Optional.of("Tag <" + name + "> mixes quotes.");
            }
        }
        // Only give has its payload length-checked here; itemtag and the role forms also take 2
        // args but are not measured.
        if ("give".equals(name)) {
            return tagLengthError(name, parts.get(1));
        }
        return Optional.empty();
    }

    /**
     * Whether {@code index} is the item payload argument of {@code name}: the second argument of
     * {@code give}, {@code rgive} and {@code dropitem}, or the first argument of {@code ggive}.
     */
    private static boolean isPayload(String name, int index) {
        return (("give".equals(name) || "rgive".equals(name) || "dropitem".equals(name)) && index == 1)
                || ("ggive".equals(name) && index == 0);
    }

    /** Validates {@code <dropitem:location,item,cooldown>}; the cooldown is optional. */
    private static Optional<String> dropitemError(String args) {
        String name = "dropitem";
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <dropitem> needs 2 or 3 args like " + example(name) + ".");
        }
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != 2 && parts.size() != 3) {
            return Optional.of("Tag <dropitem> needs 2 or 3 args like " + example(name) + ".");
        }
        for (int i = 0; i < parts.size(); i++) {
            if (isPayload(name, i)) {
                continue;
            }
            if (TagHeads.parsePickItem(parts.get(i)).isEmpty() && !parts.get(i).isBlank()) {
                return Optional.of("Tag <dropitem> mixes quotes.");
            }
        }
        // The cooldown at index 2 gets only the quote check, with no numeric check.
        return tagLengthError(name, parts.get(1));
    }

    /**
     * Checks that no {@code ["tag", value]} pair in a literal payload has a value longer than
     * {@link #MAX_TAG_CHARS}. Payloads containing {@code <}, {@code >} or {@code ?} are not checked.
     *
     * @param name the tag whose payload is measured, used in the message
     * @param payload one metadata payload
     * @return an error for an over-length {@code ["tag", "value"]} pair, else empty
     */
    static Optional<String> tagLengthError(String name, String payload) {
        // A payload holding "<", ">" or "?" has content resolved at runtime, so its final length
        // is unknown and it is skipped.
        if (payload == null || payload.contains("<") || payload.contains(">") || payload.contains("?")) {
            return Optional.empty();
        }
        if (overlongTag(payload)) {
            return Optional.of("Tag <" + name + "> tag value allows " + MAX_TAG_CHARS + " chars at most.");
        }
        return Optional.empty();
    }

    /** Whether any {@code ["tag", value]} paired array (at any depth) carries a value over the cap. */
    private static boolean overlongTag(String payload) {
        // Recursion descends only into items that are lists, so a tag pair nested at any depth is
        // found.
        for (var item : splitItems(payload)) {
            if (isTagPair(item)) {
                var kv = splitItems(item);
                // The length is measured without the surrounding quotes, so "\"abc\"" counts as 3
                // chars; the cap of 100 allows exactly 100.
                var value = unquoted(kv.get(1));
                if (value.length() > MAX_TAG_CHARS) {
                    return true;
                }
            } else if (TagLists.isList(item) && overlongTag(item)) {
                return true;
            }
        }
        return false;
    }

    /** Whether {@code item} is a two-item array whose first element is the key "tag". */
    private static boolean isTagPair(String item) {
        if (!TagLists.isList(item)) {
            return false;
        }
        var pair = splitItems(item);
        // The key match ignores case and quotes, so ['TAG', x] and ["tag", x] both count as tag
        // pairs.
        return pair.size() == 2 && "tag".equalsIgnoreCase(unquoted(pair.get(0)).strip());
    }

    /** Splits one flat comma array into its top-level inner payloads; empty when {@code text} isn't one. */
    private static List<String> splitItems(String text) {
        if (!TagLists.isList(text)) {
            return List.of();
        }
        var stripped = text.strip();
        // This drops the outer brackets; it relies on isList having confirmed that the first and
        // last characters enclose the list.
        stripped = stripped.substring(1, stripped.length() - 1);
        if (stripped.isBlank()) {
            return List.of();
        }
        var items = new ArrayList<String>();
        for (String raw : TagLists.splitTopLevel(stripped)) {
            items.add(raw.strip());
        }
        return items;
    }

    /** Strips one pair of enclosing quotes. */
    private static String unquoted(String raw) {
        String text = raw.strip();
        // A length of at least 2 keeps a lone quote character from being stripped into an empty
        // string; mismatched quotes such as "a' are kept as they are.
        if (text.length() >= 2
                && ((text.startsWith("\"") && text.endsWith("\"")) || (text.startsWith("'") && text.endsWith("'")))) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** An example usage for each tag in this family. */
    public static String example(String name) {
        return switch (name) {
            case "give" -> "<give:player,item>";
            case "rgive" -> "<rgive:role,item>";
            case "ggive" -> "<ggive:item>";
            case "ritemtag" -> "<ritemtag:role,slot>";
            case "gitemtag" -> "<gitemtag:slot>";
            case "itemkeep" -> "<itemkeep:player,slot>";
            case "ritemkeep" -> "<ritemkeep:role,slot>";
            case "gitemkeep" -> "<gitemkeep:slot>";
            case "dropitem" -> "<dropitem:location,item,cooldown>";
            // Any other name, including plain itemtag, falls back to the itemtag example.
            default -> "<itemtag:player,slot>";
        };
    }
}
