package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Static structure check for {@code runblock:<behavior-id>[,...]}; only the structure is checked, not the behavior id itself.
 */
public final class TagRunBlock {

    private TagRunBlock() {}

    /**
     * Checks a runblock tag's inner content, returning a readable syntax error or empty. Only the behavior id is required;
     * further args are accepted as long as their quoting is well-formed.
     *
     * @param name the op name ({@code runblock}, for the diagnostic text)
     * @param args the raw inner content
     */
    public static Optional<String> opError(String name, String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + name + "> needs a behavior id like <runblock:broadcast>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        // Guards against a splitter that yields no parts for non-blank input, which the blank
        // check alone would not catch.
        if (parts.isEmpty()) {
            return Optional.of("Tag <" + name + "> needs a behavior id like <runblock:broadcast>.");
        }
        for (String part : parts) {
            if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
                return Optional.of("Tag <" + name + "> mixes quotes.");
            }
        }
        // A first arg that parses to blank or fails to parse, such as "''", counts as a missing
        // behavior id.
        if (TagHeads.parsePickItem(parts.get(0)).map(String::isBlank).orElse(true)) {
            return Optional.of("Tag <" + name + "> needs a behavior id like <runblock:broadcast>.");
        }
        return Optional.empty();
    }
}
