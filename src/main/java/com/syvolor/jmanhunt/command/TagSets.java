package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

/**
 * The set ops over {@code [a, b]} values holding each item once: {@code <set.add:set,item>} and
 * {@code <set.remove:set,item>} yield the changed set, {@code <set.contains:set,item>} true or
 * false, {@code <set.size:set>} the count, {@code <set.clear:set>} {@code []} and
 * {@code <set.tolist:set>} the items as a list. A set argument naming a stored flag works on the
 * flag and writes a change back, yielding empty text. Arities are the validator's
 * {@link com.syvolor.jmhvalidator.core.script.TagSets}.
 */
public final class TagSets {

    private TagSets() {
    }

    /** Runs one set op. */
    static String resolve(String tag, String name, String args, TagContext context) {
        String verb = com.syvolor.jmhvalidator.core.script.TagSets.verb(name);
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        if (parts.size() != com.syvolor.jmhvalidator.core.script.TagSets.arity(verb)) {
            context.scope().warn("Tag <" + name + "> needs args like "
                    + com.syvolor.jmhvalidator.core.script.TagSets.example(name) + ": " + tag);
            return "null";
        }
        // A list literal is never taken as a flag reference.
        Optional<TagFlags.FlagRef> stored = TagLists.isList(parts.get(0)) ? Optional.empty()
                : TagFlags.storedRef(parts.get(0));
        // A stored flag's value must still hold a list to be used as a set.
        String value = stored.isPresent() ? TagFlags.loadFlag(stored.get().kind(), stored.get().key(), context)
                : parts.get(0);
        if (!TagLists.isList(value)) {
            context.scope().warn("Tag <" + name + "> needs a set like [a, b]: " + tag);
            return "null";
        }
        // Duplicates drop and first-seen order stays, so [a, b, a] becomes [a, b].
        LinkedHashSet<String> items = new LinkedHashSet<>(TagLists.parse(value));
        // An item that does not parse as a pick item is used as the stripped raw part.
        String item = parts.size() < 2 ? ""
                : CommandPlaceholders.parsePickItem(parts.get(1)).orElse(parts.get(1).strip());
        // Read-only verbs return here, so a stored flag is written only by add, remove and clear.
        switch (verb) {
            case "contains" -> {
                return Boolean.toString(items.contains(item));
            }
            case "size" -> {
                return Integer.toString(items.size());
            }
            case "tolist" -> {
                return TagLists.format(new ArrayList<>(items));
            }
            case "add" -> items.add(item);
            case "remove" -> items.remove(item);
            case "clear" -> items.clear();
            default -> {
                context.scope().warn("Unknown set op: " + verb);
                return "null";
            }
        }
        String changed = TagLists.format(new ArrayList<>(items));
        // The flag is written back even when nothing changed, and the tag then yields empty text.
        if (stored.isPresent()) {
            TagFlags.storeFlag(stored.get().kind(), stored.get().key(), changed, tag, context);
            return "";
        }
        return changed;
    }
}
