/*
 * Holds the default text for ranked play: rank tier names, notices for ranked being enabled,
 * disabled or queried, end-of-match Elo feedback, and the start and end panels. Values are stored
 * under their @CustomKey names and read through Lombok getters. The ranks map comes from
 * defaultRanks, which builds a fresh mutable map for each instance.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Ranked ladder messages: rank tiers, policy notices, and the end-of-match Elo feedback.
 *
 * @see OkaeriConfig
 */
@Getter
public class RankedMessages extends OkaeriConfig {

    // Rank tiers
    @CustomKey("ranks")
    private Map<String, String> ranks = defaultRanks();

    // Policy
    @CustomKey("ranked-no-join")
    private String rankedNoJoin = "{prefix}{error-color}Ranked matches are closed: no mid-match joins.";

    @CustomKey("ranked-no-leave")
    private String rankedNoLeave = "{prefix}{error-color}Ranked matches are closed: participants cannot leave mid-match.";

    /**
     * {season} appears here and again in ranked-status-enabled.
     */
    @CustomKey("ranked-enabled")
    private String rankedEnabled = "{prefix}{plain-color}Ranked queues enabled (season {season}).";

    @CustomKey("ranked-disabled")
    private String rankedDisabled = "{prefix}{plain-color}Ranked queues disabled; running ranked matches cancelled.";

    // Status
    @CustomKey("ranked-status-enabled")
    private String rankedStatusEnabled = "{prefix}{plain-color}Ranked season {season} is live.";

    @CustomKey("ranked-status-noladder")
    private String rankedStatusNoladder = "{prefix}{plain-color}Ranked is enabled but the ladder is unwired (statistics off).";

    @CustomKey("ranked-status-disabled")
    private String rankedStatusDisabled = "{prefix}{plain-color}Ranked queues are disabled.";

    @CustomKey("ranked-reset-weights")
    private String rankedResetWeights = "{prefix}{plain-color}Ranked weight samples cleared for playlist {playlist}.";

    // End-of-match Elo feedback
    @CustomKey("feedback-promotion-near")
    private String feedbackPromotionNear = """
{prefix}
{plain-color}Elo Gain: {elo-change}
{plain-color}Your next win will <green><bold>promote</bold></green> you to {rank}{plain-color}.""";

    /**
     * Single-line counterpart of the promotion-near text block, without the rank sentence.
     */
    @CustomKey("feedback-gain")
    private String feedbackGain = "{prefix}{plain-color}Elo Gain: {elo-change}";

    /**
     * In this text block the lines are joined by newlines, the first line is {prefix} alone, and
     * because the closing quotes end the last line there is no trailing newline.
     */
    @CustomKey("feedback-demotion-near")
    private String feedbackDemotionNear = """
{prefix}
{plain-color}Elo Loss: {elo-change}
{plain-color}Your next loss will <red><bold>demote</bold></red> you to {rank}{plain-color}.""";

    @CustomKey("feedback-loss")
    private String feedbackLoss = "{prefix}{plain-color}Elo Loss: {elo-change}";

    /**
     * Has no {elo-change} token, so it reads the same after any match.
     */
    @CustomKey("feedback-no-change")
    private String feedbackNoChange = "{prefix}{plain-color}Your Elo didn't change this match.";

    // Elo change fragments
    @CustomKey("feedback-elo-gain")
    private String feedbackEloGain = "<green>+{value}";

    /**
     * The sign is written into the template, here and in feedback-elo-gain, so a {value} of -12
     * would print as --12.
     */
    @CustomKey("feedback-elo-loss")
    private String feedbackEloLoss = "<red>-{value}";

    // Match start panel
    @CustomKey("start-header")
    private String startHeader = "\n<#dbc68c><bold>RANKED INFO</bold></#dbc68c>{suffix}";

    @CustomKey("start-decisive-promotion")
    private String startDecisivePromotion = "{plain-color}This match is <green>decisive</green>; play your best.";

    /**
     * Differs from the promotion form only in the color tag around decisive.
     */
    @CustomKey("start-decisive-demotion")
    private String startDecisiveDemotion = "{plain-color}This match is <red>decisive</red>; play your best.";

    /**
     * Puts {loss}, {elo} and {gain} on one line separated by ╏, with {rank-color} placed just
     * before {elo} to tint it.
     */
    @CustomKey("start-change-numbers")
    private String startChangeNumbers = "<#b0918d>{loss} <gray>╏ {rank-color}{elo} <gray>╏ <#9cc98f>{gain}";

    @CustomKey("start-change-promotion")
    private String startChangePromotion = "<white><bold>PROMOTION</bold>";

    @CustomKey("start-change-demotion")
    private String startChangeDemotion = "<white><bold>Demotion</bold>";

    @CustomKey("start-change-category")
    private String startChangeCategory = "Change";

    // End-of-match summary
    @CustomKey("end-category-gain")
    private String endCategoryGain = "Elo gain";

    @CustomKey("end-category-loss")
    private String endCategoryLoss = "Elo loss";

    /**
     * {nextrank} follows {value} inside the same white span with no space between them.
     */
    @CustomKey("end-value")
    private String endValue = "{elo-diff} <gray>(<white>{value}{nextrank}</white>)";

    @CustomKey("end-category-promotion")
    private String endCategoryPromotion = "Promotion";

    @CustomKey("end-category-demotion")
    private String endCategoryDemotion = "Demotion";

    @CustomKey("end-rank-change")
    private String endRankChange = "<white>{rank} <gray>(<white>{value}</white>)";

    /**
     * Builds a new map on every call, so each instance owns its own mutable copy instead of
     * sharing one.
     */
    private static Map<String, String> defaultRanks() {
        // LinkedHashMap keeps insertion order, so iterating gives unranked first and then the
        // numeric keys in the order they are put.
        Map<String, String> ranks = new LinkedHashMap<>();
        ranks.put("unranked", "<gray>Unranked");
        // Apart from unranked, keys are numbers stored as strings; as strings "1000" sorts before
        // "500", so the ascending order here comes only from insertion.
        ranks.put("0", "<#bf7539>Copper");
        ranks.put("500", "<#e6dcd3>Iron");
        ranks.put("700", "<#ffe600>Gold");
        // Tags can wrap part of a name; here only the first letter is bold.
        ranks.put("1000", "<#00aeff><bold>D</bold>iamond");
        ranks.put("1400", "<#28ff14><bold>Emerald</bold>");
        ranks.put("1800", "<#4b15d4><bold><underlined>Netherite</underlined></bold>");
        return ranks;
    }
}
