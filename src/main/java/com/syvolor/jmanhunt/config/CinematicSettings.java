/*
 * Defines the cinematic section of the config as a tree of OkaeriConfig objects. The top level
 * holds the flight switch, length and angle count, and the nested Stagger and Messages sections
 * each have their own enabled flag. Field initialisers are the defaults, CustomKey maps fields to
 * hyphenated keys, and the Comment text describes each key. Nothing here checks the stated
 * minimums and maximums.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

public class CinematicSettings extends OkaeriConfig {

    @Comment({"Play a cinematic camera flight while the match prepares,",
            "before players teleport in. Premium only.",
            "Default: true"})
    @Getter
    @Setter
    private boolean enabled = true;

    /**
     * Whole seconds here, while Stagger's window is a double so that fractions such as 1.5 fit.
     */
    @CustomKey("duration-seconds")
    @Comment({"Cinematic length in seconds.",
            "Minimum: 3. Maximum: 60.",
            "Default: 15"})
    @Getter
    @Setter
    private int durationSeconds = 15;

    /**
     * By the rule in the comment, at most the whole duration in angles plays. With the default 15
     * seconds and 3 angles, nothing is cut, but a 3-second film with 8 angles plays at most 3.
     */
    @CustomKey("angle-count")
    @Comment({"Camera angles per cinematic, picked from the twelve defined in",
            "advanced/animations.yml. The first and last are always edge",
            "shots; at most the whole duration in angles plays.",
            "Minimum: 1. Maximum: 8.",
            "Default: 3"})
    @Getter
    @Setter
    private int angleCount = 3;

    /**
     * Both nested sections start as new instances, so each config object owns its own Stagger and
     * Messages.
     */
    @Comment("Staggered spawn-in: players pop in one by one after the flight.")
    @Getter
    @Setter
    private Stagger stagger = new Stagger();

    @Comment("Film narration: chat lines paced across the flight.")
    @Getter
    @Setter
    private Messages messages = new Messages();

    public static class Stagger extends OkaeriConfig {

        @Comment({"Spawn players one by one after the last angle, extending",
                "preparing by the window below. Premium only.",
                "Default: false"})
        @Getter
        @Setter
        private boolean enabled = false;

        @CustomKey("duration-seconds")
        @Comment({"Stagger window in seconds; the pacing curve in",
                "advanced/animations.yml spreads releases across it.",
                "Minimum: 0.5. Maximum: 30.",
                "Default: 1.5"})
        @Getter
        @Setter
        private double durationSeconds = 1.5;

        /**
         * A plain string, so this field takes any text. The three names in the comment match the
         * choices registered for settings.cinematic.stagger.order.
         */
        @Comment({"Release order after the raw shuffle: HUNTERS_FIRST,",
                "RUNNERS_FIRST, or RANDOM for fully random.",
                "Default: HUNTERS_FIRST"})
        @Getter
        @Setter
        private String order = "HUNTERS_FIRST";
    }

    public static class Messages extends OkaeriConfig {

        @Comment({"Show narration lines during the film, paced across",
                "its duration. Premium only.",
                "Default: true"})
        @Getter
        @Setter
        private boolean enabled = true;

        /**
         * The field itself has no upper limit. The 10 in the registered descriptor is the GUI
         * ceiling that the comment mentions.
         */
        @Comment({"Lines shown per film: the first and last pool lines",
                "always show first and last. Clamped to the defined",
                "pool and to the whole duration in lines.",
                "Minimum: 1. The GUI offers up to 10; the file",
                "accepts more.",
                "Default: 3"})
        @Getter
        @Setter
        private int count = 3;

        @Comment({"Play the cinematic narration sound with each line.",
                "Default: true"})
        @Getter
        @Setter
        private boolean sound = true;
    }

}
