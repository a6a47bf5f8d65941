/*
 * Holds the MVP score threshold under the key "threshold"; validate checks it as a non-negative
 * int with 120 as the default and writes the result back.
 */
package com.syvolor.jmanhunt.score.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScoreMvpConfig extends OkaeriConfig {

    @CustomKey("threshold")
    @Comment("Minimum score to become MVP.")
    private int threshold = 120;

    void validate(Consumer<String> warn) {
        threshold = ScoreValidation.nonNegativeInt(threshold, 120, "threshold", warn);
    }
}
