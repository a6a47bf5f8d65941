package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The list ops ({@code list.} or {@code l.}), indexes counted from 0 and negative ones from the
 * end:
 * <ul>
 *   <li>reads: {@code get:list,i}, {@code contains:list,item}, {@code first:list},
 *       {@code last:list}, {@code join:list[,separator]}, {@code slice:list,from[,to]} (to
 *       excluded);</li>
 *   <li>changes: {@code append:list,item}, {@code set:list,i,item}, {@code remove:list,item} (each
 *       equal item), {@code clear:list}, {@code shuffle:list}, {@code reverse:list}, which yield the
 *       changed list, and {@code pop:list}, which yields the last item.</li>
 * </ul>
 * Like the map ops, a list argument naming a stored flag ({@code gf:name}, {@code pf:player:name})
 * works on the flag and writes a change back, yielding empty text (the item for pop). Also
 * {@code <len:x>}, a list's size or a text's length, and {@code <range:n>} /
 * {@code <range:from,to[,step]>}, whole numbers up to {@code to}, excluded.
 */
public final class TagListOps {

    private TagListOps() {
    }

    /** The longest list {@code <range>} builds. */
    static final int MAX_RANGE = 10000;

    /** True for a list op name. */
    static boolean isListOp(String name) {
        return name.startsWith("list.") || name.startsWith("l.");
    }

    /** Runs one list op. */
    static String resolve(String tag, String name, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        // A first part that is itself a list is never read as a flag name.
        Optional<TagFlags.FlagRef> stored = TagLists.isList(parts.get(0)) ? Optional.empty()
                : TagFlags.storedRef(parts.get(0));
        String verb = name.substring(name.indexOf('.') + 1);
        // With no store wired, loadFlag yields "null"; that fails the list check below, which then
        // warns.
        String list = stored.isPresent() ? TagFlags.loadFlag(stored.get().kind(), stored.get().key(), context)
                : parts.get(0);
        if (!TagLists.isList(list)) {
            context.scope().warn("Tag <" + name + "> needs a list like [a, b]: " + tag);
            return "null";
        }
        List<String> rest = new ArrayList<>();
        for (String part : parts.subList(1, parts.size())) {
            rest.add(CommandPlaceholders.parsePickItem(part).orElse(part.strip()));
        }
        // The ops change the list in place, so they get their own ArrayList.
        TagLists.OpResult result = apply(tag, name, verb, new ArrayList<>(TagLists.parse(list)), rest, context);
        // Reads carry no write-back and just yield their text.
        if (result.writeBack() == null) {
            return result.text();
        }
        // A change to a stored flag writes the new list back and yields the op's text: empty, or
        // the popped item.
        if (stored.isPresent()) {
            TagFlags.storeFlag(stored.get().kind(), stored.get().key(), TagLists.format(result.writeBack()), tag,
                    context);
            return result.text();
        }
        // A change to a literal list yields the changed list, except pop, which yields its item. A
        // popped empty item yields the list instead.
        return result.text().isEmpty() ? TagLists.format(result.writeBack()) : result.text();
    }

    private static TagLists.OpResult apply(String tag, String name, String verb, List<String> items,
                                           List<String> rest, TagContext context) {
        // The arg count each verb needs. join and slice accept a range by echoing the given count,
        // and -1 forces a mismatch.
        int wanted = switch (verb) {
            case "append", "get", "contains", "remove" -> 1;
            case "set" -> 2;
            case "join" -> rest.size() <= 1 ? rest.size() : -1;
            case "slice" -> rest.size() == 1 || rest.size() == 2 ? rest.size() : -1;
            default -> 0;
        };
        if (wanted != rest.size()) {
            context.scope().warn("Tag <" + name + "> has the wrong number of args: " + tag);
            return new TagLists.OpResult("null", null);
        }
        return switch (verb) {
            case "append" -> {
                items.add(rest.get(0));
                yield new TagLists.OpResult("", items);
            }
            case "get" -> {
                Integer at = index(tag, name, rest.get(0), items.size(), context);
                yield new TagLists.OpResult(at == null ? "null" : items.get(at), null);
            }
            case "set" -> {
                Integer at = index(tag, name, rest.get(0), items.size(), context);
                if (at == null) {
                    yield new TagLists.OpResult("null", null);
                }
                items.set(at, rest.get(1));
                yield new TagLists.OpResult("", items);
            }
            case "remove" -> {
                // Items are unquoted before comparing with the already unquoted arg, so "a" and a
                // match.
                items.removeIf(item -> CommandPlaceholders.parsePickItem(item).orElse(item).equals(rest.get(0)));
                yield new TagLists.OpResult("", items);
            }
            case "contains" -> new TagLists.OpResult(Boolean.toString(items.stream()
                    .anyMatch(item -> CommandPlaceholders.parsePickItem(item).orElse(item).equals(rest.get(0)))), null);
            case "clear" -> new TagLists.OpResult("", List.of());
            // pop on an empty list yields "null" and writes nothing back.
            case "pop" -> items.isEmpty() ? new TagLists.OpResult("null", null)
                    : new TagLists.OpResult(items.remove(items.size() - 1), items);
            case "shuffle" -> {
                Collections.shuffle(items, ThreadLocalRandom.current());
                yield new TagLists.OpResult("", items);
            }
            case "reverse" -> {
                Collections.reverse(items);
                yield new TagLists.OpResult("", items);
            }
            case "first" -> new TagLists.OpResult(items.isEmpty() ? "null" : items.get(0), null);
            case "last" -> new TagLists.OpResult(items.isEmpty() ? "null" : items.get(items.size() - 1), null);
            case "join" -> new TagLists.OpResult(String.join(rest.isEmpty() ? ", " : rest.get(0),
                    items.stream().map(item -> CommandPlaceholders.parsePickItem(item).orElse(item)).toList()), null);
            case "slice" -> slice(tag, name, items, rest, context);
            default -> {
                context.scope().warn("Unknown list op: " + name);
                yield new TagLists.OpResult("null", null);
            }
        };
    }

