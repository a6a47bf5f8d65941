package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Optional;

/**
 * {@code <replace:world,pos1,pos2,source,target>} at runtime: the shape is checked by the
 * validator's {@link com.syvolor.jmhvalidator.core.script.TagReplace}, the parsed cuboid goes to the
 * context's replace sink (the WorldEdit hook).
 */
public final class TagReplace {

    private TagReplace() {
    }

    /**
     * One cuboid replace, corners inclusive: every {@code source} block becomes {@code target}.
     */
    public record ReplaceRequest(String world, int x1, int y1, int z1, int x2, int y2, int z2, String source,
                                 String target) {
    }

    /** Runs one replace tag; empty text when handed to the sink, {@code null} otherwise. */
    static String resolve(String tag, String args, TagContext context) {
        // The shape check comes first, so reading parts 0 to 4 below relies on it having passed.
        Optional<String> shape = com.syvolor.jmhvalidator.core.script.TagReplace.replaceError("replace", args);
        if (shape.isPresent()) {
            context.scope().warn(shape.get() + " " + tag);
            // Tags answer with the literal text null, not a Java null.
            return "null";
        }
        List<String> parts = TagLists.splitTopLevel(args);
        Optional<String> world = CommandPlaceholders.parsePickItem(parts.get(0));
        Optional<String> source = CommandPlaceholders.parsePickItem(parts.get(3));
        Optional<String> target = CommandPlaceholders.parsePickItem(parts.get(4));
        // World, source and target must each parse as a pick item and be non-blank; stripping
        // happens only when the request is built.
        if (world.isEmpty() || world.get().isBlank() || source.isEmpty() || source.get().isBlank()
                || target.isEmpty() || target.get().isBlank()) {
            context.scope().warn("Tag <replace> needs world, pos1, pos2, source, and target like "
                    + "<replace:world,[0,60,0],[2,62,2],air,water>: " + tag);
            return "null";
        }
        Optional<int[]> from = TagFill.corner(tag, "replace", parts.get(1), context);
        Optional<int[]> to = TagFill.corner(tag, "replace", parts.get(2), context);
        // A bad corner yields null here without a warning of its own.
        if (from.isEmpty() || to.isEmpty()) {
            return "null";
        }
        // The live-match check comes after parsing, so malformed args are reported even outside a
        // match.
        if (context.replaceSink() == null) {
            context.scope().warn("Tag <replace> needs a live match to replace blocks: " + tag);
            return "null";
        }
        int[] a = from.get();
        int[] b = to.get();
        // Corners go out as written, not sorted, so either order spans the same inclusive cuboid.
        context.replaceSink().accept(new ReplaceRequest(world.get().strip(), a[0], a[1], a[2], b[0], b[1], b[2],
                source.get().strip(), target.get().strip()));
        return "";
    }
}
