package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Point and argument reading shared by the tags that aim at a spot: a point is {@code [x, y, z]},
 * {@code [x, y, z, world]} or the six-item {@code [x, y, z, world, yaw, pitch]} that the raycast
 * tags and the location values use.
 */
public final class TagRaycast {

    private TagRaycast() {
    }

    /** Reads one point; warns and yields empty on a bad shape or a coordinate that is no number. */
    public static Optional<TagParticles.PointRef> point(String tag, String op, String raw, TagContext context) {
        if (!TagLists.isList(raw)) {
            context.scope().warn("Tag <" + op + "> needs a point like [x, y, z, world]: " + tag);
            return Optional.empty();
        }
        List<String> items = TagLists.parse(raw);
        if (items.size() != 3 && items.size() != 4 && items.size() != 6) {
            context.scope().warn("Tag <" + op + "> needs a point like [x, y, z, world]: " + tag);
            return Optional.empty();
        }
        Optional<double[]> coords = TagVectors.numbers(tag, op, items.subList(0, 3), context);
        if (coords.isEmpty()) {
            return Optional.empty();
        }
        String world = null;
        if (items.size() > 3) {
            Optional<String> named = CommandPlaceholders.parsePickItem(items.get(3));
            // A blank world leaves the point without one, for the sink to default.
            if (named.isPresent() && !named.get().isBlank()) {
                world = named.get().strip();
            }
        }
        return Optional.of(new TagParticles.PointRef(coords.get(), world));
    }

    /**
     * Unquotes every segment; a blank segment reads as empty text. Warns and yields empty when a
     * segment mixes quotes.
     */
    public static Optional<List<String>> quoted(String tag, String op, List<String> segments, TagContext context) {
        List<String> items = new ArrayList<>(segments.size());
        for (String segment : segments) {
            Optional<String> item = CommandPlaceholders.parsePickItem(segment);
            if (item.isEmpty() && !segment.isBlank()) {
                context.scope().warn("Tag <" + op + "> mixes quotes: " + tag);
                return Optional.empty();
            }
            items.add(item.orElse(""));
        }
        return Optional.of(items);
    }
}
