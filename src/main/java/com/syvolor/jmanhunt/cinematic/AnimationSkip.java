/*
 * Holds the skip-vote tunings read from animations.yml: what share of viewers must vote to skip,
 * and how often the vote actionbar refreshes.
 */
package com.syvolor.jmanhunt.cinematic;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * The double-shift skip vote: how many viewers must vote, and how often the vote actionbar
 * refreshes.
 */
@Getter
@Setter
public class AnimationSkip extends OkaeriConfig {

    /**
     * The film takes ceil(threshold × online viewers), with at least one vote, so 0.5 with five
     * viewers needs three votes.
     */
    @Comment({"Share of the film's viewers whose votes skip it, 0..1;",
            "at least one vote is always needed. Default: 0.5"})
    private double threshold = 0.5;

    @CustomKey("actionbar-ticks")
    @Comment("Ticks between actionbar refreshes of the vote. Default: 10")
    private int actionbarTicks = 10;

    /**
     * Only reports through warn, so bad values still load as written.
     */
    void validate(Consumer<String> warn) {
        // Written as !(threshold >= 0) so that NaN is also caught.
        if (!(threshold >= 0) || threshold > 1) {
            warn.accept("animations.yml skip threshold needs 0..1.");
        }
        if (actionbarTicks < 1) {
            warn.accept("animations.yml skip actionbar-ticks needs 1 or more.");
        }
    }
}