    private static TagLists.OpResult slice(String tag, String name, List<String> items, List<String> rest,
                                           TagContext context) {
        Optional<Integer> from = TagFill.wholeInt(rest.get(0));
        Optional<Integer> to = rest.size() == 2 ? TagFill.wholeInt(rest.get(1)) : Optional.of(items.size());
        if (from.isEmpty() || to.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs whole indexes: " + tag);
            return new TagLists.OpResult("null", null);
        }
        // With 5 items, slice -2 runs from 3 to 5. slice 4,2 gets end max(4, 2) = 4, which is
        // empty.
        int start = clampIndex(from.get(), items.size());
        int end = Math.max(start, clampIndex(to.get(), items.size()));
        return new TagLists.OpResult(TagLists.format(items.subList(start, end)), null);
    }

    private static int clampIndex(int index, int size) {
        // Negative indexes count from the end, and out-of-range ones are clamped: -9 on 5 items is
        // 0, and 9 is 5.
        return Math.max(0, Math.min(size, index < 0 ? size + index : index));
    }

    /** An item index, negative from the end; warns and yields null when outside the list. */
    private static Integer index(String tag, String name, String raw, int size, TagContext context) {
        Optional<Integer> index = TagFill.wholeInt(raw);
        // -1 on 3 items is index 2. Text that does not parse maps to -1 and is refused.
        int at = index.map(value -> value < 0 ? size + value : value).orElse(-1);
        if (index.isEmpty() || at < 0 || at >= size) {
            context.scope().warn("Tag <" + name + "> needs an index within the list's " + size + " items, got '"
                    + raw + "': " + tag);
            return null;
        }
        return at;
    }

    /** {@code <len:x>}: the size of a list, or the length of a text. */
    static String len(String tag, String args, TagContext context) {
        String value = args == null ? "" : args;
        if (TagLists.isList(value)) {
            return Integer.toString(TagLists.parse(value).size());
        }
        // A text's length is taken after one level of quotes and outer spaces are dropped.
        return Integer.toString(CommandPlaceholders.parsePickItem(value).orElse(value.strip()).length());
    }

    /** {@code <range:n>} is 0 to n-1; {@code <range:from,to[,step]>} stops before {@code to}. */
    static String range(String tag, String args, TagContext context) {
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        List<Integer> bounds = new ArrayList<>();
        for (String part : parts) {
            Optional<Integer> bound = TagFill.wholeInt(CommandPlaceholders.parsePickItem(part).orElse(""));
            if (bound.isEmpty()) {
                context.scope().warn("Tag <range> needs whole numbers like <range:1,5>: " + tag);
                return "null";
            }
            bounds.add(bound.get());
        }
        // A step of 0 is refused because the loop would never advance.
        if (bounds.isEmpty() || bounds.size() > 3 || (bounds.size() == 3 && bounds.get(2) == 0)) {
            context.scope().warn("Tag <range> needs an end, or a start, an end and a step other than 0: " + tag);
            return "null";
        }
        // A single bound is the end, with the start at 0.
        int from = bounds.size() == 1 ? 0 : bounds.get(0);
        int to = bounds.size() == 1 ? bounds.get(0) : bounds.get(1);
        int step = bounds.size() == 3 ? bounds.get(2) : 1;
        List<String> items = new ArrayList<>();
        // A long counter cannot wrap past the int limits when the step is added, so the loop
        // always ends.
        for (long value = from; step > 0 ? value < to : value > to; value += step) {
            // The cap is checked before adding, so at most 10000 items are built, and it warns
            // only when more would follow.
            if (items.size() == MAX_RANGE) {
                context.scope().warn("Tag <range> stops at " + MAX_RANGE + " items: " + tag);
                break;
            }
            items.add(TagMath.formatNumber(value));
        }
        return TagLists.format(items);
    }
}
