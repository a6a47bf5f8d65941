/*
 * Holds the shared words of this language: list joiners, on/off words, number words, singular and
 * plural kind nouns, bounds phrases, lobby status fragments, override-clear phrases and challenge
 * card tokens. okaeri maps each field to the key in its @CustomKey and replaces the default with
 * any loaded value. The bounds fields start from BoundsWords.english(), and bounds() packs their
 * current values back into a BoundsWords, so a configured language reaches callers through that
 * one object.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.config.BoundsWords;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

@Getter
public class WordsMessages extends OkaeriConfig {

    /**
     * The closing </gray> tag ends the gray before the next list item, so item colors are not
     * overridden.
     */
    @CustomKey("list-comma")
    private String listComma = "<gray>,</gray>";

    @CustomKey("list-and")
    private String listAnd = "<gray>and</gray>";

    /** Plain list joiner for fragments that carry their own colors. */
    @CustomKey("conjunction")
    @Comment("Plain list joiner for fragments that carry their own colors.")
    private String conjunction = "and";

    /**
     * The pair gives a word for each state of a boolean. Both defaults are lowercase, so they can
     * sit mid-sentence.
     */
    @CustomKey("state-on")
    private String stateOn = "on";

    @CustomKey("state-off")
    private String stateOff = "off";

    /** One role-count fragment: {word} is the count, {middle} more or extra, {role} the role name. */
    @CustomKey("count-part")
    @Comment("One role-count fragment: {word} is the count, "
            + "{middle} more or extra, {role} the role name.")
    private String countPart = "<white>{word}</white> {middle} {role}{plain-color}";

    /**
     * count-more and count-extra are the two defaults for the {middle} slot of count-part. For
     * example, word "two", middle "more" and role "runners" read "two more runners".
     */
    @CustomKey("count-more")
    private String countMore = "more";

    @CustomKey("count-extra")
    private String countExtra = "extra";

    /**
     * Ten fields cover the words for zero through nine. This class has no word field for ten or
     * higher.
     */
    @CustomKey("number-zero")
    private String numberZero = "zero";

    @CustomKey("number-one")
    private String numberOne = "one";

    @CustomKey("number-two")
    private String numberTwo = "two";

    @CustomKey("number-three")
    private String numberThree = "three";

    @CustomKey("number-four")
    private String numberFour = "four";

    @CustomKey("number-five")
    private String numberFive = "five";

    @CustomKey("number-six")
    private String numberSix = "six";

    @CustomKey("number-seven")
    private String numberSeven = "seven";

    @CustomKey("number-eight")
    private String numberEight = "eight";

    @CustomKey("number-nine")
    private String numberNine = "nine";

    /**
     * Kind nouns come in singular and plural pairs, so the choice between them rests on a count.
     */
    @CustomKey("kind-modifier")
    private String kindModifier = "modifier";

    @CustomKey("kind-modifiers")
    private String kindModifiers = "modifiers";

    @CustomKey("kind-preset")
    private String kindPreset = "preset";

    @CustomKey("kind-presets")
    private String kindPresets = "presets";

    /**
     * Each bounds default is read from BoundsWords.english() when this object is built. The
     * English text then lives in one place, and a loaded config overrides it key by key.
     */
    @CustomKey("bounds-exactly")
    private String boundsExactly = BoundsWords.english().exactly();

    @CustomKey("bounds-between")
    private String boundsBetween = BoundsWords.english().between();

    @CustomKey("bounds-minus-one-or-at-least")
    private String boundsMinusOneOrAtLeast = BoundsWords.english().minusOneOrAtLeast();

    @CustomKey("bounds-range")
    private String boundsRange = BoundsWords.english().range();

    @CustomKey("bounds-at-least")
    private String boundsAtLeast = BoundsWords.english().atLeast();

    @CustomKey("bounds-at-most")
    private String boundsAtMost = BoundsWords.english().atMost();

    @CustomKey("bounds-any")
    private String boundsAny = BoundsWords.english().any();

    // Lobby queue {detail} phrases: queued plus in-match counts.
    @CustomKey("status-detail-both")
    @Comment("Lobby queue {detail} phrases: queued plus in-match counts.")
    private String statusDetailBoth = "{in-lobby} in lobby, {in-match} in match";

    /**
     * Single-count variants with one {count} slot, for when only one of the two numbers in
     * status-detail-both applies.
     */
    @CustomKey("status-detail-lobby")
    private String statusDetailLobby = "{count} in lobby";

    @CustomKey("status-detail-match")
    private String statusDetailMatch = "{count} in match";

    // Match states behind the status-header {status} slot.
    @CustomKey("status-state-active")
    @Comment("Match states behind the status-header {status} slot.")
    private String statusStateActive = "ACTIVE";

    /**
     * Uppercase like status-state-active, so the {status} slot reads the same in every state.
     */
    @CustomKey("status-state-ending")
    private String statusStateEnding = "ENDING";

    @CustomKey("status-state-inactive")
    private String statusStateInactive = "INACTIVE";

    // Clear-confirm {what} phrases: which overrides the rerun clears.
    @CustomKey("override-what-overrides-under")
    @Comment("Clear-confirm {what} phrases: which overrides the rerun clears.")
    private String overrideWhatOverridesUnder = "overrides under {path}";

    /**
     * Carries no {id} or {path} slot, unlike the scoped phrases beside it.
     */
    @CustomKey("override-what-all-modifier-overrides")
    private String overrideWhatAllModifierOverrides = "all modifier overrides";

    @CustomKey("override-what-modifier-override")
    private String overrideWhatModifierOverride = "the {id} modifier override";

    @CustomKey("override-what-preset-overrides")
    private String overrideWhatPresetOverrides = "the {id} preset overrides";

    @CustomKey("override-what-every-override")
    private String overrideWhatEveryOverride = "every override";

    // Challenges card tokens: the addon link text and its status words.
    @CustomKey("help-challenges-link")
    @Comment("Challenges card tokens: the addon link text and its status words.")
    private String helpChallengesLink = "here";

    /**
     * Same default text as status-state-active, but a separate key, so the card word and the match
     * state can be worded differently.
     */
    @CustomKey("help-challenges-status-active")
    private String helpChallengesStatusActive = "ACTIVE";

    @CustomKey("help-challenges-status-inactive")
    private String helpChallengesStatusInactive = "INACTIVE";

    /** The bounds phrases of this language. */
    public BoundsWords bounds() {
        // A new BoundsWords is built on each call from the current field values, so loaded values
        // replace the english() defaults. The seven arguments follow the order in which the bounds
        // fields are declared.
        return new BoundsWords(boundsExactly, boundsBetween, boundsMinusOneOrAtLeast, boundsRange, boundsAtLeast,
                boundsAtMost, boundsAny);
    }
}
