/*
 * Holds the world-engine settings as one nested tree: a master switch, then sections for cell
 * placement, spawn search, cell borders and their particle walls, the ready-cell buffer with its
 * Chunky hook, the pooled end dimensions and the cleanup schedule. Each nested class becomes one
 * YAML section, and @CustomKey gives camel-case fields their hyphenated key. Most values are
 * stored as plain strings and numbers and no range is enforced here. The layout, pulse and refill
 * modes, particle type, color and schedule all stay raw text. Only Chunky.when is turned into a
 * typed value, and only when it is read.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.jmanhunt.world.cell.ChunkyFetchTiming;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The world engine under world-engine: matches run in cells cut from one large world. The world
 * side reads it through {@code world.WorldEngineConfig.fromSettings}.
 */
@Getter @Setter
public class WorldEngineConfig extends OkaeriConfig {
    /**
     * Off by default, so none of the sections below matter until this is set to true.
     */
    @Comment("Master switch for the grid engine.")
    private boolean enabled = false;

    @Comment("World name, cell size, layout, spawn spread.")
    private General general = new General();

    /**
     * The hyphenated key names the YAML section; the field keeps the camel-case name for the
     * generated getter and setter.
     */
    @CustomKey("spawnpoint-algorithm")
    @Comment("Validated per-player spawn selection.")
    private SpawnpointAlgorithm spawnpointAlgorithm = new SpawnpointAlgorithm();

    @CustomKey("world-border")
    @Comment("Cell confinement with a vanilla border.")
    private WorldBorder worldBorder = new WorldBorder();

    @Comment("A ready-cell buffer ahead of match starts.")
    private Preloading preloading = new Preloading();

    @Comment("Shared pool of reusable end dimensions.")
    private End end = new End();

    @Comment("Premium cell-region pruning on server load.")
    private Cleanup cleanup = new Cleanup();

    @Getter @Setter
    public static class General extends OkaeriConfig {
        @CustomKey("world-name")
        @Comment("Game world holding the spiral cells.")
        private String worldName = "world";

        /**
         * A whole cell is 10000 blocks by default; the 50000 ceiling in the comment is not checked
         * by this class.
         */
        @CustomKey("cell-size")
        @Comment("Spiral cell size in blocks; max 50000.")
        private int cellSize = 10000;

        @CustomKey("tp-spread-radius")
        @Comment("Spawn spread around each cell center.")
        private int tpSpreadRadius = 5;

        /**
         * Kept as a string, so a misspelled layout loads without error here and is only judged by
         * the code that reads it.
         */
        @CustomKey("cell-layout")
        @Comment("Predictable spiral cells or scattered shuffle: SPIRAL or SCATTER.")
        private String cellLayout = "SPIRAL";
    }

    @Getter @Setter
    public static class SpawnpointAlgorithm extends OkaeriConfig {
        @Comment("Use validated spawns over plain ones.")
        private boolean enabled = true;

        @Comment("Re-roll budget and level band.")
        private Search search = new Search();

        @CustomKey("spawn-close-to-structure")
        @Comment("Keep cells near listed structures.")
        private SpawnCloseToStructure spawnCloseToStructure = new SpawnCloseToStructure();
    }

    @Getter @Setter
    public static class Search extends OkaeriConfig {
        /**
         * Defaults to 8 re-rolls, with a level band of 7 around the median height.
         */
        @CustomKey("max-retries")
        @Comment("Re-rolls for off-median spawns.")
        private int maxRetries = 8;

        @CustomKey("y-tolerance")
        @Comment("Level band around median spawn height.")
        private int yTolerance = 7;
    }

    @Getter @Setter
    public static class SpawnCloseToStructure extends OkaeriConfig {
        @Comment("Keep cells near structures.")
        private boolean enabled = false;

        /**
         * List.of alone would give an immutable list; copying it into an ArrayList lets the loaded
         * or edited list be changed in place.
         */
        @Comment("Structure words to look for.")
        private List<String> structures = new ArrayList<>(List.of("village"));

        /**
         * Defaults to 3 structure lookups per cell fetch; a structure must lie within 125 blocks.
         */
        @Comment("Structure lookups per cell fetch.")
        private int attempts = 3;

        @CustomKey("max-distance")
        @Comment("Closest a structure must be, in blocks.")
        private int maxDistance = 125;
    }

    @Getter @Setter
    public static class WorldBorder extends OkaeriConfig {
        /**
         * The border is on by default; it is shown by particle walls, damages players who stand
         * outside it, and can start small and expand.
         */
        @Comment("Confine cells with pseudo-border rubber-band.")
        private boolean enabled = true;

        @Comment("Pseudo walls for concurrent matches.")
        private Particles particles = new Particles();

        @Comment("Damage for standing outside the border.")
        private Damage damage = new Damage();

        @CustomKey("start-border")
        @Comment("Small border that expands at game start.")
        private StartBorder startBorder = new StartBorder();
    }

    @Getter @Setter
    public static class Particles extends OkaeriConfig {
        @Comment("Wall look and render budget.")
        private Style style = new Style();

        @Comment("Pulse motion: blink or wave.")
        private Wave wave = new Wave();
    }

