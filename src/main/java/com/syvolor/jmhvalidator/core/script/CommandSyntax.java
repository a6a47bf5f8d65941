package com.syvolor.jmhvalidator.core.script;

import com.syvolor.jmhvalidator.core.ports.TagRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Static checks of one command line whose brackets balance: the first syntax error, then the
 * warnings. Pure and side-effect free.
 */
public final class CommandSyntax {

    private CommandSyntax() {
    }

    /**
     * The first syntax error of the line, or empty. Nested tags are checked before their host,
     * which then sees each of them as "<?>", a value only known at runtime.
     */
    public static Optional<String> error(String line) {
        if (line == null) {
            return Optional.empty();
        }
        // A misused exit is reported before any tag error on the same line.
        if (TagControlFlow.isExitMisuse(line)) {
            return Optional.of("'exit' must stand alone on its line.");
        }
        return firstError(line);
    }

    /**
     * The warnings of the line, each once: unknown tags, paid tags and paid args in the free
     * edition, skipped random-pick items and weak all-players filters. A null registry skips the
     * unknown and paid checks.
     *
     * @param functions the functions defined in scope, lowercased
     */
    public static List<String> warnings(String line, Set<String> functions, TagRegistry registry,
                                        boolean freeEdition) {
        // The set drops repeated messages from repeated tags and keeps them in first-seen order.
        Set<String> found = new LinkedHashSet<>();
        // Nested bodies come in too, so tags inside other tags get warnings as well.
        for (String body : tagBodies(line)) {
            String name = TagHeads.tagName(body);
            String args = argsOf(body);
            // Each tag gets at most one of these three warnings: an unknown tag is never reported
            // as paid, and a paid tag gets no paid-args warning.
            if (registry != null) {
                // A name is known to the registry, built in, or a function defined in scope.
                if (!registry.isKnown(name) && !TagFunctions.isBuiltin(name)
                        && (functions == null || !functions.contains(name))) {
                    found.add("Unknown tag '<" + name + ">'.");
                } else if (freeEdition && registry.isPaid(name)) {
                    found.add("Paid tag '<" + name + ">' needs the paid edition; the free edition leaves it as written.");
                } else if (freeEdition && TagPaidArgs.hasPaidArgs(name, args)) {
                    found.add("Paid tag '<" + name + ">' argument needs the paid edition; the free edition ignores it.");
                }
            }
            // Args are null for a bare "<random-pick>", which has no items to check.
            if (name.equals("random-pick") && args != null) {
                for (String item : TagLists.splitTopLevel(args)) {
                    if (TagHeads.parsePickItem(item).isEmpty()) {
                        found.add("Skipping invalid <random-pick> item '" + item.strip() + "'.");
                    }
                }
            }
            if (name.equals("all-players") && args != null && weakFilter(args)) {
                found.add("Tag <all-players> filter should be letters only.");
            }
        }
        return new ArrayList<>(found);
    }

    /** The bodies of every tag in the line, nested ones included, by start. */
    public static List<String> tagBodies(String line) {
        List<String> bodies = new ArrayList<>();
        for (int[] span : TagHeads.allTagSpans(line)) {
            // The +1 and -1 drop the brackets: span {3, 10} gives the chars from 4 to 8.
            bodies.add(line.substring(span[0] + 1, span[1] - 1));
        }
        return bodies;
    }

    private static Optional<String> firstError(String run) {
        for (int[] span : TagHeads.topLevelTagSpans(run)) {
            String body = run.substring(span[0] + 1, span[1] - 1);
            // Depth-first: the innermost error in the first top-level tag wins over any error its
            // host has.
            Optional<String> nested = firstError(body);
            if (nested.isPresent()) {
                return nested;
            }
            String args = argsOf(body);
            // A tag with no ':' passes null args, not the empty string.
            Optional<String> own = TagSyntaxErrors.error(TagHeads.tagName(body), args == null ? null : dynamic(args));
            if (own.isPresent()) {
                return own;
            }
        }
        return Optional.empty();
    }

    /** The text after the first ':' of a body, or null when there is none. */
    private static String argsOf(String body) {
        int colon = body.indexOf(':');
        return colon < 0 ? null : body.substring(colon + 1);
    }

    /** The args with "<?>" standing in for each nested tag. */
    private static String dynamic(String args) {
        StringBuilder out = new StringBuilder(args);
        List<int[]> spans = TagHeads.topLevelTagSpans(args);
        // Replacing from the end keeps the earlier spans' indexes valid.
        for (int index = spans.size() - 1; index >= 0; index--) {
            // Example: "a,<x:1>,b" becomes "a,<?>,b".
            out.replace(spans.get(index)[0], spans.get(index)[1], "<?>");
        }
        return out.toString();
    }

    /** A literal filter with anything but letters; runtime-filled filters are not judged. */
    private static boolean weakFilter(String args) {
        // When the filter cannot be read as a pick item, as with mixed quotes, the raw args are
        // judged instead.
        String filter = TagHeads.parsePickItem(args).orElse(args).strip();
        if (filter.contains("<") || filter.contains("?")) {
            return false;
        }
        // An empty filter has no non-letter chars, so it is never reported as weak.
        return !filter.chars().allMatch(Character::isLetter);
    }
}
