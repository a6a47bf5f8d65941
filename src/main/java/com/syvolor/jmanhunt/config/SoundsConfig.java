/*
 * Holds the sound played for each feedback event, grouped into four sections: menus, match,
 * compass and chat. Each event is a SoundEntry with its own on/off switch, sound key, pitch and
 * volume, built by SoundEntry.of from a default sound key, pitch and volume. The overrides map
 * sits next to the sections but is read and merged by code outside this class. The @CustomKey
 * names on multi-word fields form the hyphenated segment of an entry's dotted path, such as the
 * match-summary in game.match-summary.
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
 * The sounds file, sounds.yml. Each sound is an entry named by its dotted path (for example
 * {@code game.match-summary}); {@code overrides} may replace any part of an entry per lobby.
 */
@Getter @Setter
public class SoundsConfig extends OkaeriConfig {
    /**
     * The four section fields start filled, so a new SoundsConfig already carries every default
     * entry before any file is loaded.
     */
    @Comment("Menu feedback sounds.")
    private Gui gui = new Gui();

    @Comment("Match sounds.")
    private Game game = new Game();

    @Comment("Compass sounds.")
    private Compass compass = new Compass();

    @Comment("Chat sounds.")
    private Chat chat = new Chat();

    /**
     * Typed only as Object values, so this class checks nothing about the nested lobby and path
     * maps; the parts named in the comment are matched against entries by whatever reads this map.
     */
    @Comment({"Per-lobby overrides: lobby id, then an entry's path, with any of",
            "enabled, sound, pitch and volume; a missing part keeps the global value."})
    private Map<String, Object> overrides = new LinkedHashMap<>();

    @Getter @Setter
    public static class Gui extends OkaeriConfig {
        @Comment("Accepted input.")
        private SoundEntry neutral = SoundEntry.of("ui.button.click", 1.0, 0.6);

        @Comment("Refused input.")
        private SoundEntry angry = SoundEntry.of("entity.villager.no", 1.0, 0.8);

        @Comment("Something was deleted.")
        private SoundEntry destructive = SoundEntry.of("entity.item.break", 1.0, 0.8);
    }

    @Getter @Setter
    public static class Chat extends OkaeriConfig {
        @Comment("A teammate wrote in team chat.")
        private SoundEntry team = SoundEntry.of("block.note_block.pling", 1.0, 0.5);
    }

    @Getter @Setter
    public static class Game extends OkaeriConfig {
        /**
         * The hyphenated key is the path segment an override must use for this entry, here
         * game.match-summary.
         */
        @CustomKey("match-summary")
        @Comment("The match summary is shown.")
        private SoundEntry matchSummary = SoundEntry.of("entity.player.levelup", 1.0, 1.0);

        @CustomKey("role-reveal")
        @Comment("A player is shown their role at match start.")
        private SoundEntry roleReveal = SoundEntry.of("block.beacon.activate", 1.0, 1.0);

        @Comment("A match is won, to everyone in it.")
        private SoundEntry win = SoundEntry.of("ui.toast.challenge_complete", 1.0, 1.0);

        @CustomKey("friendly-fire")
        @Comment("A player was killed by a teammate.")
        private SoundEntry friendlyFire = SoundEntry.of("entity.villager.hurt", 1.0, 1.0);

        @CustomKey("hunter-killed")
        @Comment("A hunter was killed by a player.")
        private SoundEntry hunterKilled = SoundEntry.of("entity.player.hurt", 1.0, 1.0);

        /**
         * Same sound as hunterKilled but at pitch 0.8 instead of 1.0, so the two sides can be told
         * apart by ear; the natural-death pair uses the same split.
         */
        @CustomKey("speedrunner-killed")
        @Comment("A speedrunner was killed by a player.")
        private SoundEntry speedrunnerKilled = SoundEntry.of("entity.player.hurt", 0.8, 1.0);

        @CustomKey("hunter-natural-death")
        @Comment("A hunter died without a killer.")
        private SoundEntry hunterNaturalDeath = SoundEntry.of("entity.player.death", 1.0, 1.0);

        @CustomKey("speedrunner-natural-death")
        @Comment("A speedrunner died without a killer.")
        private SoundEntry speedrunnerNaturalDeath = SoundEntry.of("entity.player.death", 0.8, 1.0);

        /**
         * Pitch 1.2 against 1.0 for speedrunnerEliminated, with volume 0.6 on both, keeps the two
         * eliminations distinct on the same sound.
         */
        @CustomKey("hunter-eliminated")
        @Comment("A hunter is out of the match.")
        private SoundEntry hunterEliminated = SoundEntry.of("entity.wither.death", 1.2, 0.6);

        @CustomKey("speedrunner-eliminated")
        @Comment("A speedrunner is out of the match.")
        private SoundEntry speedrunnerEliminated = SoundEntry.of("entity.wither.death", 1.0, 0.6);
    }

    @Getter @Setter
    public static class Compass extends OkaeriConfig {
        @CustomKey("left-click")
        @Comment("Left-click on a compass control.")
        private SoundEntry leftClick = SoundEntry.of("item.lodestone_compass.lock", 1.0, 1.0);

        /**
         * Plays at pitch 1.5 and volume 0.6.
         */
        @CustomKey("analysis-tick")
        @Comment("Each tick of a compass analysis.")
        private SoundEntry analysisTick = SoundEntry.of("block.note_block.hat", 1.5, 0.6);
    }

    /** One sound: off or on, the sound key, its pitch and its volume. */
    @Getter @Setter
    public static class SoundEntry extends OkaeriConfig {
        /**
         * These initial values are what a bare new SoundEntry carries; of() replaces the sound,
         * pitch and volume but leaves enabled at true.
         */
        private boolean enabled = true;
        private String sound = "ui.button.click";
        private double pitch = 1.0;
        private double volume = 1.0;

        /**
         * Arguments go sound, then pitch, then volume: of("entity.wither.death", 1.2, 0.6) gives
         * pitch 1.2 and volume 0.6, so swapping the two numbers changes loudness, not tone.
         */
        static SoundEntry of(String sound, double pitch, double volume) {
            SoundEntry entry = new SoundEntry();
            entry.sound = sound;
            entry.pitch = pitch;
            entry.volume = volume;
            return entry;
        }
    }
}
