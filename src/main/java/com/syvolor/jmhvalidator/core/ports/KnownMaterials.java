/*
 * Lists known material names, optionally with block and solid-block subsets, and offers lookups
 * that expect names already passed through normalize.
 */
package com.syvolor.jmhvalidator.core.ports;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

public interface KnownMaterials {
    Set<String> materials();

    default Set<String> blocks() {
        return Set.of();
    }

    default Set<String> solidBlocks() {
        return Set.of();
    }

    /**
     * Lookups are exact and case-sensitive, so callers normalize first; null is simply not known.
     */
    default boolean isKnown(String normalized) {
        return normalized != null && materials().contains(normalized);
    }

    default boolean isBlock(String normalized) {
        return normalized != null && blocks().contains(normalized);
    }

    default boolean isSolidBlock(String normalized) {
        return normalized != null && solidBlocks().contains(normalized);
    }

    /**
     * Example: " minecraft:oak log " is trimmed, upper-cased with the root locale, its space
     * turned into an underscore and its prefix dropped, giving OAK_LOG; a null argument throws.
     */
    static String normalize(String raw) {
        String normalized = raw.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (normalized.startsWith("MINECRAFT:")) {
            normalized = normalized.substring("MINECRAFT:".length());
        }
        return normalized;
    }

    /**
     * The single-set form leaves blocks and solidBlocks empty, so isBlock and isSolidBlock are
     * false for every name.
     */
    static KnownMaterials of(Collection<String> materials) {
        Set<String> copy = Set.copyOf(materials);
        return () -> copy;
    }

    static KnownMaterials of(Collection<String> materials,
                             Collection<String> blocks,
                             Collection<String> solidBlocks) {
        Set<String> names = Set.copyOf(materials);
        Set<String> blockNames = Set.copyOf(blocks);
        Set<String> solidNames = Set.copyOf(solidBlocks);
        return new KnownMaterials() {
            @Override public Set<String> materials() { return names; }
            @Override public Set<String> blocks() { return blockNames; }
            @Override public Set<String> solidBlocks() { return solidNames; }
        };
    }
}
