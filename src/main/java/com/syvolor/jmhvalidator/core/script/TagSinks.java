package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/**
 * Argument shapes shared by the world-changing tags.
 */
public final class TagSinks {

    private TagSinks() {
    }

    /**
     * Checks a teleport-style loc: {@code [x, y, z, world]}, or six values with yaw and pitch after
     * the world. Coordinates must be finite numbers and the world non-blank. A loc holding a nested
     * tag or a "?" placeholder is resolved at runtime and not checked.
     *
     * @param tag the tag whose message it is
     * @param raw one raw argument
     */
    public static Optional<String> teleportLocationError(String tag, String raw) {
        // Any '<' or '?' in the raw text skips every check, including the four-or-six count.
        if (raw.contains("<") || raw.contains("?")) {
            return Optional.empty();
        }
        List<String> values = TagLists.parse(raw);
        if (values.size() != 4 && values.size() != 6) {
            return Optional.of("Tag <" + tag + "> needs a loc like [0, 64, 0, world].");
        }
        for (int index = 0; index < values.size(); index++) {
            // Index 3 is the world; every other value is a coordinate or an angle.
            if (index != 3 && !finite(values.get(index))) {
                return Optional.of("Tag <" + tag + "> needs a loc like [0, 64, 0, world].");
            }
        }
        // A world that parsePickItem rejects counts as blank and gets the same message.
        if (TagHeads.parsePickItem(values.get(3)).map(String::isBlank).orElse(true)) {
            return Optional.of("Tag <" + tag + "> needs a loc like [0, 64, 0, world].");
        }
        return Optional.empty();
    }

    private static boolean finite(String raw) {
        try {
            // A value parsePickItem rejects becomes "", which fails to parse. "NaN" and "Infinity"
            // do parse, but they are refused as not finite.
            return Double.isFinite(Double.parseDouble(TagHeads.parsePickItem(raw).orElse("").strip()));
        } catch (NumberFormatException unparsable) {
            return false;
        }
    }
}
