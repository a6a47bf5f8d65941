/*
 * Holds three independent sections, one each for the end of a match, vanilla game rules and
 * disconnects. Each section is a nested OkaeriConfig whose fields Lombok exposes through getters
 * and setters. The disconnect section reuses one RoleDisconnect type for both roles and gives each
 * role its own instance, so the two can be tuned apart.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Advanced match controls: disconnect handling, the match finish and the game rules of match
 * worlds.
 */
@Getter @Setter
public class MatchConfig extends OkaeriConfig {
    @Comment("End delay and end-screen sections.")
    private Finish finish = new Finish();

    @CustomKey("game-rules")
    @Comment("Vanilla gamerules applied around matches.")
    private GameRules gameRules = new GameRules();

    @CustomKey("disconnect-handling")
    @Comment("Grace periods for dropped players.")
    private DisconnectHandling disconnectHandling = new DisconnectHandling();

    @Getter @Setter
    public static class Finish extends OkaeriConfig {
        /**
         * Counted in seconds; the default of 10 is also the base that Toolbar.at is a fraction of.
         */
        @CustomKey("end-delay")
        @Comment("Seconds from win call to final cleanup.")
        private int endDelay = 10;

        @Comment("Hotbar dealt to active participants during the end delay.")
        private Toolbar toolbar = new Toolbar();
    }

    @Getter @Setter
    public static class Toolbar extends OkaeriConfig {
        /**
         * With the defaults, 0.2 of the 10-second end delay works out to 2 seconds.
         */
        @Comment("Fraction of the end delay when active participants get the end toolbar, 0 to 1.")
        private double at = 0.2;

        /**
         * All entries sit comma-separated in one String rather than a list; the default is blank,
         * so no materials are listed.
         */
        @Comment("Comma-separated materials for the end toolbar hotbar, blank for none.")
        private String items = "";
    }

    @Getter @Setter
    public static class GameRules extends OkaeriConfig {
        @Comment("Run game-state actions at match start and end.")
        private boolean enabled = true;

        /**
         * A LinkedHashMap keeps entries in insertion order; it starts empty, with no rules filled
         * in by default.
         */
        @Comment("Which gamerules the plugin manages.")
        private Map<String, String> rules = new LinkedHashMap<>();

        @CustomKey("reset-daytime-on-parallel-start")
        @Comment("Reset daytime on parallel starts.")
        private boolean resetDaytimeOnParallelStart = true;
    }

    @Getter @Setter
    public static class DisconnectHandling extends OkaeriConfig {
        @Comment("Reconnect rules for speedrunners.")
        private RoleDisconnect speedrunner = new RoleDisconnect();

        @Comment("Reconnect rules for hunters.")
        private RoleDisconnect hunter = new RoleDisconnect();

        @CustomKey("combat-logging")
        @Comment("Rules for quitting to escape death.")
        private CombatLogging combatLogging = new CombatLogging();
    }

    @Getter @Setter
    public static class RoleDisconnect extends OkaeriConfig {
        /**
         * 300 seconds is five minutes; speedrunner and hunter each get this default through
         * separate instances.
         */
        @CustomKey("reconnect-grace-seconds")
        @Comment("Seconds a leaving player keeps the slot.")
        private int reconnectGraceSeconds = 300;

        /**
         * Shares the -1 unlimited sentinel used by the queue caps; the default allows three
         * leaves.
         */
        @CustomKey("max-strikes")
        @Comment("Leaves allowed per match before a leave eliminates; -1 is unlimited.")
        private int maxStrikes = 3;
    }

    @Getter @Setter
    public static class CombatLogging extends OkaeriConfig {
        @Comment("Combat logs cost a life and credit the killer.")
        private boolean punishment = true;

        @CustomKey("window-seconds")
        @Comment("Seconds a fighter stays marked after damage.")
        private int windowSeconds = 15;
    }
}
