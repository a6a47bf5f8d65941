/*
 * Holds the player-facing tournament text as an Okaeri config. Each field is one message template:
 * its @CustomKey is the key it is stored under, and its initializer is the default text. Templates
 * carry {name} placeholders and angle-bracket color tags, which the caller fills and renders;
 * nothing here formats them. The messages fall into groups: leave and bye notices, the summary,
 * the history viewer, the browser, command feedback and in-match events.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok adds a getter and a setter for every field, so code outside the class reaches the private
 * templates through these accessors.
 */
@Getter
@Setter
public class TournamentMessages extends OkaeriConfig {

    // Leave / bye / summary.

    @CustomKey("leave-warning")
    private String leaveWarning = "{prefix}{plain-color}Leaving now quits {tournament}. "
            + "Run it again within <white>5 seconds{plain-color} to confirm.";

    @CustomKey("leave-confirmed")
    private String leaveConfirmed = "{prefix}{plain-color}You left {tournament}.";

    /**
     * The template puts '+' before {pooled} but no sign before {loss}, so the loss value must
     * carry its own sign. With pooled 30 and loss -12 the line reads "+30 -12 = 18".
     */
    @CustomKey("leave-settled")
    private String leaveSettled = "{prefix}{plain-color}Elo pool settled: "
            + "<white>+{pooled} {loss} = {net}{plain-color}.";

    /**
     * This text treats a bye as a loss that still carries the player forward. history-bracket-bye
     * states the same rule, so keep the two texts in agreement.
     */
    @CustomKey("bye-granted")
    private String byeGranted = "{prefix}{plain-color}No opponent this round: the bye counts as "
            + "a loss. You carry to the next round.";

    @CustomKey("bye-settled")
    private String byeSettled = "{prefix}{plain-color}Bye settled your pool: "
            + "<white>+{pooled} {loss} = {net}{plain-color}.";

    @CustomKey("bye-spectating")
    private String byeSpectating = "{prefix}{plain-color}You are spectating a neighbor match "
            + "while you wait.";

    /**
     * The leading newline sets the header apart from earlier chat lines. The summary-cat-* labels
     * below pair with the summary-val-* values that share their suffix.
     */
    @CustomKey("summary-header")
    private String summaryHeader = "\n<#e3ae1b>🏆 <bold>TOURNAMENT SUMMARY</bold></#e3ae1b>"
            + " <gray>{tournament}</gray>";

    @CustomKey("summary-cat-result")
    private String summaryCatResult = "Result";
    /**
     * {place} follows a literal '#', so place 1 renders as "Champion, placed #1".
     */
    @CustomKey("summary-val-champion")
    private String summaryValChampion = "Champion, placed #{place}";
    @CustomKey("summary-val-eliminated")
    private String summaryValEliminated = "Eliminated, placed #{place}";

    @CustomKey("summary-cat-record")
    private String summaryCatRecord = "Record";
    /**
     * With record "4-2" and byes 1 this reads "4-2 (1 byes)"; the word stays plural for every
     * count.
     */
    @CustomKey("summary-val-record")
    private String summaryValRecord = "{record} ({byes} byes)";

    @CustomKey("summary-cat-series")
    private String summaryCatSeries = "Series";
    /**
     * With 3 series won and 1 lost this reads "3-1".
     */
    @CustomKey("summary-val-series")
    private String summaryValSeries = "{series-won}-{series-lost}";

    @CustomKey("summary-cat-score")
    private String summaryCatScore = "Score";
    /**
     * With score 12 and max 15 this reads "12 / 15".
     */
    @CustomKey("summary-val-score")
    private String summaryValScore = "{score} / {max}";

    @CustomKey("summary-cat-elo")
    private String summaryCatElo = "Elo";
    /**
     * Same pooled, loss and net shape as leave-settled, without the prefix or color tags.
     */
    @CustomKey("summary-val-elo")
    private String summaryValElo = "+{pooled} {loss} = {net}";

    @CustomKey("summary-cat-champions")
    private String summaryCatChampions = "Champions";
    @CustomKey("summary-val-champions")
    private String summaryValChampions = "{names}";

    @CustomKey("eliminated-now")
    private String eliminatedNow = "{prefix}{plain-color}Eliminated from {tournament}: "
            + "placed #{place}.";

    // History viewer.
    @CustomKey("history-header")
    private String historyHeader = "\n<#e3ae1b>📜 <bold>HISTORY</bold></#e3ae1b> <gray>{tournament}"
            + " · {format} · {mode} · {state}</gray>";

    @CustomKey("history-live-note")
    private String historyLiveNote = "<gray>Live standings (provisional).</gray>";

    /**
     * {left} sits right after "byes" with no separator. history-left-mark brings its own leading "
     * · ", so when {left} is empty the line simply ends at "byes".
     */
    @CustomKey("history-standing")
    private String historyStanding = "<gray>#{place}</gray> {name} <gray>{record} · {score} pts"
            + " · {byes} byes{left}</gray>";

    @CustomKey("history-left-mark")
    private String historyLeftMark = " · left";

    /**
     * The two leading spaces indent the Elo line.
     */
    @CustomKey("history-elo")
    private String historyElo = "  <gray>Elo +{pooled} {loss} = {net}</gray>";

    @CustomKey("history-bracket-round")
    private String historyBracketRound = "<gold>Round {round}</gold>";

    /**
     * With sides "Alpha" and "Beta" and a 2-1 series this reads "Alpha 2-1 Beta" in white, then
     * {winner} in gray.
     */
    @CustomKey("history-bracket-match")
    private String historyBracketMatch = "{side-a} <white>{series-a}-{series-b}</white>"
            + " {side-b} <gray>{winner}</gray>";

