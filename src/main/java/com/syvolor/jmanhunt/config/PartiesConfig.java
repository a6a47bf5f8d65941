/*
 * Party limits read from the parties section of PlaylistsConfig: a size cap and a switch for the
 * ranked rank-step gate.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class PartiesConfig extends OkaeriConfig {
    @CustomKey("max-size")
    @Comment("Largest party, leader included.")
    private int maxSize = 4;

    @CustomKey("ranked-rank-limit")
    @Comment({"When true, every member must be within one rank step",
            "of the leader (by internal elo) to queue ranked."})
    private boolean rankedRankLimit = true;
}
