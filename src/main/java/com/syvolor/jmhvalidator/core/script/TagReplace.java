package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Static shape validation for the {@code replace:world,pos1,pos2,source,target} tag.
 */
public final class TagReplace {

    private TagReplace() {}

    /**
     * Shape-checks the tag's inner args, returning a human-readable syntax error or empty. Exactly five top-level args are
     * required: a world, two positions, a source, and a target.
     *
     * @param name the tag name
     * @param args the raw inner content
     */
    public static Optional<String> replaceError(String name, String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + name + "> needs world, pos1, pos2, source, and target.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        // Empty slots still count, so "w,,,," has five parts and passes; only the top-level count
        // is checked.
        if (parts.size() != 5) {
            return Optional.of("Tag <" + name + "> needs world, pos1, pos2, source, and target like "
                    + "<replace:world,[0,60,0],[2,62,2],air,water>.");
        }
        return Optional.empty();
    }
}
