/*
 * Holds the point awards for progression milestones, mob, animal and villager activity, and
 * teammate item handoffs, along with per-match caps and the handoff timing window, as an
 * OkaeriConfig whose accessors Lombok generates. validate range-checks only the four caps and the
 * window, replacing a negative value with its default through ScoreValidation and reporting it to
 * the warn callback. The award amounts themselves pass through exactly as loaded.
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
public class ScoreProgressConfig extends OkaeriConfig {

    @CustomKey("reach-nether")
    @Comment("First Nether entry this match.")
    private int reachNether = 100;

    @CustomKey("reach-end")
    @Comment("First End entry this match.")
    private int reachEnd = 200;

    @CustomKey("reach-bastion")
    @Comment("Bastion advancement this match.")
    private int reachBastion = 30;

    @CustomKey("reach-fortress")
    @Comment("Fortress advancement this match.")
    private int reachFortress = 40;

    @CustomKey("dragon-final-hit")
    @Comment("Final hit on the Ender Dragon.")
    private int dragonFinalHit = 100;

    @CustomKey("eye-placed")
    @Comment("Ender eye placed into a portal frame, per eye.")
    private int eyePlaced = 8;

    @CustomKey("trade-points")
    @Comment("Points per villager trade.")
    private int tradePoints = 3;

    @CustomKey("trade-max")
    @Comment("Max trade points per match.")
    private int tradeMax = 100;

    @CustomKey("mob-kill")
    @Comment("Hostile mob kill.")
    private int mobKill = 2;

    @CustomKey("mob-kill-max")
    @Comment("Max hostile mob points per match.")
    private int mobKillMax = 100;

    @CustomKey("animal-kill")
    @Comment("Animal kill.")
    private int animalKill = 1;

    @CustomKey("animal-kill-max")
    @Comment("Max animal points per match.")
    private int animalKillMax = 100;

    @CustomKey("handoff")
    @Comment("Item stack picked up by a teammate shortly after dropping.")
    private int handoff = 5;

    @CustomKey("handoff-max")
    @Comment("Max handoff points per match.")
    private int handoffMax = 50;

    /**
     * Stored as a long, and validation accepts zero, so a window of 0 seconds survives loading.
     */
    @CustomKey("handoff-window-seconds")
    @Comment("Drop to pickup window in seconds.")
    private long handoffWindowSeconds = 4L;

    /**
     * Rewrites the fields in place, using fallbacks equal to the field defaults, and zero counts
     * as valid, so a cap of 0 is kept. Calling it again changes nothing because every value is
     * already non-negative. Example: trade-max of -5 becomes 100, and warn receives "trade-max
     * must be >= 0, fell back to 100".
     */
    void validate(Consumer<String> warn) {
        tradeMax = ScoreValidation.nonNegativeInt(tradeMax, 100, "trade-max", warn);
        mobKillMax = ScoreValidation.nonNegativeInt(mobKillMax, 100, "mob-kill-max", warn);
        animalKillMax = ScoreValidation.nonNegativeInt(animalKillMax, 100, "animal-kill-max", warn);
        handoffMax = ScoreValidation.nonNegativeInt(handoffMax, 50, "handoff-max", warn);

        handoffWindowSeconds = ScoreValidation.nonNegativeLong(handoffWindowSeconds, 4L, "handoff-window-seconds", warn);
    }

}
