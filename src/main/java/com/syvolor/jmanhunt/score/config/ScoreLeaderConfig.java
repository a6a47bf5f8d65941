/*
 * Holds the tuning values for the team leader award, each mapped to a config key by @CustomKey and
 * given a file comment by @Comment. Lombok generates a getter and setter for every field. After
 * loading, validate passes each bounded field through a ScoreValidation helper and stores what
 * comes back. The two point awards at the end never pass through validate.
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
public class ScoreLeaderConfig extends OkaeriConfig {

    /**
     * Checked as positive in validate, unlike the neighbor radius below, which uses the
     * non-negative check and so accepts 0.
     */
    @CustomKey("cell-meters")
    @Comment("Trail grid cell size in meters.")
    private double cellMeters = 8;

    @CustomKey("neighbor-meters")
    @Comment("Follow match radius in meters (3D).")
    private double neighborMeters = 10;

    /**
     * min-lag, full-credit and max-lag are each checked on their own in validate, so nothing here
     * keeps them in order; only the defaults 5 ≤ 180 ≤ 600 do.
     */
    @CustomKey("min-lag-seconds")
    @Comment("Minimum follow lag in seconds.")
    private long minLagSeconds = 5;

    @CustomKey("full-credit-seconds")
    @Comment("Lag with full credit in seconds.")
    private long fullCreditSeconds = 180;

    @CustomKey("max-lag-seconds")
    @Comment("Lag with zero credit in seconds.")
    private long maxLagSeconds = 600;

    /**
     * For unit heading vectors, a dot product of 0.5 means the follower points within 60 degrees
     * of the owner; validate bounds it to -1 through 1, the full range such a product can take.
     */
    @CustomKey("min-heading-dot")
    @Comment("Minimum follower to owner heading dot product.")
    private double minHeadingDot = 0.5;

    @CustomKey("segment-cap-meters")
    @Comment("Max credited meters per sample (teleport guard).")
    private double segmentCapMeters = 150;

    @CustomKey("hub-radius-meters")
    @Comment("Spawn and respawn hub exclusion in meters (2D).")
    private double hubRadiusMeters = 40;

    @CustomKey("hub-idle-samples")
    @Comment("Consecutive idle samples that mark a hub cell.")
    private int hubIdleSamples = 12;

    @CustomKey("progress-meters")
    @Comment("Net displacement per progress window in meters (3D).")
    private double progressMeters = 20;

    @CustomKey("progress-window-seconds")
    @Comment("Progress lookback in seconds.")
    private long progressWindowSeconds = 60;

    @CustomKey("portal-multiplier")
    @Comment("Follow credit multiplier through portals.")
    private double portalMultiplier = 2;

    @CustomKey("per-follower-cap-meters")
    @Comment("Max credited meters per follower.")
    private double perFollowerCapMeters = 500;

    @CustomKey("minimum-meters")
    @Comment("Minimum followed meters for the award.")
    private double minimumMeters = 400;

    /**
     * Which follower minimum applies depends on peak team size measured against large-team-size;
     * validate sends all three through positiveInt.
     */
    @CustomKey("min-followers")
    @Comment("Minimum distinct followers.")
    private int minFollowers = 1;

    @CustomKey("min-followers-large-team")
    @Comment("Minimum distinct followers on large teams.")
    private int minFollowersLargeTeam = 2;

    @CustomKey("large-team-size")
    @Comment("Peak team size that counts as large.")
    private int largeTeamSize = 4;

    @CustomKey("claims-cap-per-team")
    @Comment("Max trail claims kept per team per match.")
    private int claimsCapPerTeam = 5000;

    /**
     * win-points and loss-points are not in validate, so any int, including zero or a negative, is
     * kept as loaded.
     */
    @CustomKey("win-points")
    @Comment("Leader award on the winning team.")
    private int winPoints = 150;

    @CustomKey("loss-points")
    @Comment("Leader award on the losing team.")
    private int lossPoints = 75;

    /**
     * Package-private, so only code in this package can call it. Each line hands a ScoreValidation
     * helper the field's value, a default equal to the field initializer, the field's key and
     * warn, then writes the result back. The helper's name states the check. Each line touches one
     * field, so the order of the lines does not matter.
     */
    void validate(Consumer<String> warn) {
        cellMeters = ScoreValidation.positiveDouble(cellMeters, 8, "cell-meters", warn);
        neighborMeters = ScoreValidation.nonNegativeDouble(neighborMeters, 10, "neighbor-meters", warn);
        // Non-negative checks cover neighbor, min-lag, full-credit, hub radius, progress, portal
        // multiplier and minimum meters, so 0 passes for them. Sizes, caps, windows and follower
        // counts use the positive checks.
        minLagSeconds = ScoreValidation.nonNegativeLong(minLagSeconds, 5, "min-lag-seconds", warn);
        fullCreditSeconds = ScoreValidation.nonNegativeLong(fullCreditSeconds, 180, "full-credit-seconds", warn);
        maxLagSeconds = ScoreValidation.positiveLong(maxLagSeconds, 600, "max-lag-seconds", warn);
        // rangeDouble takes the lower and upper bounds before the default, here -1.0, 1.0 and then
        // 0.5.
        minHeadingDot = ScoreValidation.rangeDouble(minHeadingDot, -1.0, 1.0, 0.5, "min-heading-dot", warn);
        segmentCapMeters = ScoreValidation.positiveDouble(segmentCapMeters, 150, "segment-cap-meters", warn);
        hubRadiusMeters = ScoreValidation.nonNegativeDouble(hubRadiusMeters, 40, "hub-radius-meters", warn);
        hubIdleSamples = ScoreValidation.positiveInt(hubIdleSamples, 12, "hub-idle-samples", warn);
        progressMeters = ScoreValidation.nonNegativeDouble(progressMeters, 20, "progress-meters", warn);
        progressWindowSeconds = ScoreValidation.positiveLong(progressWindowSeconds, 60, "progress-window-seconds", warn);
        portalMultiplier = ScoreValidation.nonNegativeDouble(portalMultiplier, 2, "portal-multiplier", warn);
        perFollowerCapMeters = ScoreValidation.positiveDouble(perFollowerCapMeters, 500, "per-follower-cap-meters", warn);
        minimumMeters = ScoreValidation.nonNegativeDouble(minimumMeters, 400, "minimum-meters", warn);
        minFollowers = ScoreValidation.positiveInt(minFollowers, 1, "min-followers", warn);
        minFollowersLargeTeam = ScoreValidation.positiveInt(minFollowersLargeTeam, 2, "min-followers-large-team", warn);
        largeTeamSize = ScoreValidation.positiveInt(largeTeamSize, 4, "large-team-size", warn);
        claimsCapPerTeam = ScoreValidation.positiveInt(claimsCapPerTeam, 5000, "claims-cap-per-team", warn);
    }
}
