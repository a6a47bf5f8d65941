package com.syvolor.jmanhunt.config;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.lobby.config.OverrideService;

import java.util.Map;
import java.util.function.Consumer;

/**
 * For an edition that refuses paid content, resets any gated config path still
 * holding a premium value to the gate's free default and saves it. A failed write
 * is only reported.
 */
public final class FreeValueReset {

    private FreeValueReset() {
    }

    /**
     * Resets config-stored gated values to their free default and saves each.
     * Hidden paths and paths belonging to a locking group are skipped.
     * Returns how many values were reset.
     */
    public static int reset(ConfigService config, Edition edition, Consumer<String> warn) {
        // Editions that accept paid content keep their values untouched, and nothing is reset.
        if (config == null || edition == null || !edition.refusesPaidContent()) {
            return 0;
        }
        int reset = 0;
        for (Map.Entry<String, EditionGates.GatedValues> gate : EditionGates.gated().entrySet()) {
            String path = gate.getKey();
            // Hidden paths and paths in a locking group are left alone; only stand-alone visible
            // gates are reset here.
            if (EditionGates.hiddenConfigPaths().contains(path)
                    || EditionGates.lockingGroup(path) != null) {
                continue;
            }
            String current = ConfigService.displayValue(config.getValue(path));
            // Values already free are skipped, so a second run resets nothing and returns 0.
            if (!EditionGates.premiumValue(edition, path, current)) {
                continue;
            }
            EditionGates.GatedValues gated = gate.getValue();
            // Each path is saved on its own, so one failed write does not stop the others.
            ConfigService.SetOutcome outcome = config.setValue(path, gated.fallback());
            if (outcome.ok()) {
                warn.accept(OverrideService.clampMessage(path, current, gated.fallback(), gated.reason())
                        + " Reset to the free default and saved.");
                reset++;
            } else {
                warn.accept(OverrideService.clampMessage(path, current, gated.fallback(), gated.reason())
                        + " Reset failed; the runtime clamp holds.");
            }
        }
        return reset;
    }
}
