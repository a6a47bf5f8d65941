/*
 * Holds the match-progression settings that Okaeri maps to YAML keys named by each CustomKey: XP
 * curve and formatting, flat XP gains, drop chances and gates, per-rarity duplicate payouts, and
 * per-level rewards. The caller runs validate after loading. It hands the same warning consumer to
 * the XP, gains, drops and payouts sections. Each section repairs its own out-of-range fields in
 * place and emits one message per repaired field. Level rewards and the two string options in the
 * drops section are not checked.
 */
package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * {@code match-drops.yml}: the XP curve + formatting, per-match XP gains,
 * match cosmetic drop chances, and duplicate Vault payouts per rarity.
 */
@Getter
@Setter
public class MatchDropsConfig extends OkaeriConfig {

    @CustomKey("xp")
    @Comment("Experience curve, formatting, and level-up behavior.")
    private Xp xp = new Xp();

    @CustomKey("gains")
    @Comment("Flat XP awards per match event.")
    private Gains gains = new Gains();

    @CustomKey("drops")
    @Comment("Match cosmetic drop chances and anti-farming gates.")
    private Drops drops = new Drops();

    @CustomKey("payouts")
    @Comment("Duplicate-drop Vault payouts and XP fallbacks per rarity.")
    private Payouts payouts = new Payouts();

    /**
     * Not touched by validate, so repeated levels, empty command or cosmetic lists, and any reroll
     * string are kept exactly as loaded.
     */
    @CustomKey("level-rewards")
    @Comment("Per-level commands and cosmetic rewards.")
    private List<LevelReward> levelRewards = new ArrayList<>();

    /**
     * Clamps invalid values back to safe defaults: XP terms must keep the
     * curve usable, gains must be non-negative, drop chances must be usable
     * probabilities, and the per-rarity payout lists must remain five
     * non-negative entries. Each correction is reported through {@code warn}.
     */
    public void validate(Consumer<String> warn) {
        // The four sections share no state, so this order only decides the order in which warnings
        // are reported.
        this.xp.validate(warn);
        this.gains.validate(warn);
        this.drops.validate(warn);
        this.payouts.validate(warn);
    }

    @Getter
    @Setter
    public static class Xp extends OkaeriConfig {
        @CustomKey("first-level-xp")
        @Comment("XP needed to reach level 2 (level 1 is free).")
        private int firstLevelXp = 100;

        @CustomKey("growth")
        @Comment("Curve exponent: xp to next = first-level-xp * level ^ growth.")
        private double growth = 1.35;

        @CustomKey("score-multiplier")
        @Comment("Raw match score multiplier before converting to XP.")
        private double scoreMultiplier = 1;

        @CustomKey("level-cap")
        @Comment("Max level; -1 means unlimited.")
        private int levelCap = 100;

        @CustomKey("suffix")
        @Comment("Suffix appended to formatted XP amounts.")
        private String suffix = " XP";

        @CustomKey("crunch-digits")
        @Comment("Significant digits for crunched XP numbers (e.g. 1092 to 1090).")
        private int crunchDigits = 3;

        @CustomKey("broadcast-level-ups")
        @Comment("Whether level ups broadcast.")
        private boolean broadcastLevelUps = true;

        @CustomKey("broadcast-every")
        @Comment("Broadcast only levels where level % this == 0.")
        private int broadcastEvery = 5;

        /**
         * Each rejected value is replaced by the same literal the field starts with, not by the
         * nearest allowed value. For example, first-level-xp of -20 becomes 100, not 1.
         */
        private void validate(Consumer<String> warn) {
            if (this.firstLevelXp < 1) {
                warn.accept("xp.first-level-xp was " + this.firstLevelXp + "; expected at least 1, using 100.");
                this.firstLevelXp = 100;
            }
            // A growth of exactly 1.0 is accepted; only values below it are replaced.
            if (this.growth < 1) {
                warn.accept("xp.growth was " + this.growth + "; expected at least 1.0, using 1.35.");
                this.growth = 1.35;
            }
            // Zero is allowed, so a multiplier of 0 passes through unchanged.
            if (this.scoreMultiplier < 0) {
                warn.accept("xp.score-multiplier was " + this.scoreMultiplier + "; expected at least 0.0, using 1.0.");
                this.scoreMultiplier = 1;
            }
            // -1 is the one negative value kept, as the unlimited marker. So -1 stays, while 0 and
            // -5 both become 100.
            if (this.levelCap < -1 || this.levelCap == 0) {
                warn.accept("xp.level-cap was " + this.levelCap + "; expected -1 or at least 1, using 100.");
                this.levelCap = 100;
            }
            if (this.crunchDigits < 1) {
                warn.accept("xp.crunch-digits was " + this.crunchDigits + "; expected at least 1, using 3.");
                this.crunchDigits = 3;
            }
            if (this.broadcastEvery < 1) {
                warn.accept("xp.broadcast-every was " + this.broadcastEvery + "; expected at least 1, using 5.");
                this.broadcastEvery = 5;
            }
        }
    }

