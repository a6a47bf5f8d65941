/*
 * Holds the tunable numbers and easing formulas for each scripted camera shot, with one nested
 * OkaeriConfig section per shot plus stagger and skip sections. Field initializers act as the
 * defaults, and Lombok generates a getter and setter for every field so other code reads and
 * changes values directly. The one public entry point, validate, walks the sections in declaration
 * order and passes each notice as a single line to the caller's consumer. The section checks in
 * this class only report; none corrects or rejects a value, so callers still get the raw tunings.
 */
package com.syvolor.jmanhunt.cinematic;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * Camera animation settings kept in animations.yml. Each section tunes
 * one directed shot; the easing fields are formulas over the segment
 * timer {t}.
 */
@Getter
@Setter
public class AnimationsConfig extends OkaeriConfig {

    /**
     * Every section is built with its own defaults at construction, so the getters and validate
     * work on a fresh instance before any values are loaded into it.
     */
    @Comment({"Angle A, scenery: a still vista from above the cell center,",
            "framing the best visible key object on a thirds line."})
    private Scenery scenery = new Scenery();

    @Comment({"Angle B, birdseye: a descending overhead shot with a half",
            "turn, looking straight down."})
    private Birdseye birdseye = new Birdseye();

    @CustomKey("deep-within")
    @Comment({"Angle C, deep within: a still vista from a chest minecart",
            "or an enclosed cave pocket."})
    private DeepWithin deepWithin = new DeepWithin();

    @Comment("Angle D, orbit: a slow circle around a key object.")
    private Orbit orbit = new Orbit();

    @CustomKey("skyward-dive")
    @Comment({"Angle E, skyward dive: an eased descent while the gaze",
            "whips from the sky to the ground."})
    private SkywardDive skywardDive = new SkywardDive();

    @CustomKey("low-dolly")
    @Comment({"Angle F, low dolly: a ground-level slide past a key",
            "object."})
    private LowDolly lowDolly = new LowDolly();

    @CustomKey("crane-up")
    @Comment({"Angle G, crane up: a ground-level rise tilting down to",
            "reveal the cell."})
    private CraneUp craneUp = new CraneUp();

    @CustomKey("close-up")
    @Comment({"Angle H, close up: a slow push toward the nearest key",
            "mob."})
    private CloseUp closeUp = new CloseUp();

    @Comment({"Angle I, sweep: a slow-fast-slow arc around the cell",
            "center, gazing inward."})
    private Sweep sweep = new Sweep();

    @Comment({"Angle J, cartographer: a high top-down still of the",
            "whole cell."})
    private Cartographer cartographer = new Cartographer();

    @CustomKey("raycast-run")
    @Comment({"Angle K, raycast run: a winding bezier flight through",
            "six chained raycast-found gaps."})
    private RaycastRun raycastRun = new RaycastRun();

    @CustomKey("cave-run")
    @Comment({"Angle L, cave run: the raycast-run flight flown from a",
            "cave subject instead of the stage top."})
    private CaveRun caveRun = new CaveRun();

    /**
     * Besides its own data, this section takes part in validate through a call with the same
     * consumer the shot sections receive.
     */
    @Comment("Staggered spawn-in: pacing curve for the finale releases.")
    private AnimationStagger stagger = new AnimationStagger();

    @Comment("Double-shift skip vote: threshold and actionbar timing.")
    private AnimationSkip skip = new AnimationSkip();

    /**
     * Warn on nonsensical tunings.
     *
     * @param warn one line per notice
     */
    public void validate(Consumer<String> warn) {
        // No check returns early, so one section's notice never stops later checks, and notices
        // arrive grouped by section from scenery through cave-run, then stagger, then skip.
        scenery.validate(warn);
        birdseye.validate(warn);
        deepWithin.validate(warn);
        orbit.validate(warn);
        skywardDive.validate(warn);
        lowDolly.validate(warn);
        craneUp.validate(warn);
        closeUp.validate(warn);
        sweep.validate(warn);
        cartographer.validate(warn);
        // Raycast-run and cave-run apply the same length, cone and gaze rules, but each is checked
        // only against its own values.
        raycastRun.validate(warn);
        caveRun.validate(warn);
        stagger.validate(warn);
        skip.validate(warn);
    }

