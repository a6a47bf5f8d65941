/*
 * Supplies the trigger names whose blocks may hold intercepts, with a trimmed, case-insensitive
 * membership test that scans the set.
 */
package com.syvolor.jmhvalidator.core.ports;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public interface InterceptableTriggers {
    Set<String> triggers();

    default boolean isInterceptable(String trigger) {
        if (trigger == null) return false;
        String want = trigger.trim();
        for (String known : triggers()) {
            if (known.equalsIgnoreCase(want)) return true;
        }
        return false;
    }

    static InterceptableTriggers of(Collection<String> triggers) {
        // Copying into a LinkedHashSet keeps insertion order and detaches the result from later
        // changes to the argument; duplicates collapse.
        Set<String> copy = Collections.unmodifiableSet(new LinkedHashSet<>(triggers));
        return () -> copy;
    }
}
