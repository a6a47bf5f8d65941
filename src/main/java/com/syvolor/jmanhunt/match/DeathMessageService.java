package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageOverrides;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.Plurals;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.TranslationArgument;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.entity.Player;

/**
 * The death broadcast. {@link #announceDeath} reads the attributed
 * {@link KillAttributionService.KillResolution} and the lives the victim has left, sends the
 * chat line and plays a sound (elimination, kill, friendly fire or natural death). Every
 * broadcast is scoped to the victim's instance and routed through {@link MatchMessaging}.
 */
public final class DeathMessageService {

    /**
     * Everything a death announcement needs.
     *
     * @param quiet  suppress the chat line alone while still playing the sound.
     * @param silent suppress both the chat line and the sound.
     * @param vanillaMessage the vanilla death message for a {@code NATURAL} death, or null
     *               when there is none.
     */
    public record KillFeedback(GameInstance instance,
                               Player victim,
                               Role victimRole,
                               KillAttributionService.KillResolution resolution,
                               int livesLeft,
                               boolean unlimitedLives,
                               boolean quiet,
                               boolean silent,
                               Component vanillaMessage) {
    }

    public record DeathTexts(MatchMessaging messaging, MessageService messages, GameMessages gameTexts) {
    }

    /** Line used when every kill pool is empty. */
    static final String EMPTY_POOL_LINE = "was slain by";

    /** Cream (#E0D0C8) for vanilla death text. */
    private static final TextColor PLAIN = TextColor.color(0xE0D0C8);
    /** Pure white (#FFFFFF), the accent on an uppercase word. */
    private static final TextColor HIGHLIGHT = TextColor.color(0xFFFFFF);



    private final DeathTexts texts;
    private final PlayerStateStore states;
    private final BooleanSupplier friendlyFireBroadcasts;
    private final Random random;
    private final JManhuntLogger log;

    private final Set<String> warnedPools = new HashSet<>();

    public DeathMessageService(DeathTexts texts,
                               PlayerStateStore states,
                               BooleanSupplier friendlyFireBroadcasts,
                               Random random,
                               JManhuntLogger log) {
        this.texts = texts;
        this.states = states;
        this.friendlyFireBroadcasts = friendlyFireBroadcasts;
        this.random = random;
        this.log = log;
    }

    /**
     * Send the death broadcast, reading the attributed resolution, and play the sound,
     * scoped to the victim's instance. A {@code silent} feedback skips both.
     */
    public void announceDeath(KillFeedback feedback) {
        // Silent overrides quiet: nothing is sent, not even the sound.
        if (feedback.silent()) return;
        if (!feedback.quiet()) announceLine(feedback);
        playFeedbackSound(feedback);
    }

    /** Pick the chat line style from the resolution kind. */
    private void announceLine(KillFeedback feedback) {
        switch (feedback.resolution().kind()) {
            case NATURAL -> naturalLine(feedback);
            case SELF -> selfLine(feedback);
            case VANILLA, STRUGGLE -> killLine(feedback);
        }
    }

    private void killLine(KillFeedback feedback) {
        KillAttributionService.KillResolution resolution = feedback.resolution();
        Role killerRole = states.role(resolution.killerId());
        boolean eliminated = eliminated(feedback);
        boolean friendlyFire = isFriendlyFireKillBroadcast(killerRole, feedback);
        texts.messaging().sendToInstance(feedback.instance(),
                cfg -> cfg.getGame().getKill().getFormat(),
                cfg -> killValues(feedback, killerRole, eliminated, friendlyFire, cfg.getGame(), cfg));
    }

    private Map<String, String> killValues(KillFeedback feedback,
                                           Role killerRole,
                                           boolean eliminated,
                                           boolean friendlyFire,
                                           GameMessages gameTexts,
                                           MessagesConfig config) {
        GameMessages.Kill kill = gameTexts.getKill();
        String line;
        // Elimination overrides friendly fire and role buckets, and later drops the lives suffix.
        if (eliminated) {
            line = kill.getElim();
        } else if (friendlyFire) {
            line = roll(feedback, kill.getFriendlyFireLines(),
                    "game.kill.friendly-fire-lines", kill.getFallbackLines());
        } else {
            line = bucketLine(feedback, feedback.victimRole(), killerRole, kill);
        }
        String suffix = eliminated ? "" : suffixFor(feedback.livesLeft(), feedback.unlimitedLives(),
                gameTexts.getDeathSuffixLife(), gameTexts.getDeathSuffixLives(), gameTexts.getDeathSuffixLeft(),
                texts.messages().numberWord(feedback.livesLeft(), config));
        return Map.of(
                "victim", metaValue(gameTexts, texts.messages(), feedback.victimRole(), feedback.victim().getName(), config),
                "message", line,
                "killer", metaValue(gameTexts, texts.messages(), killerRole,
                        feedback.resolution().killerName(), config),
                "suffix", suffix);
    }