    @CustomKey("history-bracket-bye")
    private String historyBracketBye = "{names}: <gray>bye (counts as a loss)</gray>";

    /**
     * A row such as "#1 Alpha: 9 pts (3W, 4 played)".
     */
    @CustomKey("history-rr-standing")
    private String historyRrStanding = "<gray>#{place}</gray> {members}: <white>{points} pts</white>"
            + " <gray>({wins}W, {played} played)</gray>";

    /**
     * With count 2 this reads "2 fixtures unplayed."; the word stays plural for every count.
     */
    @CustomKey("history-unplayed")
    private String historyUnplayed = "<gray>{count} fixtures unplayed.</gray>";

    /**
     * Same default text as command-unknown but a separate key, so each can be edited alone.
     */
    @CustomKey("history-not-found")
    private String historyNotFound = "{prefix}{plain-color}No tournament with id {id}.";

    @CustomKey("history-replay-note")
    private String historyReplayNote = "<gray>Your run (replayed):</gray>";

    /**
     * With n of 3 this reads "Best-of-3". history-format-bracketed-bo takes the same {n}.
     */
    @CustomKey("history-format-bo")
    private String historyFormatBo = "Best-of-{n}";
    @CustomKey("history-format-bracket")
    private String historyFormatBracket = "Single Elimination";
    @CustomKey("history-format-bracketed-bo")
    private String historyFormatBracketedBo = "Bracketed Best-of-{n}";
    @CustomKey("history-format-rr")
    private String historyFormatRr = "Round Robin";

    @CustomKey("history-mode-ranked")
    private String historyModeRanked = "Ranked";
    @CustomKey("history-mode-standard")
    private String historyModeStandard = "Standard";

    // Browser: the tournaments, and each one's panel of history-bracket-match cards.

    @CustomKey("browser-title")
    private String browserTitle = "Tournaments";

    /**
     * The lore of a tournament in the browser. {format} and {mode} are the history-format-* and
     * history-mode-* words; a line with {leader} is left out while the tournament has no players.
     */
    @CustomKey("browser-lore")
    private java.util.List<String> browserLore = java.util.List.of(
            "<gray>{format} · {mode} · {runners}v{hunters}</gray>",
            "<gray>Leader:</gray> {leader} <gray>({score} pts)</gray>",
            "<gray>{live} live · {done} played</gray>");

    // Command feedback.

    @CustomKey("command-started")
    private String commandStarted = "{prefix}{plain-color}Tournament {tournament} started.";

    @CustomKey("command-cancelled")
    private String commandCancelled = "{prefix}{plain-color}Tournament {tournament} cancelled.";

    /**
     * Shares its default wording with history-not-found.
     */
    @CustomKey("command-unknown")
    private String commandUnknown = "{prefix}{plain-color}No tournament with id {id}.";

    /**
     * With need 3 and have 5 this reads "needs 3 more players to start (5 queued)."
     */
    @CustomKey("command-too-few")
    private String commandTooFew = "{prefix}{plain-color}{tournament} needs {need} more "
            + "players to start ({have} queued).";

    @CustomKey("command-not-tournament")
    private String commandNotTournament = "{prefix}{plain-color}Playlist {playlist} is not a "
            + "tournament playlist.";

    @CustomKey("command-no-registration")
    private String commandNoRegistration = "{prefix}{plain-color}No registering tournament for "
            + "playlist {playlist}.";

    // Per-match series context and tournament events.

    @CustomKey("series-point-lead")
    private String seriesPointLead = "{prefix}{plain-color}You lead {own}-{opp} in the series.";

    /**
     * Lead, trail and tied use the same {own}-{opp} order. With own 1 and opp 2 this reads "You
     * trail 1-2 in the series."
     */
    @CustomKey("series-point-trail")
    private String seriesPointTrail = "{prefix}{plain-color}You trail {own}-{opp} in the series.";

    @CustomKey("series-point-tied")
    private String seriesPointTied = "{prefix}{plain-color}Series tied {own}-{opp}.";

    @CustomKey("bracket-advance")
    private String bracketAdvance = "{prefix}{plain-color}You advance to round {round}!";

    @CustomKey("elimination-settled")
    private String eliminationSettled = "{prefix}{plain-color}Elo settled: +{pooled} {loss} = {net}.";

    @CustomKey("round-start")
    private String roundStart = "{prefix}{plain-color}Round {round} of {tournament} begins!";

    @CustomKey("tournament-start")
    private String tournamentStart = "{prefix}{plain-color}{tournament} has begun! Good luck.";

    /**
     * The verb "take" is plural, and {names} fills all winners into one string.
     */
    @CustomKey("champion-broadcast")
    private String championBroadcast = "{prefix}{plain-color}🏆 {names} take the {tournament} title!";

    @CustomKey("overflow-placed")
    private String overflowPlaced = "{prefix}{plain-color}You were placed in the overflow bracket.";

    /**
     * With fixtures 6 this reads "...round-robin table is set: 6 fixtures."
     */
    @CustomKey("rr-start")
    private String rrStart = "{prefix}{plain-color}The {tournament} round-robin table is set: "
            + "{fixtures} fixtures.";

    @CustomKey("rr-standings-header")
    private String rrStandingsHeader = "{prefix}{plain-color}{tournament} final standings:";

    /**
     * Same fields as history-rr-standing plus the prefix, without the played count.
     */
    @CustomKey("rr-standings-line")
    private String rrStandingsLine = "{prefix}{plain-color}#{place} {members}: {points} pts ({wins}W).";
}
