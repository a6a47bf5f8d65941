/*
 * Groups five queue-related sections into one tree, each under its field name. Every field starts
 * as a new instance holding that section's own defaults, so a freshly constructed PlaylistsConfig
 * already carries a complete set of values.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class PlaylistsConfig extends OkaeriConfig {
    @Comment("Global playlist definitions plus shared queue behavior.")
    private MultilobbiesConfig multilobbies = new MultilobbiesConfig();

    @Comment("The paid party-aware queue engine.")
    private QuickmatchConfig quickmatch = new QuickmatchConfig();

    @Comment("The ladder core behind RANKED playlists.")
    private RankedConfig ranked = new RankedConfig();

    @Comment("Party sizes and ranked gates.")
    private PartiesConfig parties = new PartiesConfig();

    @Comment("Match browser root icons.")
    private BrowserConfig browser = new BrowserConfig();
}
