package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * {@code <fill:world,pos1,pos2,material,mode[,hollow]>} at runtime: the shape is checked by the
 * validator's {@link com.syvolor.jmhvalidator.core.script.TagFill}, the parsed cuboid goes to the
 * context's fill sink (the WorldEdit hook). Also the whole-number and dose-seconds readers the item
 * data shares.
 */
public final class TagFill {

    private TagFill() {
    }

    /** How a fill writes: every block, or only the blocks that are not full cubes. */
    public enum FillMode { SET, REPLACE_NON_BLOCK }

    /**
     * One cuboid fill, corners inclusive.
     *
     * @param world  the world name or alias
     * @param block  the block id as written
     * @param hollow true to write only the six faces
     */
    public record FillRequest(String world, int x1, int y1, int z1, int x2, int y2, int z2, String block,
                              FillMode mode, boolean hollow) {
    }

    /** Runs one fill tag; empty text when handed to the sink, {@code null} otherwise. */
    static String resolve(String tag, String args, TagContext context) {
        // The shape check runs first; the part reads below assume it has already refused any tag
        // with fewer than five parts.
        Optional<String> shape = com.syvolor.jmhvalidator.core.script.TagFill.fillError("fill", args);
        if (shape.isPresent()) {
            context.scope().warn(shape.get() + " " + tag);
            return "null";
        }
        List<String> parts = TagLists.splitTopLevel(args);
        Optional<String> world = CommandPlaceholders.parsePickItem(parts.get(0));
        if (world.isEmpty() || world.get().isBlank()) {
            context.scope().warn("Tag <fill> needs a world like <fill:world,[0,60,0],[2,62,2],lava,set>: " + tag);
            return "null";
        }
        // Both corners are read before either is tested, so a tag with two bad corners warns about
        // each one.
        Optional<int[]> from = corner(tag, "fill", parts.get(1), context);
        Optional<int[]> to = corner(tag, "fill", parts.get(2), context);
        if (from.isEmpty() || to.isEmpty()) {
            return "null";
        }
        Optional<String> block = CommandPlaceholders.parsePickItem(parts.get(3));
        if (block.isEmpty() || block.get().isBlank()) {
            context.scope().warn("Tag <fill> needs a block like lava: " + tag);
            return "null";
        }
        FillMode mode = switch (CommandPlaceholders.parsePickItem(parts.get(4)).orElse("").strip()
                .toLowerCase(Locale.ROOT)) {
            case "set" -> FillMode.SET;
            case "replace_non_block" -> FillMode.REPLACE_NON_BLOCK;
            default -> null;
        };
        if (mode == null) {
            context.scope().warn("Tag <fill> needs the mode set or replace_non_block: " + tag);
            return "null";
        }
        // The sink is tested only after every arg has parsed, so a malformed tag reports its shape
        // even outside a live match.
        if (context.fillSink() == null) {
            context.scope().warn("Tag <fill> needs a live match to fill blocks: " + tag);
            return "null";
        }
        int[] a = from.get();
        int[] b = to.get();
        // The shape check already refused any sixth arg but hollow.
        context.fillSink().accept(new FillRequest(world.get().strip(), a[0], a[1], a[2], b[0], b[1], b[2],
                block.get().strip(), mode, parts.size() == 6));
        // Empty text means the fill was handed on; every refusal above yields "null" instead.
        return "";
    }

    /**
     * A {@code [x, y, z]} corner floored to its block; warns and yields empty on a bad shape.
     */
    static Optional<int[]> corner(String tag, String op, String raw, TagContext context) {
        if (!TagLists.isList(raw)) {
            context.scope().warn("Tag <" + op + "> needs a position like [0, 60, 0]: " + tag);
            return Optional.empty();
        }
        List<String> items = TagLists.parse(raw);
        // A loc with a world after the coordinates is read for its coordinates only.
        if (items.size() < 3) {
            context.scope().warn("Tag <" + op + "> needs a position like [0, 60, 0]: " + tag);
            return Optional.empty();
        }
        Optional<double[]> coords = TagVectors.numbers(tag, op, items.subList(0, 3), context);
        // Flooring, not a plain cast: -0.5 becomes block -1, where (int) alone would give 0.
        return coords.map(c -> new int[] {(int) Math.floor(c[0]), (int) Math.floor(c[1]), (int) Math.floor(c[2])});
    }

    /** A whole number such as {@code 3} or {@code -2}, surrounding spaces ignored; empty otherwise. */
    public static Optional<Integer> wholeInt(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(Integer.parseInt(raw.strip()));
        } catch (NumberFormatException unparsable) {
            return Optional.empty();
        }
    }

    /**
     * A dose length in seconds: a finite number above 0, or {@code -1} for an infinite dose; empty
     * otherwise.
     */
    public static Optional<Double> doseSeconds(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        double seconds;
        try {
            seconds = Double.parseDouble(raw.strip());
        } catch (NumberFormatException unparsable) {
            return Optional.empty();
        }
        // -1 is the only value at or below 0 that is kept. NaN and the infinities fail isFinite,
        // and 0 or -2 are refused.
        if (seconds == -1 || (Double.isFinite(seconds) && seconds > 0)) {
            return Optional.of(seconds);
        }
        return Optional.empty();
    }
}
