package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagCooldownStore;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;

/**
 * The feedback of players in limbo: held by a headstart or waiting to respawn. In the lobby's final
 * titled seconds ({@code settings.match.leaving.limbo-countdown-*}) they see a title with the seconds
 * left (in ranked matches the subtitle comes from the ranked layer) and hear a tick, at most once a
 * second; while several are held the match hears how long they wait, every
 * {@code limbo-broadcast-interval} seconds.
 */
public final class LimboFeedbackService {
    /** What the feedback reads. */
    public record LimboReads(MatchStore store, PlayerStateStore playerStates, MatchSettingsFacade match,
                             TagCooldownStore cooldowns, TaskScheduler tasks) {}

    /** The texts and sounds the feedback is drawn with. */
    public record LimboTexts(MessageService messages, ManhuntMessages manhunt, MatchMessaging messaging,
                             SoundService sounds, JManhuntLogger log) {}

    /** Minimum time between two ticks to one player. */
    static final long TICK_COOLDOWN_MILLIS = 900L;
    /**
     * No fade, and it stays 1100 ms, longer than the one-second step, so each second's title is
     * still up when the next one replaces it.
     */
    private static final Title.Times TIMES = Title.Times.times(Duration.ZERO, Duration.ofMillis(1100), Duration.ZERO);

    private final LimboReads reads;
    private final LimboTexts texts;
    /** The ranked layer's subtitle for a viewer, null or empty outside ranked matches; unset until wired. */
    private Function<Player, Component> titleSubtitles;

    public LimboFeedbackService(LimboReads reads, LimboTexts texts) {
        this.reads = reads;
        this.texts = texts;
    }

    /** Late-wires the ranked subtitle source. */
    public void setTitleSubtitles(Function<Player, Component> subtitles) {
        this.titleSubtitles = subtitles;
    }

    /** A headstart second of the players it holds, of side {@code heldSide}. */
    public void showHolds(GameInstance instance, Role heldSide, List<Player> held, int secondsLeft) {
        // Offline held players get no title and are not counted in the broadcast.
        List<Player> waiting = held.stream().filter(Player::isOnline).toList();
        waiting.forEach(player -> showHold(player, secondsLeft));
        int interval = reads.match().limboBroadcastInterval(instance.originLobbyId());
        // The broadcast needs at least two online held players and a positive interval. With
        // interval 10 it goes out at 30, 20 and 10 seconds left, and at 0 too. It is not bounded
        // by the titled-seconds window.
        if (waiting.size() > 1 && interval > 0 && secondsLeft % interval == 0) {
            texts.messaging().sendToInstance(instance, cfg -> cfg.getManhunt().getLimboBroadcast(), Map.of(
                    "count", String.valueOf(waiting.size()), "role", texts.messages().rolePlural(heldSide),
                    "seconds", String.valueOf(secondsLeft)));
        }
    }

    /** A held player's second: the headstart title with the seconds left. */
    public void showHold(Player player, int secondsLeft) {
        ManhuntMessages view = texts.messages().viewFor(player).getManhunt();
        show(player, view.getHoldTitle(), view.getHoldSubtitle(), secondsLeft);
    }

    /** A respawning player's second: the respawn title with the seconds left. */
    public void showRespawn(Player player, int secondsLeft) {
        ManhuntMessages view = texts.messages().viewFor(player).getManhunt();
        show(player, view.getRespawnTitle(), view.getRespawnSubtitle(), secondsLeft);
    }

    private void show(Player player, String title, String subtitle, int secondsLeft) {
        var instance = reads.store().instanceOf(player.getUniqueId());
        // Limbo is a match's: a player out of every match sees none of it.
        if (instance.isEmpty() || secondsLeft > reads.match().limboTitledSeconds(instance.get().originLobbyId())) {
            return;
        }
        Map<String, String> values = Map.of("seconds", String.valueOf(secondsLeft));
        Component sub = rankedSubtitle(player);
        // The ranked subtitle wins only when it is non-null and non-empty; otherwise the
        // configured subtitle is filled with the seconds.
        if (sub == null || Component.empty().equals(sub)) {
            sub = texts.messages().componentRaw(subtitle, values);
        }
        player.showTitle(Title.title(texts.messages().componentRaw(title, values), sub, TIMES));
        // The instance is present past the check above, so the -1 fallback is not reached.
        long matchId = instance.map(GameInstance::matchId).orElse(-1L);
        // The cooldown key is per match and player: the title is redrawn on every call, but the
        // tick sounds at most once every 900 ms.
        if (reads.cooldowns().tryUse(matchId, "limbo:" + player.getUniqueId(), System.currentTimeMillis(),
                TICK_COOLDOWN_MILLIS)) {
            texts.sounds().playNeutralSound(player);
        }
    }

    private Component rankedSubtitle(Player player) {
        if (titleSubtitles == null) {
            return null;
        }
        // A failing ranked layer is logged and falls back to the plain subtitle instead of
        // breaking the countdown.
        try {
            return titleSubtitles.apply(player);
        } catch (RuntimeException broken) {
            texts.log().warning("Ranked subtitle failed: " + broken.getMessage());
            return null;
        }
    }

    /** Clears the limbo title of a released player. */
    public void clear(Player player) {
        // An empty title with zero fade and stay times replaces whatever countdown title is shown.
        player.showTitle(Title.title(Component.empty(), Component.empty(), Title.Times.times(
                Duration.ZERO, Duration.ZERO, Duration.ZERO)));
    }
}
