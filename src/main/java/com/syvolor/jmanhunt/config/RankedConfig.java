/*
 * Ladder settings for RANKED playlists. They cover season length, how new players start, rank
 * thresholds, the display suffix, rating weights, the auto-weight tuner, leave penalties, and a
 * nested matchmaking section that widens the elo gate. The fields are plain values: the ranges
 * stated in their comments are not checked by this class.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class RankedConfig extends OkaeriConfig {
    @Comment("Master switch for ranked queues and the ranked browser panel.")
    private boolean enabled = true;

    @CustomKey("season-length-days")
    @Comment("Days per season; rollover archives ratings and starts fresh.")
    private int seasonLengthDays = 90;

    @CustomKey("start-mode")
    @Comment("START_ELO grants start-elo at once; PLACEMENT_MATCHES hides"
            + " the number until placement ends.")
    private String startMode = "START_ELO";

    @CustomKey("start-elo")
    @Comment("Internal elo for players with no ranked matches this season.")
    private int startElo = 300;

    @CustomKey("placement-matches")
    @Comment("Matches hiding the number as Unranked in PLACEMENT_MATCHES"
            + " mode, 1 to 20 (engine still uses it).")
    private int placementMatches = 3;

    @CustomKey("decisive-ladder")
    @Comment("Clamp gains so rank boundaries cross only on exact decisive matches.")
    private boolean decisiveLadder = true;

    @CustomKey("show-elo-in-tab")
    @Comment("Mirror season elo into the vanilla tab-list number slot (Unranked shows 0).")
    private boolean showEloInTab = true;

    @Comment("Rank thresholds, strictly increasing; the last met rank wins.")
    private List<Integer> ranks = new ArrayList<>(List.of(
            0, 500, 700, 1000, 1400, 1800, 2300));

    @CustomKey("show-elo-suffix")
    @Comment("Append the elo suffix to ranked display names.")
    private boolean showEloSuffix = true;

    @CustomKey("elo-suffix")
    @Comment("Suffix format; {rank} is the colored rank name.")
    private String eloSuffix = " <gray>[{rank}<gray>]<white>";

    @CustomKey("gap-scale")
    @Comment("Elo gap scaling the skill term, 100 to 2000.")
    private int gapScale = 750;

    @CustomKey("gap-strength")
    @Comment("Skill-gap weight, 0 to 1 (0 disables it).")
    private double gapStrength = 1.0;

    @CustomKey("size-strength")
    @Comment("Team-size weight correction, 0 to 1 (0 disables it).")
    private double sizeStrength = 0.5;

    @CustomKey("auto-weights")
    @Comment("Tune runner/hunter base weights from finished ranked matches.")
    private boolean autoWeights = true;

    @CustomKey("auto-weights-min-games")
    @Comment("Finished ranked matches before the tuner engages.")
    private int autoWeightsMinGames = 10;

    @CustomKey("auto-weights-window")
    @Comment("Matches kept for the tuner; oldest entries delete past this.")
    private int autoWeightsWindow = 200;

    @CustomKey("auto-weights-half-life")
    @Comment("Matches for a stored result's recency weight to halve.")
    private int autoWeightsHalfLife = 50;

    @CustomKey("penalty-window-days")
    @Comment("Days a ranked leave penalty counts toward the next one;"
            + " each new penalty refreshes the window.")
    private int penaltyWindowDays = 21;

    @CustomKey("round-robin-elo-scale")
    @Comment("Round-robin per-match delta scale, 0.01 to 1.0;"
            + " auto matches a bracket title of the same size.")
    private String roundRobinEloScale = "auto";

    @Comment("Elo-range gate widening over the queue timeout.")
    private Matchmaking matchmaking = new Matchmaking();

    @Getter @Setter
    public static class Matchmaking extends OkaeriConfig {
        @CustomKey("elo-range-steps")
        @Comment("Elo gate half-widths per step; -1 is unlimited.")
        private List<Integer> eloRangeSteps = new ArrayList<>(List.of(
                100, 150, 200, 300, 450, 700, 1000, -1));

        @CustomKey("elo-range-interval")
        @Comment("Seconds per gate step.")
        private int eloRangeInterval = 75;
    }
}
