package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * In-match chat: joins, the kill feed and the post-match summary.
 */
@Getter @Setter
public class GameMessages extends OkaeriConfig {

    /**
     * How a player is shown in game lines. {role} is the colored role name, {player} the name.
     */
    @CustomKey("player-meta")
    @Comment("How a player is shown in game lines: {role} is the colored role, {player} the name.")
    private String playerMeta = "{role} <white>{player}</white>";

    /**
     * {player} is the bare name. {role} ends in its own color, hence the {plain-color} right after
     * it.
     */
    @CustomKey("join-announce") private String joinAnnounce = "{prefix}<white>{player}</white>{plain-color} joined the match as {role}{plain-color}.";

    @CustomKey("role-change-announce") private String roleChangeAnnounce = "{prefix}<white>{player}</white>{plain-color} is now {role}{plain-color}.";
    /**
     * {winner} is the winning side's plural role name, or a custom winner name.
     */
    @CustomKey("win-announce") private String winAnnounce = "{prefix}{brandcolor}{winner}{plain-color} win the match!";
    @CustomKey("match-cancelled") private String matchCancelled = "{prefix}{error-color}The match was cancelled.";
    @CustomKey("not-enough-players") private String notEnoughPlayers = "{prefix}{error-color}Not enough players are left to go on.";

    @CustomKey("pearl-blocked") private String pearlBlocked = "{prefix}{error-color}Ender pearls cannot carry you out of the match.";
    /**
     * {player} is the one who stayed away too long.
     */
    @CustomKey("disconnect-timed-out") private String disconnectTimedOut = "{prefix}<white>{player}</white>{plain-color} did not come back in time and left the match.";

    /* Spawn camping. {victim} is the player who was camped. */
    @CustomKey("spawn-camp-warning") private String spawnCampWarning = "{prefix}{error-color}Stop spawn camping <white>{victim}</white>{error-color}; next time it costs you a life.";
    /**
     * {victim} is again the camped player, not the one reading the line.
     */
    @CustomKey("spawn-camp-killed") private String spawnCampKilled = "{prefix}{error-color}You were killed for spawn camping <white>{victim}</white>{error-color}.";

    /* Time limit. {time} is a duration such as 5m. */
    @CustomKey("time-left-warning") private String timeLeftWarning = "{prefix}{plain-color}<white>{time}</white>{plain-color} left in the match.";
    /**
     * {time} here is the whole match length that ran out.
     */
    @CustomKey("time-up") private String timeUp = "{prefix}{plain-color}Time is up after <white>{time}</white>{plain-color}.";

    /* The lives-left suffix of kill lines, for example " (two lives left)". */
    @CustomKey("death-suffix-life") private String deathSuffixLife = "life";
    /**
     * The plural of death-suffix-life, as in the example above.
     */
    @CustomKey("death-suffix-lives") private String deathSuffixLives = "lives";
    /**
     * The word that closes the suffix, after life or lives.
     */
    @CustomKey("death-suffix-left") private String deathSuffixLeft = "left";

    @Comment("Kill feed. Each line pool is drawn at random; lobby overrides can replace a pool.")
    private Kill kill = new Kill();

    /** The kill feed: the outer formats and the pools of middle phrases they fill in. */
    @Getter @Setter
    public static class Kill extends OkaeriConfig {
        /**
         * {victim} and {killer} are player metas, {message} a phrase from a pool, {suffix} the
         * lives-left suffix or nothing.
         */
        @Comment("{victim}, {message}, {killer} and the lives-left {suffix}.")
        private String format = "{prefix}{victim}{plain-color} {message} {killer}{plain-color}{suffix}.";

        /**
         * Used when nothing killed the player. Unlike format, it has {player} rather than {victim}
         * and {killer}.
         */
        @CustomKey("self-format")
        @Comment("A death with no killer: {player} and {message}.")
        private String selfFormat = "{prefix}{player}{plain-color} {message}.";

