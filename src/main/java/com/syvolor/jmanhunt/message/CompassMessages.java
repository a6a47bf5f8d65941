package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The hunters' compass: its item name, the actionbar it shows while held, and the chat lines of
 * its actions.
 */
@Getter @Setter
public class CompassMessages extends OkaeriConfig {

    /**
     * The <!italic> tag cancels the italics Minecraft gives renamed items.
     */
    @CustomKey("item-name") private String itemName = "<!italic><#db3540>Tracking Compass";
    /**
     * {target} is the tracked player's name, {distance} the distance in blocks.
     */
    @CustomKey("actionbar-tracking") private String actionbarTracking = "{plain-color}Tracking <white>{target}</white> {plain-color}<gray>({distance}m)</gray>";
    /**
     * Used when no distance is shown. It takes only {target}.
     */
    @CustomKey("actionbar-tracking-no-distance") private String actionbarTrackingNoDistance = "{plain-color}Tracking <white>{target}</white>";
    /**
     * The lines below stand in for the tracking line when there is no reading to show.
     */
    @CustomKey("actionbar-no-target") private String actionbarNoTarget = "{error-color}No target in range";
    @CustomKey("actionbar-too-far") private String actionbarTooFar = "{error-color}Target out of range";
    @CustomKey("actionbar-too-close") private String actionbarTooClose = "{plain-color}Target nearby";
    @CustomKey("actionbar-bad-signal") private String actionbarBadSignal = "{error-color}Bad signal";
    /** {reason} is the interference reason id, {side} whose check failed: self or target. */
    @CustomKey("actionbar-bad-signal-reason") private String actionbarBadSignalReason = "{error-color}Bad signal: {reason} <gray>({side})</gray>";
    /**
     * Shown while the signal analysis runs.
     */
    @CustomKey("actionbar-analysing") private String actionbarAnalysing = "{plain-color}Analysing the signal...";
    @CustomKey("chat-locked") private String chatLocked = "{plain-color}Compass locked on <white>{target}</white>.";
    @CustomKey("chat-tracking-teammates") private String chatTrackingTeammates = "{plain-color}Compass now tracks your teammates.";
    @CustomKey("chat-tracking-opponents") private String chatTrackingOpponents = "{plain-color}Compass now tracks your opponents.";
    @CustomKey("chat-target-died") private String chatTargetDied = "{plain-color}<white>{target}</white> died; the compass lock is released.";
    /**
     * The bare refusal. The -reason form below also names what is missing.
     */
    @CustomKey("chat-cannot-pay") private String chatCannotPay = "{error-color}You cannot pay for the analysis.";
    /** {missing} lists the charges the holder lacks. */
    @CustomKey("chat-cannot-pay-reason") private String chatCannotPayReason = "{error-color}You cannot pay for the analysis: you lack {missing}.";
    /**
     * These name the analysis charges. They carry no color tags, so they take the color of the
     * line around them.
     */
    @CustomKey("cost-hunger") private String costHunger = "hunger";
    @CustomKey("cost-health") private String costHealth = "health";
    @CustomKey("cost-levels") private String costLevels = "levels";
}
