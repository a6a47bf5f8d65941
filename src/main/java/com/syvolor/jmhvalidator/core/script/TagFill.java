package com.syvolor.jmhvalidator.core.script;

import java.util.Optional;

/**
 * Validates the {@code fill} tag. {@code fill} packs five required args and one optional {@code hollow} flag.
 *
 * <p>Checks arity and the {@code hollow} keyword. Returns an error when invalid.</p>
 */
public final class TagFill {

    private TagFill() {
    }

    /**
     * Validates a fill tag's arguments.
     *
     * @param name the fill-family tag name, used in messages
     * @param args the tag's arguments
     * @return the argument-shape error or empty
     */
    public static Optional<String> fillError(String name, String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + name + "> needs world, pos1, pos2, material, and mode.");
        }
        var parts = TagLists.splitTopLevel(args);
        // Only the count is checked; the contents of world, positions, material and mode are not
        // validated here.
        if (parts.size() != 5 && parts.size() != 6) {
            return Optional.of("Tag <" + name
                    + "> needs world, pos1, pos2, material, and mode like <fill:world,[0,60,0],[2,62,2],lava,set>.");
        }
        // The sixth arg is compared ignoring case after stripping, so " HOLLOW " is accepted.
        if (parts.size() == 6 && !parts.get(5).strip().equalsIgnoreCase("hollow")) {
            return Optional.of("Tag <" + name + "> takes hollow as its sixth arg.");
        }
        return Optional.empty();
    }
}
