package com.syvolor.jmanhunt.match.prestart;

import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.CountdownService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.LimboFeedbackService;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.lifecycle.MatchStartService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.GameMode;
import org.bukkit.Registry;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * The time between a match's start and its game, and the headstarts after it. With
 * start-on-damage the match waits (with reminders) until a speedrunner hits a hunter, or until its
 * wait expires (cancel or start, as set); otherwise the game begins at once. Once it begins, each
 * side with a headstart holds the other side's players at their spot for the headstart's length.
 */
public final class PrestartService {
    /** The headstart and start settings. */
    public record PrestartConfig(MatchSettings.Headstarts headstarts, MatchSettingsFacade match,
                                 PlayersSettingsFacade players, OverrideService overrides,
                                 MatchSettings.HeadstartRestrictions restrictions) {}

    /** The services the prestart drives. */
    public record PrestartServices(PlayerStateStore playerStates, StatsManager stats,
                                   GameStateCommandManager stateCommands, MatchStore store, MatchControl control,
                                   FakeSpectatorService fakes, TaskScheduler tasks, CountdownService countdowns,
                                   LimboFeedbackService limbo, Supplier<MatchStartService> starts,
                                   JManhuntLogger log) {}

    /** Override paths of the start-on-damage wait. */
    static final String ON_DAMAGE_DELAY = "settings.match.start.start-on-speedrunner-damage.delay-seconds";
    /**
     * Override paths read per lobby by begin and expire.
     */
    static final String ON_DAMAGE_EXPIRE = "settings.match.start.start-on-speedrunner-damage.on-expire";
    static final String ON_DAMAGE_REMINDER = "settings.match.start.start-on-speedrunner-damage.reminder-interval";

    private final PrestartConfig config;
    private final PrestartServices services;
    private final MessageService messages;
    private final MatchMessaging messaging;
    /** Matches waiting for the first hit, with their reminder/expiry timer. */
    private final Map<Long, BukkitTask> waiting = new HashMap<>();

    public PrestartService(PrestartConfig config, PrestartServices services, MessageService messages,
                           MatchMessaging messaging, ManhuntMessages manhunt) {
        this.config = config;
        this.services = services;
        this.messages = messages;
        this.messaging = messaging;
        // The texts are read per viewer through the messaging facade, so the global manhunt view
        // is not kept.
    }

    /** Whether the match still waits for its first hit. */
    public boolean isWaiting(GameInstance instance) {
        return waiting.containsKey(instance.matchId());
    }

    /**
     * Runs the prestart of a freshly placed match: waits for the first hit when the lobby starts on
     * damage, else begins the game at once.
     */
    public void begin(GameInstance instance, List<Player> participants) {
        int lobbyId = instance.originLobbyId();
        // Without start-on-damage no wait entry is made, so isWaiting stays false for this match.
        if (!config.match().startOnDamageEnabled(lobbyId)) {
            services.starts().get().beginGame(instance);
            return;
        }
        // The default of -1 means no expiry: the match waits until a first hit or until it stops.
        int delay = config.overrides().getInt(lobbyId, ON_DAMAGE_DELAY, -1);
        // At least 1, since the reminder check divides by it; 0 would make the modulo fail.
        int reminder = Math.max(1, config.overrides().getInt(lobbyId, ON_DAMAGE_REMINDER, 30));
        long matchId = instance.matchId();
        // An array so the timer lambda can count up; waited counts seconds.
        int[] waited = {0};
        // Every 20 ticks, first after one second. With delay 120 and reminder 30: reminders at 30,
        // 60 and 90 seconds, expiry at 120 with no reminder then.
        waiting.put(matchId, services.tasks().runTimer(() -> {
            waited[0]++;
            if (delay >= 0 && waited[0] >= delay) {
                expire(instance);
            } else if (waited[0] % reminder == 0) {
                messaging.sendToInstance(instance, cfg -> cfg.getManhunt().getStartOnDamageReminder(), Map.of());
            }
        }, 20L, 20L));
        // The first reminder goes out right away; the timer sends the later ones.
        messaging.sendToInstance(instance, cfg -> cfg.getManhunt().getStartOnDamageReminder(), Map.of());
    }

