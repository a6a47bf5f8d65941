package com.syvolor.jmanhunt.cinematic;

import com.syvolor.jmanhunt.api.PrepareHook;
import com.syvolor.jmanhunt.api.model.PrepareContext;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.match.CountdownService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.LimboFeedbackService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStartService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.message.CinematicMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.GameMode;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * The match start film: while a match prepares, its participants watch a camera flight over
 * the match cell, paced with narration lines, before they are placed. A double-shift vote
 * skips it. With the stagger on, the viewers stay held at the last camera spot while the match
 * places them, and then spawn in one by one at their placed spots, each with the start's catch-up
 * (the port {@link StaggerReleases} that {@link MatchStartService} drives). The film runs as the
 * last prepare step of {@link MatchStartService}; the cinematic is premium, so an edition refusing
 * paid content never films.
 */
public final class CinematicHooks implements StaggerReleases {

    /** The collaborators of the film, as MatchModule builds them. */
    public record HooksDeps(Edition edition, CinematicReads reads, Supplier<AnimationsConfig> animations,
            Runnable reloadAnimations, MatchStore store, WorldEngineService worldEngine,
            BukkitPluginHandle plugin, JManhuntLogger log, MatchStartService matchStart,
            CinematicMessenger narration, MatchSettingsFacade matchSettings, LimboFeedbackService limbo,
            SoundService sounds, MessageService messages, CountdownService countdowns,
            Function<Player, Role> roles) {}

    private final HooksDeps deps;
    /**
     * One generator serves the shot picks, the takes and the stagger order.
     */
    private final Random random = new Random();
    /**
     * At most one film per match id; play skips a match that already has one.
     */
    private final Map<Long, Film> films = new HashMap<>();
    /**
     * Each watching player's film. release removes the entry.
     */
    private final Map<UUID, Film> viewing = new HashMap<>();

    public CinematicHooks(HooksDeps deps) {
        this.deps = deps;
        // The film is the preparing tail: it runs after the add-on hooks and the cell preload,
        // right before the players are placed.
        deps.matchStart().setPrepareTail(this::prepareTail);
        // Building this object wires it into the match start.
        deps.matchStart().setStaggerReleases(this);
    }

    /** The held viewers of a film whose flight ended staggered; their release clock starts now. */
    @Override
    public Optional<StaggerBatch> beginStaggered(long matchId) {
        Film film = films.get(matchId);
        // Empty until the flight has ended staggered, and after the film has finished.
        if (film == null || film.finished || film.staggerOrder == null) {
            return Optional.empty();
        }
        // Opens stageArrival and staggerTick.
        film.releasing = true;
        return Optional.of(new StaggerBatch(matchId, film.lobbyId,
                film.staggerOrder.stream().map(Player::getUniqueId).toList()));
    }

    /**
     * Keeps a held viewer's placed spot (and the game mode the start gave them) for their release,
     * and gives the spot they wait at: the last camera spot, in spectator mode.
     */
    @Override
    public Optional<Location> stageArrival(long matchId, UUID player) {
        Film film = films.get(matchId);
        // Outside the release phase the start places the player in the usual way.
        Player viewer = film == null || !film.releasing ? null : film.viewers.get(player);
        if (viewer == null) {
            return Optional.empty();
        }
        // The match has just placed the viewer, so their current location is their arrival spot.
        film.arrivals.put(player, viewer.getLocation().clone());
        // A non-spectator mode from the start replaces the mode saved at entry, so release
        // restores it.
        if (viewer.getGameMode() != GameMode.SPECTATOR) {
            film.savedModes.put(player, viewer.getGameMode());
            viewer.setGameMode(GameMode.SPECTATOR);
        }
        // A copy, so callers cannot move the shared stage.
        return Optional.of(film.stage.clone());
    }

    @Override
    public void releaseStaggered(long matchId, UUID player) {
        Film film = films.get(matchId);
        Player viewer = film == null ? null : film.viewers.get(player);
        if (viewer != null) {
            film.release(viewer);
        }
    }

    /** Whether the player is watching a film; movement checks leave such a player alone. */
    public boolean cameraActive(Player player) {
        return player != null && viewing.containsKey(player.getUniqueId());
    }

    /** Re-reads animations.yml. */
    public void reload() {
        deps.reloadAnimations().run();
    }

