package com.syvolor.jmanhunt.stats.paid;

import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.files.ModifierReloadCache;

import java.util.StringJoiner;
import java.util.TreeSet;

/**
 * The rules a ranked weight sample was played under: the globally enabled modifiers and the
 * ranked weighting knobs, hashed. The weights tuner only learns from samples whose fingerprint
 * matches the current one, so a rule change starts the tuning afresh.
 */
public final class RankedFingerprint {

    private RankedFingerprint() {}

    /**
     * The current rules' fingerprint (SHA-256 hex).
     *
     * @param modifiers loaded modifiers
     * @param overrides global modifier toggles
     * @param ranked    ranked settings
     * @return the fingerprint
     */
    public static String of(ModifierStore modifiers, OverrideService overrides, RankedConfig ranked) {
        StringJoiner rules = new StringJoiner(";");
        // Sorted so load order does not change the fingerprint.
        for (String id : new TreeSet<>(modifiers.modifierNames())) {
            // Only enabled modifiers count, so toggling one changes the fingerprint and restarts
            // tuning.
            if (overrides.modifierEnabled(null, id)) {
                rules.add("mod:" + id);
            }
        }
        // These are raw configured values, not the clamped ones the ladder uses: gap-scale 50 and
        // 80 both act as 100 yet give different fingerprints.
        rules.add("gap-scale:" + ranked.getGapScale());
        rules.add("gap-strength:" + ranked.getGapStrength());
        rules.add("size-strength:" + ranked.getSizeStrength());
        // The joined string is hashed whole, so reordering these adds changes every fingerprint.
        return ModifierReloadCache.fingerprint(rules.toString());
    }
}