    @Getter
    @Setter
    public static class Gains extends OkaeriConfig {
        @CustomKey("kill")
        private int kill = 10;

        @CustomKey("elimination")
        private int elimination = 25;

        @CustomKey("win")
        private int win = 100;

        @CustomKey("playtime-minute")
        private int playtimeMinute = 5;

        /**
         * Unlike the XP section, a negative gain drops to 0 instead of its default. For example,
         * kill = -3 becomes 0 and reports "gains.kill was -3; expected at least 0, using 0."
         */
        private void validate(Consumer<String> warn) {
            this.kill = clampGain(warn, "gains.kill", this.kill);
            this.elimination = clampGain(warn, "gains.elimination", this.elimination);
            this.win = clampGain(warn, "gains.win", this.win);
            this.playtimeMinute = clampGain(warn, "gains.playtime-minute", this.playtimeMinute);
        }

        private static int clampGain(Consumer<String> warn, String path, int value) {
            if (value >= 0) {
                return value;
            }
            warn.accept(path + " was " + value + "; expected at least 0, using 0.");
            return 0;
        }
    }

    @Getter
    @Setter
    public static class Drops extends OkaeriConfig {
        @CustomKey("kill-chance")
        private double killChance = 0.05;

        @CustomKey("elimination-chance")
        private double eliminationChance = 0.15;

        @CustomKey("win-chance")
        private double winChance = 0.5;

        @CustomKey("playtime-minutes")
        @Comment("Minutes of active play per playtime drop roll.")
        private int playtimeMinutes = 10;

        @CustomKey("steps")
        @Comment("Blocks traveled per steps drop roll.")
        private int steps = 1500;

        @CustomKey("min-players")
        private int minPlayers = 2;

        @CustomKey("match-minutes")
        @Comment("Match age in minutes before playtime/steps rolls start.")
        private int matchMinutes = 3;

        @CustomKey("max-per-match")
        @Comment("Max playtime/steps drops per match per player.")
        private int maxPerMatch = 3;

        @CustomKey("idle-seconds")
        @Comment("No-move seconds that pause playtime/steps progress.")
        private int idleSeconds = 30;

        @CustomKey("min-broadcast-rarity")
        @Comment("Rarity index (0-4) at or above which drops broadcast.")
        private int minBroadcastRarity = 2;

        @CustomKey("broadcast-audience")
        @Comment("EVERYONE, SAME_LOBBY, SAME_MATCH, SELF, or NONE.")
        private String broadcastAudience = "SAME_MATCH";

        @CustomKey("auto-equip")
        @Comment("NONE, IF_HAS_NONE, or ALWAYS.")
        private String autoEquip = "NONE";

        /**
         * Chances outside 0.0-1.0 become 0.0. Counters are raised to a floor: 1 for
         * playtime-minutes, steps, min-players and idle-seconds, and 0 for match-minutes and
         * max-per-match. broadcast-audience and auto-equip are not checked here.
         */
        private void validate(Consumer<String> warn) {
            this.killChance = clampChance(warn, "drops.kill-chance", this.killChance);
            this.eliminationChance = clampChance(warn, "drops.elimination-chance", this.eliminationChance);
            this.winChance = clampChance(warn, "drops.win-chance", this.winChance);
            this.playtimeMinutes = clampMin(warn, "drops.playtime-minutes", this.playtimeMinutes, 1);
            this.steps = clampMin(warn, "drops.steps", this.steps, 1);
            this.minPlayers = clampMin(warn, "drops.min-players", this.minPlayers, 1);
            this.matchMinutes = clampMin(warn, "drops.match-minutes", this.matchMinutes, 0);
            this.maxPerMatch = clampMin(warn, "drops.max-per-match", this.maxPerMatch, 0);
            this.idleSeconds = clampMin(warn, "drops.idle-seconds", this.idleSeconds, 1);
            // An out-of-range rarity index is reset to 2, not clamped to the nearest end. For
            // example, 7 becomes 2, not 4.
            if (this.minBroadcastRarity < 0 || this.minBroadcastRarity > 4) {
                warn.accept("drops.min-broadcast-rarity was " + this.minBroadcastRarity + "; expected 0-4, using 2.");
                this.minBroadcastRarity = 2;
            }
        }

