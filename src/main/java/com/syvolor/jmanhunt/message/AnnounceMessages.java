/*
 * Holds the configurable title and subtitle templates for role announcements and match outcomes,
 * plus the glow sweep colour and the hold-countdown number colours. The strings use
 * MiniMessage-style tags such as hex colours and bold, and placeholders like {rolecolor} and
 * {winreason} are filled elsewhere. Each nested class extends OkaeriConfig, so it loads as its own
 * section holding a title and a subtitle. Lombok's @Getter supplies read-only accessors.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

/**
 * Lombok generates getters only, so code reads these values and never sets them.
 */
@Getter
public class AnnounceMessages extends OkaeriConfig {

    @Comment("Hunter role title and subtitle. {rolecolor} is the hunter color.")
    private Hunter hunter = new Hunter();

    @Getter
    public static class Hunter extends OkaeriConfig {
        private String title = "<#db3540>⚔ <bold>{rolecolor}HUNTER</bold> <#db3540>⚔";
        private String subtitle = "<#dedcd5>Kill all Runners";
    }

    @Comment("Speedrunner role title and subtitle. {rolecolor} is the speedrunner color.")
    private Speedrunner speedrunner = new Speedrunner();

    @Getter
    public static class Speedrunner extends OkaeriConfig {
        private String title = "<#72ccaa>⚚ <bold>{rolecolor}RUNNER</bold> <#72ccaa>⚚";
        private String subtitle = "<#dedcd5>Outsmart the Hunters";
    }

    @Comment("Spectator role title and subtitle. {rolecolor} is the spectator color.")
    private Spectator spectator = new Spectator();

    @Getter
    public static class Spectator extends OkaeriConfig {
        private String title = "<#a6a6a6>👁 <bold>{rolecolor}SPECTATOR</bold> <#a6a6a6>👁";
        private String subtitle = "<gray>Watch the Hunt";
    }

    @Comment({"Glow sweep target color for titles, as hex.", "Each letter lerps from its own color toward this one",
        "while the sweep passes over it."})
    @CustomKey("glow-color")
    private String glowColor = "#ffffff";

    @Comment("Victory title and subtitle for match winners. {winreason} is the cause.")
    private Victory victory = new Victory();

    @Getter
    public static class Victory extends OkaeriConfig {
        private String title = "<#ebca28>★ <bold><#f59e42>VICTORY</bold> <#ebca28>★";
        /**
         * {winreason} is shared between victory and defeat, so both sides see the same cause text.
         */
        private String subtitle = "<#dedcd5>🏆 {winreason}";
    }

    @Comment("Defeat title and subtitle for match losers. {winreason} is the cause.")
    private Defeat defeat = new Defeat();

    @Getter
    public static class Defeat extends OkaeriConfig {
        private String title = "<#d92941>🕸 <bold><#e6604e>DEFEAT</bold> <#d92941>🕸";
        private String subtitle = "<#dedcd5>{winreason}";
    }

    @Comment("Cancelled title and subtitle shown to the whole match.")
    private Cancelled cancelled = new Cancelled();

    @Getter
    public static class Cancelled extends OkaeriConfig {
        private String title = "<#7a7272>⚙ <bold><#968d8c>CANCELLED</bold> <#7a7272>⚙";
        private String subtitle = "<#dedcd5>Match was cancelled";
    }

    @Comment("Hold-countdown number colors, as hex.")
    private Countdown countdown = new Countdown();

    @Getter
    public static class Countdown extends OkaeriConfig {
        /**
         * The two countdown colours are the endpoints for number 1 and for the highest countdown
         * number shown as a title. Both are stored as bare hex strings under kebab-case keys.
         */
        @Comment("Number color at 1, as hex.")
        @CustomKey("lower-color")
        private String lowerColor = "#45de66";

        @Comment("Number color at the titled max, as hex.")
        @CustomKey("upper-color")
        private String upperColor = "#d48933";
    }
}