    /** Runner/hunter bucket when the roles match one; otherwise the fallback pool. */
    private String bucketLine(KillFeedback feedback,
                              Role victimRole,
                              Role killerRole,
                              GameMessages.Kill kill) {
        // Only cross-role kills get a role pool; same-role, self and non-participant pairs use the
        // fallback pool.
        if (victimRole == Role.SPEEDRUNNER && killerRole == Role.HUNTER) {
            return roll(feedback, kill.getRunnerVictimLines(),
                    "game.kill.runner-victim-lines", kill.getFallbackLines());
        } else if (victimRole == Role.HUNTER && killerRole == Role.SPEEDRUNNER) {
            return roll(feedback, kill.getHunterVictimLines(),
                    "game.kill.hunter-victim-lines", kill.getFallbackLines());
        }
        // The fallback pool is passed as its own fallback, so an empty fallback goes straight to
        // EMPTY_POOL_LINE.
        return roll(feedback, kill.getFallbackLines(),
                "game.kill.fallback-lines", kill.getFallbackLines());
    }

    private void selfLine(KillFeedback feedback) {
        texts.messaging().sendToInstance(feedback.instance(),
                cfg -> cfg.getGame().getKill().getSelfFormat(), cfg -> {
                    GameMessages.Kill kill = cfg.getGame().getKill();
                    String reason = eliminated(feedback) ? kill.getSelfElim()
                            : roll(feedback, kill.getSelfLines(),
                                    "game.kill.self-lines", kill.getFallbackLines());
                    return Map.of(
                            "player", metaValue(cfg.getGame(), texts.messages(), feedback.victimRole(),
                                    feedback.victim().getName(), cfg),
                            "message", reason);
                });
    }

    /**
     * A natural death. When a vanilla death message is present it is re-dressed with the
     * victim's styled name and highlighted uppercase words; otherwise the configured
     * natural fallback line is sent.
     */
    private void naturalLine(KillFeedback feedback) {
        Component vanilla = feedback.vanillaMessage();
        if (vanilla == null) {
            texts.messaging().sendToInstance(feedback.instance(),
                    cfg -> cfg.getGame().getKill().getNaturalFallback(),
                    cfg -> Map.of("victim", metaValue(cfg.getGame(), texts.messages(), feedback.victimRole(),
                            feedback.victim().getName(), cfg)));
            return;
        }
        texts.messaging().sendToInstanceComponent(feedback.instance(), cfg -> naturalComponent(feedback, vanilla, cfg));
    }

    private Component naturalComponent(KillFeedback feedback, Component vanilla, MessagesConfig cfg) {
        String name = feedback.victim().getName();
        Component coloredName = texts.messages().componentRaw(metaValue(cfg.getGame(), texts.messages(),
                feedback.victimRole(), feedback.victim().getName(), cfg), Map.of());
        // Swap only the victim's literal name for the styled one.
        Component swapped = vanilla.replaceText(builder -> builder
                .matchLiteral(name)
                .replacement(coloredName));
        // Leave the vanilla line untouched when the victim's name was not found in it.
        Component body = swapped.equals(vanilla) ? vanilla : highlightUppercaseWords(swapped).colorIfAbsent(PLAIN);
        return texts.messages().componentRaw("{prefix}", Map.of()).append(body);
    }

    /**
     * Highlight the uppercase-led words of a vanilla death line. Walks translatable arguments
     * and the whole child tree, splitting the content of every color-less
     * {@link TextComponent}, so already colored parts keep their color.
     */
    static Component highlightUppercaseWords(Component component) {
        Component mapped = component;
        if (mapped instanceof TranslatableComponent translatable) {
            List<TranslationArgument> args = new ArrayList<>();
            for (TranslationArgument arg : translatable.arguments()) {
                if (arg.value() instanceof Component argComponent) {
                    args.add(TranslationArgument.component(highlightArg(argComponent)));
                } else {
                    // Non-component arguments are kept as they are.
                    args.add(arg);
                }
            }
            mapped = translatable.arguments(args);
        }

        List<Component> children = new ArrayList<>();
        for (Component child : mapped.children()) children.add(highlightUppercaseWords(child));
        mapped = mapped.children(children);

        // Colored text is skipped so highlighting never overrides a color set by the line.
        if (mapped instanceof TextComponent text && text.color() == null) {
            return highlightWords(text);
        }
        return mapped;
    }

