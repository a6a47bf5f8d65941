/*
 * Validates the args of the block tags and returns the first problem as a message, or empty when
 * the args pass. getblock takes one location, issolid one material, and any other tag name is
 * checked under the setblock rules of a location plus a material. Location checks are delegated to
 * TagSinks.teleportLocationError, and material quoting to TagHeads.parsePickItem.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

public final class TagBlocks {

    private TagBlocks() {
    }

    public static Optional<String> blocksError(String tag, String args) {
        if ("getblock".equals(tag)) {
            return getblockError(tag, args);
        }
        if ("issolid".equals(tag)) {
            return issolidError(args);
        }
        // Every tag other than getblock and issolid reaches the setblock rules, so these messages
        // name setblock whatever tag was passed.
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <setblock> needs a loc and a material like <setblock:[0, 64, 0, world],stone>.");
        }
        // Exactly two top-level parts are required: the location, e.g. "[0, 64, 0, world]", and
        // the material.
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 2) {
            return Optional.of("Tag <setblock> needs a loc and a material like <setblock:[0, 64, 0, world],stone>.");
        }
        Optional<String> location = TagSinks.teleportLocationError(tag, parts.get(0));
        if (location.isPresent()) {
            return location;
        }
        if (parts.get(1).isBlank()) {
            return Optional.of("Tag <setblock> needs a material like stone.");
        }
        // An empty parse result from parsePickItem is reported as mixed quotes.
        if (TagHeads.parsePickItem(parts.get(1)).isEmpty()) {
            return Optional.of("Tag <setblock> mixes quotes.");
        }
        return Optional.empty();
    }

    private static Optional<String> issolidError(String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <issolid> needs a material like <issolid:stone>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of("Tag <issolid> needs a material like <issolid:stone>.");
        }
        if (parts.get(0).isBlank()) {
            return Optional.of("Tag <issolid> needs a material like <issolid:stone>.");
        }
        if (TagHeads.parsePickItem(parts.get(0)).isEmpty()) {
            return Optional.of("Tag <issolid> mixes quotes.");
        }
        return Optional.empty();
    }

    /**
     * Requires exactly one top-level part and returns the location check's result unchanged.
     */
    private static Optional<String> getblockError(String tag, String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <getblock> needs a loc like <getblock:[0, 64, 0, world]>.");
        }
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() != 1) {
            return Optional.of("Tag <getblock> needs a loc like <getblock:[0, 64, 0, world]>.");
        }
        return TagSinks.teleportLocationError(tag, parts.get(0));
    }
}