    /**
     * The enclosing class can call this section's private validate because Java lets an outer
     * class reach private members of its nested classes; the same holds for every section below.
     */
    @Getter
    @Setter
    public static class Scenery extends OkaeriConfig {

        /**
         * Scenery and deep-within default this to false; every other shot section here defaults to
         * true. For a primitive boolean, Lombok names the getter isControlRotation rather than
         * getControlRotation.
         */
        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: false"})
        private boolean controlRotation = false;

        /**
         * Only negatives warn, so 0 passes and sets the camera at that block's height with no
         * lift.
         */
        @CustomKey("camera-height")
        @Comment("Blocks above the highest center block. Default: 2.8")
        private double cameraHeight = 2.8;

        /**
         * The three integer settings below this one are checked together at the shared radius rule
         * in validate.
         */
        @CustomKey("villager-radius")
        @Comment("Villager and pillager search radius in blocks. Default: 75")
        private int villagerRadius = 75;

        @CustomKey("animal-radius")
        @Comment("Animal search radius in blocks. Default: 15")
        private int animalRadius = 15;

        @CustomKey("open-distance")
        @Comment({"Minimum raycast distance in blocks for the open-field",
                "fallback. Default: 8"})
        private int openDistance = 8;

        /**
         * With the default 15 the random pitch spans 30 degrees in all, 15 up to 15 down; 0 keeps
         * the gaze flat.
         */
        @CustomKey("pitch-range")
        @Comment({"Random pitch in degrees each side of flat. Maximum: 90.",
                "Default: 15"})
        private double pitchRange = 15.0;

        /**
         * Each if stands alone, so a bad section can produce up to three notices from this method.
         */
        private void validate(Consumer<String> warn) {
            if (cameraHeight < 0) {
                warn.accept("animations.yml scenery camera-height is negative.");
            }
            // The three integers share one notice: villager-radius 0 together with open-distance 0
            // still yields a single line.
            if (villagerRadius < 1 || animalRadius < 1 || openDistance < 1) {
                warn.accept("animations.yml scenery radii and distances need 1 or more.");
            }
            // Both bounds are inclusive, so 0 and 90 pass while 90.5 or -0.1 warns.
            if (pitchRange < 0 || pitchRange > 90) {
                warn.accept("animations.yml scenery pitch-range needs 0..90.");
            }
        }
    }

    /**
     * Settings for the overhead shot; its heights, jitter and formula text are checked, while the
     * yaw sweep carries no range rule here.
     */
    @Getter
    @Setter
    public static class Birdseye extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * With the defaults the camera drops 36 - 18 = 18 blocks over the shot; each height is
         * checked against 0 on its own.
         */
        @CustomKey("start-height")
        @Comment("Blocks above the highest center block first. Default: 36")
        private double startHeight = 36.0;

        @CustomKey("end-height")
        @Comment("Blocks above the highest center block last. Default: 18")
        private double endHeight = 18.0;

        @CustomKey("yaw-sweep")
        @Comment("Degrees rotated during the descent. Default: 180")
        private double yawSweep = 180.0;

        /**
         * Only negatives warn; 0 removes the random starting offset.
         */
        @CustomKey("tilt-jitter")
        @Comment({"Random starting yaw and pitch offset in degrees.",
                "Default: 5"})
        private double tiltJitter = 5.0;

        /**
         * Formula text is stored as written; validate only checks that it is present and not
         * blank, not that it parses or mentions {t}.
         */
        @Comment({"Descent easing over {t}: starts only slightly fast and",
                "slows down. Default: <easeout:{t}>"})
        private String descent = "<easeout:{t}>";

        @Comment({"Rotation easing over {t}, same shape as the descent.",
                "Default: <easeout:{t}>"})
        private String rotation = "<easeout:{t}>";

