/*
 * Holds the score changes for a player's deaths and the two time windows used to sort a death into
 * a category. Okaeri binds each field to the key in its @CustomKey, and Lombok generates the
 * getters and setters. validate checks only the two window lengths; the point fields are never
 * checked, so any int is kept.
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
public class ScoreDeathConfig extends OkaeriConfig {

    @CustomKey("death")
    @Comment("Any death.")
    private int death = -20;

    @CustomKey("early-death")
    @Comment("Death shortly after respawn or match begin.")
    private int earlyDeath = -25;

    /**
     * Stored as a long count of whole seconds, which validate keeps non-negative with 30 as its
     * fallback.
     */
    @CustomKey("early-death-window-seconds")
    @Comment("Early death window in seconds.")
    private long earlyDeathWindowSeconds = 30;

    @CustomKey("no-damage-before-death")
    @Comment("Died without recent damage to an enemy.")
    private int noDamageBeforeDeath = -18;

    @CustomKey("no-damage-window-seconds")
    @Comment("Lookback in seconds for the no-damage death.")
    private long noDamageWindowSeconds = 3;

    @CustomKey("self-kill")
    @Comment("Self kill without elimination.")
    private int selfKill = -30;

    @CustomKey("self-elim")
    @Comment("Self kill with elimination.")
    private int selfElim = -50;

    /**
     * Package-private, so only code in this package can call it. Each result is written back over
     * its field, and each fallback argument equals that field's initializer.
     */
    void validate(Consumer<String> warn) {
        earlyDeathWindowSeconds = ScoreValidation.nonNegativeLong(earlyDeathWindowSeconds, 30L, "early-death-window-seconds", warn);
        noDamageWindowSeconds = ScoreValidation.nonNegativeLong(noDamageWindowSeconds, 3L, "no-damage-window-seconds", warn);
    }
}
