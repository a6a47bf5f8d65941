package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Static validation for the raycast target tags: {@code raycast:<point>,<dir>,<reach>,<mask>} (3 or 4 args) and
 * {@code raycastext:<point>,<dir>,<reach>,<mask>,<ignore>,<spread>} (3 to 6 args).
 */
public final class TagRaycast {

    private TagRaycast() {}

    /**
     * Shape-checks a raycast-target tag, returning a human-readable syntax error or empty. A {@code <}-bearing or blank mask
     * arg is not checked.
     *
     * @param name the tag name
     * @param args the raw inner content
     */
    public static Optional<String> opError(String name, String args) {
        // Any name other than "raycastext" gets the plain raycast limits of 3 or 4 args.
        boolean ext = "raycastext".equals(name);
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <" + name + "> needs " + shape(ext) + " like " + example(name) + ".");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        // Blank args still count toward the total, so "p,d,," has four parts and passes the count
        // check.
        if (parts.size() < 3 || parts.size() > (ext ? 6 : 4)) {
            return Optional.of("Tag <" + name + "> needs " + shape(ext) + " like " + example(name) + ".");
        }
        for (String arg : parts) {
            // A blank arg is exempt because it parses to nothing and still counts as a valid empty
            // slot.
            if (TagHeads.parsePickItem(arg).isEmpty() && !arg.isBlank()) {
                return Optional.of("Tag <" + name + "> mixes quotes.");
            }
        }
        // Only a bracketed point is checked for six items; a non-list point, such as a tag, passes
        // unchecked.
        if (TagLists.isList(parts.get(0)) && TagLists.parse(parts.get(0)).size() != 6) {
            return Optional.of("Tag <" + name + "> needs a point like [x, y, z, world, 0, 0].");
        }
        // A mask holding "<" is a nested tag resolved at runtime, so it is not parsed statically.
        if (parts.size() >= 4 && !parts.get(3).isBlank() && !parts.get(3).contains("<")
                && RayMask.parse(parts.get(3)).isEmpty()) {
            return Optional.of("Tag <" + name
                    + "> needs a mask like block, player, liquid, all, or block+liquid.");
        }
        return Optional.empty();
    }

    /** The accepted arg shape, used in error text. */
    private static String shape(boolean ext) {
        return ext ? "3, 4, 5, or 6 args" : "3 or 4 args";
    }

    /** The example text for the plain raycast tag. */
    public static String example() {
        return example("raycast");
    }

    /** The example text for the named raycast tag. */
    public static String example(String name) {
        return "raycastext".equals(name)
                ? "<raycastext:point,dir,reach,mask,ignore,spread>"
                : "<raycast:point,dir,reach,mask>";
    }
}