    /**
     * Highlight a translation argument: recurse into it, and color an uncolored vanilla
     * entity/item/block name key with the accent.
     */
    private static Component highlightArg(Component arg) {
        Component mapped = highlightUppercaseWords(arg);
        // The name key is tinted only when uncolored, so an explicit color on the argument wins.
        if (mapped instanceof TranslatableComponent translatable
                && translatable.color() == null && isVanillaNameKey(translatable.key())) {
            return translatable.color(HIGHLIGHT);
        }
        return mapped;
    }

    /** True for a vanilla entity, item or block translation key. */
    private static boolean isVanillaNameKey(String key) {
        return key.startsWith("entity.minecraft.") || key.startsWith("item.minecraft.") || key.startsWith("block.minecraft.");
    }

    /**
     * Recolor only the uppercase-led words of a color-less {@link TextComponent}, keeping the
     * rest of its text and its children. Returns the component unchanged when the content has
     * no uppercase word.
     */
    private static Component highlightWords(TextComponent text) {
        Matcher runs = WORD_OR_GAP.matcher(text.content());
        List<Component> pieces = new ArrayList<>();
        StringBuilder plain = new StringBuilder();
        boolean boosted = false;
        while (runs.find()) {
            String run = runs.group();
            if (startsUppercaseWord(run)) {
                if (plain.length() > 0) {
                    pieces.add(plainPiece(text, plain.toString()));
                    plain.setLength(0);
                }
                pieces.add(highlightPiece(text, run));
                boosted = true;
            } else {
                plain.append(run);
            }
        }
        // With no uppercase word the component is returned as is, children included, instead of
        // being rebuilt.
        if (!boosted) return text;
        // Trailing lowercase text after the last highlighted word must be flushed here or it would
        // be lost.
        if (plain.length() > 0) pieces.add(plainPiece(text, plain.toString()));

        // Keep the component's own children, appended after the content pieces.
        return Component.text()
                .style(text.style())
                .append(pieces)
                .append(text.children())
                .build();
    }

    // Word-or-whitespace runs, so an uppercase word is recolored without touching the
    // surrounding spaces.
    private static final Pattern WORD_OR_GAP = Pattern.compile("\\S+|\\s+");

    /** A run in the component's own style. */
    private static Component plainPiece(TextComponent text, String run) {
        return Component.text().content(run).style(text.style()).build();
    }

    /** A run in the component's style tinted to the white accent. */
    private static Component highlightPiece(TextComponent text, String run) {
        return Component.text().content(run).style(text.style()).color(HIGHLIGHT).build();
    }

    /** True when the run leads with an uppercase letter. */
    private static boolean startsUppercaseWord(String run) {
        // Runs include whitespace, which never counts as uppercase, so gaps stay plain.
        return !run.isEmpty() && Character.isUpperCase(run.charAt(0));
    }

    private void playFeedbackSound(KillFeedback feedback) {
        // Elimination takes precedence over the kind, so a self or natural elimination still plays
        // the eliminated sound.
        String key = eliminated(feedback) ? elimSound(feedback.victimRole()) : switch (feedback.resolution().kind()) {
            case NATURAL, SELF -> naturalSound(feedback.victimRole());
            case VANILLA, STRUGGLE -> killSound(feedback);
        };
        texts.messaging().playInstanceSound(feedback.instance(), key);
    }

    /** A broadcast friendly-fire kill plays the friendly-fire sound instead of the role sound. */
    private String killSound(KillFeedback feedback) {
        Role killerRole = states.role(feedback.resolution().killerId());
        return isFriendlyFireKillBroadcast(killerRole, feedback)
                ? "game.friendly-fire"
                : feedback.victimRole() == Role.HUNTER ? "game.hunter-killed" : "game.speedrunner-killed";
    }

    private boolean isFriendlyFireKillBroadcast(Role killerRole, KillFeedback feedback) {
        // A player killing themself is never friendly fire, even though their role equals the
        // victim's.
        boolean selfKill = feedback.resolution().killerId().equals(feedback.victim().getUniqueId());
        // Friendly-fire lines and sounds are used only while the broadcast toggle is on; otherwise
        // the normal role bucket applies.
        return isFriendlyFireKill(killerRole, feedback.victimRole(), selfKill)
                && friendlyFireBroadcasts.getAsBoolean();
    }

