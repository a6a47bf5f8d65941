package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Map tag operations over {@code [[k, v]]} values.
 */
public final class TagMaps {
    private TagMaps() {
    }

    /** A {@code [k, v]} map pair. */
    private record Entry(String key, String value) {
    }

    static String resolve(String tag, String name, String args, TagContext context) {
        Optional<List<String>> parsed = parsedArgs(tag, name, TagLists.splitTopLevel(args == null ? "" : args),
                context);
        if (parsed.isEmpty()) {
            return "null";
        }
        // Plain map tags only return text; they never store a result back.
        return apply(tag, name, parsed.get(), "", context).text();
    }

    /**
     * Run map op {@code op} on the value of {@code kind} key {@code name}, writing
     * the (possibly changed) map back to the store.
     */
    static String writeBack(String tag, String op, String kind, String name, List<String> rest,
            TagContext context) {
        // The stored value becomes the first argument, so a store-backed op is written without the
        // map in its argument list.
        String current = TagFlags.loadFlag(kind, name, context);
        List<String> segments = new ArrayList<>();
        segments.add(current);
        segments.addAll(rest);
        Optional<List<String>> parsed = parsedArgs(tag, op, segments, context);
        if (parsed.isEmpty()) {
            return "null";
        }
        TagLists.OpResult result = apply(tag, op, parsed.get(), current, context);
        // A null writeBack means the op only read the map, so the store is left unchanged.
        if (result.writeBack() != null) {
            TagFlags.storeFlag(kind, name, TagLists.format(result.writeBack()), tag, context);
        }
        return result.text();
    }

    /**
     * Apply {@code op} to a map value, warning + yielding {@code null} on a
     * non-map or unknown op.
     */
    private static TagLists.OpResult apply(String tag, String op, List<String> args, String current,
            TagContext context) {
        // Only the first argument is checked as a list; keys and values are compared as raw
        // strings.
        if (!TagLists.isList(args.get(0))) {
            context.scope().warn("Tag <" + op + "> needs a map like [[k, v]]: " + tag);
            return new TagLists.OpResult("null", null);
        }
        List<String> items = TagLists.parse(args.get(0));
        return switch (verb(op)) {
            case "get" -> get(items, args.get(1));
            // Add and set behave the same, as an upsert.
            case "add", "set" -> put(items, args.get(1), args.get(2));
            case "remove" -> remove(items, args.get(1));
            case "contains" -> new TagLists.OpResult(Boolean.toString(find(items, args.get(1)) != null), null);
            case "keys" -> new TagLists.OpResult(TagLists.format(keys(items)), null);
            case "values" -> new TagLists.OpResult(TagLists.format(values(items)), null);
            // Size counts every item, including items that are not [k, v] pairs and so are ignored
            // by keys and values.
            case "size" -> new TagLists.OpResult(Integer.toString(items.size()), null);
            // Clear writes back an empty list and yields empty text.
            case "clear" -> new TagLists.OpResult("", List.of());
            default -> {
                context.scope().warn("Unknown map op: " + op);
                yield new TagLists.OpResult("null", null);
            }
        };
    }

    /* ---- map operations ------------------------------------------------- */

    /** The bare verb of a map op. */
    private static String verb(String op) {
        return com.syvolor.jmhvalidator.core.script.TagMaps.verb(op);
    }

    private static TagLists.OpResult get(List<String> items, String key) {
        Entry found = find(items, key);
        return found == null ? new TagLists.OpResult("null", null) : new TagLists.OpResult(found.value(), null);
    }

    /**
     * Set {@code key} to {@code value}, replacing an existing pair in place or
     * appending a new one.
     */
    private static TagLists.OpResult put(List<String> items, String key, String value) {
        List<String> kept = new ArrayList<>();
        boolean replaced = false;
        for (String item : items) {
            Entry entry = entryOf(item);
            // Only the first matching pair is replaced; later duplicates of the key are kept
            // untouched.
            if (!replaced && entry != null && entry.key().equals(key)) {
                kept.add(TagLists.format(List.of(key, value)));
                replaced = true;
            } else {
                kept.add(item);
            }
        }
        if (!replaced) {
            kept.add(TagLists.format(List.of(key, value)));
        }
        return new TagLists.OpResult("", kept);
    }

    private static TagLists.OpResult remove(List<String> items, String key) {
        List<String> kept = new ArrayList<>();
        boolean dropped = false;
        for (String item : items) {
            Entry entry = entryOf(item);
            // Unlike put, remove drops every pair with the key, so duplicates are removed too.
            if (entry != null && entry.key().equals(key)) {
                dropped = true;
            } else {
                kept.add(item);
            }
        }
        // The result text tells whether anything was removed; the map is written back even when
        // nothing was removed.
        return new TagLists.OpResult(Boolean.toString(dropped), kept);
    }

    /**
     * Returns the first matching pair, so get and contains see the earliest duplicate.
     */
    private static Entry find(List<String> items, String key) {
        for (String item : items) {
            Entry entry = entryOf(item);
            if (entry != null && entry.key().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    private static List<String> keys(List<String> items) {
        List<String> keys = new ArrayList<>();
        for (String item : items) {
            Entry entry = entryOf(item);
            if (entry != null) {
                keys.add(entry.key());
            }
        }
        return keys;
    }

    private static List<String> values(List<String> items) {
        List<String> values = new ArrayList<>();
        for (String item : items) {
            Entry entry = entryOf(item);
            if (entry != null) {
                values.add(entry.value());
            }
        }
        return values;
    }

    /** View one {@code [k, v]} map item as a pair, or null when it is not one. */
    private static Entry entryOf(String item) {
        if (!TagLists.isList(item)) {
            return null;
        }
        List<String> pair = TagLists.parse(item);
        // Items that are lists of any length other than two are skipped as non-pairs. A quoted key
        // compares by its text, as the key args do.
        return pair.size() != 2 ? null
                : new Entry(CommandPlaceholders.parsePickItem(pair.get(0)).orElse(pair.get(0)), pair.get(1));
    }

    /* ---- parsing --------------------------------------------------------- */

    /**
     * Parse {@code <op:...>} args, warning + empty for a bad arity
     * or a mix of quoted and bare segments.
     */
    private static Optional<List<String>> parsedArgs(String tag, String op, List<String> segments,
            TagContext context) {
        int arity = arity(verb(op));

        if (segments.size() != arity) {
            context.scope().warn("Tag <" + op + "> needs " + arity + " args like " + example(op) + ": " + tag);
            return Optional.empty();
        }
        List<String> cleaned = new ArrayList<>();
        for (String segment : segments) {
            Optional<String> item = CommandPlaceholders.parsePickItem(segment);
            // A blank segment counts as an empty string; a non-blank segment that fails to parse
            // is rejected as mixed quoting.
            if (item.isEmpty() && !segment.isBlank()) {
                context.scope().warn("Tag <" + op + "> mixes quotes: " + tag);
                return Optional.empty();
            }
            cleaned.add(item.orElse(""));
        }
        return Optional.of(cleaned);
    }

    /** Expected argument count per map verb. */
    private static int arity(String verb) {
        return com.syvolor.jmhvalidator.core.script.TagMaps.arity(verb);
    }

    private static String example(String op) {
        return com.syvolor.jmhvalidator.core.script.TagMaps.example(op);
    }
}
