package com.syvolor.jmhvalidator.core.script;

import java.util.Optional;

/**
 * Validates the {@code <format:...>} tag: a format string followed by its parameters.
 */
final class TagFormat {

    private TagFormat() {
    }

    /**
     * Syntax-checks the {@code format} tag; it needs exactly two top-level args, both readable items.
     *
     * @param name unused tag head
     * @param args raw arguments after {@code format:}
     * @return empty when valid, or the error message
     */
    public static Optional<String> syntaxError(String name, String args) {
        // There is no null or blank guard here, so null handling falls to TagLists.splitTopLevel.
        var parts = TagLists.splitTopLevel(args);
        if (parts.size() != 2) {
            return Optional.of("Tag <format> needs a string plus params like <format:\"{0} found {1}\",[Alex,gold]>");
        }
        var format = TagHeads.parsePickItem(parts.get(0));
        var params = TagHeads.parsePickItem(parts.get(1));
        // Both parts only have to parse as pick items; the placeholder count in the format string
        // is not compared with the number of params.
        if (format.isEmpty() || params.isEmpty()) {
            return Optional.of("Tag <format> needs a string plus params like <format:\"{0} found {1}\",[Alex,gold]>");
        }
        return Optional.empty();
    }
}