    // The wait ran out: start anyway when set to START, else cancel.
    private void expire(GameInstance instance) {
        // Stopped first so the timer does not fire again and a later onFirstHit finds no wait and
        // returns false.
        stopWaiting(instance.matchId());
        // Defaults to CANCEL; only "START", in any letter case, begins the game, and any other
        // value cancels.
        String onExpire = config.overrides().getString(instance.originLobbyId(), ON_DAMAGE_EXPIRE, "CANCEL");
        if ("START".equalsIgnoreCase(onExpire)) {
            releaseWaiting(instance);
            services.starts().get().beginGame(instance);
        } else {
            services.control().cancel(instance);
        }
    }

    /**
     * A speedrunner hit a hunter: a match waiting for its first hit begins. True when this hit
     * began the game.
     */
    public boolean onFirstHit(GameInstance instance) {
        // Only the hit that removes the wait begins the game; later hits, or hits on a match that
        // was not waiting, return false.
        if (!stopWaiting(instance.matchId())) {
            return false;
        }
        releaseWaiting(instance);
        services.starts().get().beginGame(instance);
        return true;
    }

    // Players held in adventure mode during the wait go back to survival.
    private void releaseWaiting(GameInstance instance) {
        // Only lobbies that start in adventure mode; only players still in adventure are switched.
        if (!config.match().startInAdventureMode(instance.originLobbyId())) {
            return;
        }
        for (Player player : services.store().onlineParticipants(instance)) {
            if (player.getGameMode() == GameMode.ADVENTURE) {
                player.setGameMode(GameMode.SURVIVAL);
            }
        }
    }

    private boolean stopWaiting(long matchId) {
        BukkitTask task = waiting.remove(matchId);
        if (task == null) {
            return false;
        }
        task.cancel();
        return true;
    }

    /**
     * Arms the headstarts of a begun match: each side with a headstart holds the other side's
     * online participants at their current spot until it runs out.
     */
    public void startHeadstarts(GameInstance instance) {
        armSide(instance, Role.SPEEDRUNNER, config.headstarts().getSpeedrunner().isEnabled(),
                config.headstarts().getSpeedrunner().getDelaySeconds());
        armSide(instance, Role.HUNTER, config.headstarts().getHunter().isEnabled(),
                config.headstarts().getHunter().getDelaySeconds());
    }

    private void armSide(GameInstance instance, Role side, boolean enabled, int seconds) {
        // Disabled or non-positive seconds: the side is never armed.
        if (!enabled || seconds <= 0) {
            return;
        }
        HeadstartState state = instance.headstart(side);
        List<Player> held = new ArrayList<>();
        for (Player player : services.store().onlineParticipants(instance)) {
            // A side holds the opposite side's players, so a speedrunner headstart holds the
            // hunters.
            if (services.playerStates().role(player) == side.opposite()) {
                held.add(player);
                // The return point is a copy of where the player stands at arming time.
                state.returnPoints().put(player.getUniqueId(), player.getLocation().clone());
            }
        }
        // With no one to hold the state stays unarmed and no message or countdown starts.
        if (held.isEmpty()) {
            return;
        }
        MatchSettings.HeadstartRestrictions restrictions = config.restrictions();
        boolean traversal = restrictions.isEnabled() && restrictions.getTraversal().isEnabled();
        // A null anchor keeps personal points; a radius of 0 leaves movement unrestricted.
        state.arm(null, traversal ? restrictions.getTraversal().getMaxDistance() : 0.0);
        PotionEffectType effect = holdEffect();
        for (Player player : held) {
            // The waiting side waits as fake spectators.
            services.fakes().enable(player);
            if (effect != null) {
                // The effect runs one second past the hold: 10 seconds gives 220 ticks. A negative
                // amplifier is raised to 0; no ambient, no particles, icon shown.
                player.addPotionEffect(new PotionEffect(effect, seconds * 20 + 20,
                        Math.max(0, restrictions.getEffects().getAmplifier()), false, false, true));
            }
        }
        messaging.sendToInstance(instance, cfg -> cfg.getManhunt().getHeadstartStarted(),
                cfg -> Map.of("role", messages.rolePlural(side), "seconds", String.valueOf(seconds)));
        // A player let go early (left the match, or now watches it) drops out of the titles and the count.
        services.countdowns().start(countdownKey(instance, side), seconds,
                left -> services.limbo().showHolds(instance, side.opposite(), stillHeld(state, held), left),
                () -> release(instance, side, stillHeld(state, held), effect));
    }

