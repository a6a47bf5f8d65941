package com.syvolor.jmanhunt.tutorial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * The interactive {@code /manhunt setup} guide: walks a player through the steps of
 * tutorial.yml in chat. Each step shows its prompt; the player answers in chat, an answer runs
 * its commands as the player and the next step shows. The skip word moves on, the cancel word
 * closes the guide, and a guide left without an answer for the configured time closes by itself
 * ({@link #checkTimeouts()}).
 */
public final class TutorialService {

    /** Sends a guide line. */
    public interface Messenger {
        void send(Player player, String template, Map<String, String> values);
    }

    /** Plays the guide's sounds. */
    public interface Sounds {
        void step(Player player);

        void finished(Player player);

        void refused(Player player);
    }

    /** Runs an answer's command as the player; false when the server refused it. */
    public interface Commands {
        boolean run(Player player, String command);
    }

    /** The guide's log lines. */
    public interface Logger {
        void info(String message);

        void warning(String message);
    }

    /** One open guide. */
    private static final class Session {
        /**
         * step is the zero-based index of the step now shown.
         */
        final Player player;
        final Runnable onFinish;
        int step;
        long lastAnswerMillis;

        Session(Player player, Runnable onFinish, long now) {
            this.player = player;
            this.onFinish = onFinish;
            // The timeout counts from opening until the first answer.
            this.lastAnswerMillis = now;
        }
    }

    private final TutorialConfig config;
    private final Messenger messenger;
    private final Sounds sounds;
    private final Commands commands;
    private final Logger log;
    /** Read from the chat thread, changed on the main thread. */
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public TutorialService(TutorialConfig config, Messenger messenger, Sounds sounds, Commands commands,
            Logger log) {
        this.config = config;
        this.messenger = messenger;
        this.sounds = sounds;
        this.commands = commands;
        this.log = log;
    }

    /**
     * Opens the guide for the player and shows the first step; {@code onFinish} runs once the
     * last step is answered. False when the player already has the guide open or it has no steps;
     * the caller tells the player.
     */
    public boolean start(Player player, Runnable onFinish) {
        // One guide per player; a second start leaves the open one as it is.
        if (sessions.containsKey(player.getUniqueId())) {
            return false;
        }
        if (steps().isEmpty()) {
            log.warning("tutorial.yml has no steps; the setup guide cannot open.");
            return false;
        }
        Session session = new Session(player, onFinish, System.currentTimeMillis());
        sessions.put(player.getUniqueId(), session);
        messenger.send(player, config.getTexts().getStarted(), Map.of());
        show(session);
        return true;
    }

    /** Whether the player has the guide open, so their chat lines are answers. */
    public boolean isActive(UUID playerId) {
        return sessions.containsKey(playerId);
    }

    /**
     * Takes a chat line of a player with the guide open as the answer to the current step.
     * False when the player has no guide open.
     */
    public boolean answer(Player player, String text) {
        Session session = sessions.get(player.getUniqueId());
        if (session == null) {
            return false;
        }
        // Any line resets the timeout, even an unknown answer.
        session.lastAnswerMillis = System.currentTimeMillis();
        String word = text == null ? "" : text.strip();
        // Cancel comes before the step bounds check, so it still closes a guide whose step
        // vanished in a reload.
        if (word.equalsIgnoreCase(config.getCancelWord())) {
            sessions.remove(player.getUniqueId());
            messenger.send(player, config.getTexts().getCancelled(), Map.of());
            return true;
        }
        List<TutorialConfig.Step> steps = steps();
        if (session.step >= steps.size()) {
            // The file was reloaded with fewer steps while the guide was open.
            complete(session);
            return true;
        }
        if (word.equalsIgnoreCase(config.getSkipWord())) {
            advance(session);
            return true;
        }
        // Null means no such answer; an empty list is a known answer with no commands and still
        // moves on.
        List<String> lines = commandsFor(steps.get(session.step), word);
        if (lines == null) {
            messenger.send(player, config.getTexts().getInvalid(), Map.of("answer", word));
            messenger.send(player, config.getTexts().getAnswers(), Map.of("answers", answerList(steps.get(session.step))));
            sounds.refused(player);
            return true;
        }
        // A refused command is logged and the remaining lines still run; the guide advances either
        // way.
        for (String line : lines) {
            String command = line.strip().replace("{player}", player.getName());
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (!command.isEmpty() && !commands.run(player, command)) {
                log.warning("Setup guide command refused for " + player.getName() + ": " + command);
            }
        }
        advance(session);
        return true;
    }

    /** Closes the player's guide without a word, as when they leave the server. */
    public void stop(UUID playerId) {
        sessions.remove(playerId);
    }

    /** Closes every guide left without an answer for longer than the configured timeout. */
    public void checkTimeouts() {
        long now = System.currentTimeMillis();
        // 300 seconds gives 300000 ms; zero or negative closes every guide at the next check.
        long limit = Math.max(0, config.getTimeoutSeconds()) * 1000L;
        // A snapshot, so closing sessions does not disturb the walk.
        for (Session session : new ArrayList<>(sessions.values())) {
            if (now - session.lastAnswerMillis < limit) {
                continue;
            }
            // The two-argument remove closes only this session, not one reopened for the player
            // since the snapshot. Players who went offline are closed without a message.
            if (sessions.remove(session.player.getUniqueId(), session) && session.player.isOnline()) {
                messenger.send(session.player, config.getTexts().getTimedOut(), Map.of());
                sounds.refused(session.player);
            }
        }
    }

    /**
     * Past the last step the guide completes instead of showing an index out of range.
     */
    private void advance(Session session) {
        session.step++;
        if (session.step >= steps().size()) {
            complete(session);
            return;
        }
        show(session);
    }

    private void complete(Session session) {
        // Only the call that removes the session sends the finish line and runs onFinish, so both
        // happen at most once per guide.
        if (!sessions.remove(session.player.getUniqueId(), session)) {
            return;
        }
        messenger.send(session.player, config.getTexts().getFinished(), Map.of());
        sounds.finished(session.player);
        log.info(session.player.getName() + " finished the setup guide.");
        if (session.onFinish != null) {
            session.onFinish.run();
        }
    }

    /**
     * Expects session.step within the steps. The number shown is 1-based, so index 0 of 3 reads
     * "Step 1/3".
     */
    private void show(Session session) {
        List<TutorialConfig.Step> steps = steps();
        TutorialConfig.Step step = steps.get(session.step);
        messenger.send(session.player, config.getTexts().getStep(), Map.of(
                "step", String.valueOf(session.step + 1),
                "total", String.valueOf(steps.size()),
                "prompt", step.getPrompt() == null ? "" : step.getPrompt()));
        messenger.send(session.player, config.getTexts().getAnswers(), Map.of("answers", answerList(step)));
        sounds.step(session.player);
    }

    /** The commands of the answer matching {@code word} (case ignored), or null for no such answer. */
    private static List<String> commandsFor(TutorialConfig.Step step, String word) {
        if (step.getAnswers() == null) {
            return null;
        }
        // Locale.ROOT keeps case folding the same whatever the server's locale.
        String wanted = word.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, List<String>> answer : step.getAnswers().entrySet()) {
            if (answer.getKey() != null && answer.getKey().toLowerCase(Locale.ROOT).equals(wanted)) {
                return answer.getValue() == null ? List.of() : answer.getValue();
            }
        }
        return null;
    }

    private String answerList(TutorialConfig.Step step) {
        List<String> words = new ArrayList<>();
        if (step.getAnswers() != null) {
            words.addAll(step.getAnswers().keySet());
        }
        // Skip and cancel always end the list, after the step's own answers in map order.
        words.add(config.getSkipWord());
        words.add(config.getCancelWord());
        return String.join(", ", words);
    }

    private List<TutorialConfig.Step> steps() {
        return config.getSteps() == null ? List.of() : config.getSteps();
    }
}