        /**
         * The two heights share one notice and so do the two formulas, so at most three lines come
         * from this section.
         */
        private void validate(Consumer<String> warn) {
            if (startHeight < 0 || endHeight < 0) {
                warn.accept("animations.yml birdseye heights need 0 or more.");
            }
            if (tiltJitter < 0) {
                warn.accept("animations.yml birdseye tilt-jitter is negative.");
            }
            // The null test comes first so isBlank is never called on null; isBlank also counts
            // whitespace-only text such as "  " as blank.
            if (descent == null || descent.isBlank()
                    || rotation == null || rotation.isBlank()) {
                warn.accept("animations.yml birdseye formulas need text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the minecart or cave-pocket still shot, mostly integer search bounds plus one
     * pitch band.
     */
    @Getter
    @Setter
    public static class DeepWithin extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: false"})
        private boolean controlRotation = false;

        @CustomKey("minecart-radius")
        @Comment("Chest minecart search radius in blocks (xz). Default: 75")
        private int minecartRadius = 75;

        @CustomKey("cave-radius")
        @Comment("Cave column search radius in blocks (xz). Default: 48")
        private int caveRadius = 48;

        @CustomKey("cave-attempts")
        @Comment("Random columns sampled for a cave pocket. Default: 12")
        private int caveAttempts = 12;

        @CustomKey("min-distance")
        @Comment("Minimum vista distance in blocks. Default: 5")
        private int minDistance = 5;

        /**
         * Same inclusive 0..90 bound as the scenery pitch range; the default 15 gives a 30-degree
         * band around flat.
         */
        @CustomKey("search-pitch")
        @Comment("Zigzag pitch in degrees each side of flat. Default: 15")
        private double searchPitch = 15.0;

        /**
         * The four integers share one notice and search-pitch has its own, so at most two lines
         * come from this section.
         */
        private void validate(Consumer<String> warn) {
            if (minecartRadius < 1 || caveRadius < 1 || caveAttempts < 1
                    || minDistance < 1) {
                warn.accept("animations.yml deep-within radii, attempts, and"
                        + " distances need 1 or more.");
            }
            if (searchPitch < 0 || searchPitch > 90) {
                warn.accept("animations.yml deep-within search-pitch"
                        + " needs 0..90.");
            }
        }
    }

    /**
     * Settings for the circling shot; its two radii are checked against each other as well as
     * against 1.
     */
    @Getter
    @Setter
    public static class Orbit extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * Defaults of 30 here and 5 for min-radius allow the radius to shrink by up to 25 blocks.
         */
        @CustomKey("orbit-radius")
        @Comment("Circle radius in blocks. Default: 30")
        private double orbitRadius = 30.0;

        @CustomKey("min-radius")
        @Comment("Smallest shrunk radius in blocks. Default: 5")
        private double minRadius = 5.0;

        @CustomKey("height-offset")
        @Comment("Blocks above the highest sampled ground. Default: 3")
        private double heightOffset = 3.0;

        /**
         * 120 degrees is a third of a full circle; validate places no range on this value.
         */
        @CustomKey("sweep-degrees")
        @Comment("Degrees circled during the segment. Default: 120")
        private double sweepDegrees = 120.0;

        @Comment({"Sweep easing over {t}.",
                "Default: <smootherstep:0,1,{t}>"})
        private String rotation = "<smootherstep:0,1,{t}>";

        private void validate(Consumer<String> warn) {
            // height-offset shares the radius notice: 0 passes, but -1 raises the same line as a
            // radius below 1.
            if (orbitRadius < 1 || minRadius < 1 || heightOffset < 0) {
                warn.accept("animations.yml orbit radii need 1 or more.");
            }
            // Checked apart from the lower bounds, so orbit-radius 0.5 with min-radius 5 yields
            // two notices, one because 0.5 < 1 and one because 5 > 0.5; equal radii pass.
            if (minRadius > orbitRadius) {
                warn.accept("animations.yml orbit min-radius exceeds"
                        + " orbit-radius.");
            }
            if (rotation == null || rotation.isBlank()) {
                warn.accept("animations.yml orbit rotation needs text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the descending shot whose gaze swings from the sky toward the ground.
     */
    @Getter
    @Setter
    public static class SkywardDive extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * With the defaults the camera descends 35 - 8 = 27 blocks.
         */
        @CustomKey("start-height")
        @Comment("Blocks above the highest center block first. Default: 35")
        private double startHeight = 35.0;

        @CustomKey("end-height")
        @Comment("Blocks above the highest center block last. Default: 8")
        private double endHeight = 8.0;

        /**
         * From the default -75 to the default 26 the gaze travels 101 degrees, from steeply up to
         * below level.
         */
        @CustomKey("start-pitch")
        @Comment("Gaze pitch in degrees first (up is negative). Default: -75")
        private double startPitch = -75.0;

        @CustomKey("end-pitch")
        @Comment("Gaze pitch in degrees last, clamped to +-90. Default: 26")
        private double endPitch = 26.0;

        @CustomKey("yaw-drift")
        @Comment({"Yaw drift in degrees over the dive; 0 holds fixed.",
                "Default: 15"})
        private double yawDrift = 15.0;

        @Comment({"Descent easing over {t}, ease-out by default.",
                "Default: <easeout:{t}>"})
        private String height = "<easeout:{t}>";

        @Comment({"Gaze easing over {t}: ease-in-out through the dive.",
                "Default: <easeinout:{t}>"})
        private String pitch = "<easeinout:{t}>";

        /**
         * Only the heights and the formula text are checked; the pitch and yaw-drift values pass
         * whatever they hold.
         */
        private void validate(Consumer<String> warn) {
            if (startHeight < 0 || endHeight < 0) {
                warn.accept("animations.yml skyward-dive heights need 0 or more.");
            }
            if (height == null || height.isBlank()
                    || pitch == null || pitch.isBlank()) {
                warn.accept("animations.yml skyward-dive formulas need text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the ground-level slide; distances, height and slide text are checked.
     */
    @Getter
    @Setter
    public static class LowDolly extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * With the defaults the camera starts 8 blocks from the subject and slides 14 blocks
         * sideways.
         */
        @CustomKey("side-distance")
        @Comment("Blocks from the subject at the start. Default: 8")
        private double sideDistance = 8.0;

        @CustomKey("slide-distance")
        @Comment("Blocks slid sideways. Default: 14")
        private double slideDistance = 14.0;

        @CustomKey("camera-height")
        @Comment("Blocks above the start column ground. Default: 4.4")
        private double cameraHeight = 4.4;

        /**
         * validate requires at least 1 here, like the side and slide distances.
         */
        @CustomKey("min-path")
        @Comment({"Shortest accepted path in blocks before flipping.",
                "Default: 4"})
        private double minPath = 4.0;

        @Comment("Fixed gaze pitch in degrees; negative looks up. Default: -8")
        private double pitch = -8.0;

        @Comment({"Slide easing over {t}, linear by default.",
                "Default: {t}"})
        private String slide = "{t}";

        /**
         * camera-height shares the distance notice but only needs 0 or more, so a height of 0
         * passes while side-distance 0.5 warns.
         */
        private void validate(Consumer<String> warn) {
            if (sideDistance < 1 || slideDistance < 1
                    || minPath < 1 || cameraHeight < 0) {
                warn.accept("animations.yml low-dolly distances need 1 or more.");
            }
            if (slide == null || slide.isBlank()) {
                warn.accept("animations.yml low-dolly slide needs text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the rising shot; its layout mirrors skyward-dive, with the heights reversed in
     * direction.
     */
    @Getter
    @Setter
    public static class CraneUp extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * With the defaults the camera rises 22 - 3 = 19 blocks while the gaze tilts 13 degrees
         * downward from level.
         */
        @CustomKey("start-height")
        @Comment("Blocks above the highest center block first. Default: 3")
        private double startHeight = 3.0;

        @CustomKey("end-height")
        @Comment("Blocks above the highest center block last. Default: 22")
        private double endHeight = 22.0;

        @CustomKey("start-pitch")
        @Comment("Gaze pitch in degrees first (up is negative). Default: 0")
        private double startPitch = 0.0;

        @CustomKey("end-pitch")
        @Comment("Gaze pitch in degrees last, clamped to +-90. Default: 13")
        private double endPitch = 13.0;

        @Comment({"Rise easing over {t}: ease-in-out by default.",
                "Default: <easeinout:{t}>"})
        private String height = "<easeinout:{t}>";

        @Comment({"Gaze easing over {t}: ease-in-out through the rise.",
                "Default: <easeinout:{t}>"})
        private String pitch = "<easeinout:{t}>";

        /**
         * Like skyward-dive, only the heights and the formula text are checked; the pitch values
         * carry no rule here.
         */
        private void validate(Consumer<String> warn) {
            if (startHeight < 0 || endHeight < 0) {
                warn.accept("animations.yml crane-up heights need 0 or more.");
            }
            if (height == null || height.isBlank()
                    || pitch == null || pitch.isBlank()) {
                warn.accept("animations.yml crane-up formulas need text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the push toward a mob; the two distances have different lower bounds.
     */
    @Getter
    @Setter
    public static class CloseUp extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * With the defaults the camera closes 12 - 4 = 8 blocks on the subject.
         */
        @CustomKey("start-distance")
        @Comment("Blocks from the subject first. Default: 12")
        private double startDistance = 12.0;

        @CustomKey("end-distance")
        @Comment("Blocks from the subject last. Default: 4")
        private double endDistance = 4.0;

        @CustomKey("height-offset")
        @Comment("Blocks above the subject's feet. Default: 1.5")
        private double heightOffset = 1.5;

        @Comment({"Push easing over {t}: ease-out by default.",
                "Default: <easeout:{t}>"})
        private String push = "<easeout:{t}>";

        private void validate(Consumer<String> warn) {
            // start-distance needs at least 1 and end-distance at least 0.5; an end of 0.4 or a
            // start of 0.9 each raises the one shared notice.
            if (startDistance < 1 || endDistance < 0.5) {
                warn.accept("animations.yml close-up distances need room.");
            }
            if (push == null || push.isBlank()) {
                warn.accept("animations.yml close-up push needs text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the arc around the cell center; radius, height and formula text are checked.
     */
    @Getter
    @Setter
    public static class Sweep extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * radius needs at least 1 and height at least 0, and both feed one shared notice in
         * validate.
         */
        @Comment("Circle radius in blocks around the center. Default: 21")
        private double radius = 21.0;

        @Comment("Blocks above the highest center block. Default: 6")
        private double height = 6.0;

        /**
         * The default 400 degrees is a full circle plus 40 more; validate places no range on this
         * value.
         */
        @CustomKey("yaw-sweep")
        @Comment("Degrees swept around the center. Default: 400")
        private double yawSweep = 400.0;

        @CustomKey("gaze-lift")
        @Comment("Degrees the gaze lifts above the center. Default: 13")
        private double gazeLift = 13.0;

        /**
         * The inner smootherstep result is the input of the outer one, so the curve is applied
         * twice to the timer.
         */
        @Comment({"Sweep easing over {t}: gentle ends with a fast middle.",
                "Default: <smootherstep:0,1,<smootherstep:0,1,{t}>>"})
        private String sweep = "<smootherstep:0,1,<smootherstep:0,1,{t}>>";

        private void validate(Consumer<String> warn) {
            if (radius < 1 || height < 0) {
                warn.accept("animations.yml sweep needs a positive radius.");
            }
            if (sweep == null || sweep.isBlank()) {
                warn.accept("animations.yml sweep needs text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the high top-down still; only the height and the slide text are checked.
     */
    @Getter
    @Setter
    public static class Cartographer extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        @Comment("Blocks above the highest center block. Default: 40")
        private double height = 40.0;

        /**
         * No check applies to this value, so either sign and 0 are all accepted.
         */
        @CustomKey("slide-distance")
        @Comment("Blocks slid along x while staring down; negative runs west. Default: -52.5")
        private double slideDistance = -52.5;

        @Comment({"Slide easing over {t}: ease-out by default.",
                "Default: <easeout:{t}>"})
        private String slide = "<easeout:{t}>";

        private void validate(Consumer<String> warn) {
            // Unlike the heights in other sections, which accept 0, this one needs at least 1
            // block.
            if (height < 1) {
                warn.accept("animations.yml cartographer height needs 1 or more.");
            }
            if (slide == null || slide.isBlank()) {
                warn.accept("animations.yml cartographer slide needs text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Settings for the raycast flight; four independent checks guard its ray lengths, cone, gaze
     * response and pace text.
     */
    @Getter
    @Setter
    public static class RaycastRun extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        /**
         * validate needs 0.5 <= min-length < max-length; the defaults keep rays between 7 and 26
         * blocks, a 19-block window.
         */
        @CustomKey("min-length")
        @Comment("Shortest kept ray in blocks; shorter rays are discarded. Default: 7")
        private double minLength = 7.0;

        @CustomKey("max-length")
        @Comment("Longest kept ray in blocks; longer and sky rays are discarded. Default: 26")
        private double maxLength = 26.0;

        /**
         * Any two directions are at most 180 degrees apart, so the 180 upper bound covers every
         * direction, while 0 covers only exact backward.
         */
        @CustomKey("backward-cone")
        @Comment("Rays within this many degrees of exact backward are discarded. Default: 70")
        private double backwardCone = 70.0;

        /**
         * Both bounds are inclusive in validate, so 0.05 and 1 pass while 0.04 warns.
         */
        @CustomKey("gaze-response")
        @Comment("Gaze follows the path by this fraction per frame: 1 instant, 0.05 near-static. Default: 0.1")
        private double gazeResponse = 0.1;

        @Comment({"Pace easing over {t}: ease-in-out by default.",
                "Default: <easeinout:{t}>"})
        private String pace = "<easeinout:{t}>";

        private void validate(Consumer<String> warn) {
            // max-length must be strictly greater, so 7 and 7 warn, as does a min-length of 0.4
            // with any max-length.
            if (minLength < 0.5 || maxLength <= minLength) {
                warn.accept("animations.yml raycast-run needs 0.5 <= min-length"
                        + " < max-length.");
            }
            if (backwardCone < 0 || backwardCone > 180) {
                warn.accept("animations.yml raycast-run needs backward-cone"
                        + " within 0..180.");
            }
            if (gazeResponse < 0.05 || gazeResponse > 1) {
                warn.accept("animations.yml raycast-run needs gaze-response"
                        + " within 0.05..1.");
            }
            if (pace == null || pace.isBlank()) {
                warn.accept("animations.yml raycast-run needs text;"
                        + " blank falls back linear.");
            }
        }
    }

    /**
     * Combines deep-within's cave search settings, without min-distance, with raycast-run's flight
     * settings; the default max-length here is 35 against raycast-run's 26.
     */
    @Getter
    @Setter
    public static class CaveRun extends OkaeriConfig {

        @CustomKey("control-rotation")
        @Comment({"When true the camera aims the take; when false viewers",
                "look freely while the camera flies the path.", "Default: true"})
        private boolean controlRotation = true;

        @CustomKey("minecart-radius")
        @Comment("Chest minecart search radius in blocks (xz). Default: 75")
        private int minecartRadius = 75;

        @CustomKey("cave-radius")
        @Comment("Cave column search radius in blocks (xz). Default: 48")
        private int caveRadius = 48;

        @CustomKey("cave-attempts")
        @Comment("Random columns sampled for a cave pocket. Default: 12")
        private int caveAttempts = 12;

        @CustomKey("min-length")
        @Comment("Shortest kept ray in blocks; shorter rays are discarded. Default: 7")
        private double minLength = 7.0;

        @CustomKey("max-length")
        @Comment("Longest kept ray in blocks; longer and sky rays are discarded. Default: 35")
        private double maxLength = 35.0;

        @CustomKey("backward-cone")
        @Comment("Rays within this many degrees of exact backward are discarded. Default: 70")
        private double backwardCone = 70.0;

        @CustomKey("gaze-response")
        @Comment("Gaze follows the path by this fraction per frame: 1 instant, 0.05 near-static. Default: 0.1")
        private double gazeResponse = 0.1;

        @Comment({"Pace easing over {t}: ease-in-out by default.",
                "Default: <easeinout:{t}>"})
        private String pace = "<easeinout:{t}>";

        private void validate(Consumer<String> warn) {
            // The three integers share one notice, so several bad counts still give a single line.
            if (minecartRadius < 1 || caveRadius < 1 || caveAttempts < 1) {
                warn.accept("animations.yml cave-run needs positive"
                        + " minecart-radius, cave-radius, cave-attempts.");
            }
            // Same bounds as raycast-run, applied to this section's own values; changing
            // raycast-run never affects these checks.
            if (minLength < 0.5 || maxLength <= minLength) {
                warn.accept("animations.yml cave-run needs 0.5 <= min-length"
                        + " < max-length.");
            }
            if (backwardCone < 0 || backwardCone > 180) {
                warn.accept("animations.yml cave-run needs backward-cone"
                        + " within 0..180.");
            }
            // Inclusive bounds as in raycast-run: 0.05 and 1 pass.
            if (gazeResponse < 0.05 || gazeResponse > 1) {
                warn.accept("animations.yml cave-run needs gaze-response"
                        + " within 0.05..1.");
            }
            // As elsewhere, null is tested before isBlank, and whitespace-only text counts as
            // blank.
            if (pace == null || pace.isBlank()) {
                warn.accept("animations.yml cave-run needs text;"
                        + " blank falls back linear.");
            }
        }
    }
}
