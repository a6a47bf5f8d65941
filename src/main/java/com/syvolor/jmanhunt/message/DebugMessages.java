package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Debug lines, sent only to players who turned debug output on.
 */
@Getter @Setter
public class DebugMessages extends OkaeriConfig {

    /**
     * Each debug line opens with the same dark-gray [debug] tag. {lobby} is the lobby being
     * prepared.
     */
    @CustomKey("match-preparing") private String matchPreparing = "<dark_gray>[debug]</dark_gray> <gray>Preparing a match in lobby <white>{lobby}</white>.";
    /**
     * {index} is the world cell being preloaded, {radius} the preload radius in chunks.
     */
    @CustomKey("chunky-preload-start") private String chunkyPreloadStart = "<dark_gray>[debug]</dark_gray> <gray>Chunky preload of cell <white>{index}</white> started, radius <white>{radius}</white>.";
    /**
     * {why} is a short reason code, such as chunky-refused.
     */
    @CustomKey("chunky-preload-skip") private String chunkyPreloadSkip = "<dark_gray>[debug]</dark_gray> <gray>Chunky preload of cell <white>{index}</white> skipped: <white>{why}</white>.";
}