        /**
         * Has no {message}, so no pool phrase goes into it.
         */
        @CustomKey("natural-fallback")
        @Comment("A natural death with no vanilla line: {victim}.")
        private String naturalFallback = "{prefix}{victim}{plain-color} died.";

        /**
         * Ends in by, like the pool phrases, because {killer} follows {message} in format.
         */
        @Comment("Phrase for a kill that ends the victim's last life.")
        private String elim = "was eliminated by";

        /**
         * The no-killer counterpart of elim, so it has no trailing by.
         */
        @CustomKey("self-elim")
        private String selfElim = "was eliminated";

        /**
         * The pools are wrapped in ArrayList because List.of is immutable. This keeps the default
         * lists open to changes.
         */
        @CustomKey("runner-victim-lines")
        @Comment("A hunter kills a runner.")
        private List<String> runnerVictimLines = new ArrayList<>(List.of(
                "was hunted down by", "was caught by", "could not outrun"));

        /**
         * Like every killer pool, each phrase reads with {killer} directly after it.
         */
        @CustomKey("hunter-victim-lines")
        @Comment("A runner kills a hunter.")
        private List<String> hunterVictimLines = new ArrayList<>(List.of(
                "was outplayed by", "was turned on by", "was taken down by"));

        @CustomKey("friendly-fire-lines")
        @Comment("A kill between teammates.")
        private List<String> friendlyFireLines = new ArrayList<>(List.of(
                "was betrayed by", "was mistaken for a target by"));

        /**
         * No phrase here ends in by, because nothing follows {message} in self-format.
         */
        @CustomKey("self-lines")
        @Comment("A death with no killer.")
        private List<String> selfLines = new ArrayList<>(List.of(
                "met an untimely end", "did not make it"));

        /**
         * Other empty pools fall back to this one, so it is best kept non-empty.
         */
        @CustomKey("fallback-lines")
        @Comment("Any other kill, and the pool used when another pool is empty.")
        private List<String> fallbackLines = new ArrayList<>(List.of("was slain by"));
    }

    /* Post-match summary. Each bullet is the bullet line with a {category} and its {message}. */
    @CustomKey("match-summary-header") private String matchSummaryHeader = "\n{prefix}{brandcolor}Match summary{suffix}";
    /**
     * {category} takes one of the category words below, and {message} takes its value.
     */
    @CustomKey("match-summary-bullet") private String matchSummaryBullet = " <dark_gray>•</dark_gray> {plain-color}{category}: <white>{message}</white>";
    @CustomKey("match-summary-clock") private String matchSummaryClock = "Duration";
    /**
     * Only passes {duration} through, so a language can wrap it in words.
     */
    @CustomKey("match-summary-duration") private String matchSummaryDuration = "{duration}";
    @CustomKey("match-summary-winner-category") private String matchSummaryWinnerCategory = "Winner";
    /**
     * {role} is the colored winning side; {us} and {them} open with the side's color and hold
     * its peak player count.
     */
    @CustomKey("match-summary-winner") private String matchSummaryWinner = "{role} {plain-color}({us}{plain-color} vs {them}{plain-color})";
    /**
     * Used as the winner value when the match had none.
     */
    @CustomKey("match-summary-no-winner") private String matchSummaryNoWinner = "No winner";
    @CustomKey("match-summary-mvp") private String matchSummaryMvp = "MVP";
    @CustomKey("match-summary-leader") private String matchSummaryLeader = "Top player";
    @CustomKey("match-summary-tournament-category") private String matchSummaryTournamentCategory = "Series";
    /**
     * {own} and {opp} are the series scores and {best} is the best-of length. For example, 2, 1
     * and 3 give 2-1 (Bo3).
     */
    @CustomKey("match-summary-tournament-series") private String matchSummaryTournamentSeries = "{own}-{opp} (Bo{best})";
}
