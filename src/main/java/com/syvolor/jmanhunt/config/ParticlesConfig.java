/*
 * Holds the particle view range under the key max-visible-distance. The default lives in a public
 * constant so that the settings registry can reuse it.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ParticlesConfig extends OkaeriConfig {
    /**
     * ParticleSettingEntries reads this as its registered default, so changing it moves both
     * defaults at once.
     */
    public static final transient int DEFAULT_MAX_VISIBLE_DISTANCE = 25;

    @CustomKey("max-visible-distance")
    @Comment({"How far away, in blocks, a player sees particle systems.",
            "Viewers past this range (squared-distance check against the",
            "shape center) get no particles. Applies to modifier particle",
            "tags and engine systems like lobby bounds. Default: 25"})
    private int maxVisibleDistance = DEFAULT_MAX_VISIBLE_DISTANCE;
}
