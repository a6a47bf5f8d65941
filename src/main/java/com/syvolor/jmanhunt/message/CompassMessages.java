package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The hunters' compass: its item name and the actionbar it shows while held.
 */
@Getter @Setter
public class CompassMessages extends OkaeriConfig {

    @CustomKey("item-name") private String itemName = "<!italic><#db3540>Tracking Compass";
    /**
     * {target} is the tracked player's name, {distance} the distance in blocks.
     */
    @CustomKey("actionbar-tracking") private String actionbarTracking = "{plain-color}Tracking <white>{target}</white> {plain-color}<gray>({distance}m)</gray>";
    @CustomKey("actionbar-no-target") private String actionbarNoTarget = "{error-color}No target in range";
}