    /**
     * Players removed from the return points, for example by letGo, drop out of the list.
     */
    private static List<Player> stillHeld(HeadstartState state, List<Player> held) {
        return held.stream().filter(player -> state.returnPoints().containsKey(player.getUniqueId())).toList();
    }

    private PotionEffectType holdEffect() {
        MatchSettings.Effects effects = config.restrictions().getEffects();
        if (!config.restrictions().isEnabled() || !effects.isEnabled()) {
            return null;
        }
        // Trimmed and lower-cased, so " SPEED " becomes "speed", which NamespacedKey.fromString
        // reads in the minecraft namespace; an empty name or a key that fails to parse gives no
        // effect.
        String name = effects.getEffect().trim().toLowerCase(Locale.ROOT);
        NamespacedKey key = name.isEmpty() ? null : NamespacedKey.fromString(name);
        PotionEffectType type = key == null ? null : Registry.EFFECT.get(key);
        if (type == null) {
            // Logged on each lookup, so an unknown name warns at every arming and every letGo.
            services.log().warning("Unknown headstart effect '" + effects.getEffect() + "'; holding without it.");
        }
        return type;
    }

    private void release(GameInstance instance, Role side, List<Player> held, PotionEffectType effect) {
        // The held list was filtered before this call, so clearing the points here does not empty
        // it.
        instance.headstart(side).release();
        for (Player player : held) {
            if (!player.isOnline()) {
                continue;
            }
            unhold(player, effect);
        }
        // An ended or ending match gets no release message and no after-commands.
        if (!instance.active() || instance.ending()) {
            return;
        }
        messaging.sendToInstance(instance, cfg -> cfg.getManhunt().getHeadstartOver(),
                cfg -> Map.of("role", messages.rolePlural(side.opposite())));
        services.stateCommands().runAfterForUnheld(instance.matchId());
    }

    private void unhold(Player player, PotionEffectType effect) {
        if (effect != null) {
            player.removePotionEffect(effect);
        }
        services.fakes().disable(player);
        services.limbo().clear(player);
    }

    /**
     * Lets the player out of the match's running headstart holds at once, as their release would:
     * they leave the match or turn spectator.
     */
    public void letGo(GameInstance instance, Player player) {
        for (Role side : List.of(Role.SPEEDRUNNER, Role.HUNTER)) {
            // Removal returns non-null only when that side held the player, so only real holds are
            // undone.
            if (instance.headstart(side).returnPoints().remove(player.getUniqueId()) != null) {
                // The effect is looked up again from the settings at this moment.
                unhold(player, holdEffect());
            }
        }
    }

    /** Stops the match's wait and headstarts (the match ends). */
    public void stop(GameInstance instance) {
        stopWaiting(instance.matchId());
        for (Role side : List.of(Role.SPEEDRUNNER, Role.HUNTER)) {
            // Cancelling the countdown means its release callback, message and after-commands
            // never run for this match.
            services.countdowns().cancel(countdownKey(instance, side));
            HeadstartState state = instance.headstart(side);
            // Guarded for a side whose state is null.
            if (state != null) {
                state.release();
            }
        }
    }

    /** Whether the player is held by a running headstart of their match. */
    public boolean isHeld(UUID playerId) {
        return services.store().instanceOf(playerId).map(i -> i.isHeadstartHeld(playerId)).orElse(false);
    }

    private static String countdownKey(GameInstance instance, Role side) {
        // Match id and side both go into the key, so the two sides of every match count down
        // separately.
        return "headstart:" + instance.matchId() + ":" + side.name();
    }
}
