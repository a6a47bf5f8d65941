/*
 * Holds the names of known tags and the subset treated as paid, with null-safe, exact-match
 * lookups for each.
 */
package com.syvolor.jmhvalidator.core.ports;

import java.util.Collection;
import java.util.Set;

public interface TagRegistry {
    Set<String> tags();

    default Set<String> paidTags() {
        return Set.of();
    }

    default boolean isKnown(String name) {
        return name != null && tags().contains(name);
    }

    /**
     * Checks only the paid set, so a name can be paid without appearing in tags; the one-argument
     * factory gives no paid tags.
     */
    default boolean isPaid(String name) {
        return name != null && paidTags().contains(name);
    }

    static TagRegistry of(Collection<String> tags) {
        return of(tags, Set.of());
    }

    static TagRegistry of(Collection<String> tags, Collection<String> paid) {
        Set<String> copy = Set.copyOf(tags);
        Set<String> paidCopy = Set.copyOf(paid);
        return new TagRegistry() {
            @Override
            public Set<String> tags() { return copy; }
            @Override
            public Set<String> paidTags() { return paidCopy; }
        };
    }
}
