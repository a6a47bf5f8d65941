/*
 * Builds warning messages for preset members that the KnownModifiers port does not recognize, one
 * message per unknown member in list order.
 */
package com.syvolor.jmhvalidator.core.script;

import com.syvolor.jmhvalidator.core.ports.KnownModifiers;

import java.util.ArrayList;
import java.util.List;

public final class PresetRefs {

    private PresetRefs() {
    }

    public static String unknownMessage(String presetId, String unknownId) {
        return "Preset '" + presetId + "' references unknown modifier '" + unknownId + "'; skipping.";
    }

    public static List<String> unknownMembers(String presetId, List<String> members, KnownModifiers known) {
        List<String> missing = new ArrayList<>();
        // A null member list or a null port yields an empty list instead of failing; null entries
        // are skipped, and a repeated unknown member produces a repeated message.
        if (members == null || known == null) {
            return missing;
        }
        for (String member : members) {
            if (member != null && !known.isKnown(member)) {
                missing.add(unknownMessage(presetId, member));
            }
        }
        return missing;
    }
}
