package com.syvolor.jmhvalidator.core.script;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Which functions a command list may call. A function is defined by {@code <def:name,...>}; the
 * console list runs first, then each player's player list and role list, so those see the
 * functions the lists before them define.
 */
public final class TagFunctionScope {

    private TagFunctionScope() {
    }

    /** The lists whose definitions are in scope for {@code listName}, itself last. */
    public static List<String> functionScopeLists(String listName) {
        // The switch is case-sensitive, so "Console" takes the default. A null listName throws
        // NullPointerException.
        return switch (listName) {
            case "console" -> List.of("console");
            case "player" -> List.of("console", "player");
            case "hunter", "speedrunner" -> List.of("console", "player", listName);
            // An unknown list or a bare command list only sees itself.
            default -> List.of(listName);
        };
    }

    /**
     * The lowercased names the lines define. A name built at runtime, or a blank or badly quoted
     * one, defines nothing. Null lines are skipped.
     */
    public static Set<String> definedFunctions(List<String> lines) {
        Set<String> names = new LinkedHashSet<>();
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            for (String body : CommandSyntax.tagBodies(line)) {
                int colon = body.indexOf(':');
                // A "<def>" with no ':' has no name and defines nothing.
                if (colon < 0 || !TagHeads.tagName(body).equals("def")) {
                    continue;
                }
                // The first top-level arg is the name. splitTopLevel always gives a first part for
                // non-null text. Quotes are dropped, so "<def:'Heal',...>" defines "heal".
                Optional<String> name = TagHeads.parsePickItem(TagLists.splitTopLevel(body.substring(colon + 1)).get(0));
                if (name.isPresent() && !name.get().isBlank()
                        && name.get().indexOf('<') < 0 && name.get().indexOf('?') < 0) {
                    names.add(name.get().strip().toLowerCase(Locale.ROOT));
                }
            }
        }
        return names;
    }
}
