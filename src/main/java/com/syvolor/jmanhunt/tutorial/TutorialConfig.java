/*
 * Holds the setup guide's settings as bound to tutorial.yml: the ordered steps, the skip and
 * cancel words, the timeout, the chat templates and the sounds, each with a default used when the
 * file leaves it out. TutorialService reads these on every answer and step, so a reload that
 * refills this instance changes the steps of guides already open.
 */
package com.syvolor.jmanhunt.tutorial;

import com.syvolor.jmanhunt.config.SoundsConfig;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The {@code /manhunt setup} guide, kept in tutorial.yml: its steps, the words that move through
 * them, its texts and sounds, and how long a silent guide waits.
 */
@Getter
@Setter
public class TutorialConfig extends OkaeriConfig {

    /**
     * TutorialService.checkTimeouts treats a negative value as 0, so 0 or less closes an open
     * guide at the next check; 300 becomes a limit of 300000 ms.
     */
    @CustomKey("timeout-seconds")
    @Comment("Seconds without an answer before the guide closes. Default: 300")
    private int timeoutSeconds = 300;

    /**
     * Compared with the stripped answer, case ignored, and added after a step's own answers in the
     * "Answer with" list.
     */
    @CustomKey("skip-word")
    @Comment("Answer that moves on without running a step's commands.")
    private String skipWord = "skip";

    /**
     * Checked before the skip word and before the step's answers, so a cancel word equal to either
     * of them always closes the guide.
     */
    @CustomKey("cancel-word")
    @Comment("Answer that closes the guide.")
    private String cancelWord = "cancel";

    @Comment("The guide's chat lines. {step}, {total}, {answers} and {answer} fill in.")
    private Texts texts = new Texts();

    @Comment("The guide's sounds.")
    private Sounds sounds = new Sounds();

    /**
     * An empty list keeps the guide from opening; if a reload leaves fewer steps than an open
     * guide has reached, its next answer finishes it.
     */
    @Comment({"The steps in order. Each shows its prompt; an answer listed",
            "under answers runs its commands as the player, then the",
            "next step shows."})
    private List<Step> steps = new ArrayList<>();

    @Getter
    @Setter
    public static class Texts extends OkaeriConfig {
        private String started = "{prefix}{plain-color}Setup guide started.";
        private String step = "{prefix}{plain-color}Step {step}/{total}: {prompt}";
        private String answers = "{prefix}{plain-color}Answer with <white>{answers}</white>.";
        private String invalid = "{prefix}{plain-color}Unknown answer <white>{answer}</white>.";
        private String cancelled = "{prefix}{plain-color}Setup guide closed.";
        @CustomKey("timed-out")
        private String timedOut = "{prefix}{plain-color}Setup guide closed after no answer.";
        private String finished = "{prefix}{plain-color}Setup complete.";
    }

    @Getter
    @Setter
    public static class Sounds extends OkaeriConfig {
        private SoundsConfig.SoundEntry step = new SoundsConfig.SoundEntry();
        private SoundsConfig.SoundEntry finished = new SoundsConfig.SoundEntry();
    }

    /**
     * Answer keys match the stripped reply with case ignored; a key with no command list just
     * moves on, and {player} in a command becomes the answering player's name.
     */
    @Getter
    @Setter
    public static class Step extends OkaeriConfig {
        /**
         * A null prompt is shown as empty.
         */
        private String prompt = "";
        /** Answer word to the commands it runs, without the leading slash. */
        private Map<String, List<String>> answers = new LinkedHashMap<>();
    }
}
