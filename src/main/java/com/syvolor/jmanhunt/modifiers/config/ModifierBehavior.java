package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One block under a modifier's {@code behavior}: the triggers it runs on, its start ordering, its
 * run options and its script lines. Every part is nullable, so unset keys read as absent.
 */
@Getter
@Setter
public class ModifierBehavior extends OkaeriConfig {
    @CustomKey("runs-on")
    private List<String> runsOn;

    @CustomKey("on-start")
    private OnStart onStart;

    /**
     * Null when the file has no options block; the same holds for every nested block.
     */
    private Options options;

    private ModifierCommands commands;

    /** The {@code on-start} block. */
    @Getter
    @Setter
    public static class OnStart extends OkaeriConfig {
        @CustomKey("pre-start-order")
        private String preStartOrder;
    }

    /** The {@code options} block. */
    @Getter
    @Setter
    public static class Options extends OkaeriConfig {
        @CustomKey("interval-settings")
        private IntervalSettings intervalSettings;

        @CustomKey("success-chance")
        private SuccessChance successChance;

        private Execution execution;

        /** Ticks to wait before the block runs. */
        private Long delay;
    }

    /** {@code options.interval-settings}. */
    @Getter
    @Setter
    public static class IntervalSettings extends OkaeriConfig {
        /**
         * Numbers are boxed throughout these blocks, so an unset key reads as null, not zero.
         */
        private Double interval;
        private Double deviation;
        private String behavior;
    }

    /** {@code options.success-chance}. */
    @Getter
    @Setter
    public static class SuccessChance extends OkaeriConfig {
        private Double chance;
        private String behavior;
    }

    /** {@code options.execution}. */
    @Getter
    @Setter
    public static class Execution extends OkaeriConfig {
        private String selection;

        @CustomKey("pick-random")
        private PickRandom pickRandom;
    }

    /** {@code options.execution.pick-random}. */
    @Getter
    @Setter
    public static class PickRandom extends OkaeriConfig {
        /**
         * Boxed too, so an absent count stays apart from a written 0.
         */
        private Integer count;
        private String behavior;
    }
}
