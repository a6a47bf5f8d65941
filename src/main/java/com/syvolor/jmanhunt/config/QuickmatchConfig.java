/*
 * Quick match timing settings, with every duration in seconds. A nested global-search section
 * holds its own switch and delay for widening to other lobbies.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class QuickmatchConfig extends OkaeriConfig {
    @Comment("Master switch for the quick match engine.")
    private boolean enabled = true;

    @Comment("Seconds before a queue attempt times out.")
    private int timeout = 600;

    @CustomKey("rejoin-delay")
    @Comment("Seconds between leaving an instance and the next match being found.")
    private int rejoinDelay = 3;

    @CustomKey("expand-after")
    @Comment("Any mode only: seconds before opening a fresh instance.")
    private int expandAfter = 20;

    @CustomKey("skip-duration")
    @Comment("Seconds an exited playlist (any mode) or instance (specific) is dropped.")
    private int skipDuration = 15;

    @CustomKey("global-search")
    @Comment("Any mode only: specific playlist always searches globally.")
    private GlobalSearch globalSearch = new GlobalSearch();

    /**
     * Serialized as the global-search subsection, with the keys enabled and after.
     */
    @Getter @Setter
    public static class GlobalSearch extends OkaeriConfig {
        @Comment("Also consider instances in other lobbies once the delay passes.")
        private boolean enabled = true;

        @Comment("Seconds before other lobbies join the candidate set.")
        private int after = 60;
    }
}