    /**
     * A double-shift from a viewer: counts their skip vote once, and ends the film when the votes
     * reach the threshold of animations.yml.
     */
    public void voteSkip(Player player) {
        Film film = player == null ? null : viewing.get(player.getUniqueId());
        // Set.add returns false on a repeat, so each viewer counts once.
        if (film == null || film.finished || !film.votes.add(player.getUniqueId())) {
            return;
        }
        CinematicMessages texts = deps.messages().cinematicMessages();
        Map<String, String> counts = film.counts();
        deps.messages().messageRaw(player, texts.getSkipVotedChat(), counts);
        deps.sounds().playNeutralSound(player);
        // The needed count is recomputed from the viewers online now.
        if (film.votes.size() >= film.votesNeeded()) {
            for (Player viewer : film.onlineViewers()) {
                deps.messages().messageRaw(viewer, texts.getSkipAccepted());
            }
            finish(film);
        } else {
            film.showActionbars();
        }
    }

    /** A viewer left the server: their camera ends now, and an empty film ends. */
    public void leave(Player player) {
        Film film = player == null ? null : viewing.get(player.getUniqueId());
        if (film == null) {
            return;
        }
        film.release(player);
        film.votes.remove(player.getUniqueId());
        if (film.onlineViewers().isEmpty()) {
            finish(film);
        }
    }

    private List<PrepareHook> prepareTail() {
        // Checked at each match start, so a reload or an edition change applies to the next match.
        if (deps.edition().refusesPaidContent() || !deps.reads().enabled()) {
            return List.of();
        }
        return List.of(this::play);
    }

    /** Films the match of {@code context}; the stage completes when the film ends. */
    private CompletionStage<Void> play(PrepareContext context) {
        Optional<GameInstance> instance = deps.store().instance(context.matchId());
        // A second prepare of the same match does not start a second film.
        if (instance.isEmpty() || films.containsKey(context.matchId())) {
            return CompletableFuture.completedFuture(null);
        }
        List<Player> viewers = deps.store().onlineParticipants(instance.get());
        Optional<Location> center = instance.get().cellIndex().isPresent()
                ? deps.worldEngine().cellCenter(instance.get().cellIndex().getAsLong())
                : Optional.empty();
        // A match off the world engine has no cell to film, so it starts unfilmed.
        if (viewers.isEmpty() || center.isEmpty() || center.get().getWorld() == null) {
            return CompletableFuture.completedFuture(null);
        }
        Film film = new Film(context.matchId(), context.lobbyId(), center.get(), viewers);
        films.put(film.matchId, film);
        for (Player viewer : viewers) {
            film.enter(viewer);
        }
        // Every tick from tick 0, until finish cancels it.
        film.task = deps.plugin().runTimer(handle -> film.tick(), 0L, 1L);
        // The countdown gives the seconds left. With 10 seconds and 7 left, narrate(3) runs.
        deps.countdowns().start(film.countdownKey(), film.durationSeconds,
                secondsLeft -> film.narrate(film.durationSeconds - secondsLeft), () -> afterFlight(film));
        return film.done;
    }

    /**
     * The flight is over: a staggered film keeps its viewers held and lets the match place them
     * (the release follows from {@link #beginStaggered}), the others end at once.
     */
    private void afterFlight(Film film) {
        if (film.finished) {
            return;
        }
        // Staggering needs two or more online viewers; otherwise the film ends at once.
        if (!deps.reads().staggerEnabled() || film.onlineViewers().size() < 2) {
            finish(film);
            return;
        }
        film.beginStagger(deps.reads().staggerSeconds(), deps.reads().staggerOrder());
        // Completes the prepare stage without finishing the film. The match places the players
        // while the film holds them.
        film.done.complete(null);
    }

    private void finish(Film film) {
        if (film.finished) {
            return;
        }
        film.finished = true;
        // Stops the countdown, so afterFlight and narration no longer fire.
        deps.countdowns().cancel(film.countdownKey());
        if (film.task != null) {
            film.task.cancel();
        }
        // release removes from viewers, so this loops over a copy.
        for (Player viewer : List.copyOf(film.allViewers())) {
            film.release(viewer);
        }
        // Removes only if this film is still the match's entry.
        films.remove(film.matchId, film);
        // After a stagger, done is already complete and this does nothing.
        film.done.complete(null);
    }

    /** One running film: its viewers, their saved state, the shot list and the skip votes. */
    private final class Film {
        final long matchId;
        final int lobbyId;
        final Location center;
        final int durationSeconds;
        final long flightTicks;
        final List<CinematicShots.Shot> shots;
        /** Each angle's take, planned when its segment begins. */
        final CinematicShots.Take[] takes;
        final Map<UUID, Player> viewers = new HashMap<>();
        final Map<UUID, GameMode> savedModes = new HashMap<>();
        final Map<UUID, Location> savedSpots = new HashMap<>();
        /** Where the match placed each held viewer; a release goes there instead of back. */
        final Map<UUID, Location> arrivals = new HashMap<>();
        final Set<UUID> votes = new LinkedHashSet<>();
        final Map<Integer, String> lines = new HashMap<>();
        final CompletableFuture<Void> done = new CompletableFuture<>();
        final double groundY;
        BukkitTask task;
        long tick;
        boolean finished;
        /** Release order and progress once the stagger began; null during the flight. */
        List<Player> staggerOrder;
        /** The last camera spot, where held viewers wait for their release. */
        Location stage;
        /** Whether the match placed the held viewers and the release clock runs. */
        boolean releasing;
        long staggerTicks;
        long staggerTick;
        int released;
        int soundBudget;
        int soundsPlayed;