        /**
         * NaN fails both comparisons, so a NaN chance is also replaced with 0.0.
         */
        private static double clampChance(Consumer<String> warn, String path, double value) {
            if (value >= 0 && value <= 1) {
                return value;
            }
            warn.accept(path + " was " + value + "; expected 0.0-1.0, using 0.0.");
            return 0;
        }

        /**
         * Values below the floor become the floor itself. For example, steps = 0 with floor 1
         * returns 1.
         */
        private static int clampMin(Consumer<String> warn, String path, int value, int floor) {
            if (value >= floor) {
                return value;
            }
            warn.accept(path + " was " + value + "; expected at least " + floor + ", using " + floor + ".");
            return floor;
        }
    }

    @Getter
    @Setter
    public static class Payouts extends OkaeriConfig {
        /**
         * Position i holds the amount for rarity index i (0-4). validate requires exactly five
         * entries.
         */
        @CustomKey("vault")
        @Comment("Vault payout per rarity when a duplicate reroll still dupes.")
        private List<Double> vault = new ArrayList<>(List.of(5D, 15D, 40D, 100D, 250D));

        @CustomKey("bonus-xp")
        @Comment("Bonus XP per rarity when Vault or an economy is missing.")
        private List<Integer> bonusXp = new ArrayList<>(List.of(10, 25, 60, 150, 400));

        /**
         * The fallback lists repeat the field defaults, so a repaired list matches a freshly built
         * section.
         */
        private void validate(Consumer<String> warn) {
            this.vault = clampAmounts(warn, "payouts.vault", this.vault, List.of(5D, 15D, 40D, 100D, 250D));
            this.bonusXp = clampAmounts(warn, "payouts.bonus-xp", this.bonusXp, List.of(10, 25, 60, 150, 400));
        }

        private static <T extends Number> List<T> clampAmounts(Consumer<String> warn, String path, List<T> values, List<T> fallback) {
            // A list of the wrong length is replaced whole. For example, four vault entries give
            // all five defaults, not just a fifth one.
            if (values == null || values.size() != 5) {
                warn.accept(path + " must list exactly 5 per-rarity amounts; using defaults.");
                // The copy is mutable, so later per-entry replacements on the returned list can
                // use set.
                return new ArrayList<>(fallback);
            }
            // For a list of the right length, bad entries are replaced one at a time in the list
            // passed in, and that same list is returned. For example, vault [5, -1, 40, 100, 250]
            // becomes [5, 15, 40, 100, 250].
            for (int index = 0; index < values.size(); index++) {
                // The null test comes first so doubleValue is never called on a missing entry.
                if (values.get(index) == null || values.get(index).doubleValue() < 0) {
                    warn.accept(path + "[" + index + "] was negative; using " + fallback.get(index) + ".");
                    values.set(index, fallback.get(index));
                }
            }
            return values;
        }
    }

    /**
     * One level's grants. It has no validate, so its level, lists and reroll string are used as
     * loaded.
     */
    @Getter
    @Setter
    public static class LevelReward extends OkaeriConfig {
        @CustomKey("level")
        private int level = 1;

        @CustomKey("commands")
        @Comment("Console commands; {player} fills the leveling player.")
        private List<String> commands = new ArrayList<>();

        @CustomKey("cosmetics")
        @Comment("Cosmetic ids granted at this level.")
        private List<String> cosmetics = new ArrayList<>();

        @CustomKey("reroll")
        @Comment("Owned-reward policy: ANY_RARITY, SAME_RARITY, or NONE.")
        private String reroll = "SAME_RARITY";
    }
}
