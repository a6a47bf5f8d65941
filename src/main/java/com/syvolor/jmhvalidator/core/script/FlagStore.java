/*
 * Turns a raw value into a stripped flag name through TagHeads.parsePickItem, rejecting values
 * that parse to nothing or to only whitespace.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.Optional;

public final class FlagStore {
    private FlagStore() {
    }

    public static Optional<String> parseName(String value) {
        Optional<String> unquoted = TagHeads.parsePickItem(value);
        if (unquoted.isEmpty() || unquoted.get().isBlank()) {
            return Optional.empty();
        }
        return Optional.of(unquoted.get().strip());
    }
}
