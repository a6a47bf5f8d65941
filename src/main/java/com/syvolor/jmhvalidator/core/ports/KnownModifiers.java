/*
 * Holds the modifier ids that exist, with a null-safe, exact, case-sensitive isKnown check over an
 * immutable copy.
 */
package com.syvolor.jmhvalidator.core.ports;

import java.util.Collection;
import java.util.Set;

public interface KnownModifiers {
    Set<String> ids();

    default boolean isKnown(String id) {
        return id != null && ids().contains(id);
    }

    static KnownModifiers of(Collection<String> ids) {
        Set<String> copy = Set.copyOf(ids);
        return () -> copy;
    }
}
