/*
 * Defines the compass actionbar settings as nested Okaeri sections: three top-level groups, with
 * the delta group split further into formats, limits and style. Lombok supplies getters and
 * setters, and every field starts at a default, so a fresh instance already holds a complete
 * readout setup. Fields marked @CustomKey are addressed by that dashed key, and the rest by their
 * field name.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * The held-compass actionbar readout under settings.compass.feedback.actionbar.
 */
@Getter @Setter
public class CompassActionbarSettings extends OkaeriConfig {
    @Comment("Push rate and base distance readout.")
    private Display display = new Display();

    @CustomKey("show-distance-delta")
    @Comment("Distance delta triangles.")
    private ShowDistanceDelta showDistanceDelta = new ShowDistanceDelta();

    @CustomKey("show-accuracy")
    @Comment("Stepped accuracy percent.")
    private ShowAccuracy showAccuracy = new ShowAccuracy();

    @Getter @Setter
    public static class Display extends OkaeriConfig {
        /**
         * At 20 server ticks per second, the default of 5 pushes the bar four times a second.
         */
        @CustomKey("refresh-ticks")
        @Comment("Ticks between actionbar pushes.")
        private int refreshTicks = 5;

        @CustomKey("show-distance")
        @Comment("Show the distance on tracking bars.")
        private boolean showDistance = true;
    }

    @Getter @Setter
    public static class ShowDistanceDelta extends OkaeriConfig {
        @Comment("Show up/down triangles on distance.")
        private boolean enabled = true;

        @Comment("Grown and shrunk triangle formats.")
        private Formats formats = new Formats();

        @Comment("Where deltas stop and what counts.")
        private Limits limits = new Limits();

        @Comment("Hold or blink, plus hunter reversal.")
        private Style style = new Style();
    }

    @Getter @Setter
    public static class Formats extends OkaeriConfig {
        @CustomKey("further-format")
        @Comment("Format when the target got further.")
        private String furtherFormat = "<green>▲{delta}";

        @CustomKey("closer-format")
        @Comment("Format when the target got closer.")
        private String closerFormat = "<red>▼{delta}";
    }

    @Getter @Setter
    public static class Limits extends OkaeriConfig {
        @CustomKey("max-distance")
        @Comment("Delta colors stop past this range.")
        private int maxDistance = -1;

        @CustomKey("min-delta-to-show")
        @Comment("Smallest delta that shows colors.")
        private int minDeltaToShow = 1;
    }

    @Getter @Setter
    public static class Style extends OkaeriConfig {
        /**
         * Held as free text: unless a registry descriptor covers this path, ConfigService's
         * field-type check accepts any string here, including words other than HOLD or BLINK.
         */
        @Comment("HOLD keeps the delta; BLINK flashes it.")
        private String mode = "BLINK";

        /**
         * A double, so fractional seconds such as 0.5 are kept; ConfigService.convert turns any
         * checked number into a double for this field.
         */
        @CustomKey("blink-duration-seconds")
        @Comment("Seconds a blink stays visible.")
        private double blinkDurationSeconds = 1.0;

        @CustomKey("reverse-on-hunter")
        @Comment("Hunters see green on closer.")
        private boolean reverseOnHunter = true;
    }

    @Getter @Setter
    public static class ShowAccuracy extends OkaeriConfig {
        @Comment("Show accuracy after the name.")
        private boolean enabled = true;

        @CustomKey("accurate-color")
        @Comment("Color at full accuracy.")
        private String accurateColor = "#55FF55";

        @CustomKey("inaccurate-color")
        @Comment("Color at zero accuracy.")
        private String inaccurateColor = "#FF5555";
    }
}