    private static String naturalSound(Role victimRole) {
        return victimRole == Role.HUNTER ? "game.hunter-natural-death" : "game.speedrunner-natural-death";
    }

    private static String elimSound(Role victimRole) {
        return victimRole == Role.HUNTER ? "game.hunter-eliminated" : "game.speedrunner-eliminated";
    }

    /** Eliminated when lives are limited and none are left. */
    private static boolean eliminated(KillFeedback feedback) {
        // A count of zero or below means eliminated only with limited lives; unlimited never
        // eliminates.
        return !feedback.unlimitedLives() && feedback.livesLeft() <= 0;
    }

    /**
     * Pick one line from a pool, honoring message overrides. An empty pool falls back to the
     * fallback pool, and when that is empty too, to "was slain by". Each empty pool is warned
     * about once.
     */
    private String roll(KillFeedback feedback, List<String> pool, String path, List<String> fallbackPool) {
        // An override list replaces the configured pool for the instance's origin lobby; a null or
        // empty result counts as empty.
        List<String> effective = overridden(feedback, pool, path);
        if (effective != null && !effective.isEmpty()) {
            return effective.get(random.nextInt(effective.size()));
        }
        // Warned once per pool path for the service's lifetime, however often the pool is rolled.
        warnPoolEmpty(path, "using game.kill.fallback-lines");
        List<String> fallback = overridden(feedback, fallbackPool, "game.kill.fallback-lines");
        if (fallback == null || fallback.isEmpty()) {
            warnPoolEmpty("game.kill.fallback-lines", "using '" + EMPTY_POOL_LINE + "'");
            return EMPTY_POOL_LINE;
        }
        return fallback.get(random.nextInt(fallback.size()));
    }

    /**
     * Returns the pool unchanged when there is no server config, no override, or reading it throws
     * a RuntimeException.
     */
    private List<String> overridden(KillFeedback feedback, List<String> pool, String path) {
        // Any failure while reading overrides falls back to the given pool.
        try {
            MessagesConfig cfg = texts.messages().serverConfig();
            if (cfg == null) return pool;
            List<String> override = MessageOverrides.strings(cfg.getOverrides(),
                    feedback.instance().originLobbyId(), path.split("\\."));
            return override.isEmpty() ? pool : override;
        } catch (RuntimeException broken) {
            return pool;
        }
    }

    private void warnPoolEmpty(String path, String detail) {
        // Set.add is false for a path already seen, which limits the warning to once per path.
        if (warnedPools.add(path)) {
            log.warning("Kill message pool '" + path + "' is empty; " + detail + ".");
        }
    }

    /** The lives-left suffix, shown only with limited lives and 1 to 5 lives left. */
    static String suffixFor(int livesLeft, boolean unlimitedLives, String life, String lives, String left,
                                    String countWord) {
        // Only 1 to 5 lives get a suffix, so 0 or 6+ lives, or unlimited lives, show nothing.
        if (unlimitedLives || livesLeft > 5 || livesLeft <= 0) return "";
        // Example: 2 lives left gives " ({brandcolor}two{plain-color} lives left)" when the count
        // word is "two" and the plural picks "lives".
        return " ({brandcolor}" + countWord + "{plain-color} "
                + Plurals.pick(livesLeft, life, lives) + " " + left + ")";
    }

    /** Apply the {@code {role}} / {@code {player}} substitution for the player meta. */
    public static String metaValue(GameMessages messages,
                                   MessageService messageService,
                                   Role role,
                                   String name) {
        return messages.getPlayerMeta()
                .replace("{role}", messageService.roleName(role))
                .replace("{player}", name);
    }

    /**
     * Same as {@link #metaValue(GameMessages, MessageService, Role, String)}, resolving the
     * role name against the given configuration.
     */
    public static String metaValue(GameMessages messages,
                                   MessageService messageService,
                                   Role role,
                                   String name,
                                   MessagesConfig cfg) {
        return messages.getPlayerMeta()
                .replace("{role}", messageService.roleName(role, cfg))
                .replace("{player}", name);
    }

    /**
     * Test whether a kill is friendly fire.
     *
     * @param killerRole The role of the player who killed.
     * @param victimRole The role of the player who died.
     * @param selfKill True if the player killed themself.
     * @return True if this death counts as friendly fire.
     */
    static boolean isFriendlyFireKill(Role killerRole, Role victimRole, boolean selfKill) {
        // Needs a participant killer, so two non-participants of the same role never count; the
        // killer role must not be null.
        return !selfKill && killerRole.isParticipant() && killerRole == victimRole;
    }
}
