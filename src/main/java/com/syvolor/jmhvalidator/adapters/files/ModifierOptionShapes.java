/*
 * Checks the value types inside a behavior block's on-start and options subtrees and appends a
 * diagnostic to the caller's list for each mismatch instead of returning results. Absent (null)
 * values always pass; only present values of the wrong kind are reported. A subtree is descended
 * only when its parent is a map, and a present non-map parent gets one "must be a map" diagnostic
 * with its children left unchecked. Messages quote a dotted path that starts at behavior and the
 * block id.
 */
package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.TriggerParams;
import com.syvolor.jmhvalidator.core.model.Diagnostic;

import java.util.List;
import java.util.Map;

/**
 * Shape checks for the on-start and options / execution subtrees of a behavior block.
 */
final class ModifierOptionShapes {

    private ModifierOptionShapes() {
    }

    /**
     * Adds a shape diagnostic to {@code early} for each malformed on-start / options value.
     */
    static void readOptionShapes(String modifierId, String blockId, Map<?, ?> block, List<Diagnostic> early) {
        // base opens the quote and every appended path closes it, e.g. block "tick" yields
        // "'behavior.tick.options.delay'".
        String base = "'behavior." + blockId + ".";
        Object onStart = block.get("on-start");
        // A null on-start matches neither branch, so an absent on-start is silently accepted.
        if (onStart != null && !(onStart instanceof Map<?, ?>)) {
            early.add(ModifierYaml.shaped(modifierId, blockId, base + "on-start' must be a map"));
        } else if (onStart instanceof Map<?, ?> start) {
            mustBeString(early, modifierId, blockId, start.get("pre-start-order"), base + "on-start.pre-start-order'");
        }
        // Both an absent and a non-map options end the method here, so delay and the option
        // subtrees are never checked in those cases.
        if (!(block.get("options") instanceof Map<?, ?> options)) {
            if (block.get("options") != null) {
                early.add(ModifierYaml.shaped(modifierId, blockId, base + "options' must be a map"));
            }
            return;
        }
        readIntervalSettings(early, modifierId, blockId, options, base);
        readSuccessChance(early, modifierId, blockId, options, base);
        readExecution(early, modifierId, blockId, options, base);
        // intRange is false, so delay may be any value TriggerParams.asLong accepts, including
        // values beyond int range.
        mustBeInteger(early, modifierId, blockId, options.get("delay"), base + "options.delay'", false);
    }

    private static void readIntervalSettings(List<Diagnostic> early, String modifierId, String blockId,
                                             Map<?, ?> options, String base) {
        if (options.get("interval-settings") instanceof Map<?, ?> settings) {
            mustBeNumber(early, modifierId, blockId, settings.get("interval"), base + "options.interval-settings.interval'");
            mustBeNumber(early, modifierId, blockId, settings.get("deviation"), base + "options.interval-settings.deviation'");
            mustBeString(early, modifierId, blockId, settings.get("behavior"), base + "options.interval-settings.behavior'");
        } else if (options.get("interval-settings") != null) {
            early.add(ModifierYaml.shaped(modifierId, blockId, base + "options.interval-settings' must be a map"));
        }
    }

    private static void readSuccessChance(List<Diagnostic> early, String modifierId, String blockId,
                                          Map<?, ?> options, String base) {
        if (options.get("success-chance") instanceof Map<?, ?> success) {
            mustBeNumber(early, modifierId, blockId, success.get("chance"), base + "options.success-chance.chance'");
            mustBeString(early, modifierId, blockId, success.get("behavior"), base + "options.success-chance.behavior'");
        } else if (options.get("success-chance") != null) {
            early.add(ModifierYaml.shaped(modifierId, blockId, base + "options.success-chance' must be a map"));
        }
    }

    private static void readExecution(List<Diagnostic> early, String modifierId, String blockId,
                                      Map<?, ?> options, String base) {
        if (options.get("execution") instanceof Map<?, ?> execution) {
            mustBeString(early, modifierId, blockId, execution.get("selection"), base + "options.execution.selection'");
            if (execution.get("pick-random") instanceof Map<?, ?> pick) {
                // count must also fit an int, e.g. 3000000000 parses as a long but exceeds
                // 2147483647 and is reported.
                mustBeInteger(early, modifierId, blockId, pick.get("count"), base + "options.execution.pick-random.count'", true);
                mustBeString(early, modifierId, blockId, pick.get("behavior"), base + "options.execution.pick-random.behavior'");
            } else if (execution.get("pick-random") != null) {
                early.add(ModifierYaml.shaped(modifierId, blockId, base + "options.execution.pick-random' must be a map"));
            }
        } else if (options.get("execution") != null) {
            early.add(ModifierYaml.shaped(modifierId, blockId, base + "options.execution' must be a map"));
        }
    }

    private static void mustBeNumber(List<Diagnostic> early, String modifierId, String blockId, Object raw, String path) {
        // A present value that TriggerParams.asDouble cannot turn into a number (null result) is
        // reported.
        if (raw != null && TriggerParams.asDouble(raw) == null) {
            early.add(ModifierYaml.shaped(modifierId, blockId, path + " must be a number"));
        }
    }

    /** Integer-valued; with {@code intRange} the value must also fit a signed 32-bit int. */
    private static void mustBeInteger(List<Diagnostic> early, String modifierId, String blockId,
                                      Object raw, String path, boolean intRange) {
        if (raw == null) {
            return;
        }
        Long value = TriggerParams.asLong(raw);
        // For a null result from asLong, or, with intRange, a value such as -2147483649 below
        // Integer.MIN_VALUE, one "must be an integer" diagnostic is added.
        if (value == null || (intRange && (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE))) {
            early.add(ModifierYaml.shaped(modifierId, blockId, path + " must be an integer"));
        }
    }

    private static void mustBeString(List<Diagnostic> early, String modifierId, String blockId, Object raw, String path) {
        // Only maps and lists are rejected; scalars such as numbers and booleans pass this check.
        if (raw instanceof Map<?, ?> || raw instanceof List<?>) {
            early.add(ModifierYaml.shaped(modifierId, blockId, path + " must be a string"));
        }
    }
}
