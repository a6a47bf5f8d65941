/*
 * Groups four nested Okaeri sections under one object, with Lombok getters and setters. Each field
 * starts as a fresh default instance, so every section holds values before any file is read.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The advanced section: match controls, lobbies, power-user toggles and particle range.
 */
@Getter @Setter
public class AdvancedConfig extends OkaeriConfig {
    @Comment("Power-user toggles that rarely need changing.")
    private MiscConfig misc = new MiscConfig();

    @CustomKey("advanced-match-controls")
    @Comment("Match lifecycle: delays, reminders, rules.")
    private MatchConfig advancedMatchControls = new MatchConfig();

    @Comment("Lobby queues, bounds exits, and the lobby world.")
    private LobbiesConfig lobbies = new LobbiesConfig();

    @Comment("Particle engine: modifier and engine systems.")
    private ParticlesConfig particles = new ParticlesConfig();
}
