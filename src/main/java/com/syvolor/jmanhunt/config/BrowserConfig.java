/*
 * Holds the root browser icon strings for Standard and Ranked. The field initialisers act as
 * defaults, and CustomKey maps each field to its hyphenated key.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

public class BrowserConfig extends OkaeriConfig {
    @CustomKey("standard-icon")
    @Comment("Root browser icon for Standard, JMH Icon Data.")
    @Getter
    @Setter
    private String standardIcon = "IRON_SWORD";

    @CustomKey("ranked-icon")
    @Comment("Root browser icon for Ranked, JMH Icon Data.")
    @Getter
    @Setter
    private String rankedIcon = "GOLDEN_AXE";
}
