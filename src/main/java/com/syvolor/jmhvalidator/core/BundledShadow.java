package com.syvolor.jmhvalidator.core;

import java.util.Arrays;
import java.util.Optional;

/**
 * Warns about a custom file that reuses the id of an engine-bundled copy. Pure.
 */
public final class BundledShadow {

    private BundledShadow() {}

    /**
     * The shadow warning for a custom file, or empty only when a bundled copy exists and the custom
     * file is byte-identical to it (a harmless duplicate).
     */
    public static Optional<String> check(String kind, String id, byte[] scanned, byte[] bundled) {
        // A null bundled copy means nothing to compare against, so it always warns; Arrays.equals
        // also treats a null scanned array as unequal to any non-null bundled array.
        if (bundled == null || !Arrays.equals(scanned, bundled)) {
            return Optional.of(message(kind, id));
        }
        return Optional.empty();
    }

    /** The shadow warning text for a shadowing file. */
    public static String message(String kind, String id) {
        // Only the message text lives here; load order itself is decided elsewhere, so the wording
        // stays neutral about which file wins.
        return "Custom " + kind + " '" + id
                + "' shares an id with the engine-bundled copy; where both files are present"
                + " the first in load order wins.";
    }
}