        Film(long matchId, int lobbyId, Location center, List<Player> viewers) {
            this.matchId = matchId;
            this.lobbyId = lobbyId;
            this.center = center.clone();
            this.durationSeconds = deps.reads().durationSeconds();
            // 8 seconds gives 160 ticks.
            this.flightTicks = durationSeconds * 20L;
            this.shots = CinematicShots.pick(deps.reads().angleCount(), random);
            this.takes = new CinematicShots.Take[shots.size()];
            World world = center.getWorld();
            // The camera heights are taken from the highest motion-blocking block in the center
            // column.
            this.groundY = world.getHighestBlockYAt(center.getBlockX(), center.getBlockZ(), HeightMap.MOTION_BLOCKING);
            for (Player viewer : viewers) {
                this.viewers.put(viewer.getUniqueId(), viewer);
            }
            planNarration();
        }

        String countdownKey() {
            return "cinematic:" + matchId;
        }

        void enter(Player viewer) {
            viewing.put(viewer.getUniqueId(), this);
            // Mode and spot are saved before the switch to spectator, so release can restore them.
            savedModes.put(viewer.getUniqueId(), viewer.getGameMode());
            savedSpots.put(viewer.getUniqueId(), viewer.getLocation().clone());
            deps.limbo().clear(viewer);
            viewer.setGameMode(GameMode.SPECTATOR);
        }

        /**
         * Ends one viewer's camera: back to their own game mode and the spot they watched from,
         * or, once the match placed them, into the match at their spot with the start's catch-up.
         */
        void release(Player viewer) {
            UUID id = viewer.getUniqueId();
            // A second release for the same player finds no entry and returns.
            if (viewers.remove(id) == null) {
                return;
            }
            // Removes the entry only if it still points at this film.
            viewing.remove(id, this);
            GameMode mode = savedModes.remove(id);
            Location arrival = arrivals.remove(id);
            // A placed arrival wins over the spot the viewer watched from.
            Location spot = arrival != null ? arrival : savedSpots.remove(id);
            if (mode != null) {
                viewer.setGameMode(mode);
            }
            if (spot != null && viewer.isOnline()) {
                viewer.teleport(spot);
            }
            // Only placed viewers get the match start's catch-up.
            if (arrival != null && viewer.isOnline()) {
                deps.store().instance(matchId).ifPresent(
                        instance -> deps.matchStart().catchUpStaggerJoiners(instance, List.of(viewer)));
            }
        }

        List<Player> allViewers() {
            return new ArrayList<>(viewers.values());
        }

        List<Player> onlineViewers() {
            return viewers.values().stream().filter(Player::isOnline).toList();
        }

        int votesNeeded() {
            double threshold = deps.animations().get().getSkip().getThreshold();
            int total = onlineViewers().size();
            // The threshold is clamped to 0..1. With 0.5 and 5 online, ceil(2.5) = 3. A threshold
            // of 0 still needs 1.
            int needed = (int) Math.ceil(Math.max(0.0, Math.min(1.0, threshold)) * total);
            return Math.max(1, needed);
        }

        Map<String, String> counts() {
            // "total" is the votes needed, not the number of viewers.
            return Map.of("votes", String.valueOf(votes.size()), "total", String.valueOf(votesNeeded()));
        }

