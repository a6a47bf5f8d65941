package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.match.PlaceService;
import com.syvolor.jmanhunt.modifiers.ModifierItemResolver;
import com.syvolor.jmhvalidator.core.ports.KnownMaterials;

import java.util.List;
import java.util.Optional;

import org.bukkit.Material;

/**
 * Block-at tags: block place and read at a {@code [x, y, z, world]} loc, plus a solid-material probe.
 */
public final class TagBlocks {

    private TagBlocks() {}

    // <setblock:[loc],material> places a block. A blank material is rejected before the placement
    // sink is asked, and without a sink (no live match) the tag warns and answers the fallback.
    static String setblock(String tag, String raw, TagContext context) {
        // A null raw is treated as empty, so a bare <setblock> falls into the argument-count
        // warning below.
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 2) {
            context.scope().warn("Tag <setblock> needs a loc and a material like <setblock:[0, 64, 0, world],stone>: " + tag);
            return "null";
        }
        // Both arguments are parsed before either is checked, so a bad loc is reported ahead of a
        // bad material.
        Optional<TagLocations.TeleportRequest> loc = TagLocations.parseTeleport(args.get(0).strip());
        Optional<String> material = CommandPlaceholders.parsePickItem(args.get(1));
        if (loc.isEmpty()) {
            context.scope().warn("Tag <setblock> needs a loc like [0, 64, 0, world]: " + tag);
            return "null";
        }
        // A present but blank material is refused here, so the placement sink never sees an empty
        // material name.
        if (material.isEmpty() || material.get().isBlank()) {
            context.scope().warn("Tag <setblock> needs a material like stone: " + tag);
            return "null";
        }
        if (context.placeSink() == null) {
            context.scope().warn("Tag <setblock> needs a live match to place blocks: " + tag);
            return "null";
        }
        TagLocations.TeleportRequest position = loc.get();
        PlaceRequest request = new PlaceRequest(position.worldRef(), position.x(), position.y(), position.z(),
                material.get().strip(), PlaceRequest.Kind.BLOCK);
        // The sink's refusal comes back as the "null" fallback, not as a warning, and a placed
        // block yields the empty string.
        return context.placeSink().apply(request) ? "" : "null";
    }

    /**
     * {@code <place:loc,target>} builds at a loc written as in a vanilla command (see
     * {@link TagLocations#commandLoc}), in one piece ({@code 0 64 0}, {@code [0, 64, 0, world]}) or
     * split by commas ({@code <place:0,64,0,stone>}). The target is a block id, a
     * {@code schematic:<id>} from {@code mods/schems/} (premium: the free edition leaves the tag as
     * written) or, when it names no block, a structure. Yields empty text when placed, {@code null}
     * otherwise.
     */
    static String place(String tag, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 2 && args.size() != 4) {
            context.scope().warn("Tag <place> needs a loc and a target like <place:0 64 0,stone>: " + tag);
            return "null";
        }
        String piece = CommandPlaceholders.parsePickItem(args.get(0)).orElse("").strip();
        List<String> loc = args.size() == 4 ? args.subList(0, 3)
                : TagLists.isList(piece) ? TagLists.parse(piece) : List.of(piece.split("\\s+"));
        Optional<TagLocations.TeleportRequest> at = TagLocations.commandLoc(tag, "place", loc, context);
        String target = CommandPlaceholders.parsePickItem(args.get(args.size() - 1)).orElse("").strip();
        if (at.isEmpty() || target.isEmpty()) {
            if (at.isPresent()) {
                context.scope().warn("Tag <place> needs a target like <place:0 64 0,stone>: " + tag);
            }
            return "null";
        }
        PlaceRequest.Kind kind = PlaceService.matchBlock(target) != null ? PlaceRequest.Kind.BLOCK
                : PlaceRequest.Kind.STRUCTURE;
        if (target.regionMatches(true, 0, "schematic:", 0, "schematic:".length())) {
            kind = PlaceRequest.Kind.SCHEMATIC;
            target = target.substring("schematic:".length());
            if (!context.paidGate().allowsPaidArgs()) {
                PaidArgGate gate = context.paidGate();
                gate.warnOnce(context.scope()::warn, "place:schematic", gate.upsell().refusalLog(
                        gate.texts().getSubjectTagKey().replace("{tag}", "place").replace("{key}", "schematic"),
                        gate.texts().getBlockerPaidTags()) + " " + gate.texts().getTrailingLeavingUntouched());
                return tag;
            }
        }
        if (context.placeSink() == null) {
            context.scope().warn("Tag <place> needs a live match to place blocks: " + tag);
            return "null";
        }
        TagLocations.TeleportRequest spot = at.get();
        return context.placeSink().apply(new PlaceRequest(spot.worldRef(), spot.x(), spot.y(), spot.z(), target,
                kind)) ? "" : "null";
    }

    // <getblock:[loc]> reads the block material at a position. It floors the coordinates to the
    // containing block.
    static String getblock(String tag, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 1) {
            context.scope().warn("Tag <getblock> needs a loc like <getblock:[0, 64, 0, world]>: " + tag);
            return "null";
        }
        Optional<TagLocations.TeleportRequest> loc = TagLocations.parseTeleport(args.get(0).strip());
        if (loc.isEmpty()) {
            context.scope().warn("Tag <getblock> needs a loc like [0, 64, 0, world]: " + tag);
            return "null";
        }
        TagLocations.TeleportRequest position = loc.get();
        // Flooring, not truncating, picks the containing block. For example, x = -0.5 reads block
        // -1, where an int cast would give 0.
        return context.readBlock(new BlockReadRequest(position.worldRef(), (int) Math.floor(position.x()),
                (int) Math.floor(position.y()), (int) Math.floor(position.z()))).orElse("null");
    }

    // <issolid:material> is a static probe, needing no live match or world. It normalises the
    // (optionally quoted) material name through KnownMaterials.normalize, resolves it to a Material,
    // and answers what ModifierItemResolver.isSolidBlockMaterial returns.
    static String issolid(String tag, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 1) {
            context.scope().warn("Tag <issolid> needs a material like <issolid:stone>: " + tag);
            return "null";
        }
        Optional<String> material = CommandPlaceholders.parsePickItem(args.get(0));
        // The only cause parsePickItem reports as empty here is mixed quotes, so the warning names
        // that. A blank material is checked separately below.
        if (material.isEmpty()) {
            context.scope().warn("Tag <issolid> mixes quotes: " + tag);
            return "null";
        }
        if (material.get().isBlank()) {
            context.scope().warn("Tag <issolid> needs a material like <issolid:stone>: " + tag);
            return "null";
        }
        Material resolved;
        try {
            // Material.valueOf throws IllegalArgumentException on any name it does not know, and
            // the catch turns that into a warning.
            resolved = Material.valueOf(KnownMaterials.normalize(material.get()));
        } catch (IllegalArgumentException unknown) {
            context.scope().warn("Tag <issolid> material '" + material.get().strip() + "' is unknown: " + tag);
            return "null";
        }
        return ModifierItemResolver.isSolidBlockMaterial(resolved) ? "true" : "false";
    }
}
