/*
 * Holds valid trigger names and a separate set of removed ones; both lookups trim the input and
 * compare case-insensitively by scanning their set.
 */
package com.syvolor.jmhvalidator.core.ports;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface KnownTriggers {
    Set<String> triggers();

    default Set<String> removedTriggers() {
        return Set.of();
    }

    default boolean isKnown(String trigger) {
        if (trigger == null) return false;
        String want = trigger.trim();
        for (String known : triggers()) {
            if (known.equalsIgnoreCase(want)) return true;
        }
        return false;
    }

    /**
     * Independent of isKnown: a name may be in both sets, neither, or just one, and each answer
     * comes only from its own set.
     */
    default boolean isRemoved(String trigger) {
        if (trigger == null) return false;
        String want = trigger.trim();
        for (String removed : removedTriggers()) {
            if (removed.equalsIgnoreCase(want)) return true;
        }
        return false;
    }

    static KnownTriggers of(Collection<String> triggers) {
        // Defaults to no removed triggers, so isRemoved is false for any input.
        return of(triggers, List.of());
    }

    static KnownTriggers of(Collection<String> triggers,
                            Collection<String> removed) {
        Set<String> known = Set.copyOf(triggers);
        Set<String> gone = Set.copyOf(removed);
        return new KnownTriggers() {
            @Override
            public Set<String> triggers() {
                return known;
            }

            @Override
            public Set<String> removedTriggers() {
                return gone;
            }
        };
    }
}