        void tick() {
            if (finished) {
                return;
            }
            // A match cancelled while preparing takes its film with it.
            if (deps.store().instance(matchId).isEmpty()) {
                finish(this);
                return;
            }
            // Once staggered, the camera stops and ticks drive the releases.
            if (staggerOrder != null) {
                staggerTick();
                return;
            }
            // With 200 flight ticks, 4 shots and tick 130: progress 0.65, segment 2, local 0.6.
            double progress = Math.min(1.0, (double) tick / flightTicks);
            // Keeps the last segment at progress 1.0.
            int segment = Math.min(shots.size() - 1, (int) (progress * shots.size()));
            double local = progress * shots.size() - segment;
            AnimationsConfig config = deps.animations().get();
            World world = center.getWorld();
            // Each take is planned when its segment is first reached.
            if (takes[segment] == null) {
                takes[segment] = CinematicShots.plan(shots.get(segment), config, world, center.getX(), groundY,
                        center.getZ(), random);
            }
            CinematicShots.Take take = takes[segment];
            Location camera = CinematicShots.frame(take, config, world, center.getX(), groundY, center.getZ(),
                    Math.min(1.0, local));
            boolean aimed = CinematicShots.controlsRotation(take.shot, config);
            for (Player viewer : allViewers()) {
                Location spot = camera.clone();
                // Shots that do not aim the camera keep each viewer's own yaw and pitch.
                if (!aimed) {
                    spot.setYaw(viewer.getLocation().getYaw());
                    spot.setPitch(viewer.getLocation().getPitch());
                }
                viewer.teleport(spot);
            }
            // At least 1, so the modulo never divides by zero.
            int refresh = Math.max(1, config.getSkip().getActionbarTicks());
            if (tick % refresh == 0) {
                showActionbars();
            }
            tick++;
        }

        void showActionbars() {
            CinematicMessages texts = deps.messages().cinematicMessages();
            Map<String, String> counts = counts();
            for (Player viewer : onlineViewers()) {
                String line = votes.contains(viewer.getUniqueId()) ? texts.getSkipVoted()
                        : texts.getSkipHint() + texts.getSkipSeparator() + texts.getSkipVotes();
                viewer.sendActionBar(deps.messages().componentRaw(line, counts));
            }
        }

        /**
         * Picks the narration lines and the second each shows at: the first and last pool lines
         * open and close, the middle ones are spread evenly over the pool and over the film.
         */
        void planNarration() {
            if (!deps.reads().messagesEnabled()) {
                return;
            }
            List<String> pool = deps.narration().forLobby(lobbyId);
            // The count is capped by the pool size and by the seconds, so each line gets its own
            // second.
            int count = Math.min(Math.min(deps.reads().messageCount(), pool.size()), durationSeconds);
            for (int index = 0; index < count; index++) {
                int source = count == 1 ? 0 : (int) Math.round((double) index * (pool.size() - 1) / (count - 1));
                // The long product avoids int overflow.
                int second = (int) ((long) index * durationSeconds / count);
                lines.put(second, pool.get(source));
            }
        }

        void narrate(int elapsedSeconds) {
            String template = lines.get(elapsedSeconds);
            if (template == null || finished) {
                return;
            }
            for (Player viewer : onlineViewers()) {
                deps.narration().show(viewer, template);
                if (deps.reads().messageSound()) {
                    deps.sounds().playNeutralSound(viewer);
                }
            }
        }

        void beginStagger(double seconds, StaggerOrder order) {
            // Only online viewers are ordered; there are at least two, so the order is not empty.
            staggerOrder = StaggerPlan.order(onlineViewers(), deps.roles(), order, random);
            // Every viewer was teleported to the camera on the last tick, so the first viewer's
            // spot is the last camera spot.
            stage = staggerOrder.get(0).getLocation().clone();
            // 2.5 seconds gives 50 ticks. At least 1 tick, so the progress division stays finite.
            staggerTicks = Math.max(1L, Math.round(seconds * 20.0));
            staggerTick = 0;
            released = 0;
            soundBudget = StaggerPlan.soundBudget(seconds);
            soundsPlayed = 0;
        }

        /** One tick of the release window: lets out as many as the pacing curve asks for by now. */
        void staggerTick() {
            // Viewers stay held until beginStaggered opens the release.
            if (!releasing) {
                return;
            }
            staggerTick++;
            double progress = Math.min(1.0, (double) staggerTick / staggerTicks);
            double curve = CinematicShots.Easing.eval(deps.animations().get().getStagger().getCurve(), progress);
            int target = StaggerPlan.targetCount(staggerOrder.size(), curve);
            // At the end of the window everyone is released, whatever the curve gives.
            if (progress >= 1.0) {
                target = staggerOrder.size();
            }
            while (released < target) {
                // The counter advances before the next loop test.
                releaseStaggered(matchId, staggerOrder.get(released++).getUniqueId());
            }
            int earned = StaggerPlan.soundsEarned(soundBudget, progress);
            // A sound plays only when the earned count rises, once for each held or released
            // viewer online.
            if (earned > soundsPlayed) {
                soundsPlayed = earned;
                for (Player viewer : staggerOrder) {
                    if (viewer.isOnline()) {
                        deps.sounds().playNeutralSound(viewer);
                    }
                }
            }
            // The film ends once the last viewer is out.
            if (released >= staggerOrder.size()) {
                finish(this);
            }
        }
    }
}