    @Getter @Setter
    public static class Style extends OkaeriConfig {
        /**
         * A raw name, such as the default DUST, is matched to a particle type by whoever draws the
         * wall.
         */
        @Comment("Wall particle shape, from dust to hearts.")
        private String type = "DUST";

        @CustomKey("particle-spacing")
        @Comment("Blocks between wall grid vertices.")
        private int particleSpacing = 1;

        /**
         * Held as text such as #de7766; nothing here checks that it is valid hex.
         */
        @Comment("Wall color as a hex value.")
        private String color = "#de7766";

        @CustomKey("render-radius")
        @Comment("Blocks from a wall where it renders.")
        private double renderRadius = 10.0;

        /**
         * Walls render within 10 blocks of a player, with particles spaced one block apart, and
         * each player sees at most 1000 wall particles.
         */
        @CustomKey("max-particles-per-player")
        @Comment("Wall particle ceiling per player.")
        private int maxParticlesPerPlayer = 1000;
    }

    @Getter @Setter
    public static class Wave extends OkaeriConfig {
        /**
         * Stored as text. Interval only matters in INTERVAL mode, and the angle, length and speed
         * fields only in SINE_WAVE mode.
         */
        @CustomKey("pulse-mode")
        @Comment("INTERVAL blinks; SINE_WAVE sweeps.")
        private String pulseMode = "SINE_WAVE";

        @Comment("Seconds between INTERVAL blinks.")
        private double interval = 0.5;

        @CustomKey("wave-direction-angle")
        @Comment("SINE_WAVE travel direction in degrees.")
        private double waveDirectionAngle = 0.0;

        @CustomKey("wave-length")
        @Comment("SINE_WAVE spatial period in blocks.")
        private double waveLength = 8.0;

        @CustomKey("wave-speed")
        @Comment("SINE_WAVE temporal frequency in Hz.")
        private double waveSpeed = 0.5;
    }

    @Getter @Setter
    public static class Damage extends OkaeriConfig {
        /**
         * Defaults to a grace distance of 5 blocks, then 1 damage per block per second beyond it.
         */
        @Comment("Grace blocks before border damage.")
        private double buffer = 5.0;

        @Comment("Damage per block per second outside.")
        private double amount = 1.0;
    }

    @Getter @Setter
    public static class StartBorder extends OkaeriConfig {
        @Comment("Start small, expand at game start.")
        private boolean enabled = true;

        /**
         * With the start border on, matches begin inside a border of radius 10 that expands at
         * game start.
         */
        @Comment("Initial border radius in blocks.")
        private int radius = 10;
    }

    @Getter @Setter
    public static class Preloading extends OkaeriConfig {
        @CustomKey("cell-buffer")
        @Comment("Ready cells kept ahead of match starts.")
        private CellBuffer cellBuffer = new CellBuffer();

        @Comment("Chunky pregeneration hook.")
        private Chunky chunky = new Chunky();

        @CustomKey("prepare-timeout-seconds")
        @Comment("Seconds before a stuck prepare cancels; 0 waits forever.")
        private int prepareTimeoutSeconds = 30;
    }

    @Getter @Setter
    public static class CellBuffer extends OkaeriConfig {
        @CustomKey("stored-cells-buffer")
        @Comment("Ready cells kept ahead of starts.")
        private int storedCellsBuffer = 3;

        /**
         * Stored as text, so only the reader decides what an unknown refill mode does.
         */
        @CustomKey("increment-when")
        @Comment("When the cell buffer refills: ALWAYS or NO_MATCH_RUNNING.")
        private String incrementWhen = "ALWAYS";
    }

    @Getter @Setter
    public static class Chunky extends OkaeriConfig {
        @Comment("Preload cells through Chunky.")
        private boolean enabled = true;

        @Comment("Pregeneration radius in blocks.")
        private int radius = 100;

        /**
         * Turning off the Lombok getter lets the hand-written getWhen below stand in its place,
         * returning ChunkyFetchTiming; the generated setter still takes the raw String, so getter
         * and setter differ in type.
         */
        @Getter(AccessLevel.NONE)
        @Comment("Buffer background or match-start wait: ON_BUFFER or ON_MATCH_START.")
        private String when = "ON_BUFFER";

        /** The timing, read leniently: an unknown value keeps the default. */
        public ChunkyFetchTiming getWhen() {
            // Parsed on every call with nothing cached, so a value changed by a reload or the
            // setter is seen on the next read.
            return ChunkyFetchTiming.parse(when);
        }
    }

    @Getter @Setter
    public static class End extends OkaeriConfig {
        /**
         * Pooled end dimensions are named from this base, and three free ones are kept ready by
         * default.
         */
        @CustomKey("base-name")
        @Comment("Base name for pooled end dimensions.")
        private String baseName = "jmh_end";

        @Comment("Free end dimensions kept ready.")
        private int buffer = 3;
    }

    @Getter @Setter
    public static class Cleanup extends OkaeriConfig {
        @Comment("Prune flagged cells on server load.")
        private boolean enabled = false;

        /**
         * Stored as the raw schedule string and not parsed or checked in this class.
         */
        @Comment("Cron between prune cycles.")
        private String schedule = "0 0 */3 * *";
    }
}
