/*
 * Holds the default English labels, one-line help texts and allowed-range and default-value
 * strings for the settings of a single modifier. Each field is a String whose initializer is its
 * default, stored under the hyphenated key named in @CustomKey and read through the getters Lombok
 * generates. There is no logic, shared state or call order: each value is read independently.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

/**
 * The modifier-options GUI strings: labels and descriptions for a single
 * modifier's scheduling and trigger settings, plus the shared texts for allowed
 * ranges and defaults.
 */
@Getter
public class ModifierOptionsMessages extends OkaeriConfig {

    // --- page labels ---
    @CustomKey("label-delay")
    private String labelDelay = "Delay";

    /**
     * Interval is a count of seconds by its description, while delay above is in ticks; nothing in
     * this class converts between them, so each description must keep naming the unit its own
     * value uses.
     */
    @CustomKey("label-interval")
    private String labelInterval = "Interval";

    /**
     * Deviation's description bounds the jitter by the interval, which is the same limit the
     * allowed-up-to-interval text states, so rewording one without the other would show two
     * different limits on the same page.
     */
    @CustomKey("label-deviation")
    private String labelDeviation = "Deviation";

    @CustomKey("label-interval-scope")
    private String labelIntervalScope = "Interval scope";

    @CustomKey("label-selection")
    private String labelSelection = "Selection";

    @CustomKey("label-pick-count")
    private String labelPickCount = "Pick count";

    @CustomKey("label-pick-scope")
    private String labelPickScope = "Pick scope";

    @CustomKey("label-pre-start")
    private String labelPreStart = "Pre-start order";

    @CustomKey("label-chance")
    private String labelChance = "Chance";

    @CustomKey("label-chance-scope")
    private String labelChanceScope = "Chance scope";

    @CustomKey("label-runs-on")
    private String labelRunsOn = "Runs On";

    // --- option descriptions ---
    @CustomKey("desc-delay")
    private String descDelay =
            "Ticks to wait after the trigger before commands run.";

    /**
     * Upper-case words such as INTERVAL, PICK_RANDOM and ON_START are plain text inside these
     * strings; nothing links them to any value, so they change only when the text itself is
     * edited.
     */
    @CustomKey("desc-interval")
    private String descInterval =
            "Seconds between runs while INTERVAL is selected.";

    @CustomKey("desc-deviation")
    private String descDeviation =
            "Random jitter added to each interval, never above it.";

    @CustomKey("desc-interval-scope")
    private String descIntervalScope =
            "Whether the interval clock is shared or runs per player.";

    @CustomKey("desc-selection")
    private String descSelection =
            "How command lines are picked on each run.";

    @CustomKey("desc-pick-count")
    private String descPickCount =
            "How many lines each PICK_RANDOM draw takes.";

    @CustomKey("desc-pick-scope")
    private String descPickScope =
            "Whether the random draw is shared or rolled per player.";

    @CustomKey("desc-pre-start")
    private String descPreStart =
            "Whether ON_START fires before or after the pre-start window.";

    /**
     * The 0-to-1 range given here is the same range as the allowed-zero-to-one text, so a
     * probability of 0.25 reads as a one-in-four chance.
     */
    @CustomKey("desc-chance")
    private String descChance =
            "Probability the modifier runs at all, from 0 to 1.";

    @CustomKey("desc-chance-scope")
    private String descChanceScope =
            "Whether the chance roll is shared or rolled per player.";

    /**
     * An empty event list is described as never running, which lines up with the default-never
     * text below.
     */
    @CustomKey("desc-runs-on")
    private String descRunsOn =
            "Events that trigger this modifier; empty never runs.";

    // --- shared allowed-range and default texts ---
    @CustomKey("allowed-zero-plus")
    private String allowedZeroPlus = "0 or more";

    /**
     * The range texts are only labels: the limits they describe are not checked anywhere in this
     * class.
     */
    @CustomKey("allowed-up-to-interval")
    private String allowedUpToInterval = "0 up to interval";

    @CustomKey("allowed-one-plus")
    private String allowedOnePlus = "1 or more";

    @CustomKey("allowed-zero-to-one")
    private String allowedZeroToOne = "0 to 1";

    /**
     * Default-unset and default-never are separate texts, so a setting with no value and a setting
     * that never fires can be shown differently.
     */
    @CustomKey("default-unset")
    private String defaultUnset = "Not set";

    @CustomKey("default-never")
    private String defaultNever = "Never";
}
