package com.syvolor.jmanhunt.cosmetics;

import java.util.Locale;
import java.util.Optional;

/**
 * A cosmetic id made of three segments, category plus sub plus name, which also names the leaf permission
 * jmanhunt.cosmetics.&lt;c&gt;.&lt;s&gt;.&lt;name&gt;. Only the shape is validated, not the segment values.
 *
 * @param category the category segment
 * @param sub the sub segment
 * @param name the cosmetic name segment
 */
public record CosmeticId(String category, String sub, String name) {

    /** The root the leaves hang from. */
    public static final String PERMISSION_ROOT = "jmanhunt.cosmetics";

    /**
     * Parses a dotted token into its three segments.
     *
     * @param raw the raw `a.b.c` token
     * @return the id, or empty when it does not hold three non empty lowercase segments
     */
    public static Optional<CosmeticId> parse(String raw) {
        if (raw == null) return Optional.empty();
        // The -1 limit keeps trailing empty segments, so "a.b." splits into three parts and the
        // empty name is rejected below instead of silently becoming a two-part token.
        final String[] parts = raw.strip().split("\\.", -1);
        if (parts.length != 3) return Optional.empty();
        // Each segment is stripped and lowercased on its own, so " Lobby . Aura . X " parses to
        // lobby.aura.x and matches the lowercase slot keys.
        final String category = parts[0].strip().toLowerCase(Locale.ROOT);
        final String sub = parts[1].strip().toLowerCase(Locale.ROOT);
        final String name = parts[2].strip().toLowerCase(Locale.ROOT);
        // An empty segment would yield a leaf permission ending in a dot or holding two dots in a
        // row, so it is refused.
        if (category.isEmpty() || sub.isEmpty() || name.isEmpty()) return Optional.empty();
        return Optional.of(new CosmeticId(category, sub, name));
    }

    /**
     * Renders the dotted `category.sub.name` form.
     *
     * @return the dotted id
     */
    public String format() {
        return this.category + "." + this.sub + "." + this.name;
    }

    /**
     * Renders the full leaf permission node.
     *
     * @return the leaf node, jmanhunt.cosmetics.&#123;id&#125;
     */
    public String leaf() {
        return PERMISSION_ROOT + "." + this.format();
    }

    /**
     * Renders the owner leaf of this cosmetic.
     *
     * @return the owner node, jmanhunt.cosmetics.&#123;id&#125;.owner
     */
    public String ownerLeaf() {
        return this.leaf() + ".owner";
    }

    /**
     * Renders as the dotted form.
     *
     * @return the dotted id
     */
    @Override
    public String toString() {
        return this.format();
    }
}
